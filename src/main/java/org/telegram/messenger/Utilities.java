package org.telegram.messenger;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers: secure random numbers, hashing, number parsing and the index letter of a name.
 */
public class Utilities {

    /**
     * SecureRandom can be used from several threads, so one shared instance serves all callers.
     */
    public static SecureRandom random = new SecureRandom();

    /**
     * Matches runs of digits and minus signs together, so "-12-3" is one run that does not parse.
     */
    private static final Pattern pattern = Pattern.compile("[\\-0-9]+");
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * First code of each initial's block in GB2312 level-1 hanzi (ordered by pinyin), for the
     * initials A..Z; 0 marks the letters that start no pinyin syllable (I, U, V).
     */
    private static final int[] gbInitialStarts = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA,
            0, 0, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1
    };
    private static final int gbLevel1End = 0xD7F9;

    /** The whole number found first in the text (digits and minus signs), or 0. */
    public static int parseInt(CharSequence value) {
        if (value == null) {
            return 0;
        }
        Matcher matcher = pattern.matcher(value);
        // Each run is tried in turn. In "a-b 42", the lone "-" fails, so the result is 42. An
        // out-of-range run is skipped the same way.
        while (matcher.find()) {
            String number = matcher.group();
            try {
                return Integer.parseInt(number);
            } catch (NumberFormatException ignore) {
                // "-" alone or out of range: look further
            }
        }
        return 0;
    }

    /**
     * On failure this logs and returns 32 zero bytes, the size of a real digest, so callers never
     * get null.
     */
    public static byte[] computeSHA256(byte[] convertme, int offset, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(convertme, offset, len);
            return md.digest();
        } catch (Exception e) {
            FileLog.e(e);
        }
        return new byte[32];
    }

    /** Upper-case hex of the bytes, two characters each. */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The mask keeps negative bytes in 0..255. For example, byte -81 becomes 175, which is
            // written as "AF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * The index letter of a name: its first letter upper-cased, or for a Chinese character the
     * initial of its pinyin; "#" for anything else (digits, signs, empty).
     */
    public static String gainFirstLetter(String name) {
        if (name == null) {
            return "#";
        }
        // Leading spaces do not decide the letter.
        name = name.trim();
        if (name.length() == 0) {
            return "#";
        }
        char c = name.charAt(0);
        // Only A to Z count among ASCII characters, so "3abc" and "_x" both give "#".
        if (c < 0x80) {
            c = Character.toUpperCase(c);
            return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
        }
        try {
            byte[] gb = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            // Only a two-byte result is looked up; any other length gives "#".
            if (gb.length == 2) {
                // The high byte comes first: bytes 0xB0 and 0xA1 make 0xB0A1.
                int code = ((gb[0] & 0xFF) << 8) | (gb[1] & 0xFF);
                // Codes outside the level-1 block give "#".
                if (code >= gbInitialStarts[0] && code < gbLevel1End) {
                    // Searching from Z down, the first start at or below the code marks its block,
                    // and index i becomes 'A' + i. Zero entries are skipped, so I, U and V never
                    // come out.
                    for (int i = gbInitialStarts.length - 1; i >= 0; i--) {
                        if (gbInitialStarts[i] != 0 && code >= gbInitialStarts[i]) {
                            return String.valueOf((char) ('A' + i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // This is reached if the platform lacks GB2312; the name is then indexed under "#".
            FileLog.e(e);
        }
        return "#";
    }
}
