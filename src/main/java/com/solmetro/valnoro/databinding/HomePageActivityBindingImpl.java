/*
 * Holds the concrete view binding for the home page layout. The constructor walks the inflated
 * view tree once into a 63-slot array, hands most slots to the superclass fields, and links five
 * included progress_view bindings to this one. executeBindings sets no view values of its own, so
 * the dirty-flag long tracks only those five children plus a full-invalidate bit; every read and
 * write of it happens under the object's lock. Invalidation, lifecycle owners and rebinds are
 * pushed down to the same five children, always in a fixed order.
 */
package com.solmetro.valnoro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.solmetro.valnoro.R;

public class HomePageActivityBindingImpl extends HomePageActivityBinding  {

    /**
     * Describes the include tags. Each of the LinearLayouts in slots 1 to 5 holds one
     * progress_view include, and its binding goes into slots 6 to 10 in the same order; for
     * example, the container in slot 3 puts its include's binding in slot 8.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slot indexes, so mapBindings can find these views by id rather than by a
     * layout marker tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 63 is the total slot count and must match the count passed to mapBindings in the
        // constructor. Slots 0 to 10 are the root, the five include containers and their five
        // included bindings; slots 11 to 62 are filled from sViewsWithIds.
        sIncludes = new ViewDataBinding.IncludedLayouts(63);
        sIncludes.setIncludes(1, 
            new String[] {"progress_view"},
            new int[] {6},
            new int[] {R.layout.progress_view});
        sIncludes.setIncludes(2, 
            new String[] {"progress_view"},
            new int[] {7},
            new int[] {R.layout.progress_view});
        sIncludes.setIncludes(3, 
            new String[] {"progress_view"},
            new int[] {8},
            new int[] {R.layout.progress_view});
        sIncludes.setIncludes(4, 
            new String[] {"progress_view"},
            new int[] {9},
            new int[] {R.layout.progress_view});
        sIncludes.setIncludes(5, 
            new String[] {"progress_view"},
            new int[] {10},
            new int[] {R.layout.progress_view});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.whats_new_webview, 11);
        sViewsWithIds.put(R.id.main_list, 12);
        sViewsWithIds.put(R.id.swipe_container, 13);
        sViewsWithIds.put(R.id.hp_main_scrollView, 14);
        sViewsWithIds.put(R.id.hp_all_sections_layout, 15);
        // Each of the four list sections takes eleven consecutive slots in the same pattern:
        // section layout, label, main layout, header layout, header text, action buttons, sort
        // button, no-results layout, no-results text, list layout and list. For example, the
        // readack section runs from 16 to 26 and the recent section from 27 to 37.
        sViewsWithIds.put(R.id.hp_readack_section_layout, 16);
        sViewsWithIds.put(R.id.pending_read_label, 17);
        sViewsWithIds.put(R.id.hp_readack_section_main_layout, 18);
        sViewsWithIds.put(R.id.hp_readack_header_layout, 19);
        sViewsWithIds.put(R.id.hp_readack_header_tv, 20);
        sViewsWithIds.put(R.id.hp_readack_action_buttons, 21);
        sViewsWithIds.put(R.id.hp_readack_sort_button, 22);
        sViewsWithIds.put(R.id.hp_readack_no_results_layout, 23);
        sViewsWithIds.put(R.id.hp_readack_no_results, 24);
        sViewsWithIds.put(R.id.hp_readack_list_layout, 25);
        sViewsWithIds.put(R.id.hp_readack_list, 26);
        sViewsWithIds.put(R.id.hp_recent_section_layout, 27);
        sViewsWithIds.put(R.id.recent_files_label, 28);
        sViewsWithIds.put(R.id.hp_recent_section_main_layout, 29);
        sViewsWithIds.put(R.id.hp_recent_header_layout, 30);
        sViewsWithIds.put(R.id.hp_recent_header_tv, 31);
        sViewsWithIds.put(R.id.hp_recent_action_buttons, 32);
        sViewsWithIds.put(R.id.hp_recent_sort_button, 33);
        sViewsWithIds.put(R.id.hp_recent_no_results_layout, 34);
        sViewsWithIds.put(R.id.hp_recent_no_results, 35);
        sViewsWithIds.put(R.id.hp_recent_list_layout, 36);
        sViewsWithIds.put(R.id.hp_recent_list, 37);
        sViewsWithIds.put(R.id.hp_favorites_section_layout, 38);
        sViewsWithIds.put(R.id.favorites_label, 39);
        sViewsWithIds.put(R.id.hp_favorites_section_main_layout, 40);
        sViewsWithIds.put(R.id.hp_favorites_header_layout, 41);
        sViewsWithIds.put(R.id.hp_favorites_header_tv, 42);
        sViewsWithIds.put(R.id.hp_favorites_action_buttons, 43);
        sViewsWithIds.put(R.id.hp_favorites_sort_button, 44);
        sViewsWithIds.put(R.id.hp_favorites_no_results_layout, 45);
        sViewsWithIds.put(R.id.hp_favorites_no_results, 46);
        sViewsWithIds.put(R.id.hp_favorites_list_layout, 47);
        sViewsWithIds.put(R.id.hp_favorites_list, 48);
        sViewsWithIds.put(R.id.hp_shared_with_me_section_layout, 49);
        sViewsWithIds.put(R.id.shared_with_me_label, 50);
        sViewsWithIds.put(R.id.hp_shared_with_me_section_main_layout, 51);
        sViewsWithIds.put(R.id.hp_shared_with_me_header_layout, 52);
        sViewsWithIds.put(R.id.hp_shared_with_me_header_tv, 53);
        sViewsWithIds.put(R.id.hp_shared_with_me_action_buttons, 54);
        sViewsWithIds.put(R.id.hp_shared_with_me_sort_button, 55);
        sViewsWithIds.put(R.id.hp_shared_with_me_no_results_layout, 56);
        sViewsWithIds.put(R.id.hp_shared_with_me_no_results, 57);
        sViewsWithIds.put(R.id.hp_shared_with_me_list_layout, 58);
        sViewsWithIds.put(R.id.hp_shared_with_me_list, 59);
        // The last three slots, 60 to 62, hold the bottom panel and the reconnect bar and its
        // text, after the four sections.
        sViewsWithIds.put(R.id.bottom_panel, 60);
        sViewsWithIds.put(R.id.reconnect_bottom_bar_layout, 61);
        sViewsWithIds.put(R.id.reconnect_bottom_bar_notify, 62);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * mboundView0 (slot 0, the root RelativeLayout) and mboundView1 (slot 1, the first include
     * container) are not passed to the superclass, so they are kept here. The shown code reads
     * them only in the constructor, to clear their tags.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    /**
     * mapBindings fills the 63-slot array from sIncludes and sViewsWithIds before the private
     * constructor runs, because the super call must come first and can only take the already-built
     * array as an argument.
     */
    public HomePageActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 63, sIncludes, sViewsWithIds));
    }
    private HomePageActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of observed local fields, one per included progress binding,
        // matching localFieldId 0 to 4 in onFieldChange. The argument order must follow the
        // superclass constructor's parameters exactly, or a slot is cast to the wrong view type or
        // wired to the wrong field.
        super(bindingComponent, root, 5
            , (android.widget.LinearLayout) bindings[60]
            , (android.widget.TextView) bindings[39]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[43]
            , (android.widget.LinearLayout) bindings[41]
            , (android.widget.TextView) bindings[42]
            , (com.solmetro.valnoro.view.ExpandedListView) bindings[48]
            , (android.widget.LinearLayout) bindings[47]
            , (android.widget.TextView) bindings[46]
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.LinearLayout) bindings[40]
            , (ProgressViewBinding) bindings[9]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[44]
            , (android.widget.ScrollView) bindings[14]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (com.solmetro.valnoro.view.ExpandedListView) bindings[26]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.TextView) bindings[24]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[18]
            , (ProgressViewBinding) bindings[7]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.TextView) bindings[31]
            , (com.solmetro.valnoro.view.ExpandedListView) bindings[37]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.TextView) bindings[35]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.LinearLayout) bindings[29]
            , (ProgressViewBinding) bindings[8]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.LinearLayout) bindings[54]
            , (android.widget.LinearLayout) bindings[52]
            , (android.widget.TextView) bindings[53]
            , (com.solmetro.valnoro.view.ExpandedListView) bindings[59]
            , (android.widget.LinearLayout) bindings[58]
            , (android.widget.TextView) bindings[57]
            , (android.widget.LinearLayout) bindings[56]
            , (android.widget.LinearLayout) bindings[49]
            , (android.widget.LinearLayout) bindings[51]
            , (ProgressViewBinding) bindings[10]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[55]
            , (ProgressViewBinding) bindings[6]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[28]
            , (android.widget.LinearLayout) bindings[61]
            , (android.widget.TextView) bindings[62]
            , (android.widget.TextView) bindings[50]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[13]
            , (android.webkit.WebView) bindings[11]
            );
        // Clears the marker tag the layout left on each include container once mapping is done. It
        // then registers that container's included binding as contained by this one, so the
        // child's changes and rebinds are routed through this binding.
        this.hpFavoritesSectionProgressLayout.setTag(null);
        setContainedBinding(this.hpFavoritesSectionProgress);
        this.hpReadackSectionProgressLayout.setTag(null);
        setContainedBinding(this.hpReadackSectionProgress);
        this.hpRecentSectionProgressLayout.setTag(null);
        setContainedBinding(this.hpRecentSectionProgress);
        this.hpSharedWithMeSectionProgressLayout.setTag(null);
        setContainedBinding(this.hpSharedWithMeSectionProgress);
        // included is registered the same way, but its container (slot 1) has no superclass field
        // and is cleared below through mboundView1.
        setContainedBinding(this.included);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root view so that later lookups of the root's binding find
        // it.
        setRootTag(root);
        // Replaces the all-ones initial value of mDirtyFlags with the full-invalidate bit and
        // schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        included.invalidateAll();
        hpReadackSectionProgress.invalidateAll();
        hpRecentSectionProgress.invalidateAll();
        hpFavoritesSectionProgress.invalidateAll();
        hpSharedWithMeSectionProgress.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (included.hasPendingBindings()) {
            return true;
        }
        if (hpReadackSectionProgress.hasPendingBindings()) {
            return true;
        }
        if (hpRecentSectionProgress.hasPendingBindings()) {
            return true;
        }
        if (hpFavoritesSectionProgress.hasPendingBindings()) {
            return true;
        }
        if (hpSharedWithMeSectionProgress.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        included.setLifecycleOwner(lifecycleOwner);
        hpReadackSectionProgress.setLifecycleOwner(lifecycleOwner);
        hpRecentSectionProgress.setLifecycleOwner(lifecycleOwner);
        hpFavoritesSectionProgress.setLifecycleOwner(lifecycleOwner);
        hpSharedWithMeSectionProgress.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeHpFavoritesSectionProgress((ProgressViewBinding) object, fieldId);
            case 1 :
                return onChangeIncluded((ProgressViewBinding) object, fieldId);
            case 2 :
                return onChangeHpReadackSectionProgress((ProgressViewBinding) object, fieldId);
            case 3 :
                return onChangeHpSharedWithMeSectionProgress((ProgressViewBinding) object, fieldId);
            case 4 :
                return onChangeHpRecentSectionProgress((ProgressViewBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHpFavoritesSectionProgress(ProgressViewBinding object, int fieldId) {
        // Only a change reported with fieldId 0 marks the child dirty. For example, localFieldId 3
        // with fieldId 0 sets bit 0x8, while the same child reporting fieldId 5 returns false and
        // leaves the flags as they were.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    private boolean onChangeIncluded(ProgressViewBinding object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }
    private boolean onChangeHpReadackSectionProgress(ProgressViewBinding object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        return true;
    }
    private boolean onChangeHpSharedWithMeSectionProgress(ProgressViewBinding object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        return true;
    }
    /**
     * A true result reports the change as accepted, and the superclass then requests a rebind. A
     * false result leaves the binding untouched.
     */
    private boolean onChangeHpRecentSectionProgress(ProgressViewBinding object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(included);
        executeBindingsOn(hpReadackSectionProgress);
        executeBindingsOn(hpRecentSectionProgress);
        executeBindingsOn(hpFavoritesSectionProgress);
        executeBindingsOn(hpSharedWithMeSectionProgress);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): hpFavoritesSectionProgress
        flag 1 (0x2L): included
        flag 2 (0x4L): hpReadackSectionProgress
        flag 3 (0x8L): hpSharedWithMeSectionProgress
        flag 4 (0x10L): hpRecentSectionProgress
        flag 5 (0x20L): null
    flag mapping end*/
}
