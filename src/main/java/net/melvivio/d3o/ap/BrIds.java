package net.melvivio.d3o.ap;

import android.util.SparseArray;

/** Binding variable ids of the apk_service mapper (its layouts declare no variables). */
public class BrIds {
    public static final SparseArray<String> brIds = new SparseArray<String>(1);

    static {
        brIds.put(0, "_all");
    }
}
