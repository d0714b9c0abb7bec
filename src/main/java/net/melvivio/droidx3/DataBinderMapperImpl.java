/*
 * Serves as the top-level data binding mapper for the app module. It maps no layouts of its own,
 * so its binder lookups resolve nothing locally. It lists the base adapters mapper and the
 * apk_service mapper as dependencies, and the data binding library also asks those, which is how
 * apk_service layouts get their binding classes. Tag and BR-id lookups go to the LayoutIds and
 * BrIds tables in net.melvivio.droidx3.o.
 */
package net.melvivio.droidx3;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import net.melvivio.droidx3.o.BrIds;
import net.melvivio.droidx3.o.DeepLinkHandler;
import net.melvivio.droidx3.o.LayoutIds;
import net.melvivio.droidx3.o.MessageStrings;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Created with capacity 0 and never filled, so get() returns SparseIntArray's default of 0 for
     * every layout id.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

    public DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // With the empty lookup this is always 0, so the tag check below is skipped and the method
        // returns null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException(MessageStrings.text(""));
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
        int layoutId) {
        // A null or empty array returns null before views[0] is read, so no index exception can
        // occur.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException(DeepLinkHandler.text(""));
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag yields 0, the same result as a tag missing from the table; a found Integer is
        // unboxed on return.
        if(tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutIds.layoutIds.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int id) {
        return BrIds.brIds.get(id);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 2 matches the two mappers added; the apk_service mapper is the one that builds
        // bindings such as ActivityCheckPermissionBindingImpl.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new net.melvivio.droidx3.apk_service.DataBinderMapperImpl());
        return result;
    }
}
