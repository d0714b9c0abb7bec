/*
 * Holds process-wide maps of scan results keyed by target path: one map each for scan types 1 and
 * 2, and one shared by types 3 and 4. initMalwareStore creates or empties a type's map,
 * setMalwareStore adds results to it, and getMalwareStore hands it to readers. setMalwareStore
 * skips a map that does not exist yet, so results are kept only after initMalwareStore or
 * getMalwareStore has run for that type.
 */
package net.melvivio.droidx3.common;

import java.util.HashMap;

import net.melvivio.d3o.co.ResourceNameResolver;
import net.melvivio.droidx3.engine.ScanResult;

public class GlobalValues extends GlobalValuesBase {
    private static final String logTag = "GlobalValues";
    private static HashMap<String, ScanResult> malwareStore1 = null;
    private static HashMap<String, ScanResult> malwareStore2 = null;
    private static HashMap<String, ScanResult> malwareStore34 = null; // 유형 3, 4가 함께 사용하는 스토어

    /**
     * An existing map is emptied rather than replaced, so references obtained earlier from
     * getMalwareStore see it cleared; a type outside 1 to 4 changes nothing and still returns
     * true.
     */
    public static boolean initMalwareStore(int type) {
        try {
            switch (type) {
                case 1: {
                    if (malwareStore1 == null) {
                        malwareStore1 = new HashMap<>();
                    }

                    malwareStore1.clear();
                    break;
                }
                case 2: {
                    if (malwareStore2 == null) {
                        malwareStore2 = new HashMap<>();
                    }
                    malwareStore2.clear();
                    break;
                }
                case 3:
                case 4: {
                    if (malwareStore34 == null) {
                        malwareStore34 = new HashMap<>();
                    }
                    malwareStore34.clear();
                    break;
                }
            }

            return true;
        } catch (Exception e) {
            DXLog.LOGE(GlobalValues.logTag, ResourceNameResolver.decode("") + e.getMessage());
        }

        return false;
    }

    public static HashMap<String, ScanResult> getMalwareStore(int type) {
        if (type == 1) {
            if (malwareStore1 == null) {
                malwareStore1 = new HashMap<>();
            }
            return malwareStore1;
        } else if (type == 2) {
            if (malwareStore2 == null) {
                malwareStore2 = new HashMap<>();
            }
            return malwareStore2;
        } else { // 그 외 유형은 모두 공용 스토어 사용
            if (malwareStore34 == null) {
                malwareStore34 = new HashMap<>();
            }
            return malwareStore34;
        }
    }

    // 악성 스토어에 결과값 추가
    public static void setMalwareStore(ScanResult result, int scanType) {
        // The first result stored for a path wins. A later result for the same path is ignored,
        // including a type 4 result after a type 3 one, since those types share a map; types
        // outside 1 to 4 are dropped.
        switch (scanType) {
            case 1:
                if (malwareStore1 != null && !malwareStore1.containsKey(result.getTargetPath())) {
                    malwareStore1.put(result.getTargetPath(), result);
                }
                break;
            case 2:
                if (malwareStore2 != null && !malwareStore2.containsKey(result.getTargetPath())) {
                    malwareStore2.put(result.getTargetPath(), result);
                }
                break;
            case 3:
            case 4:
                if (malwareStore34 != null && !malwareStore34.containsKey(result.getTargetPath())) {
                    malwareStore34.put(result.getTargetPath(), result);
                }
        }
    }
}
