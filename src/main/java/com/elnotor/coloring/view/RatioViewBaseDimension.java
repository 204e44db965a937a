/*
 * Chooses which measured side a ratio view keeps; 0 maps to Width and any other integer to Height.
 */
package com.elnotor.coloring.view;

public enum RatioViewBaseDimension {
    Width,
    Height;

    public int toInteger() {
        return this == Width ? 0 : 1;
    }

    public static RatioViewBaseDimension fromInteger(int value) {
        return value == 0 ? Width : Height;
    }
}
