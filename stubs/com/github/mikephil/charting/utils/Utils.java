/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here
 * serves: init keeps the screen density for dp sizes; formatNumber rounds and groups a number.
 */
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.content.res.Resources;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {
    private static float sDensity = 0f;

    public static void init(Context context) {
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    /** Before init the system density is used. */
    public static float convertDpToPixel(float dp) {
        float density = sDensity > 0f ? sDensity : Resources.getSystem().getDisplayMetrics().density;
        return dp * density;
    }

    /**
     * Rounds half up to digitCount decimals and, if asked, puts separateChar between groups of
     * three digits; the decimal mark is '.', or ',' when '.' separates the groups. For example
     * (1234.567f, 2, true, ',') gives "1,234.57".
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands, char separateChar) {
        BigDecimal value = new BigDecimal(Float.toString(number)).setScale(Math.max(0, digitCount), RoundingMode.HALF_UP);
        boolean negative = value.signum() < 0;
        String plain = value.abs().toPlainString();
        int dot = plain.indexOf('.');
        String intPart = dot >= 0 ? plain.substring(0, dot) : plain;
        String fraction = dot >= 0 ? plain.substring(dot + 1) : "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < intPart.length(); i++) {
            if (separateThousands && i > 0 && (intPart.length() - i) % 3 == 0) {
                sb.append(separateChar);
            }
            sb.append(intPart.charAt(i));
        }
        if (!fraction.isEmpty()) {
            sb.append(separateChar == '.' && separateThousands ? ',' : '.').append(fraction);
        }
        return (negative ? "-" : "") + sb;
    }
}
