/*
 * Concrete binding for show_message_activity. The constructor maps the inflated tree into 18
 * slots, with slot 0 as the root LinearLayout and slots 1 to 17 as the views listed by id, then
 * hands slots 1 to 17 to the superclass fields. No fields are observed and no view values are
 * bound, so the dirty flag only marks that a rebind was requested, and executeBindings clears it
 * and does nothing else.
 */
package com.solmetro.valnoro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.solmetro.valnoro.R;

public class ShowMessageActivityBindingImpl extends ShowMessageActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Set to null because the layout uses no include tags.
        sIncludes = null;
        // Slot numbers run from 1 to 17 with no gaps. Adding a view means a new slot here, a
        // larger count in the public constructor and a new superclass argument in the right
        // position.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rlHeader, 1);
        sViewsWithIds.put(R.id.rlFileNameIcon, 2);
        sViewsWithIds.put(R.id.ivFileIconLayout, 3);
        sViewsWithIds.put(R.id.ivFileIcon, 4);
        sViewsWithIds.put(R.id.icon_ph, 5);
        sViewsWithIds.put(R.id.tvFileName, 6);
        sViewsWithIds.put(R.id.svContent, 7);
        sViewsWithIds.put(R.id.rlSenderLblContainer, 8);
        sViewsWithIds.put(R.id.subject_label, 9);
        sViewsWithIds.put(R.id.rlSubjectContainer, 10);
        sViewsWithIds.put(R.id.tvSubject, 11);
        sViewsWithIds.put(R.id.rlSubjectLblContainer, 12);
        sViewsWithIds.put(R.id.message_label, 13);
        sViewsWithIds.put(R.id.tvBody, 14);
        sViewsWithIds.put(R.id.llBottomButtons, 15);
        sViewsWithIds.put(R.id.btnCancel, 16);
        sViewsWithIds.put(R.id.btnGoto, 17);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ShowMessageActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 covers slot 0 plus the 17 id slots; a smaller count would leave no room in the array
        // for the highest slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ShowMessageActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the superclass constructor, not slot order. For example, slots 16
        // and 17 come first because btnCancel and btnGoto lead its parameter list.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[16]
            , (android.widget.Button) bindings[17]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ScrollView) bindings[7]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[11]
            );
        // The root's slot has no superclass field, so it is kept here, and the shown code uses it
        // only to clear its marker tag.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
