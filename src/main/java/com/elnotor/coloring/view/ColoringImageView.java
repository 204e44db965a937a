/*
 * Shows an SVG coloring image scaled to the view and passes step-back and reset requests on to it,
 * redrawing only what changed where it can. invalidateSelf treats bounds from the model as
 * fractions of the view size and turns them into a pixel rectangle. Every action checks for a
 * loaded image first, so calls made before setSvg do nothing.
 */
package com.elnotor.coloring.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.elnotor.coloring.model.SVG;

public class ColoringImageView extends View {

    private final String LOG_TAG = getClass().getCanonicalName();

    private SVG svg;

    public ColoringImageView(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public ColoringImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public ColoringImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColoringImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (svg == null) {
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            // With an image loaded, the view is filled black before the paths are drawn over it at
            // the view's current size.
            canvas.drawColor(Color.BLACK);
            svg.draw(canvas, getWidth(), getHeight());
        }
    }

    public void setSvg(SVG svg) {
        this.svg = svg;
        invalidate();
    }

    public void invalidateSelf(RectF bounds) {
        int w = getWidth();
        int h = getHeight();
        // Rounds outward so partly covered pixels are redrawn too: left 0.25 and right 0.5 on a
        // view 400 pixels wide give 100 to 200.
        int left = (int) Math.floor(bounds.left * w);
        int top = (int) Math.floor(bounds.top * h);
        int right = (int) Math.ceil(bounds.right * w);
        int bottom = (int) Math.ceil(bounds.bottom * h);
        invalidate(left, top, right, bottom);
    }

    /**
     * Can redo
     */
    public boolean canRedo() {
        return svg != null && svg.canRedo();
    }

    /**
     * Redo a path
     */
    public void redo() {
        if (canRedo()) {
            // Only the area of the path whose fill was restored is redrawn.
            RectF bounds = svg.redo();
            if (bounds != null) {
                invalidateSelf(bounds);
            }
        }
    }

    /**
     * Can erase all
     */
    public boolean canErase() {
        return svg != null && svg.canErase();
    }

    /**
     * Erase all
     */
    public void erase() {
        if (canErase()) {
            svg.erase();
            // Every fill was reset, so the whole view is redrawn.
            invalidate();
        }
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        if (isInEditMode()) {
            // We are in developer's IDE
            return;
        }
        setBackgroundColor(Color.TRANSPARENT);
    }
}
