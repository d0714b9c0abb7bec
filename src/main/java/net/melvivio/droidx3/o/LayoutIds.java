package net.melvivio.droidx3.o;

import java.util.HashMap;

/** Layout tag to layout id, for the app's mapper (the app module itself has no binding layouts). */
public class LayoutIds {
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
}
