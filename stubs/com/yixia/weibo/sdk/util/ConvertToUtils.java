// Stand-in for the VCamera video SDK (com.yixia), written from the app's calls; not the vendor's code.
package com.yixia.weibo.sdk.util;

/**
 * Stand-in for the VCamera SDK's ConvertToUtils: text to number.
 */
public class ConvertToUtils {

    /**
     * The number in the text, or the default when the text is null or not a whole number.
     */
    public static int toInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
