// Stand-in for the app framework's com.tincent.android.utils.TXStringUtils: number text helpers.
package com.tincent.android.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TXStringUtils {
    /** Rounds half up to the given number of decimals. */
    public static double numberFormat(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** True for a whole number written in digits only (the forms later parse it as an int). */
    public static boolean isNumber(String text) {
        return text != null && text.matches("\\d+");
    }
}
