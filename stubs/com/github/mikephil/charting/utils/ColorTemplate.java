/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here
 * serves: ready-made colour lists for data sets.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /** Soft pastel colours. */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(186, 225, 255), Color.rgb(255, 223, 186), Color.rgb(255, 255, 186),
            Color.rgb(186, 255, 201), Color.rgb(255, 186, 201)
    };
    /** Strong flat colours. */
    public static final int[] MATERIAL_COLORS = {
            Color.rgb(33, 150, 243), Color.rgb(76, 175, 80), Color.rgb(255, 193, 7),
            Color.rgb(244, 67, 54)
    };

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
