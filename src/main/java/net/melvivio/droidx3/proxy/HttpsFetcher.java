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

    public Result<Boolean> fetchUrl(String _url) {
        HttpsURLConnection urlConnection = null;
        Result<Boolean> success = new SuccessResult<>(false);
        InputStream in = null;
        Scanner s = null;
        DXLog.LOGD(TAG, new StringBuilder().insert(0, ApiEndpoints.xorDecode("")).append(Thread.currentThread().getName()).append(decodeString((Object) "")).append(_url).toString());
        try {
            urlConnection = (HttpsURLConnection) new URL(_url).openConnection();
            SSLContext sslContext = SSLContext.getInstance(ApiEndpoints.xorDecode(""));
            sslContext.init(null, null, new SecureRandom());
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            urlConnection.setReadTimeout(3000);
            urlConnection.setConnectTimeout(3000);
            urlConnection.setRequestMethod(decodeString((Object) ""));
            urlConnection.setRequestProperty(ApiEndpoints.xorDecode(""), decodeString((Object) ""));
            urlConnection.setDoInput(true);
            DXLog.LOGD(TAG, new StringBuilder().insert(0, ApiEndpoints.xorDecode("")).append(urlConnection.getResponseCode()).append(decodeString((Object) "")).append(urlConnection.getResponseMessage()).append(ApiEndpoints.xorDecode("")).toString());
            if (urlConnection.getResponseCode() != 200) {
                in = urlConnection.getErrorStream();
            } else {
                in = urlConnection.getInputStream();
                success = new SuccessResult<>(true);
            }
            s = new Scanner(in);
            while (s.hasNext()) {
                String line = s.nextLine();
                DXLog.LOGD(TAG, new StringBuilder().insert((int) 0, decodeString((Object) "")).append(line).toString());
            }
        } catch (Exception e) {
            DXLog.LOGE(TAG, new StringBuilder().insert((int) 0, ApiEndpoints.xorDecode("")).append(e.getMessage()).toString());
            success = new ErrorResult<>(e);
        } catch (Throwable th) {
            if (s != null) {
                s.close();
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
        if (s != null) {
            s.close();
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
        return success;
    }

    /** Decodes an obfuscated string, XOR-ing characters from the end with alternating keys. */
    public static String decodeString(Object obj) {
        String str = (String) obj;
        int length = str.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            char last = str.charAt(i);
            int prev = i - 1;
            chars[i] = (char) (last ^ 0x1f);
            if (prev < 0) {
                break;
            }
            i -= 2;
            chars[prev] = (char) (str.charAt(prev) ^ 0x1d);
        }
        return new String(chars);
    }
}
