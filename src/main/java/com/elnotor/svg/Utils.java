/*
 * Static helpers that read SVG attribute strings into ints, floats and colours, returning the
 * caller's default when the string is null or empty, plus a random RGB colour.
 */
package com.elnotor.svg;

import android.graphics.Color;

import java.util.Random;

public class Utils {
    public static int parseInt(String stringValue, int defaultValue) {
        if (!isEmptyString(stringValue)) {
            try {
                // A "px" suffix is stripped first, so "24px" gives 24, while "24.5" fails
                // Integer.parseInt and the default comes back.
                defaultValue = Integer.parseInt(stringValue.replace("px", ""));
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    public static float parseFloat(String stringValue, float defaultValue) {
        if (!isEmptyString(stringValue)) {
            try {
                defaultValue = Float.parseFloat(stringValue.replace("px", ""));
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    public static int parseColor(String stringValue, int defaultValue) {
        if (!isEmptyString(stringValue)) {
            // "none" in any case maps to transparent; any other text goes to Color.parseColor, and
            // no catch here guards that call.
            if (stringValue.equalsIgnoreCase("none")) defaultValue = Color.TRANSPARENT;
            else defaultValue = Color.parseColor(stringValue);
        }
        return defaultValue;
    }

    public static boolean isEmptyString(String string) {
        return string == null || string.length() == 0;
    }

    public static int randomColor() {
        Random rnd = new Random();
        return Color.rgb(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255));
    }
}
