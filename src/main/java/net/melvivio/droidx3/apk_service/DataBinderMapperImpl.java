/*
 * Maps the five layouts of the apk_service module to their generated binding classes. A static
 * table turns each layout resource id into a local code from 1 to 5. getDataBinder(View) uses that
 * code to pick the binding class, but only after the root view's tag passes a check; it throws
 * when the tag is missing or different. Layouts outside the table yield null. Tag-to-layout and
 * BR-id lookups use the LayoutIds and BrIds tables from net.melvivio.d3o.ap, and only the base
 * adapters mapper is declared as a dependency.
 */
package net.melvivio.droidx3.apk_service;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import net.melvivio.d3o.ap.BrIds;
import net.melvivio.d3o.ap.ErrorStrings;
import net.melvivio.d3o.ap.LayoutIds;
import net.melvivio.droidx3.apk.SiteObject;
import net.melvivio.droidx3.apk_service.databinding.ActivityCheckPermissionBindingImpl;
import net.melvivio.droidx3.apk_service.databinding.ActivityNewScanresultNotificationBindingImpl;
import net.melvivio.droidx3.apk_service.databinding.FragmentScanresultDetailBindingImpl;
import net.melvivio.droidx3.apk_service.databinding.FragmentScanresultListBindingImpl;
import net.melvivio.droidx3.apk_service.databinding.ItemScanresultBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, and the methods
   * below treat 0 as a layout this mapper does not handle.
   */
  private static final int LAYOUT_ACTIVITYCHECKPERMISSION = 1;

  private static final int LAYOUT_ACTIVITYNEWSCANRESULTNOTIFICATION = 2;

  private static final int LAYOUT_FRAGMENTSCANRESULTDETAIL = 3;

  private static final int LAYOUT_FRAGMENTSCANRESULTLIST = 4;

  private static final int LAYOUT_ITEMSCANRESULT = 5;

  /**
   * Filled once in the static block below with exactly five layouts, matching the capacity of 5.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_check_permission, LAYOUT_ACTIVITYCHECKPERMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_new_scanresult_notification, LAYOUT_ACTIVITYNEWSCANRESULTNOTIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_scanresult_detail, LAYOUT_FRAGMENTSCANRESULTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_scanresult_list, LAYOUT_FRAGMENTSCANRESULTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_scanresult, LAYOUT_ITEMSCANRESULT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.item_scanresult gives 5 and reaches the ItemScanresultBindingImpl branch,
    // while a layout id from another module gives 0 and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root view with no tag fails here with a RuntimeException instead of falling through to
      // null.
      if (tag == null) {
        throw new RuntimeException(ErrorStrings.text(""));
      }
      if (localizedLayoutId == LAYOUT_ACTIVITYCHECKPERMISSION) {
        // The tag must equal the value SiteObject.text returns; the other four branches repeat
        // this check with the same call.
        if (!SiteObject.text("").equals(tag)) {
          // On the empty builder insert(0, ...) places the ErrorStrings text first, so the message
          // is that text followed by the actual tag.
          throw new IllegalArgumentException(new StringBuilder()
              .insert(0, ErrorStrings.text(""))
              .append(tag).toString());
        }
        return new ActivityCheckPermissionBindingImpl(component, view);
      }
      if (localizedLayoutId == LAYOUT_ACTIVITYNEWSCANRESULTNOTIFICATION) {
        if (!SiteObject.text("").equals(tag)) {
          throw new IllegalArgumentException(new StringBuilder()
              .insert(0, ErrorStrings.text(""))
              .append(tag).toString());
        }
        return new ActivityNewScanresultNotificationBindingImpl(component, view);
      }
      if (localizedLayoutId == LAYOUT_FRAGMENTSCANRESULTDETAIL) {
        if (!SiteObject.text("").equals(tag)) {
          throw new IllegalArgumentException(new StringBuilder()
              .insert(0, ErrorStrings.text(""))
              .append(tag).toString());
        }
        return new FragmentScanresultDetailBindingImpl(component, view);
      }
      if (localizedLayoutId == LAYOUT_FRAGMENTSCANRESULTLIST) {
        if (!SiteObject.text("").equals(tag)) {
          throw new IllegalArgumentException(new StringBuilder()
              .insert(0, ErrorStrings.text(""))
              .append(tag).toString());
        }
        return new FragmentScanresultListBindingImpl(component, view);
      }
      if (localizedLayoutId == LAYOUT_ITEMSCANRESULT) {
        if (!SiteObject.text("").equals(tag)) {
          throw new IllegalArgumentException(new StringBuilder()
              .insert(0, ErrorStrings.text(""))
              .append(tag).toString());
        }
        return new ItemScanresultBindingImpl(component, view);
      }
    }
    // Reached only when the lookup returned 0, since every code from 1 to 5 either returns a
    // binding or throws above.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Holds only the base adapters mapper; the app module's mapper lists this mapper alongside
    // that same dependency.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag yields 0, as does a tag absent from LayoutIds.layoutIds.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIds.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Guards views[0] below against a null or empty array.
    if (views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Even for a known layout whose first view has a tag, this multi-root variant returns null and
    // never builds a binding.
    if (localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException(SiteObject.text(""));
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Returns whatever BrIds.brIds holds for the id.
    return BrIds.brIds.get(id);
  }
}
