/*
 * Gives typed access to the views of the activity_new_scanresult_notification layout: an
 * AppBarLayout, a CollapsingToolbarLayout, a CustomToolbar, a FragmentContainerView and an image
 * view under a CoordinatorLayout root. The constructor stores views that the subclass has already
 * located. Every static inflate and bind overload ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.activity_new_scanresult_notification, and fills in
 * DataBindingUtil.getDefaultComponent() when no component is given. Callers receive an
 * ActivityNewScanresultNotificationBindingImpl, which the apk_service mapper builds.
 */
package net.melvivio.droidx3.apk_service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import net.melvivio.droidx3.apk_service.R;
import net.melvivio.droidx3.ui.toolbar.CustomToolbar;

public abstract class ActivityNewScanresultNotificationBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout abScanresult;

  /**
   * clRoot is the layout's root view; the subclass passes slot 0 of its bindings array here.
   */
  @NonNull
  public final CoordinatorLayout clRoot;

  /**
   * The subclass casts the ct_scanresult view to the app's CustomToolbar, so the layout must use
   * that class for this id or a ClassCastException follows.
   */
  @NonNull
  public final CustomToolbar ctScanresult;

  @NonNull
  public final CollapsingToolbarLayout ctlScanresult;

  @NonNull
  public final FragmentContainerView fcvScanresult;

  @NonNull
  public final AppCompatImageView ivBottomLogo;

  /**
   * The views arrive already looked up, and the subclass passes 0 for _localFieldCount because it
   * observes no fields.
   */
  public ActivityNewScanresultNotificationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppBarLayout abScanresult, CoordinatorLayout clRoot,
      CustomToolbar ctScanresult, CollapsingToolbarLayout ctlScanresult,
      FragmentContainerView fcvScanresult, AppCompatImageView ivBottomLogo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.abScanresult = abScanresult;
    this.clRoot = clRoot;
    this.ctScanresult = ctScanresult;
    this.ctlScanresult = ctlScanresult;
    this.fcvScanresult = fcvScanresult;
    this.ivBottomLogo = ivBottomLogo;
  }

  @NonNull
  public static ActivityNewScanresultNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The non-deprecated overloads only add the default component before delegating.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityNewScanresultNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityNewScanresultNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses no parent and no attach, so the returned root stays detached until the caller adds it.
    return ViewDataBinding.<ActivityNewScanresultNotificationBinding>inflateInternal(inflater, R.layout.activity_new_scanresult_notification, null, false, component);
  }

  @NonNull
  @Deprecated
  public static ActivityNewScanresultNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Hands root and attachToRoot to the inflater unchanged; a non-null root also supplies layout
    // parameters.
    return ViewDataBinding.<ActivityNewScanresultNotificationBinding>inflateInternal(inflater, R.layout.activity_new_scanresult_notification, root, attachToRoot, component);
  }

  public static ActivityNewScanresultNotificationBinding bind(@NonNull View view) {
    // Binds an existing hierarchy instead of inflating one; the view must be the root of this
    // layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityNewScanresultNotificationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds because the apk_service mapper builds
    // ActivityNewScanresultNotificationBindingImpl for this layout id; a view whose tag fails the
    // mapper's check throws there instead.
    return (ActivityNewScanresultNotificationBinding)bind(component, view, R.layout.activity_new_scanresult_notification);
  }
}
