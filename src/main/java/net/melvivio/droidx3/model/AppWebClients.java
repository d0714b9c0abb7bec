/*
 * Holds two string lists copied in at construction, with a null argument treated as empty, plus a
 * static character-wise XOR decoder that the dialogs use for resource names.
 */
package net.melvivio.droidx3.model;

import java.util.ArrayList;
import java.util.List;

public class AppWebClients {

    private final List<String> primaryList = new ArrayList<>();
    private final List<String> secondaryList = new ArrayList<>();

    public AppWebClients(List<String> primary, List<String> secondary) {
        if (null != primary) {
            this.primaryList.addAll(primary);
        }
        if (null != secondary) {
            this.secondaryList.addAll(secondary);
        }
    }

    /**
     * Returns the internal list itself, so changes a caller makes show up in this object.
     */
    public List<String> getPrimaryList() {
        return primaryList;
    }

    public List<String> getSecondaryList() {
        return secondaryList;
    }

    // 끝에서부터 0x2f, 0x29 를 번갈아 XOR 하여 복원
    public static String xorDecode(Object value) {
        String valueString = (String) value;
        char[] cArray = new char[valueString.length()];
        // Worked keys: a 4-character input is XORed with 0x29, 0x2f, 0x29, 0x2f from the front,
        // and a 3-character one with 0x2f, 0x29, 0x2f, so the last character always uses 0x2f.
        int index = valueString.length() - 1;
        while (index >= 0) {
            cArray[index] = (char) ((valueString.charAt(index)) ^ (0x2f));
            if (index - 1 < 0) {
                break;
            }

            cArray[index - 1] = (char) ((valueString.charAt(index - 1)) ^ (0x29));
            index -= 2;
        }
        return new String(cArray);
    }
}
