/*
 * Concrete binding for fragment_scanresult_detail. The public constructor has
 * ViewDataBinding.mapBindings walk the root view and fill a 9-slot array: slot 0 holds the
 * NestedScrollView root and slots 1 to 8 hold the views listed in sViewsWithIds. The private
 * constructor then hands those slots to the superclass fields. The layout declares no variables or
 * observable fields, so setVariable, onFieldChange and executeBindings do no binding work, and
 * only the dirty-flag bookkeeping runs.
 */
package net.melvivio.droidx3.apk_service.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import net.melvivio.droidx3.apk_service.R;

public class FragmentScanresultDetailBindingImpl extends FragmentScanresultDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each view id maps to a slot in the bindings array, and these numbers must match the
        // indices read in the private constructor. For example, tv_threat_type_value goes to slot
        // 4, which is passed on as the tvThreatTypeValue argument.
        sViewsWithIds.put(R.id.iv_app_icon, 1);
        sViewsWithIds.put(R.id.tv_app_name, 2);
        sViewsWithIds.put(R.id.tv_package_name, 3);
        sViewsWithIds.put(R.id.tv_threat_type_value, 4);
        sViewsWithIds.put(R.id.tv_target_path, 5);
        sViewsWithIds.put(R.id.tv_target_path_value, 6);
        sViewsWithIds.put(R.id.tv_virus_type, 7);
        sViewsWithIds.put(R.id.tv_virus_description, 8);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;

    public FragmentScanresultDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the array size: the root plus the eight ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentScanresultDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            );
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // The root's tag is cleared once mapping is done, and setRootTag then attaches this
        // binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single dirty bit and schedules a rebind. The field starts at all ones,
                // so the binding counts as pending even before the first invalidation.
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
        // Returns true for any id while storing nothing, since the layout has no variables to set.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, executing the bindings only clears the dirty flags,
            // after which hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
