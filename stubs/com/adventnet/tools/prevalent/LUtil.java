// Stand-in for the maker's licence library (com.adventnet.tools.prevalent): holds no key, validates none, always refuses.
package com.adventnet.tools.prevalent;

/**
 * The error of the last licence validation. The stand-in never validates, so after any attempt
 * the error says that no licence key is present.
 */
public class LUtil {

    private static String errorCode = null;
    private static String errorMessage = null;
    private static String detailedErrorMessage = null;
    private static boolean ismp = false;

    static void setError(String code, String message, String detail) {
        errorCode = code;
        errorMessage = message;
        detailedErrorMessage = detail;
    }

    public static String getErrorCode() {
        return errorCode;
    }

    public static String getErrorMessage() {
        return errorMessage;
    }

    public static String getDetailedErrorMessage() {
        return detailedErrorMessage;
    }

    public static void setISMP(boolean value) {
        ismp = value;
    }

    static void refuse(String what) {
        setError("No licence key : -1", "The licence cannot be validated",
                what + ": this build holds no licence key, so no licence validates.");
    }
}
