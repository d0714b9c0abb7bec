/*
 * Typed holder for layout item_scanresult, one row of the scan-result list: an icon, name and
 * description text views, and a remove button, all final and set once by the constructor.
 * ScanResultRecyclerAdapter creates one for each row through the three-argument inflate and fills
 * the views in onBindViewHolder. The other inflate and bind overloads reach
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.item_scanresult, passing
 * DataBindingUtil.getDefaultComponent() when no component is given.
 */
package net.melvivio.droidx3.apk_service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.melvivio.droidx3.apk_service.R;

public abstract class ItemScanresultBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageButton btnScanresultRemove;

  @NonNull
  public final AppCompatImageView ivScanresultIcon;

  @NonNull
  public final AppCompatTextView tvScanresultDescription;

  @NonNull
  public final AppCompatTextView tvScanresultName;

  /**
   * Parameters follow the alphabetical field order, not the layout order, so the Impl reorders its
   * binding slots to match.
   */
  public ItemScanresultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageButton btnScanresultRemove,
      AppCompatImageView ivScanresultIcon,
      AppCompatTextView tvScanresultDescription,
      AppCompatTextView tvScanresultName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnScanresultRemove = btnScanresultRemove;
    this.ivScanresultIcon = ivScanresultIcon;
    this.tvScanresultDescription = tvScanresultDescription;
    this.tvScanresultName = tvScanresultName;
  }

  @NonNull
  public static ItemScanresultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The adapter calls this with its parent and false. The row gets the RecyclerView's layout
    // params, and the RecyclerView attaches the row itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemScanresultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemScanresultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemScanresultBinding>inflateInternal(inflater, R.layout.item_scanresult, null, false, component);
  }

  @NonNull
  @Deprecated
  public static ItemScanresultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemScanresultBinding>inflateInternal(inflater, R.layout.item_scanresult, root, attachToRoot, component);
  }

  public static ItemScanresultBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemScanresultBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ItemScanresultBinding)bind(component, view, R.layout.item_scanresult);
  }
}
