/*
 * Shortens a count to a string with a "k" or "m" suffix, truncating it to at most one decimal
 * place.
 */
package com.zennovan.locker.Utils;

import java.math.BigDecimal;
import java.util.Locale;

public class NumberFormatUtils {

    public static String formatCount(int num) {
        double numCount = num;
        String sizeLetter = "";

        boolean sizeDecimal = false;

        // The k range starts above 1000, so 1000 itself and all smaller values, including zero and
        // negatives, print as plain integers, for example "1000". Values from 1000000 up take the
        // m suffix.
        if(num > 1000 && num < 1000000) {
            sizeLetter = "k";
            numCount = (double) num / 1000;

            // A decimal is shown only when the fractional part is at least 0.1. For example, 1050
            // gives 1.05 and prints "1k", while 1250 gives 1.25 and prints "1.2k".
            if (numCount >= Math.floor(numCount) + 0.1) {
                sizeDecimal = true;
            }

        } else if (num >= 1000000) {
            sizeLetter = "m";
            numCount = (double) num / 1000000;

            if (numCount >= Math.floor(numCount) + 0.1) {
                sizeDecimal = true;
            }
        }

        BigDecimal numberBigDecimal = BigDecimal.valueOf(numCount);
        String formattedNumber;
        if(sizeDecimal) {
            // ROUND_DOWN truncates instead of rounding, so 1290 becomes "1.2k" rather than "1.3k".
            formattedNumber = numberBigDecimal.setScale(1, BigDecimal.ROUND_DOWN).toString();
        } else {
            // intValue drops the fraction, so 2000000 gives 2.0 and prints "2m".
            formattedNumber = String.valueOf(numberBigDecimal.intValue());
        }

        return String.format(Locale.getDefault(), "%s%s", formattedNumber, sizeLetter);
    }
}
