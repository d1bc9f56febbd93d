package org.telegram.PhoneFormat;

/**
 * Phone numbers for display: "+" country code, then the national number in groups.
 */
public class PhoneFormat {

    private static final PhoneFormat Instance = new PhoneFormat();

    public static PhoneFormat getInstance() {
        return Instance;
    }

    /** The digits of str only; a leading "+" is kept. */
    public static String stripExceptNumbers(String str, boolean includePlus) {
        if (str == null) {
            return null;
        }
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // A "+" is kept only before any digit, so "+1+2" gives "+12" and a later "+" is
            // dropped.
            if (c >= '0' && c <= '9' || includePlus && c == '+' && res.length() == 0) {
                res.append(c);
            }
        }
        return res.toString();
    }

    public static String stripExceptNumbers(String str) {
        return stripExceptNumbers(str, false);
    }

    /**
     * "+8613800000001" gives "+86 138 0000 0001" (China's 11-digit mobiles 3-4-4); other numbers
     * give the country code (1 to 3 digits, taken as 1 for "+1" and "+7", else 2) and groups of 3-4.
     */
    public String format(String orig) {
        // Plus signs are dropped here. Whether the number is international is read from orig
        // instead.
        String digits = stripExceptNumbers(orig);
        // Null input, or input without digits, is returned unchanged.
        if (digits == null || digits.isEmpty()) {
            return orig;
        }
        if (orig.trim().startsWith("+")) {
            int cc = digits.startsWith("1") || digits.startsWith("7") ? 1 : 2;
            // A number no longer than its country code, e.g. "+86", is returned with no groups.
            if (digits.length() <= cc) {
                return "+" + digits;
            }
            return "+" + digits.substring(0, cc) + " " + group(digits.substring(cc));
        }
        return group(digits);
    }

    private static String group(String number) {
        // Eleven digits get 3-4-4: "13800000001" gives "138 0000 0001".
        if (number.length() == 11) {
            return number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7);
        }
        StringBuilder builder = new StringBuilder();
        // Other lengths get groups of four from the left, the last one shorter: "1234567890" gives
        // "1234 5678 90".
        for (int i = 0; i < number.length(); i += 4) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(number, i, Math.min(number.length(), i + 4));
        }
        return builder.toString();
    }
}
