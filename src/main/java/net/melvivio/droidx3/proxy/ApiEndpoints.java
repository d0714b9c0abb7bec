/*
 * Holds an alternating-key XOR text decoder and two constant URL parts.
 */
package net.melvivio.droidx3.proxy;

public class ApiEndpoints {

    // Walks the text from its end, XOR-ing characters alternately with 0x2f and 0x16
    public static String xorDecode(Object param) {
        // The argument must be a String or the cast throws; an empty string returns an empty
        // string.
        String encoded = (String) param;
        int length = encoded.length();
        char[] decoded = new char[length];

        int idx = length - 1;

        while (idx >= 0) {
            char ch = encoded.charAt(idx);
            int prev = idx - 1;
            decoded[idx] = (char) (ch ^ 0x2f);
            // For length 5, indices 4, 2 and 0 get 0x2f and 3 and 1 get 0x16. For length 4,
            // indices 3 and 1 get 0x2f and 2 and 0 get 0x16.
            if (prev < 0) {
                break;
            }
            idx -= 2;
            decoded[prev] = (char) (encoded.charAt(prev) ^ 0x16);
        }
        return new String(decoded);
    }

    public static final String API_BASE_URL = "https://api.service.example/v1/";
    public static final String START_CHECK_PATH = "types/startCheck/keys/";
}
