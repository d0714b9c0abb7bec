/*
 * Typed holder for layout fragment_scanresult_list, whose one exposed view is the RecyclerView
 * rvScanresultList, set once in the constructor. The inflate and bind factories work as in the
 * other bindings. Each one reaches ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.fragment_scanresult_list, passing DataBindingUtil.getDefaultComponent() when no
 * component is given.
 */
package net.melvivio.droidx3.apk_service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import net.melvivio.droidx3.apk_service.R;

public abstract class FragmentScanresultListBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rvScanresultList;

  public FragmentScanresultListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rvScanresultList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvScanresultList = rvScanresultList;
  }

  @NonNull
  public static FragmentScanresultListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root. With false, root only supplies
    // layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentScanresultListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentScanresultListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Used by the overload without a parent. It passes null and false, so the caller must add the
    // returned root to a container.
    return ViewDataBinding.<FragmentScanresultListBinding>inflateInternal(inflater, R.layout.fragment_scanresult_list, null, false, component);
  }

  @NonNull
  @Deprecated
  public static FragmentScanresultListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentScanresultListBinding>inflateInternal(inflater, R.layout.fragment_scanresult_list, root, attachToRoot, component);
  }

  public static FragmentScanresultListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * view is expected to be the root of a fragment_scanresult_list layout, and the result is cast
   * to this type.
   */
  @Deprecated
  public static FragmentScanresultListBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentScanresultListBinding)bind(component, view, R.layout.fragment_scanresult_list);
  }
}
