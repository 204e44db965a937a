/*
 * Holds a float width and height, each defaulting to 1 unless given.
 */
package com.elnotor.svg;

public class Size {
    public float width = 1f;
    public float height = 1f;

    public Size() {}

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
