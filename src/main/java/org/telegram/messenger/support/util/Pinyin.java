package org.telegram.messenger.support.util;

import org.telegram.messenger.Utilities;

/**
 * Sort keys for names: each Chinese character becomes the initial of its pinyin (from its GB2312
 * position, see {@link Utilities#gainFirstLetter}); other characters stay as they are.
 */
public class Pinyin {

    public static String convert(String text) {
        if (text == null) {
            return "";
        }
        // One character goes out for each character in, so the key has the input's length.
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only CJK ideographs from U+4E00 to U+9FA5 are looked up; everything else is copied.
            if (c >= 0x4e00 && c <= 0x9fa5) {
                String letter = Utilities.gainFirstLetter(String.valueOf(c));
                // A character with no letter keeps itself instead of becoming "#".
                builder.append("#".equals(letter) ? c : letter.charAt(0));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
