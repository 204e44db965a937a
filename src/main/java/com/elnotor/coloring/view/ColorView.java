/*
 * Draws a color swatch as a filled circle, with a smaller white dot on top when the view is
 * selected. Its measured size is forced to a ratioX:ratioY shape read from the RatioViewOptions
 * attributes: one side keeps its normal measurement and the other is derived from it. updateData
 * sets the color and the selection state and asks for a redraw.
 */
package com.elnotor.coloring.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.elnotor.coloring.R;

public class ColorView extends View {
    private int selectedColor;
    private int color;

    protected int ratioX;
    protected int ratioY;
    protected RatioViewBaseDimension baseDimension;

    public ColorView(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // In the layout editor initialize returns before reading the ratios, so the ratio step is
        // skipped there and the normal measurement stands.
        if (!isInEditMode()) {
            int calculatedHeight, calculatedWidth;
            if (baseDimension == RatioViewBaseDimension.Width) {
                // Calculate Height based on Width
                calculatedWidth = getMeasuredWidth();
                // Rounded to the nearest pixel: width 100 with ratioX 3 and ratioY 2 gives 67.
                calculatedHeight = Math.round(calculatedWidth * ratioY / (float) ratioX);
            } else {
                // Calculate Width based on Height
                calculatedHeight = getMeasuredHeight();
                // Any base dimension other than Width keeps the height: height 90 with ratioX 4
                // and ratioY 3 gives width 120.
                calculatedWidth = Math.round(calculatedHeight * ratioX / (float) ratioY);
            }

            setMeasuredDimension(calculatedWidth, calculatedHeight);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The circle is sized to the view, whatever part of it is redrawn.
        Rect bounds = new Rect(0, 0, getWidth(), getHeight());

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        // The circle is centered and its radius is half the shorter side, so it fits the view: a
        // 60 by 40 view gives center (30, 20) and radius 20.
        float cx = (bounds.left + bounds.right) / 2.f;
        float cy = (bounds.top + bounds.bottom) / 2.f;
        float radius = Math.min((bounds.right - bounds.left) / 2.f, (bounds.bottom - bounds.top) / 2.f);
        canvas.drawCircle(cx, cy, radius, paint);

        if (isSelected()) {
            paint.setColor(selectedColor);
            // The selection dot is a third of the outer radius, about 6.7 for that 60 by 40 view.
            radius /= 3.f;
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    public void updateData(int color, boolean selected) {
        this.color = color;
        // setSelected updates isSelected, which draw reads to decide whether to paint the inner
        // dot.
        this.setSelected(selected);
        invalidate();
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        if (isInEditMode()) {
            // We are in developer's IDE
            return;
        }

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RatioViewOptions);
        // The defaults are 1:1 with base dimension 0.
        this.ratioX = arr.getInteger(R.styleable.RatioViewOptions_ratioX, 1);
        this.ratioY = arr.getInteger(R.styleable.RatioViewOptions_ratioY, 1);
        int baseDimensionInteger = arr.getInteger(R.styleable.RatioViewOptions_baseDimension, 0);
        this.baseDimension = RatioViewBaseDimension.fromInteger(baseDimensionInteger);
        // The TypedArray must be recycled after use, so every value is copied into a field first.
        arr.recycle();

        // Outside edit mode the selection dot is white.
        this.selectedColor = Color.WHITE;
    }

}
