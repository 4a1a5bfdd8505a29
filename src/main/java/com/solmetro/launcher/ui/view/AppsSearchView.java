package com.solmetro.launcher.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.solmetro.launcher.R;

/**
 * The launch pad's search field: a text field that reports each change of its text, and a close
 * button that clears it.
 */
public class AppsSearchView extends LinearLayout {

    private EditText editText;
    private OnQueryTextListener queryTextListener;
    private OnCloseListener closeListener;
    private View.OnClickListener searchClickListener;

    public AppsSearchView(Context context) {
        super(context);
        init(context);
    }

    public AppsSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        editText.setId(R.id.search_edit_text);
        editText.setSingleLine(true);
        editText.setHint(R.string.launcher_search_hint);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton close = new ImageButton(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setContentDescription(context.getString(R.string.launcher_search_close));
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && searchClickListener != null) {
                    searchClickListener.onClick(AppsSearchView.this);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.queryTextListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void setOnSearchClickListener(View.OnClickListener listener) {
        this.searchClickListener = listener;
    }


    public void expand() {
        setVisibility(VISIBLE);
        editText.requestFocus();
    }

    public void collapse() {
        editText.setText("");
        editText.clearFocus();
    }

    public interface OnQueryTextListener {
        boolean onQueryTextChange(String newText);
    }

    public interface OnCloseListener {
        boolean onClose();
    }
}
