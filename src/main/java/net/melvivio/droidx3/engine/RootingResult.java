/*
 * Holds the outcome of a rooting check as a serializable value: a path, an integer type and two
 * description strings, each read and written through plain accessors. The type starts at 0, and
 * the negative constants are error values for it. The static decryptString helper does not touch
 * instance state; it turns an encoded string back into readable text.
 */
package net.melvivio.droidx3.engine;

import java.io.Serializable;

public class RootingResult implements Serializable {
    public static final int TYPE_ERROR_UNKNOWN = -1;
    public static final int TYPE_ERROR_VERIFY_FILE = -2;
    public static final int TYPE_ERROR_WRITE_FAIL = -12;
    private static final long serialVersionUID = 3621787404149467705L;
    private String path;
    /**
     * Stays 0 until setType is called, so a fresh result is never mistaken for any of the negative
     * error codes.
     */
    private int type = 0;
    private String description;
    private String detailDescription;

    public void setType(int type) {
        this.type = type;
    }


    public String getDetailDescription() {
        return detailDescription;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }


    public int getType() {
        return type;
    }

    public void setDetailDescription(String detailDescription) {
        this.detailDescription = detailDescription;
    }


    public String getDescription() {
        return description;
    }


    // Reverses the alternating XOR (0x55 / 0x0F) encoding, walking from the last character backwards.
    public static String decryptString(Object originalTextObject) {

        // Any argument that is not a String fails this cast. An empty string starts index at -1
        // and returns an empty result at once.
        String originalText = (String) originalTextObject;
        char[] arr = new char[originalText.length()];
        int length = originalText.length();
        int index = length - 1;
        if (index < 0) {
            return new String(arr);
        } else {
            do {
                if (index < 0) {
                    return new String(arr);
                }

                // Keys alternate counting from the end, so the same text gets different keys when
                // its length changes. A 3-character input uses 85 at indexes 2 and 0 and 15 at
                // index 1.
                arr[index] = (char) (originalText.charAt(index) ^ 85);
                int nextIndex = index + -1;
                if (nextIndex < 0) {
                    return new String(arr);
                }

                arr[nextIndex] = (char) (originalText.charAt(nextIndex) ^ 15);
                index = nextIndex + -1;
            } while (index >= 0);

            return new String(arr);
        }
    }
}
