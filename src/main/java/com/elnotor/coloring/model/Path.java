/*
 * Holds one fillable shape of a picture as a list of segments and turns it into an
 * android.graphics.Path in unit space, where source coordinates are divided by the picture's width
 * and height. The constructor builds that path, its bounds and a Region on a 10000 by 10000
 * integer grid for hit tests. updatePath tests a unit point against the region and recolors the
 * shape on a hit. draw scales the unit path to the canvas and fills it. The public fill field
 * holds the color's bitwise inverse.
 */
package com.elnotor.coloring.model;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.List;

public class Path {

    // <editor-fold desc="Properties">

    private final String LOG_TAG = getClass().getCanonicalName();
    /**
     * Regions take integer coordinates, so unit space is scaled by this factor for hit tests: unit
     * 0.25 maps to 2500.
     */
    private static final int ANDROID_REGION_WIDTH = 10000;
    private static final int ANDROID_REGION_HEIGHT = 10000;
    /**
     * Smallest bound width or height, in unit space, for which the path itself is used as the hit
     * area; thinner shapes get a widened box instead.
     */
    private static final float MIN_BOUND_EDGE_SIZE = 0.01f;

    /**
     * Bitwise inverse of the fill color, so 0 means fillColor ~0 = 0xFFFFFFFF; updateFill and
     * updatePath keep it and fillColor in step.
     */
    public int fill;
    public List<Segment> segments;
    private int fillColor;

    /**
     * Hit-test area on the scaled grid; stays null when there are no segments, which makes
     * updatePath return null.
     */
    private Region androidRegion;
    private android.graphics.Path androidPath;
    /**
     * Bounds in unit space, widened to the minimum size when needed; null when there are no
     * segments.
     */
    private RectF bounds;

    // </editor-fold>

    // <editor-fold desc="Constructors">

    public Path(int fill, List<Segment> segments, int width, int height) {
        this.fill = fill;
        this.segments = segments;

        generateFillColor();
        generateAndroidPath(width, height);
    }

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    public RectF getBounds() {
        return bounds;
    }

    /**
     * A fill of 0 corresponds to fillColor 0xFFFFFFFF, so any other color counts as filled.
     */
    public boolean isFilled() {
        return this.fill != 0;
    }

    public RectF updatePath(int fillColor, float unitX, float unitY) {
        if (androidRegion == null) {
            return null;
        }

        // Math.round maps the unit point to the nearest grid cell: (0.123456, 0.5) becomes (1235,
        // 5000).
        int regionX = Math.round(unitX * ANDROID_REGION_WIDTH);
        int regionY = Math.round(unitY * ANDROID_REGION_HEIGHT);
        // On a hit the new color is taken and fill recomputed, and the unit bounds are returned;
        // on a miss null is returned and the color is unchanged.
        if (androidRegion.contains(regionX, regionY)) {
            this.fillColor = fillColor;
            generateFill();

            return bounds;
        } else {
            return null;
        }
    }

    /**
     * Sets fill directly and derives fillColor from it; the path, bounds and region are not
     * touched.
     */
    public void updateFill(int fill) {
        this.fill = fill;
        generateFillColor();
    }

    public void draw(Canvas canvas, int width, int height) {
        if (androidPath == null || bounds == null) {
            return;
        }

        // Resize path
        Matrix scaleMatrix = new Matrix();
        // Scales unit coordinates to pixels: a unit x of 0.5 on an 800-wide canvas lands at 400.
        // The stored unit path is left untouched.
        scaleMatrix.setScale(width, height);
        android.graphics.Path scaledPath = new android.graphics.Path();
        androidPath.transform(scaleMatrix, scaledPath);

        // Fill path
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(scaledPath, paint);
    }

    // </editor-fold>

    // <editor-fold desc="Private Methods">

    private void generateFillColor() {
        // Fill stores the bitwise inverse of the fill color
        fillColor = ~fill;
    }

    /**
     * Inverse of generateFillColor: fillColor 0xFF00C481 gives fill 0x00FF3B7E, and applying ~
     * again restores the color.
     */
    private void generateFill() {
        // Update fill to fill color next time
        fill = ~fillColor;
    }

    /**
     * Values are source coordinates, divided by width and height to get unit space.
     */
    private void generateAndroidPath(int width, int height) {
        // With no segments, androidPath, bounds and androidRegion all stay null, so draw and
        // updatePath do nothing.
        if (segments == null || segments.size() == 0) {
            return;
        }

        androidPath = new android.graphics.Path();
        for (Segment segment : segments) {
            // Types other than close, move-to, line-to and cubic add nothing to the path.
            int type = segment.type;//SegmentType
            List<Integer> values = segment.values;

            if (type == Segment.SEGMENT_CLOSE) {
                // Close path
                androidPath.close();
                continue;
            }

            if (type == Segment.SEGMENT_MOVETO) {
                // Move to
                for (int i = 0; values != null && i + 1 < values.size(); i += 2) {
                    float x = values.get(i) * 1.0f / width;
                    float y = values.get(i + 1) * 1.0f / height;

                    androidPath.moveTo(x, y);
                }
            } else if (type == Segment.SEGMENT_LINETO) {
                // Line to
                for (int i = 0; values != null && i + 1 < values.size(); i += 2) {
                    float x = values.get(i) * 1.0f / width;
                    float y = values.get(i + 1) * 1.0f / height;

                    androidPath.lineTo(x, y);
                }
            } else if (type == Segment.SEGMENT_CURVETO_CUBIC) {
                // Curve to
                for (int i = 0; values != null && i + 5 < values.size(); i += 6) {
                    float x1 = values.get(i) * 1.0f / width;
                    float y1 = values.get(i + 1) * 1.0f / height;

                    float x2 = values.get(i + 2) * 1.0f / width;
                    float y2 = values.get(i + 3) * 1.0f / height;

                    float x3 = values.get(i + 4) * 1.0f / width;
                    float y3 = values.get(i + 5) * 1.0f / height;

                    androidPath.cubicTo(x1, y1, x2, y2, x3, y3);
                }
            }
        }

        bounds = new RectF();
        androidPath.computeBounds(bounds, true);

        float boundWidth = bounds.right - bounds.left;
        float boundHeight = bounds.bottom - bounds.top;

        // Thin or degenerate shape: each short side is widened about its center. A width of 0.004
        // at left 0.5 becomes left 0.497, right 0.507. A width of 0 gives an infinite ratio and is
        // widened too.
        if (boundWidth < MIN_BOUND_EDGE_SIZE || boundHeight < MIN_BOUND_EDGE_SIZE) {
            // Update the corresponding bounds of minWidth = 0.01f
            if (MIN_BOUND_EDGE_SIZE / boundWidth > 1) {
                bounds.left += (boundWidth - MIN_BOUND_EDGE_SIZE) / 2;
                bounds.right = bounds.left + MIN_BOUND_EDGE_SIZE;
            }
            if (MIN_BOUND_EDGE_SIZE / boundHeight > 1) {
                bounds.top += (boundHeight - MIN_BOUND_EDGE_SIZE) / 2;
                bounds.bottom = bounds.top + MIN_BOUND_EDGE_SIZE;
            }

            // By using bounds rect
            // Calculate region to check point inside
            int androidRegionLeft = (int) Math.floor(bounds.left * ANDROID_REGION_WIDTH);
            int androidRegionTop = (int) Math.floor(bounds.top * ANDROID_REGION_HEIGHT);
            int androidRegionRight = (int) Math.ceil(bounds.right * ANDROID_REGION_WIDTH);
            int androidRegionBottom = (int) Math.ceil(bounds.bottom * ANDROID_REGION_HEIGHT);
            androidRegion = new Region(androidRegionLeft, androidRegionTop, androidRegionRight, androidRegionBottom);
        } else {
            // By using scaledPath
            // Calculate region to check point inside
            Matrix scaleToAndroidRegionMatrix = new Matrix();
            // Region.setPath works in integer space, so the path is scaled up to the grid and
            // clipped to it; parts of the shape outside 0..1 cannot be hit.
            scaleToAndroidRegionMatrix.setScale(ANDROID_REGION_WIDTH, ANDROID_REGION_HEIGHT);
            android.graphics.Path scaledAndroidRegionPath = new android.graphics.Path();
            androidPath.transform(scaleToAndroidRegionMatrix, scaledAndroidRegionPath);
            Region clip = new Region(0, 0, ANDROID_REGION_WIDTH, ANDROID_REGION_HEIGHT);
            androidRegion = new Region();
            androidRegion.setPath(scaledAndroidRegionPath, clip);
        }
    }

    // </editor-fold>
}
