package org.telegram.util;

/**
 * Lenient number parsing for values that arrive as text (e.g. from a scanned QR code).
 */
public class NumberUtils {

    /** The int value of the text, or 0 when it is null or not a number. */
    public static int toInt(String text) {
        return toInt(text, 0);
    }

    public static int toInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // " 12 " parses as 12; "1.5", "" and values past the int range give the default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
