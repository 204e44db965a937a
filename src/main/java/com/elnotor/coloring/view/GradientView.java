/*
 * Shows a horizontal pill filled with a ramp of shades of one colour, with a white ring knob that
 * the user taps or drags to pick a shade. setColor splits the colour into hue, saturation and
 * brightness and builds a 21-stop ramp, and draw paints that ramp and places the knob from value.
 * Taps and drags go through two gesture detectors into updateValue, which clamps the position,
 * redraws and notifies the listener. getCurrentColor then turns value into a colour using the same
 * mapping as the ramp. Until setColor is called there is no ramp, and nothing is drawn beyond the
 * base view.
 */
package com.elnotor.coloring.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.almeros.android.multitouch.MoveGestureDetector;

public class GradientView extends View {

    /**
     * Called after a tap or drag changes the knob position; the new shade is read with
     * getCurrentColor.
     */
    public interface OnGradientViewListener {
        public void onChangeColor(GradientView view);
    }

    // 滑块 0 时饱和度
    private final static float SATURATION_LEFT_VALUE = 0.1f;
    // 滑块 1 时饱和度
    private final static float SATURATION_RIGHT_VALUE = 0.8f;
    // 滑块 0 时明度
    private final static float BRIGHTNESS_LEFT_VALUE = 1f;
    // 滑块 1 时明度
    private final static float BRIGHTNESS_RIGHT_VALUE = 0.2f;

    private GestureDetector gestureDetector;
    private MoveGestureDetector moveGestureDetector;

    private OnGradientViewListener onGradientViewListener;

    // 颜色色调
    private int color;
    // 颜色 hsv 中的色相
    private float colorH;
    // 颜色 hsv 中的饱和度
    private float colorS;
    // 颜色 hsv 中的明度
    private float colorV;
    // 色谱
    private int[] colors;
    // 滑块当前所在位置的值 [0, 1]
    private float value;

    public GradientView(Context context) {
        super(context);

        initialize(context, null, 0);
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public GradientView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GradientView(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // There is nothing to paint until setColor builds the ramp.
        if (colors == null || colors.length == 0) {
            return;
        }

        // The whole view, whatever part of it is redrawn.
        float width = getWidth();
        float height = getHeight();

        // Corner radius is half the height, so both ends are semicircles and the knob track runs
        // from radius to width - radius.
        float radius = height / 2f;

        Path linePath = new Path();
        linePath.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
        // The ramp spans the full width, and with null positions the 21 colours are spaced evenly
        // along it.
        LinearGradient linearShader = new LinearGradient(0, radius, width, radius, colors, null, Shader.TileMode.CLAMP);

        Paint coloringPaint = new Paint();
        coloringPaint.setAntiAlias(true);
        coloringPaint.setDither(true);
        coloringPaint.setShader(linearShader);
        canvas.drawPath(linePath, coloringPaint);

        // 画滑块
        float circleX = radius + (width - height) * value;
        float circleY = height / 2f;
        // Knob radius is two thirds of half the height, drawn as a white ring with stroke radius /
        // 6.
        float circleRadius = radius * 2f / 3f;

        Path circlePath = new Path();
        circlePath.addCircle(circleX, circleY, circleRadius, Path.Direction.CW);

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(radius / 6f);
        circlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(circlePath, circlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the view receiving the rest of
        // each gesture after the down event.
        gestureDetector.onTouchEvent(event);
        moveGestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Rebuilds the ramp and recentres the knob at 0.5 without calling the listener.
     */
    public void setColor(int color) {
        this.color = color;

        updateColor();
    }

    public void setOnGradientViewListener(OnGradientViewListener onGradientViewListener) {
        this.onGradientViewListener = onGradientViewListener;
    }

    /**
     * Maps value in two linear halves at a fixed hue: 0 gives saturation 0.1 and brightness 1, 0.5
     * gives the colour's own saturation and brightness, and 1 gives 0.8 and 0.2. For example,
     * value 0.25 with saturation 0.9 gives 0.1 + 0.5 * 0.8 = 0.5.
     */
    public int getCurrentColor() {

        float currentS, currentV;
        if (value <= 0.5f) {
            currentS = SATURATION_LEFT_VALUE + value * 2 * (colorS - SATURATION_LEFT_VALUE);
            currentV = BRIGHTNESS_LEFT_VALUE + value * 2 * (colorV - BRIGHTNESS_LEFT_VALUE);
        } else {
            currentS = colorS + (value - 0.5f) * 2 * (SATURATION_RIGHT_VALUE - colorS);
            currentV = colorV + (value - 0.5f) * 2 * (BRIGHTNESS_RIGHT_VALUE - colorV);
        }

        return Color.HSVToColor(new float[]{colorH, currentS, currentV});
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        // In the layout editor no detectors are created.
        if (isInEditMode()) {
            return;
        }

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                handleSingleTapUp(event);
                return true;
            }
        });

        // With long press off, a press held in place still counts as a tap when lifted.
        gestureDetector.setIsLongpressEnabled(false);


        // Only onMove changes the value; begin just accepts the drag and end does nothing.
        moveGestureDetector = new MoveGestureDetector(context, new MoveGestureDetector.OnMoveGestureListener() {
            @Override
            public boolean onMove(MoveGestureDetector detector) {
                handleMoveEvent(detector);
                return true;
            }

            @Override
            public boolean onMoveBegin(MoveGestureDetector detector) {
                return true;
            }

            @Override
            public void onMoveEnd(MoveGestureDetector detector) {

            }
        });

        value = 0.5f;
    }

    protected void handleSingleTapUp(MotionEvent event) {
        // Converts the tap to a knob position by subtracting the left cap radius and dividing by
        // the track length. With width 300, height 40 and a tap at x 150: (150 - 20) / 260 = 0.5.
        // Taps on the caps fall outside [0, 1] and updateValue clamps them.
        float x = event.getX() - (getHeight() / 2);
        float delta = getWidth() - getHeight();
        float value = x / delta;

        updateValue(value);
    }

    private void handleMoveEvent(MoveGestureDetector detector) {
        PointF delta = detector.getFocusDelta();
        float deltaX = delta.x;

        // Adds the horizontal finger movement as a fraction of the track, so 26 pixels on a
        // 260-pixel track moves value by 0.1.
        float value = this.value + deltaX / (getWidth() - getHeight());

        updateValue(value);
    }

    /**
     * Clamps to [0, 1] and returns early on an unchanged result, so dragging past an end redraws
     * and notifies only once.
     */
    private void updateValue(float value) {
        if (value < 0) {
            value = 0;
        } else if (value > 1) {
            value = 1;
        }

        if (this.value == value) return;

        this.value = value;
        invalidate();

        if (onGradientViewListener != null) {
            onGradientViewListener.onChangeColor(this);
        }
    }

    private void updateColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        colorH = hsv[0];
        colorS = hsv[1];
        colorV = hsv[2];

        // Builds 21 stops: indices 0 to 9 step from saturation 0.1 and brightness 1 toward the
        // colour, index 10 is the colour itself, and 11 to 20 step on toward 0.8 and 0.2. For
        // example, i = 5 with saturation 0.9 gives 0.1 + 5 * 0.8 / 10 = 0.5, which matches
        // getCurrentColor at value 0.25.
        int numberOfStep = 10;
        colors = new int[21];
        float s, v;
        int c;
        for (int i = 0; i < numberOfStep; ++i) {
            s = SATURATION_LEFT_VALUE + i * (colorS - SATURATION_LEFT_VALUE) / numberOfStep;
            v = BRIGHTNESS_LEFT_VALUE + i * (colorV - BRIGHTNESS_LEFT_VALUE) / numberOfStep;
            c = Color.HSVToColor(new float[]{colorH, s, v});
            colors[i] = c;
        }

        colors[numberOfStep] = color;

        for (int i = 1; i <= numberOfStep; ++i) {
            s = colorS + i * (SATURATION_RIGHT_VALUE - colorS) / numberOfStep;
            v = colorV + i * (BRIGHTNESS_RIGHT_VALUE - colorV) / numberOfStep;
            c = Color.HSVToColor(new float[]{colorH, s, v});
            colors[i + numberOfStep] = c;
        }

        value = 0.5f;

        invalidate();
    }
}
