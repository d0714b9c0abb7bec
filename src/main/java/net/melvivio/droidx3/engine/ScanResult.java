/*
 * Describes one scan finding as a serializable value. It records whether the finding concerns an
 * app or a file, its package name or target path, a result code and two descriptions. The type and
 * result-code constants name the values these int fields hold, and the negative error constants
 * sit alongside them. Both ints default to 0, so a new instance reads as TYPE_APP with
 * RESULT_CODE_SAFE until its setters run. decryptString uses the same backward-walking scheme as
 * the rooting result, with different keys.
 */
package net.melvivio.droidx3.engine;

import java.io.Serializable;

public class ScanResult implements Serializable {
    public static final int TYPE_ERROR_UNKNOWN = -1;
    public static final int TYPE_ERROR_VERIFY_FILE = -2;
    public static final int TYPE_APP = 0;
    public static final int TYPE_FILE = 1;
    public static final int RESULT_CODE_SAFE = 0;
    public static final int RESULT_CODE_VIRUS = 1;
    public static final int RESULT_CODE_PUA = 2;
    private static final long serialVersionUID = 5918444622477974373L;
    private String packageName;
    private String description2;
    private String targetPath;
    private int resultCode;
    private int type;
    private String description;


    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }


    public String getDescription() {
        return description;
    }


    public void setType(int type) {
        this.type = type;
    }


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public String getPackageName() {
        return packageName;
    }

    public String getDescription2() {
        return description2;
    }


    public int getType() {
        return type;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }


    public int getResultCode() {
        return resultCode;
    }


    // Reverses the alternating XOR (0x61 / 0x49) encoding, walking from the last character backwards.
    public static String decryptString(Object originalTextObj) {
        // The cast throws ClassCastException for a non-String argument. An empty string yields an
        // empty result, because index starts at -1.
        String originalText = (String) originalTextObj;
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

                // Counting from the end, the last, third-to-last and further alternating positions
                // use 97, and the others use 73. A 4-character input gets keys 73, 97, 73, 97 at
                // indexes 0 to 3.
                arr[index] = (char) (originalText.charAt(index) ^ 97);
                int nextIndex = index + -1;
                if (nextIndex < 0) {
                    return new String(arr);
                }

                arr[nextIndex] = (char) (originalText.charAt(nextIndex) ^ 73);
                index = nextIndex + -1;
            } while (index >= 0);

            return new String(arr);
        }
    }
}
