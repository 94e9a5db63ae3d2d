/*
 * Lazily created singleton that turns numbers into display strings: comma-grouped with two
 * decimals, comma-grouped whole numbers, millions with two decimals, or a form with a K or M
 * suffix. mixCommaSuffix and mixCommaSuffixTopGL switch to the suffix form at 10,000. In that form
 * the unit is picked from the suffixes table by a floor lookup.
 */
package com.norlenia.kschat.lib.oatricelibrary.utils.alone;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class NumberUtil {

    private static NumberUtil instance;

    /**
     * Maps each unit size to its suffix. floorEntry takes the largest unit not above the value.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    static {
        suffixes.put(1_000L, "K");
        suffixes.put(1_000_000L, "M");
    }

    private NumberUtil() {
        // private constructor
    }

    public static NumberUtil getInstance() {
        if (instance == null) {
            instance = new NumberUtil();
        }
        return instance;
    }

    // Just Number, Don't Letter
    public boolean isNumeric(String strNum) {
        try {
            // Only strings that parse as an int count. "1.5", "3000000000" and null all give
            // false, since Integer.valueOf throws NumberFormatException for each.
            Integer.valueOf(strNum);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    // lt 10000 -> separateByComma, ge 10000 -> format with suffixes [K, M]
    public String mixCommaSuffix(double number) {
        return number < 10_000 ? separateByComma(number) : format(number);
    }

    public String mixCommaSuffixTopGL(long number) {
        // Below 10,000 the value is still shown in thousands, e.g. 2500 gives "2.50 K".
        return number < 10_000 ? formatK(number) : format(number);
    }

    // Comma separated, no decimals, no suffix
    public String commaWithoutSuffix(double number) {
        return separateByCommaWithoutDecimal(number);
    }

    // Divided by 1,000,000 with 2 decimals, no comma
    public String millionSuffixWithoutComma(long number) {
        return String.format("%.2f", number / 1E6);
    }

    // Divided by 1,000,000 with comma and 2 decimals
    public String millionCommaWithoutSuffix(long number) {
        // Example: 1,234,567 becomes 1.234567, shown as "1.23".
        return separateByComma(number / 1E6);
    }

    // format comma 2 decimal
    private String separateByComma(double number) {
        // DecimalFormat rounds half-even here, e.g. 1234.5 gives "1,234.50" and 1234.567 gives
        // "1,234.57".
        DecimalFormat formatter = new DecimalFormat("#,##0.00");
        return formatter.format(number);
    }

    private String separateByCommaWithoutDecimal(double number) {
        // The value is first cut down to two decimals, then "#,###" rounds half-even to a whole
        // number: 1234.567 becomes 1234.56 and then "1,235".
        double roundedResult = round(number, 2);
        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(roundedResult);
    }

    // Truncates to the given decimal places, e.g. 1.13333333333 ---> 1.13
    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.DOWN);
        return bd.doubleValue();
    }

    // format suffixes [K, M] ---> 10000 -> 10.00 K, 1000000 -> 1.00 M
    private String format(double value) {

        // Both callers pass only values of at least 10,000, so floorEntry always finds the K or M
        // entry.
        Map.Entry<Long, String> e = suffixes.floorEntry((long) value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Multiplying and then dividing by 10 leaves value / divideBy. For example, 1,234,567 uses
        // the M entry and gives 1.234567, shown as "1.23 M".
        double truncated = value * 10 / divideBy / 10;

        String result;
        // For the M unit this branch starts above 999 million, e.g. 2,500,000,000 gives "2,500.00
        // M". For K it is reached only just under a million, e.g. 999,500 gives "999.50 K".
        if (truncated > 999) {
            result = separateByComma(truncated) + " " + suffix;
        } else {
            result = String.format("%.2f", truncated) + " " + suffix;
        }

        return result;
    }

    private String formatK(double value) {

        Long divideBy = Long.valueOf(1000);
        String suffix = "K";

        double truncated = value * 10 / divideBy / 10;

        String result;
        if (truncated > 999) {
            result = separateByComma(truncated) + " " + suffix;
        } else {
            result = String.format("%.2f", truncated) + " " + suffix;
        }

        return result;
    }

}
