/*
 * Checks that text is exactly eleven digits, a 1 followed by 3 to 9. For example, 13812345678
 * passes and 12812345678 fails; null gives false.
 */
package com.zenredor.commonlibrary.utils;

import java.util.regex.Pattern;

public final class ValidateUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private ValidateUtils() {
    }

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }
}
