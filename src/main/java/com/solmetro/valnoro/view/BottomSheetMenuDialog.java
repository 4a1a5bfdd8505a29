/*
 * Shows a menu resource as a list inside a dialog built on bottom_sheet_menu_layout, with an
 * optional title image and text. The menu is inflated once into a MenuBuilder at construction, but
 * the list stays empty until refresh copies the visible items into the adapter, so callers change
 * items through getMenu and then call refresh. Plain items report a tap to the click listener and
 * close the dialog; checkable items are drawn with a switch, flip their checked state in place and
 * report it to the check listener while the dialog stays open.
 */
package com.solmetro.valnoro.view;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SwitchCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;

public class BottomSheetMenuDialog extends WDMenuDialog implements AdapterView.OnItemClickListener {

    /**
     * Receives the enabled, non-checkable item that was tapped, just before the dialog is
     * dismissed.
     */
    public interface OnItemClickListener {

        void onItemClick(MenuItem menuItem);
    }

    /**
     * Receives a checkable item after its checked state has already been changed.
     */
    public interface OnItemCheckListener {

        void onItemCheck(MenuItem menuItem);
    }

    protected ImageView mTitleImageView = null;
    protected TextView mTitleTextView = null;

    protected MenuBuilder mMenuBuilder;
    protected OnItemClickListener mClickListener = null;
    protected OnItemCheckListener mCheckListener = null;
    /**
     * Holds the visible menu items as of the last refresh; later changes to the menu do not reach
     * it until refresh runs again.
     */
    protected ArrayAdapter<MenuItem> mAdapter;

    public BottomSheetMenuDialog(Context context, int menuResourceId) {
        super(context, R.layout.bottom_sheet_menu_layout);

        initialize(context, menuResourceId);
    }

    public BottomSheetMenuDialog(Context context, int menuResourceId, int theme) {
        super(context, R.layout.bottom_sheet_menu_layout, theme);

        initialize(context, menuResourceId);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        mCheckListener = listener;
    }

    /**
     * Wires the adapter and tap handling to the list, then inflates the menu; the list shows
     * nothing until refresh is called.
     */
    protected void initialize(Context context, int menuResourceId) {
        mTitleImageView = (ImageView) findViewById(R.id.bottom_sheet_menu_title_image);
        mTitleTextView = (TextView) findViewById(R.id.bottom_sheet_menu_title_text);

        ListView listView = (ListView) findViewById(R.id.bottom_sheet_menu_list_view);

        // The switch listener below is nested inside the anonymous adapter, where this would mean
        // the adapter, so the dialog is captured here.
        final BottomSheetMenuDialog self = this;

        mAdapter = new ArrayAdapter<MenuItem>(context, R.layout.bottom_sheet_menu_item_layout) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on every call instead of reusing convertView, with the
                // switch layout for checkable items and the text layout otherwise.
                final MenuItem item = getItem(position);
                View view;

                if (item.isCheckable()) {
                    view = getLayoutInflater().inflate(R.layout.bottom_sheet_checkable_menu_item_layout, null);
                    ((ImageView) view.findViewById(R.id.image_view)).setImageDrawable(item.getIcon());
                    SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.toggle_switch);
                    switchCompat.setText(item.getTitle());
                    // The state is set before the listener is attached below, so filling in the
                    // row does not report a check.
                    switchCompat.setChecked(item.isChecked());
                    switchCompat.setEnabled(item.isEnabled());
                    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            item.setChecked(buttonView.isChecked());
                            // Switch changes go through onItemCheck, so a disabled item never
                            // reaches the check listener.
                            self.onItemCheck(item);
                        }
                    });
                } else {
                    view = getLayoutInflater().inflate(R.layout.bottom_sheet_menu_item_layout, null);
                    ((ImageView) view.findViewById(R.id.image_view)).setImageDrawable(item.getIcon());
                    ((TextView) view.findViewById(R.id.text_view)).setText(item.getTitle());
                }

                // Disabled items are drawn at half opacity, alpha 0.5 instead of 1.
                view.setAlpha(item.isEnabled() ? 1f : 0.5f);

                return view;
            }
        };

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        mMenuBuilder = new MenuBuilder(context);
        MenuInflater menuInflater = new MenuInflater(context);
        menuInflater.inflate(menuResourceId, mMenuBuilder);
    }

    public ImageView getTitleImageView() {
        return mTitleImageView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public Menu getMenu() {
        return mMenuBuilder;
    }

    public void refresh() {
        WDLog.getLog().debug(getClass(), "refresh()");

        mAdapter.clear();

        // getVisibleItems leaves out hidden items, so an item hidden through getMenu drops out of
        // the list on the next refresh.
        mAdapter.addAll(mMenuBuilder.getVisibleItems());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MenuItem item = mAdapter.getItem(position);

        // Taps on disabled items do nothing at all.
        if (item.isEnabled()) {
            if (item.isCheckable()) {
                // Tapping the row of a checkable item flips its state and reports it, and the
                // dialog is left open.
                item.setChecked(!item.isChecked());
                onItemCheck(item);
            } else {
                if (mClickListener != null) {
                    mClickListener.onItemClick(item);
                }

                // The dialog is dismissed even when no click listener is set.
                dismiss();
            }
        }
    }

    public void onItemCheck(MenuItem menuItem) {
        // Nothing is reported for disabled items or when no check listener is set.
        if (menuItem.isEnabled() && (mCheckListener != null)) {
            mCheckListener.onItemCheck(menuItem);
        }
    }
}
