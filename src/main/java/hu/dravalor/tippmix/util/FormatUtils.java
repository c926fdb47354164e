/*
 * Static helpers that turn numbers into display strings. They cover digits separated by spaces, a
 * number followed by a suffix string resource chosen by its last digit, and a row number mapped to
 * a letter for low match ids. They also format amounts in Ft with the locale from Constants,
 * shortened with e or m at thousands and millions.
 */
package hu.dravalor.tippmix.util;

import android.content.Context;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class FormatUtils {

    /**
     * Puts one space between characters, e.g. "123" gives "1 2 3"; an empty string gives an empty
     * string.
     */
    public static String numberWithSpaces(String number) {
        StringBuffer res = new StringBuffer();

        for (int i = 0; i < number.length(); i++) {
            res.append(number.charAt(i));
            if (i != number.length() - 1) {
                res.append(" ");
            }
        }
        return res.toString();
    }

    public static String numberWithAffix(Context context, int num) {
        // The suffix depends only on the last decimal digit of the absolute value, so 13 and -13
        // both take R.string.as, and 25 takes R.string.oos.
        switch (Math.abs(num) % 10) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 7:
            case 9: return num + context.getString(R.string.es);
            case 3:
            case 8: return num + context.getString(R.string.as);
            case 5: return num + context.getString(R.string.oos);
            case 6: return num + context.getString(R.string.os);
            default: return num + "";
        }
    }



    /**
     * Text that does not parse as an int, including null or empty text, is returned unchanged.
     */
    public static String outcomeNumber(String text, int matchId) {
        try {
            int rowNumber = Integer.valueOf(text);
            text = outcomeNumber(rowNumber, matchId, text);
        } catch (NumberFormatException ex) {
            // not a number: keep the text as it is
        }
        return text;
    }

    public static String outcomeNumber(int rowNumber, int matchId, String text) {

        // Only match ids of 3 or lower are mapped. Row 1 gives H, row 3 gives V, and row 2 gives V
        // for match 2 and D otherwise. Any other row or match returns the given text.
        if (matchId <= 3) {
            if (rowNumber == 1){
                return "H";
            } else if (rowNumber == 2) {
                if (matchId==2)
                    return "V";
                else
                    return "D";
            } else if (rowNumber == 3) {
                return "V";
            }
        }
        return text;
    }

    /**
     * A new formatter is built on each call, with Ft as the currency symbol and no fraction
     * digits.
     */
    public static String formatCurrency(int number){
        NumberFormat myFormat = NumberFormat.getCurrencyInstance(Constants.CURRNECY_LOCALE);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setCurrencySymbol("Ft");
        ((DecimalFormat)myFormat).setDecimalFormatSymbols(symbols);
        myFormat.setMaximumFractionDigits( 0 );
        return myFormat.format(number);
    }

    /**
     * Amounts below 1000 use the plain format. Otherwise the amount is divided by 1000 and shown
     * with "e Ft" and no fractions, e.g. 25400 gives 25 with "e Ft".
     */
    public static String formatCurrencyE(float number){
        if (number < 1000) return formatCurrency((int) number);
        number = number / 1000f;
        String suffix = "e";
        NumberFormat myFormat = NumberFormat.getCurrencyInstance(Constants.CURRNECY_LOCALE);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        myFormat.setMaximumFractionDigits( 0 );
        if (number < 1000) {
            symbols.setCurrencySymbol(suffix + " Ft");
            ((DecimalFormat) myFormat).setDecimalFormatSymbols(symbols);
            return myFormat.format(number);
        }

        // At a million or more it is divided again and shown with "m Ft" and exactly two decimals,
        // e.g. 2500000 gives 2,50 or 2.50 depending on the symbols.
        number = number / 1000f;
        suffix = "m";
        symbols.setCurrencySymbol(suffix + " Ft");
        ((DecimalFormat)myFormat).setDecimalFormatSymbols(symbols);
        myFormat.setMaximumFractionDigits( 2 );
        myFormat.setMinimumFractionDigits( 2 );

        return myFormat.format(number);
    }

}
