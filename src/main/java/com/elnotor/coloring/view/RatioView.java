/*
 * A blank view that keeps a fixed width-to-height ratio read from XML attributes. initialize reads
 * ratioX, ratioY and which side to keep, and onMeasure takes that side from the normal measurement
 * and derives the other from it.
 */
package com.elnotor.coloring.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.elnotor.coloring.R;

public class RatioView extends View {

    protected int ratioX;
    protected int ratioY;
    protected RatioViewBaseDimension baseDimension;

    public RatioView(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public RatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public RatioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatioView(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base class measures first, then one side is replaced. With ratio 4:3 based on width
        // and a measured width of 400, height becomes 3 * 400 / 4 = 300; based on height, a height
        // of 300 gives a width of 400.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // In the layout editor the base measurement stands, since initialize reads no attributes
        // there.
        if (isInEditMode()) {
            return;
        }

        int newWidth;
        int newHeight;

        if (baseDimension == RatioViewBaseDimension.Width) {
            newWidth = getMeasuredWidth();
            newHeight = Math.round(ratioY * newWidth / ratioX);
        } else {
            newHeight = getMeasuredHeight();
            newWidth = Math.round(ratioX * newHeight / ratioY);
        }

        setMeasuredDimension(newWidth, newHeight);
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        if (isInEditMode()) {
            return;
        }

        // Defaults are 1:1, based on width.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioViewOptions);

        ratioX = array.getInteger(R.styleable.RatioViewOptions_ratioX, 1);
        ratioY = array.getInteger(R.styleable.RatioViewOptions_ratioY, 1);

        int baseDimension = array.getInteger(R.styleable.RatioViewOptions_baseDimension, 0);
        this.baseDimension = RatioViewBaseDimension.fromInteger(baseDimension);

        // The TypedArray must be recycled once its values have been read.
        array.recycle();
    }
}
