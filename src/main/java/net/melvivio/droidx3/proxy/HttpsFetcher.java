/*
 * Makes one HTTPS request and logs the status line and body, reporting success as a Result.
 * fetchUrl wraps the outcome as SuccessResult(true) for HTTP 200, SuccessResult(false) for other
 * codes, and ErrorResult when an exception occurs. decodeString maps a string character by
 * character with two alternating XOR keys.
 */
package net.melvivio.droidx3.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import net.melvivio.droidx3.common.DXLog;

public class HttpsFetcher {
    private static final String TAG = "WEB_SERVER";

    public Result<Boolean> fetchUrl(String url) {
        HttpsURLConnection urlConnection = null;
        Result<Boolean> result = new SuccessResult<>(false);
        InputStream in = null;
        Scanner scanner = null;
        DXLog.LOGD(TAG, new StringBuilder().insert(0, ApiEndpoints.xorDecode("")).append(Thread.currentThread().getName()).append(decodeString((Object) "")).append(url).toString());
        try {
            urlConnection = (HttpsURLConnection) new URL(url).openConnection();
            // Passing null key and trust managers to init makes the context use the platform
            // defaults.
            SSLContext sslContext = SSLContext.getInstance(ApiEndpoints.xorDecode(""));
            sslContext.init(null, null, new SecureRandom());
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            // Both the read and the connect timeouts are 3000 ms, so a stalled server ends in an
            // ErrorResult rather than blocking the thread.
            urlConnection.setReadTimeout(3000);
            urlConnection.setConnectTimeout(3000);
            urlConnection.setRequestMethod(decodeString((Object) ""));
            urlConnection.setRequestProperty(ApiEndpoints.xorDecode(""), decodeString((Object) ""));
            urlConnection.setDoInput(true);
            DXLog.LOGD(TAG, new StringBuilder().insert(0, ApiEndpoints.xorDecode("")).append(urlConnection.getResponseCode()).append(decodeString((Object) "")).append(urlConnection.getResponseMessage()).append(ApiEndpoints.xorDecode("")).toString());
            // A non-200 status reads the error stream and leaves the result as
            // SuccessResult(false).
            if (urlConnection.getResponseCode() != 200) {
                in = urlConnection.getErrorStream();
            } else {
                in = urlConnection.getInputStream();
                result = new SuccessResult<>(true);
            }
            // If getErrorStream returns null, the Scanner constructor throws, and the Exception
            // branch turns that into an ErrorResult.
            scanner = new Scanner(in);
            // The body is read only so it can be logged. Its content never affects the result.
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                DXLog.LOGD(TAG, new StringBuilder().insert(0, decodeString((Object) "")).append(line).toString());
            }
        } catch (Exception e) {
            DXLog.LOGE(TAG, new StringBuilder().insert(0, ApiEndpoints.xorDecode("")).append(e.getMessage()).toString());
            result = new ErrorResult<>(e);
        } catch (Throwable th) {
            if (scanner != null) {
                scanner.close();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            throw th;
        }
        // The normal-path cleanup repeats the Throwable branch. The scanner is closed first, then
        // the stream, then the connection.
        if (scanner != null) {
            scanner.close();
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException ie2) {
                ie2.printStackTrace();
            }
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        return result;
    }

    /** Decodes an obfuscated string, XOR-ing characters from the end with alternating keys. */
    public static String decodeString(Object obj) {
        // The argument must be a String, or the cast throws ClassCastException.
        String str = (String) obj;
        int length = str.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            char last = str.charAt(i);
            int prev = i - 1;
            // Keys depend on distance from the end, not on the index. The last character is XORed
            // with 0x1f and the one before it with 0x1d, and the pattern alternates toward the
            // start.
            chars[i] = (char) (last ^ 0x1f);
            // For an odd length, index 0 gets 0x1f and the loop stops here.
            if (prev < 0) {
                break;
            }
            i -= 2;
            chars[prev] = (char) (str.charAt(prev) ^ 0x1d);
        }
        return new String(chars);
    }
}
