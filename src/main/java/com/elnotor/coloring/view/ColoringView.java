/*
 * Hosts a coloring image view with a watermark overlay and turns touch gestures into fill, pan and
 * zoom. The image view's placement is kept as fractions of this view's size (imageLeft, imageTop,
 * imageWidth, imageHeight). updateRatio sets these from the frame and SVG aspect ratios, the
 * gesture handlers change them, and updateImageLayout clamps them and lays out the child in
 * pixels. A single tap maps the touch point into 0..1 image coordinates and asks the SVG to fill
 * the path there, then redraws and notifies the listener. capture renders the current SVG to a PNG
 * file in a cache directory.
 */
package com.elnotor.coloring.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.almeros.android.multitouch.MoveGestureDetector;
import com.elnotor.coloring.R;
import com.elnotor.coloring.model.SVG;

import java.io.File;
import java.io.FileOutputStream;

public class ColoringView extends ViewGroup {
  private final String LOG_TAG = getClass().getCanonicalName();

  /**
   * Callback fired after a tap fill, a redo or an erase changes the picture.
   */
  public interface OnColoringViewListener {
    void onFillPath(ColoringView view);
  }

  /**
   * The watermark spans one third of the width of the frame it sits in, both on screen and in
   * captured images.
   */
  private static final float WATERMARK_WIDTH_TO_PARENT_RATIO = 1.f / 3.f;
  /**
   * Watermark height as a fraction of its width; e.g. a 900 px wide parent gives a 300 px
   * watermark that is round(44.47) = 44 px tall.
   */
  private static final float WATERMARK_HEIGHT_TO_WIDTH_RATIO = 0.14823529f;
  /**
   * Focus shifts smaller than this many pixels on both axes are ignored, so small finger jitter
   * does not pan.
   */
  private static final float MIN_MOVE_GESTURE_DELTA = 2.f;
  /**
   * Zoom bounds: the image's width and height, as multiples of this view's size, may not go below
   * 0.5 or above 5.
   */
  private static final float MIN_IMAGE_SCALE = 0.5f;
  private static final float MAX_IMAGE_SCALE = 5.f;

  private SVG svg;
  private int fillColor;
  private OnColoringViewListener onColoringViewListener;

  private ScaleGestureDetector scaleGestureDetector;
  private MoveGestureDetector moveGestureDetector;
  private GestureDetector gestureDetector;

  private ColoringImageView imageView;
  private ImageView watermarkImageView;
  private int ratioX;
  private int ratioY;
  private RatioViewBaseDimension baseDimension;
  private boolean interactionEnabled;
  private boolean showWatermark;

  /**
   * Width-to-height ratio of this view, or -1 when unknown.
   */
  private float frameRatio;
  /**
   * Width-to-height ratio of the SVG, or -1 when there is no SVG or one of its sides is zero.
   */
  private float svgRatio;
  /**
   * Image view size and offset as fractions of this view's width and height; 1 means the full
   * dimension and 0 means the left or top edge.
   */
  private float imageWidth;
  private float imageHeight;
  private float imageLeft;
  private float imageTop;

  public ColoringView(Context context) {
    super(context);
    this.initialize(context, null, 0);
  }

  public ColoringView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initialize(context, attrs, 0);
  }

  public ColoringView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.initialize(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ColoringView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.initialize(context, attrs, defStyleAttr);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (this.isInEditMode()) {
      return;
    }

    // A zero-size pass would divide by zero when computing the ratio, so it is skipped.
    if (r == l || b == t) {
      return;
    }

    if (this.imageView != null) {
      float frameRatio = (1.f * (r - l) / (b - t));
      // The fit is recomputed when the aspect ratio changed or when the image view has not been
      // laid out yet, which covers the first layout pass.
      if (Math.abs(this.frameRatio - frameRatio) > 0 ||
          this.imageView.getWidth() == 0 || this.imageView.getHeight() == 0) {
        this.frameRatio = frameRatio;
        this.updateRatio();
      }
    }

    if (this.watermarkImageView != null) {
      int parentWidth = r - l;
      int parentHeight = b - t;
      int watermarkWidth = Math.round(parentWidth * WATERMARK_WIDTH_TO_PARENT_RATIO);
      int watermarkHeight = Math.round(watermarkWidth * WATERMARK_HEIGHT_TO_WIDTH_RATIO);
      // Pins the watermark to the bottom-right corner.
      this.watermarkImageView.layout(
        parentWidth - watermarkWidth,
        parentHeight - watermarkHeight,
        parentWidth,
        parentHeight
      );
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false without an SVG or while interaction is disabled lets the touch pass to views
    // below.
    if (this.svg == null || !this.interactionEnabled) {
      return false;
    }

    // Every event goes to all three detectors, so a tap, a pan and a pinch can each be recognized
    // from the same stream.
    this.gestureDetector.onTouchEvent(event);
    this.moveGestureDetector.onTouchEvent(event);
    this.scaleGestureDetector.onTouchEvent(event);

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        this.handleTouchStart();
        break;
      // On finger lift, handleTouchFinish snaps a zoomed-out image back so that it fills the
      // frame.
      case MotionEvent.ACTION_UP:
        this.handleTouchFinish();
        break;
      default:
        break;
    }

    // Returning true claims the whole gesture, so the later move and up events arrive here.
    return true;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    if (this.isInEditMode()) {
      return;
    }

    // Forces the configured aspect ratio from the chosen base dimension; e.g. ratio 4:3 with base
    // Width and a measured width of 400 gives a height of round(400 * 3 / 4) = 300.
    if (this.ratioX > 0 && this.ratioY > 0) {
      int width, height;
      if (this.baseDimension == RatioViewBaseDimension.Width) {
        width = this.getMeasuredWidth();
        height = Math.round(((width * ratioY) / (float) ratioX));
      } else {
        height = this.getMeasuredHeight();
        width = Math.round(((height * ratioX) / (float) ratioY));
      }
      this.setMeasuredDimension(width, height);
    } else {
      this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight());
    }
  }

  public void setShowWatermark(boolean showWatermark) {
    this.showWatermark = showWatermark;
    // Only the on-screen overlay changes here; capture reads the flag each time it runs.
    this.watermarkImageView.setVisibility(showWatermark ? VISIBLE : GONE);
  }

  public void setInteractionEnabled(boolean interactionEnabled) {
    this.interactionEnabled = interactionEnabled;
  }

  public void setFillColor(int fillColor) {
    this.fillColor = fillColor;
  }

  public void setOnColoringViewListener(OnColoringViewListener onColoringViewListener) {
    this.onColoringViewListener = onColoringViewListener;
  }

  /**
   * Ignored when the image view was never created. A new SVG resets zoom and pan, because
   * updateRatio recomputes the fit and centers the image.
   */
  public void updateSVG(SVG svg) {
    if (this.imageView != null) {
      this.svg = svg;
      this.imageView.setSvg(svg);

      if (svg != null) {
        int sw = svg.getWidth();
        int sh = svg.getHeight();
        // -1 signals that there is no usable ratio, which makes updateRatio fill the whole frame.
        this.svgRatio = (sw > 0 && sh > 0) ? (1.f * sw / sh) : -1;
      } else {
        this.svgRatio = -1;
      }

      this.updateRatio();
    }
  }

  public boolean canRedo() {
    return this.imageView != null && this.imageView.canRedo();
  }

  /**
   * The listener is notified only when a redo actually happened; erase below follows the same
   * rule.
   */
  public void redo() {
    if (this.canRedo()) {
      imageView.redo();

      if (this.onColoringViewListener != null) {
        this.onColoringViewListener.onFillPath(this);
      }
    }
  }

  public boolean canErase() {
    return this.imageView != null && this.imageView.canErase();
  }

  public void erase() {
    if (this.canErase()) {
      imageView.erase();

      if (this.onColoringViewListener != null) {
        this.onColoringViewListener.onFillPath(this);
      }
    }
  }

  /**
   * Renders the SVG alone, without the on-screen zoom, at the given pixel width, with the height
   * keeping the SVG's aspect; e.g. width 1000 for an 800x600 SVG gives 1000x750. Returns the PNG
   * file, or null when there is no sized SVG, no cache directory, or any step throws.
   */
  public File capture(int width) {
    if (this.svg == null || this.svg.getWidth() == 0 || this.svg.getHeight() == 0) {
      return null;
    }

    Bitmap bitmap = null, icWatermarkBitmap = null;
    File tmpFile = null;
    FileOutputStream fileOutputStream = null;

    try {
      int height = Math.round(width * this.svg.getHeight() / this.svg.getWidth());
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

      Canvas canvas = new Canvas(bitmap);
      // Gives the drawing a black base, since a new ARGB bitmap starts fully transparent.
      canvas.drawColor(Color.BLACK);
      svg.draw(canvas, width, height);

      if (this.showWatermark) {
        icWatermarkBitmap = BitmapFactory.decodeResource(
          this.getResources(), R.drawable.ic_watermark);

        // Uses the same proportions as the on-screen watermark and places it in the bottom-right
        // corner of the capture.
        int watermarkWidth = Math.round(width * WATERMARK_WIDTH_TO_PARENT_RATIO);
        int watermarkHeight = Math.round(watermarkWidth * WATERMARK_HEIGHT_TO_WIDTH_RATIO);

        canvas.drawBitmap(
          icWatermarkBitmap,
          new Rect(0, 0, icWatermarkBitmap.getWidth(), icWatermarkBitmap.getHeight()),
          new Rect(width - watermarkWidth, height - watermarkHeight, width, height),
          null
        );
      }

      // Prefers the external cache and falls back to the internal cache directory.
      File cacheDir = this.getContext().getExternalCacheDir();
      if (cacheDir == null) {
        cacheDir = this.getContext().getCacheDir();
      }
      if (cacheDir == null) {
        return null;
      }

      tmpFile = File.createTempFile("thecolor", ".png", cacheDir);
      tmpFile.deleteOnExit();

      fileOutputStream = new FileOutputStream(tmpFile);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
    } catch (Exception ex) {
      if (bitmap != null) {
        bitmap.recycle();
      }

      if (icWatermarkBitmap != null) {
        icWatermarkBitmap.recycle();
      }

      if (fileOutputStream != null) {
        try {
          fileOutputStream.close();
        } catch (Exception e) {}
      }

      return null;
    } finally {
      // Bitmaps are recycled and the stream is closed on every path; the PNG has already been
      // written by then, so only the file is returned.
      if (bitmap != null) {
        bitmap.recycle();
      }

      if (icWatermarkBitmap != null) {
        icWatermarkBitmap.recycle();
      }

      if (fileOutputStream != null) {
        try {
          fileOutputStream.close();
        } catch (Exception e) {}
      }
    }

    return tmpFile;
  }

  /**
   * Reads the aspect-ratio attributes (1:1 by default, base dimension from 0), creates both
   * children and the three gesture detectors, then computes an initial fit. In the layout editor
   * it returns early and leaves these fields null.
   */
  protected void initialize(Context context, AttributeSet attrs, int defaultStyle) {
    if (isInEditMode()) {
      return;
    }

    this.setBackgroundColor(Color.TRANSPARENT);

    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioViewOptions);
    this.ratioX = ta.getInteger(R.styleable.RatioViewOptions_ratioX, 1);
    this.ratioY = ta.getInteger(R.styleable.RatioViewOptions_ratioY, 1);
    int baseDimension = ta.getInteger(R.styleable.RatioViewOptions_baseDimension, 0);
    this.baseDimension = RatioViewBaseDimension.fromInteger(baseDimension);
    ta.recycle();

    this.imageView = new ColoringImageView(context);
    this.imageView.setClickable(false);
    // Added first, so the watermark, added next, draws above it.
    this.addView(imageView);

    this.watermarkImageView = new ImageView(context);
    this.watermarkImageView.setImageResource(R.drawable.ic_watermark);
    this.watermarkImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    // Stays hidden until setShowWatermark turns it on.
    this.watermarkImageView.setVisibility(GONE);
    this.addView(this.watermarkImageView);

    this.gestureDetector = new GestureDetector(
      context,
      new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
          ColoringView.this.handleSingleTapUp(e);
          return true;
        }
      });
    this.gestureDetector.setIsLongpressEnabled(false);

    this.moveGestureDetector = new MoveGestureDetector(
      context,
      new MoveGestureDetector.OnMoveGestureListener() {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
          ColoringView.this.handleMoveEvent(detector);
          return true;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
          return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {}
      });

    this.scaleGestureDetector = new ScaleGestureDetector(
      context,
      new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
          ColoringView.this.handleScaleEvent(detector);
          return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
          return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {}
      });

    this.interactionEnabled = true;
    this.showWatermark = false;

    if (this.ratioX > 0 && this.ratioY > 0) {
      this.frameRatio = ratioX / ratioY;
    } else {
      this.frameRatio = -1;
    }
    // With no SVG yet, updateRatio starts with the image filling the frame.
    this.svgRatio = -1;

    this.updateRatio();
  }

  protected void handleTouchStart() {}

  protected void handleSingleTapUp(MotionEvent event) {
    if (this.svg == null || this.imageView == null) {
      return;
    }

    int vw = this.imageView.getWidth();
    int vh = this.imageView.getHeight();
    // Converts the touch point to a fraction of the image view, so it matches the SVG at any zoom;
    // e.g. a tap 150 px into a 600 px wide image gives x = 0.25.
    float x = (event.getX() - this.imageView.getLeft()) / vw;
    float y = (event.getY() - this.imageView.getTop()) / vh;
    RectF rect = svg.updatePath(this.fillColor, x, y);

    // A null rect means no path changed, so there is nothing to redraw or report.
    if (rect == null) {
      return;
    }

    // Only the changed region is passed on to the image view.
    this.imageView.invalidateSelf(rect);

    if (this.onColoringViewListener != null) {
      this.onColoringViewListener.onFillPath(this);
    }
  }

  protected void handleMoveEvent(MoveGestureDetector detector) {
    PointF delta = detector.getFocusDelta();
    if (Math.abs(delta.x) < MIN_MOVE_GESTURE_DELTA && Math.abs(delta.y) < MIN_MOVE_GESTURE_DELTA) {
      return;
    }

    // Turns the pixel delta into a fraction of this view's size; updateImageLayout then clamps the
    // new offset.
    this.imageLeft += delta.x / this.getWidth();
    this.imageTop += delta.y / this.getHeight();
    this.updateImageLayout();
  }

  /**
   * Runs on finger lift. If the image is smaller than the frame on both axes, it is scaled up
   * evenly until its larger side fills the frame; e.g. 0.6 x 0.8 is scaled by min(1/0.6, 1/0.8) =
   * 1.25 to 0.75 x 1.
   */
  protected void handleTouchFinish() {
    if (this.imageWidth >= 1 || this.imageHeight >= 1) {
      return;
    }

    float ratio = Math.min(1.f / this.imageWidth, 1.f / this.imageHeight);
    this.imageWidth *= ratio;
    this.imageHeight *= ratio;
    this.updateImageLayout();
  }

  protected void handleScaleEvent(ScaleGestureDetector detector) {
    float scale = detector.getScaleFactor();
    float finalWidth = this.imageWidth * scale;
    float finalHeight = this.imageHeight * scale;
    // Clamps the factor so both sides stay within the zoom bounds; e.g. a 0.6 x 1 image pinched by
    // 0.5 would become 0.3 wide, so scale becomes max(0.5/0.6, 0.5/1) ≈ 0.833 and the result is
    // 0.5 x 0.833.
    if (finalWidth < MIN_IMAGE_SCALE || finalHeight < MIN_IMAGE_SCALE) {
      scale = Math.max(MIN_IMAGE_SCALE / this.imageWidth, MIN_IMAGE_SCALE / this.imageHeight);
    } else if (finalWidth > MAX_IMAGE_SCALE || finalHeight > MAX_IMAGE_SCALE) {
      scale = Math.min(MAX_IMAGE_SCALE / this.imageWidth, MAX_IMAGE_SCALE / this.imageHeight);
    }
    this.imageWidth *= scale;
    this.imageHeight *= scale;

    float x = detector.getFocusX();
    // pxr is how far across the current image view the focus point lies, as a fraction. The new
    // left edge keeps that same image point under the finger after scaling, converted back to a
    // fraction of this view; the top edge is handled the same way.
    float pxr = (x - this.imageView.getLeft()) / this.imageView.getWidth();
    this.imageLeft = (x - this.imageView.getWidth() * pxr * scale) / this.getWidth();

    float y = detector.getFocusY();
    float pyr = (y - this.imageView.getTop()) / this.imageView.getHeight();
    this.imageTop = (y - this.imageView.getHeight() * pyr * scale) / this.getHeight();

    this.updateImageLayout();
  }

  /**
   * Fits the image inside the frame while keeping the SVG aspect, then centers it; e.g. frame
   * ratio 1 and SVG ratio 2 give width 1, height 0.5 and top 0.25. Without both ratios the image
   * fills the frame.
   */
  private void updateRatio() {
    if (this.frameRatio < 0 || this.svgRatio < 0) {
      this.imageLeft = this.imageTop = 0;
      this.imageWidth = this.imageHeight = 1;
    } else if (this.svgRatio > frameRatio) {
      // match width
      this.imageWidth = 1;
      this.imageHeight = this.frameRatio / this.svgRatio;
    } else {
      // match height
      this.imageWidth = this.svgRatio / this.frameRatio;
      this.imageHeight = 1;
    }
    this.imageLeft = (1 - this.imageWidth) / 2;
    this.imageTop = (1 - this.imageHeight) / 2;
    this.updateImageLayout();
  }

  /**
   * On each axis, an image smaller than the frame is centered. A larger one is clamped between 1 -
   * size and 0 so that no gap shows at either edge; e.g. width 2 keeps left within -1..0. The
   * clamped fractions are written back before conversion to pixels.
   */
  private void updateImageLayout() {
    if (this.imageView == null) {
      return;
    }

    int parentWidth = this.getWidth();
    int parentHeight = this.getHeight();

    int imageWidth = Math.round(this.imageWidth * parentWidth);
    int imageHeight = Math.round(this.imageHeight * parentHeight);
    if (this.imageWidth < 1) {
      this.imageLeft = (1 - this.imageWidth) / 2;
    } else if (this.imageLeft < 1 - this.imageWidth) {
      this.imageLeft = 1 - this.imageWidth;
    } else if (this.imageLeft > 0) {
      this.imageLeft = 0;
    }

    if (this.imageHeight < 1) {
      this.imageTop = (1 - this.imageHeight) / 2;
    } else if (this.imageTop < 1 - this.imageHeight) {
      this.imageTop = 1 - this.imageHeight;
    } else if (this.imageTop > 0) {
      this.imageTop = 0;
    }

    int imageLeft = Math.round(this.imageLeft * parentWidth);
    int imageTop = Math.round(this.imageTop * parentHeight);
    this.imageView.layout(
      imageLeft, imageTop, imageLeft + imageWidth, imageTop + imageHeight);
  }
}
