/*
 * Typed holder for the views of layout fragment_scanresult_detail: eight final fields, filled once
 * by the constructor, plus static inflate and bind factories. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with that layout id, and every bind overload ends in
 * ViewDataBinding.bind with it. Overloads that take no component pass
 * DataBindingUtil.getDefaultComponent(). FragmentScanresultDetailBindingImpl supplies the eight
 * views by position from its bindings array.
 */
package net.melvivio.droidx3.apk_service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.melvivio.droidx3.apk_service.R;

public abstract class FragmentScanresultDetailBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivAppIcon;

  @NonNull
  public final AppCompatTextView tvAppName;

  @NonNull
  public final AppCompatTextView tvPackageName;

  @NonNull
  public final AppCompatTextView tvTargetPath;

  @NonNull
  public final AppCompatTextView tvTargetPathValue;

  @NonNull
  public final AppCompatTextView tvThreatTypeValue;

  @NonNull
  public final AppCompatTextView tvVirusDescription;

  @NonNull
  public final AppCompatTextView tvVirusType;

  /**
   * Parameters follow the alphabetical field order, not the layout order. _localFieldCount is the
   * number of observable local fields passed on to ViewDataBinding, and the Impl passes 0.
   */
  public FragmentScanresultDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView ivAppIcon,
      AppCompatTextView tvAppName,
      AppCompatTextView tvPackageName,
      AppCompatTextView tvTargetPath,
      AppCompatTextView tvTargetPathValue,
      AppCompatTextView tvThreatTypeValue,
      AppCompatTextView tvVirusDescription,
      AppCompatTextView tvVirusType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAppIcon = ivAppIcon;
    this.tvAppName = tvAppName;
    this.tvPackageName = tvPackageName;
    this.tvTargetPath = tvTargetPath;
    this.tvTargetPathValue = tvTargetPathValue;
    this.tvThreatTypeValue = tvThreatTypeValue;
    this.tvVirusDescription = tvVirusDescription;
    this.tvVirusType = tvVirusType;
  }

  @NonNull
  public static FragmentScanresultDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root. With false, root only supplies
    // layout params and the caller attaches the view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentScanresultDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the overload below, which passes a null parent and attachToRoot false, so the
    // caller has to add the returned root view to a container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentScanresultDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentScanresultDetailBinding>inflateInternal(inflater, R.layout.fragment_scanresult_detail, null, false, component);
  }

  @NonNull
  @Deprecated
  public static FragmentScanresultDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentScanresultDetailBinding>inflateInternal(inflater, R.layout.fragment_scanresult_detail, root, attachToRoot, component);
  }

  /**
   * view is expected to be the root of an inflated fragment_scanresult_detail layout, and the
   * result is cast to this type.
   */
  public static FragmentScanresultDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentScanresultDetailBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentScanresultDetailBinding)bind(component, view, R.layout.fragment_scanresult_detail);
  }
}
