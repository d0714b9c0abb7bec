/*
 * Holds an app id, a device id and an expiry date, and toKeyString formats the three in that order
 * into a key string. The expiry is either given as text or computed as today plus a number of
 * days, 30 by default.
 */
package net.melvivio.droidx3.proxy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class LicenseKey{
    private final String appId;
    private final String deviceId;
    private final String expiry;

    /**
     * Adds expiryDays to the current time and formats the result with Locale.US and a fixed time
     * zone, so the text does not depend on the device's locale. A negative count gives a past
     * date.
     */
    public static String computeExpiry(int expiryDays) {
        Calendar calendar=Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(HttpsFetcher.decodeString(""), Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone
                (ApiEndpoints
                        .xorDecode("")
                ));
        calendar.add(Calendar.DATE,expiryDays);
        return simpleDateFormat.format(calendar.getTime());
    }

    public LicenseKey(String appId, String deviceId, int expiryDays) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.expiry = computeExpiry(expiryDays);
    }
    public LicenseKey(String appId, String deviceId) {
        this(appId,deviceId,30);
    }

    public LicenseKey(String appId, String deviceId, String expiry) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.expiry = expiry;
    }

    public String toKeyString(){
        return String.format(HttpsFetcher.decodeString(""),appId,deviceId,expiry);
    }
}
