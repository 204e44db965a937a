/*
 * An ImageView that shows an SVG drawable loaded from either a resource id or an asset path,
 * stretched with FIT_XY into a box whose aspect ratio onMeasure fixes the same way RatioView does.
 * setSrc and setAssetPath each clear the other source before updateData rebuilds the drawable, so
 * at most one source is in use. updateRatio changes the ratio at run time and asks for a new
 * layout.
 */
package com.elnotor.coloring.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnotor.coloring.R;
import com.elnotor.svg.SVGDrawable;

import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class SVGImageView extends ImageView {

    protected int ratioX;
    protected int ratioY;
    protected RatioViewBaseDimension baseDimension;

    protected int src;

    protected String assetPath;

    protected SVGDrawable svgDrawable;

    public SVGImageView(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public SVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public SVGImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SVGImageView(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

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

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * A repeat of the current id is ignored, and a new id drops any asset path so that updateData
     * uses the resource.
     */
    public void setSrc(int src) {
        if (this.src == src) {
            return;
        }
        
        this.src = src;
        this.assetPath = null;

        updateData();
    }

    public void setAssetPath(String assetPath) {
        // Paths are compared ignoring case, with nulls handled, so a path that differs only in
        // case does not reload.
        if (StringUtils.equalsIgnoreCase(this.assetPath, assetPath)) {
            return;
        }

        this.src = 0;
        this.assetPath = assetPath;

        updateData();
    }
    
    public void updateRatio(int ratioX, int ratioY, RatioViewBaseDimension baseDimension) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.baseDimension = baseDimension;

        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
    }

    /**
     * A positive resource id wins over an asset path, and with neither the image is cleared.
     */
    protected void updateData() {
        if (this.src > 0) {
            svgDrawable = new SVGDrawable(getContext(), this.src);
            setImageDrawable(svgDrawable);
        } else if (assetPath != null) {
            InputStream svgAssetStream = null;
            try {
                AssetManager assetManager = getContext().getAssets();
                // Any failure while opening or parsing the asset clears the image instead of
                // keeping the previous one, and the stream is closed in finally either way.
                svgAssetStream = assetManager.open(assetPath, AssetManager.ACCESS_BUFFER);
                svgDrawable = new SVGDrawable(svgAssetStream);
                setImageDrawable(svgDrawable);
            } catch (Exception e) {
                svgDrawable = null;
                setImageDrawable(null);
            } finally {
                if (svgAssetStream != null) {
                    try {
                        svgAssetStream.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        } else {
            svgDrawable = null;
            setImageDrawable(null);
        }
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        if (isInEditMode()) {
            return;
        }

        // The ratio attributes are shared with RatioView and default the same way.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioViewOptions);

        ratioX = array.getInteger(R.styleable.RatioViewOptions_ratioX, 1);
        ratioY = array.getInteger(R.styleable.RatioViewOptions_ratioY, 1);

        int baseDimension = array.getInteger(R.styleable.RatioViewOptions_baseDimension, 0);
        this.baseDimension = RatioViewBaseDimension.fromInteger(baseDimension);

        array.recycle();

        // If both src and assetPath are given, src is used.
        array = context.obtainStyledAttributes(attrs, R.styleable.SVGViewOptions);

        this.src = array.getResourceId(R.styleable.SVGViewOptions_src, 0);

        this.assetPath = array.getString(R.styleable.SVGViewOptions_assetPath);
        // Loads the drawable during construction, so a view declared in XML shows its SVG without
        // any setter call.
        updateData();

        array.recycle();

        // FIT_XY stretches the drawable to the view's bounds, so its proportions come from the
        // measured ratio.
        setScaleType(ScaleType.FIT_XY);
    }
}
