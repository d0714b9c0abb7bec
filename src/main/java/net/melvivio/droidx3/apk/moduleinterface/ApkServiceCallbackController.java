package net.melvivio.droidx3.apk.moduleinterface;

public class ApkServiceCallbackController {

    private static ApkServiceCallback mServiceCallback;
    private static ApkServiceCallback mWebServiceCallback;

    public static ApkServiceCallback getServiceCallback() {
        return mServiceCallback;
    }

    public static void setServiceCallback(ApkServiceCallback serviceCallback) {
        mServiceCallback = serviceCallback;
    }

    public static ApkServiceCallback getWebServiceCallback() { return  mWebServiceCallback; }

    public static void setWebServiceCallback(ApkServiceCallback webServiceCallback) { mWebServiceCallback = webServiceCallback; }

    /** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
    public static String lookupString(Object text) {
        return (String) text;
    }
}
