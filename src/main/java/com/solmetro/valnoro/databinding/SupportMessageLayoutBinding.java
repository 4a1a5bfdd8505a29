/*
 * Typed view holder for the support message layout: it exposes the two buttons, the message body
 * field, the button row and the label as final fields. Static factories either inflate the layout
 * or attach to a view that is already inflated. Each factory without a component argument passes
 * the data binding default component to its deprecated counterpart. Both inflate paths end in
 * inflateInternal with the same layout resource, and the data binding library picks the concrete
 * subclass from that layout id.
 */
package com.solmetro.valnoro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solmetro.valnoro.R;
import com.valnoro.good.EditText;

public abstract class SupportMessageLayoutBinding extends ViewDataBinding {
    @NonNull
    public final Button btnCancel;
    @NonNull
    public final Button btnSend;
    /**
     * The body field is the EditText from com.valnoro.good, not android.widget.EditText, so
     * callers must use that class when they read or type it.
     */
    @NonNull
    public final EditText etBody;
    @NonNull
    public final LinearLayout llBottomButtons;
    @NonNull
    public final TextView messageLabel;

    /**
     * Each view is assigned once here. The subclass passes them in after casting them from the
     * view tree, and _localFieldCount goes to ViewDataBinding unchanged.
     */
    protected SupportMessageLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button btnCancel, Button btnSend, EditText etBody, LinearLayout llBottomButtons,
            TextView messageLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCancel = btnCancel;
        this.btnSend = btnSend;
        this.etBody = etBody;
        this.llBottomButtons = llBottomButtons;
        this.messageLabel = messageLabel;
    }

    @NonNull
    public static SupportMessageLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SupportMessageLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // If attachToRoot is true, the inflated layout is added to root. If it is false, root is
        // used only for layout parameters and the returned root view is left unattached.
        return ViewDataBinding.<SupportMessageLayoutBinding>inflateInternal(inflater, R.layout.support_message_layout, root, attachToRoot, component);
    }

    @NonNull
    public static SupportMessageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SupportMessageLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With a null root and attachToRoot false, the layout's root element gets no
        // parent-derived layout parameters and no parent, so the caller must add the returned root
        // view itself.
        return ViewDataBinding.<SupportMessageLayoutBinding>inflateInternal(inflater, R.layout.support_message_layout, null, false, component);
    }

    public static SupportMessageLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SupportMessageLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds to a view that was already inflated from support_message_layout; the cast relies
        // on that layout id selecting this binding's subclass.
        return (SupportMessageLayoutBinding)bind(component, view, R.layout.support_message_layout);
    }
}
