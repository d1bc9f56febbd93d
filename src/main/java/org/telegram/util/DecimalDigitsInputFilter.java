package org.telegram.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an amount field take digits and one decimal point with at most the given number of
 * digits after it; any other edit is refused.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int decimalDigits;

    public DecimalDigitsInputFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would read after the edit, so pastes and edits in the middle are checked
        // whole.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            // Only the first '.' is allowed; a second one, a sign or a space refuses the edit.
            if (!(c >= '0' && c <= '9' || c == '.' && i == dot)) {
                // Returning the replaced span leaves the field unchanged.
                return dest.subSequence(dstart, dend);
            }
        }
        // With 2 digits, "12.34" and "12." pass, but "12.345" is refused.
        if (dot >= 0 && result.length() - dot - 1 > decimalDigits) {
            return dest.subSequence(dstart, dend);
        }
        // Null accepts the edit as typed.
        return null;
    }
}
