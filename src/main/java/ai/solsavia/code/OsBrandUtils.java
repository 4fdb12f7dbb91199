/*
 * Holds a mutable session id and a shared checker that detects the OS brand by reflection.
 */
package ai.solsavia.code;

import kotlin.text.StringsKt;

public final class OsBrandUtils {

    private static final String HARMONY_OS_BRAND = "harmony";
    public static String sessionId = "";
    public static final HarmonyChecker HARMONY_CHECKER = new HarmonyChecker();

    public static final class HarmonyChecker {
        public final boolean isHarmonyOs() {
            try {
                Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
                // getOsBrand is static, so the receiver passed to invoke is ignored. A non-String
                // result compares as "", any failure gives false, and the match ignores case.
                Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
                return StringsKt.equals(
                        HARMONY_OS_BRAND,
                        osBrand instanceof String ? (String) osBrand : "",
                        true
                );

            } catch (Throwable e) {
                return false;
            }
        }
    }


}
