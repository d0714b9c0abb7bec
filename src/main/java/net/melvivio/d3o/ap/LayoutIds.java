/*
 * Each key is the layout name between layout/ and _0, so item_scanresult becomes
 * layout/item_scanresult_0, and a tag not in the map gets null from get. The capacity of 5 fits
 * the five entries, which the static block fills once when the class loads.
 */
package net.melvivio.d3o.ap;

import java.util.HashMap;

import net.melvivio.droidx3.apk_service.R;

/** Layout tag (the root view's android:tag) to layout id, for the apk_service mapper. */
public class LayoutIds {
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(5);

    static {
        layoutIds.put("layout/activity_check_permission_0", R.layout.activity_check_permission);
        layoutIds.put("layout/activity_new_scanresult_notification_0", R.layout.activity_new_scanresult_notification);
        layoutIds.put("layout/fragment_scanresult_detail_0", R.layout.fragment_scanresult_detail);
        layoutIds.put("layout/fragment_scanresult_list_0", R.layout.fragment_scanresult_list);
        layoutIds.put("layout/item_scanresult_0", R.layout.item_scanresult);
    }
}
