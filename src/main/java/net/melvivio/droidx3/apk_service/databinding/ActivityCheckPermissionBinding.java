/*
 * Gives typed access to the views of the activity_check_permission layout. The constructor
 * receives views that are already located and keeps them in public final fields. Every static
 * inflate and bind overload ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.activity_check_permission; the overloads without a component fill in
 * DataBindingUtil.getDefaultComponent(). The concrete instance is an
 * ActivityCheckPermissionBindingImpl, which the apk_service mapper creates for this layout.
 */
package net.melvivio.droidx3.apk_service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.melvivio.droidx3.apk_service.R;

public abstract class ActivityCheckPermissionBinding extends ViewDataBinding {
  /**
   * ActivityCheckPermissionBindingImpl passes the layout's root view, slot 0 of its bindings
   * array, into this field.
   */
  @NonNull
  public final LinearLayoutCompat bottomSheet;

  @NonNull
  public final AppCompatButton droidxPermissionBtn;

  @NonNull
  public final AppCompatTextView droidxPermissionDec;

  @NonNull
  public final ConstraintLayout droidxPermissionTemplate;

  @NonNull
  public final AppCompatTextView droidxPermissionTitle;

  /**
   * Typed as a plain View, so the layout may use any view class for this id without breaking the
   * subclass cast.
   */
  @NonNull
  public final View dummyView;

  /**
   * The fields are set once here from views the subclass already found; _localFieldCount is the
   * count of observed fields, and the subclass passes 0.
   */
  public ActivityCheckPermissionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayoutCompat bottomSheet, AppCompatButton droidxPermissionBtn,
      AppCompatTextView droidxPermissionDec, ConstraintLayout droidxPermissionTemplate,
      AppCompatTextView droidxPermissionTitle, View dummyView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomSheet = bottomSheet;
    this.droidxPermissionBtn = droidxPermissionBtn;
    this.droidxPermissionDec = droidxPermissionDec;
    this.droidxPermissionTemplate = droidxPermissionTemplate;
    this.droidxPermissionTitle = droidxPermissionTitle;
    this.dummyView = dummyView;
  }

  @NonNull
  public static ActivityCheckPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The non-deprecated overloads only add the default component and delegate to the deprecated
    // ones that do the work.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityCheckPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCheckPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the caller must add the returned root
    // view itself.
    return ViewDataBinding.<ActivityCheckPermissionBinding>inflateInternal(inflater, R.layout.activity_check_permission, null, false, component);
  }

  @NonNull
  @Deprecated
  public static ActivityCheckPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passes root and attachToRoot straight through; a non-null root with attachToRoot true
    // returns a binding whose root is already attached.
    return ViewDataBinding.<ActivityCheckPermissionBinding>inflateInternal(inflater, R.layout.activity_check_permission, root, attachToRoot, component);
  }

  public static ActivityCheckPermissionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCheckPermissionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Resolves through the registered mappers; for this layout the apk_service mapper checks the
    // view's tag and returns an ActivityCheckPermissionBindingImpl, which this cast relies on.
    return (ActivityCheckPermissionBinding)bind(component, view, R.layout.activity_check_permission);
  }
}
