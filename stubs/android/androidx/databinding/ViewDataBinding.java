/*
 * Stand-in for the androidx data binding runtime (androidx.databinding, not served by the
 * registry): the base of the generated binding classes. It maps the views of an inflated layout
 * into the binding's slots (by the "binding_N" tags, the ids the binding names and the
 * "layout/<name>_N" tags of included layouts), finds a layout's binding class by the generated
 * classes' naming rule (<app package>.databinding.<LayoutName>BindingImpl) and runs pending
 * bindings on the next frame.
 */
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.Constructor;

public abstract class ViewDataBinding {

    private static final int BINDING_TAG_KEY = 0x7f0f0000 | 0xBEEF;

    private final View mRoot;
    private final DataBindingComponent mBindingComponent;
    private final int mLocalFieldCount;
    private ViewDataBinding mContainingBinding;
    private LifecycleOwner mLifecycleOwner;
    private boolean mPendingRebind = false;

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mBindingComponent = bindingComponent instanceof DataBindingComponent ? (DataBindingComponent) bindingComponent : null;
        mRoot = root;
        mLocalFieldCount = localFieldCount;
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    public void executePendingBindings() {
        if (mContainingBinding != null) {
            mContainingBinding.executePendingBindings();
        } else if (hasPendingBindings()) {
            executeBindings();
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        if (other.hasPendingBindings()) {
            other.executeBindings();
        }
    }

    protected void requestRebind() {
        if (mContainingBinding != null) {
            mContainingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        mRoot.post(mRebindRunnable);
    }

    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null) {
            included.mContainingBinding = this;
        }
    }

    protected void setRootTag(View view) {
        view.setTag(BINDING_TAG_KEY, this);
    }

    static ViewDataBinding getBinding(View view) {
        return view == null ? null : (ViewDataBinding) view.getTag(BINDING_TAG_KEY);
    }

    static int layoutIdOf(View root) {
        Object tag = root.getTag();
        if (tag instanceof String && ((String) tag).startsWith("layout/")) {
            String name = ((String) tag).substring("layout/".length());
            int end = name.lastIndexOf('_');
            if (end > 0) {
                name = name.substring(0, end);
            }
            return root.getResources().getIdentifier(name, "layout", root.getContext().getPackageName());
        }
        throw new IllegalArgumentException("View is not a binding layout root");
    }

    @SuppressWarnings("unchecked")
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, Object bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return (T) bind(bindingComponent, view, layoutId);
    }

    /**
     * Creates the binding of the layout for its root view through the layout's binding class.
     */
    protected static ViewDataBinding bind(Object bindingComponent, View root, int layoutId) {
        ViewDataBinding existing = getBinding(root);
        if (existing != null) {
            return existing;
        }
        String name = root.getResources().getResourceEntryName(layoutId);
        StringBuilder cls = new StringBuilder(root.getContext().getPackageName()).append(".databinding.");
        for (String part : name.split("_")) {
            if (!part.isEmpty()) {
                cls.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        cls.append("BindingImpl");
        try {
            Constructor<?> ctor = Class.forName(cls.toString()).getConstructor(DataBindingComponent.class, View.class);
            return (ViewDataBinding) ctor.newInstance(bindingComponent, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding class for layout " + name, e);
        }
    }

    /**
     * Fills an array of numBindings slots from the view tree under root: slot 0 is the root, a view
     * tagged "binding_N" goes to slot N, a view whose id is in viewsWithIds to the slot given there,
     * and the included layouts of a slot's view to their include slots, as bindings.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            return;
        }
        int index = -1;
        Object tag = view.getTag();
        if (isRoot) {
            index = 0;
        } else if (tag instanceof String && ((String) tag).startsWith("binding_")) {
            index = Integer.parseInt(((String) tag).substring("binding_".length()));
        } else if (view.getId() != View.NO_ID && viewsWithIds != null && viewsWithIds.indexOfKey(view.getId()) >= 0) {
            index = viewsWithIds.get(view.getId());
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            boolean included = false;
            Object childTag = child.getTag();
            if (index >= 0 && includes != null && includes.layouts[index] != null && childTag instanceof String
                    && ((String) childTag).startsWith("layout/")) {
                String childLayout = ((String) childTag).substring("layout/".length());
                String[] names = includes.layouts[index];
                for (int k = 0; k < names.length; k++) {
                    int slot = includes.indexes[index][k];
                    if (bindings[slot] == null && childLayout.startsWith(names[k] + "_")) {
                        bindings[slot] = bind(bindingComponent, child, includes.layoutIds[index][k]);
                        included = true;
                        break;
                    }
                }
            }
            if (!included) {
                mapBindings(bindingComponent, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    /**
     * The layouts included under each binding slot: their names, the slots their bindings take and
     * their layout ids.
     */
    protected static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }
}
