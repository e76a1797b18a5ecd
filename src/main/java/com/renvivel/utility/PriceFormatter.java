package com.renvivel.utility;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats the price text of a post's tag for display: the number in it is shown with grouping
 * and at most two decimals in the user's locale (e.g. "$1234.5" -> "$1,234.5"); any currency
 * sign or word before or after the number is kept. A text without a number is shown as it is.
 */
public final class PriceFormatter {

    private PriceFormatter() {
    }

    public static String format(String price) {
        if (price == null) {
            return "";
        }
        String text = price.trim();
        int start = 0;
        while (start < text.length() && !Character.isDigit(text.charAt(start))) {
            start++;
        }
        int end = start;
        while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.' || text.charAt(end) == ',')) {
            end++;
        }
        if (start == end) {
            return text;
        }
        String number = text.substring(start, end);
        int comma = number.lastIndexOf(',');
        if (number.indexOf('.') < 0 && comma >= 0 && number.length() - comma - 1 <= 2) {
            // "12,50": the comma is the decimal sign
            number = number.substring(0, comma).replace(",", "") + "." + number.substring(comma + 1);
        } else {
            number = number.replace(",", "");
        }
        BigDecimal value;
        try {
            value = new BigDecimal(number);
        } catch (NumberFormatException e) {
            return text;
        }
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setGroupingUsed(true);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(2);
        return text.substring(0, start) + format.format(value) + text.substring(end);
    }
}
