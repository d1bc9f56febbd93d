package org.telegram.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact money arithmetic: amounts travel as int cents and are shown as yuan with two decimals.
 */
public class BigDecimalUtil {

    /**
     * a / b rounded half-up to two decimals, without trailing zeros: div(1234, 100) = 12.34,
     * div(1250, 100) = 12.5, div(5000, 100) = 50.
     */
    public static BigDecimal div(double a, double b) {
        // valueOf keeps the double's shortest decimal text, so 0.1 stays 0.1; a b of 0 throws
        // ArithmeticException.
        BigDecimal result = BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 2, RoundingMode.HALF_UP).stripTrailingZeros();
        // 5000 / 100 strips to 5E+1 with scale -1; setScale(0) turns it back into 50.
        return result.scale() < 0 ? result.setScale(0) : result;
    }

    /** The exact product, e.g. mul(0.006, 100) = 0.6000. */
    public static BigDecimal mul(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b));
    }

    /** Yuan text to cents, rounded half-up: "12.5" gives 1250; empty or invalid text gives 0. */
    public static int getAmountToCent(String yuan) {
        try {
            // "12.345" gives 1235; null, non-numeric text and amounts past the int range throw and
            // give 0.
            return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValueExact();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Cents to yuan text with two decimals: 1250 gives "12.50". */
    public static String getAmountToYuan(int cents) {
        // 1250 becomes 12.50 and 5 becomes 0.05, already at scale 2, so UNNECESSARY never rounds.
        return BigDecimal.valueOf(cents).movePointLeft(2).setScale(2, RoundingMode.UNNECESSARY).toPlainString();
    }
}
