/*
 * Shows a list of colors as one horizontal row of swatches sized to fit the view's width, and
 * reports taps as color selections. updateData stores the colors and state, then updateLayout
 * computes the swatch size and spacing. If the view has no size yet, it waits for a global layout
 * callback and retries. The adapter binds each swatch with a selected flag compared against
 * currentColor, and a tap goes through handleClickColor to the listener and refreshes the
 * selection.
 */
package com.elnotor.coloring.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.elnotor.coloring.R;

import java.util.List;

public class ColorsView extends FrameLayout {
  private final String LOG_TAG = getClass().getCanonicalName();

  /**
   * Called on every swatch tap, including a tap on the color that is already selected.
   */
  public interface OnColorsViewListener {
    void onSelectColor(ColorsView view, int color);
  }

  /**
   * defaultSpacing is the minimum gap per swatch in pixels; itemSize and itemSpacing hold the last
   * applied layout, so an unchanged layout is not applied again.
   */
  private float defaultSpacing;
  private float itemSize;
  private float itemSpacing;

  private List<Integer> colors;
  private int currentColor;
  private boolean interactionEnabled;
  private OnColorsViewListener onColorsViewListener;

  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private RecyclerView.ItemDecoration itemDecoration;
  /**
   * Pending retry of updateLayout while the view has zero size; at most one is registered at a
   * time.
   */
  private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
  private ColorAdapter colorAdapter;

  public ColorsView(Context context) {
    super(context);
    this.initialize(context, null, 0);
  }

  public ColorsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initialize(context, attrs, 0);
  }

  public ColorsView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.initialize(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ColorsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.initialize(context, attrs, defStyleAttr);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // While disabled, touches are not passed on to the list, so it neither scrolls nor selects.
    if (!this.interactionEnabled) {
      return false;
    } else {
      return super.dispatchTouchEvent(ev);
    }
  }

  public void setOnColorsViewListener(OnColorsViewListener onColorsViewListener) {
    this.onColorsViewListener = onColorsViewListener;
  }

  /**
   * Replaces the list; the adapter reads this same list object whenever it binds.
   */
  public void updateData(List<Integer> colors, int currentColor, boolean interactionEnabled) {
    this.colors = colors;
    this.currentColor = currentColor;
    this.interactionEnabled = interactionEnabled;
    this.updateLayout();
    this.colorAdapter.notifyDataSetChanged();
  }

  /**
   * All swatches are refreshed only when the selection actually changed.
   */
  public void updateCurrentColor(int currentColor) {
    if (this.currentColor != currentColor) {
      this.currentColor = currentColor;
      this.colorAdapter.notifyDataSetChanged();
    }
  }

  protected void initialize(Context context, AttributeSet attrs, int defaultStyle) {
    if (isInEditMode()) {
      return;
    }

    this.defaultSpacing = context.getResources().getDimensionPixelSize(R.dimen.tiny_spacing);
    this.interactionEnabled = true;

    this.recyclerView = (RecyclerView) LayoutInflater.from(context)
      .inflate(R.layout.colors_recycle_view, this, false);
    this.recyclerView.setHasFixedSize(true);
    this.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    this.recyclerView.setHorizontalFadingEdgeEnabled(false);
    this.recyclerView.setVerticalFadingEdgeEnabled(false);
    this.recyclerView.setHorizontalScrollBarEnabled(false);
    this.recyclerView.setVerticalScrollBarEnabled(false);

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
      LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.CENTER_VERTICAL;
    this.addView(this.recyclerView, layoutParams);

    this.layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    this.recyclerView.setLayoutManager(this.layoutManager);

    this.colorAdapter = new ColorAdapter();
    // Stable ids come from the color values; see getItemId.
    this.colorAdapter.setHasStableIds(true);
    this.recyclerView.setAdapter(this.colorAdapter);
  }

  /**
   * Splits the width evenly over all colors; e.g. width 1000, 8 colors and defaultSpacing 10 give
   * size (1000 - 80) / 8 = 115, capped to a height of 100, then spacing (1000 - 800) / 8 = 25,
   * applied as 12 px on each side.
   */
  private void updateLayout() {
    int width = this.getWidth();
    int height = this.getHeight();
    if (width == 0 || height == 0) {
      this.addRecyclerViewLayoutListener();
      return;
    }

    this.removeRecyclerViewLayoutListener();

    if (this.colors == null || this.colors.size() <= 0) {
      ViewGroup.LayoutParams lp = this.recyclerView.getLayoutParams();
      lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
      // The next colors then set the height again, even at the same size.
      this.itemSize = 0;
    } else {
      int numberOfColumns = this.colors.size();
      int size = (int) Math.floor(width - numberOfColumns * this.defaultSpacing) / numberOfColumns;
      if (size > height) {
        size = height;
      }
      final int spacing = (int) Math.floor((width - numberOfColumns * size) / numberOfColumns);
      // The row height and the decoration are replaced only when the size or spacing changed.
      if (Math.abs(this.itemSize - size) > 0 || Math.abs(this.itemSpacing - spacing) > 0) {
        this.itemSize = size;
        this.itemSpacing = spacing;

        ViewGroup.LayoutParams lp = this.recyclerView.getLayoutParams();
        lp.height = size;

        RecyclerView.ItemDecoration oldItemDecoration = this.itemDecoration;

        this.itemDecoration = new RecyclerView.ItemDecoration() {
          @Override
          public void getItemOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state) {
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.left = (int) Math.floor(spacing / 2);
            outRect.right = (int) Math.floor(spacing / 2);
          }
        };
        // The new decoration is added before the old one is removed.
        this.recyclerView.addItemDecoration(this.itemDecoration);
        if (oldItemDecoration != null) {
          this.recyclerView.removeItemDecoration(oldItemDecoration);
        }
      }
    }

    this.recyclerView.requestLayout();
  }

  /**
   * Does nothing if a listener is already waiting, so repeated calls while the view has zero size
   * register only one.
   */
  protected void addRecyclerViewLayoutListener() {
    if (this.recyclerView == null) {
      return;
    }

    if (this.onGlobalLayoutListener != null) {
      return;
    }

    this.removeRecyclerViewLayoutListener();

    this.onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Each layout pass retries; once the view has a size, updateLayout removes this listener.
        ColorsView.this.updateLayout();
      }
    };
    ViewTreeObserver viewTreeObserver = this.recyclerView.getViewTreeObserver();
    viewTreeObserver.addOnGlobalLayoutListener(this.onGlobalLayoutListener);
  }

  protected void removeRecyclerViewLayoutListener() {
    if (this.recyclerView == null) {
      return;
    }

    if (this.onGlobalLayoutListener == null) {
      return;
    }

    ViewTreeObserver viewTreeObserver = this.recyclerView.getViewTreeObserver();
    if (this.onGlobalLayoutListener != null) {
      // Below API 16 the older method name is used, because the newer one does not exist there.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        viewTreeObserver.removeOnGlobalLayoutListener(this.onGlobalLayoutListener);
      } else {
        viewTreeObserver.removeGlobalOnLayoutListener(this.onGlobalLayoutListener);
      }
      this.onGlobalLayoutListener = null;
    }
  }

  private View inflate(int layoutId, ViewGroup root) {
    return LayoutInflater.from(this.getContext()).inflate(layoutId, root, false);
  }

  private void handleClickColor(int color) {
    if (this.onColorsViewListener != null) {
      this.onColorsViewListener.onSelectColor(this, color);
    }

    // The listener runs first; the local selection is updated only when it changes.
    if (this.currentColor != color) {
      this.currentColor = color;
      this.colorAdapter.notifyDataSetChanged();
    }
  }

  private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
    public ColorAdapter() {
      super();
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = inflate(R.layout.color_item, parent);
      return new ColorHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
      // Every swatch whose color equals currentColor is shown as selected.
      int color = colors.get(position);
      holder.updateData(color, color == currentColor);
    }

    @Override
    public long getItemId(int position) {
      // The color value itself serves as the item id.
      return colors.get(position);
    }

    @Override
    public int getItemCount() {
      // A missing list shows no swatches.
      return colors != null ? colors.size() : 0;
    }
  }

  private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ColorView colorView;
    /**
     * Color from the last bind, reported when the swatch is clicked.
     */
    private int color;

    public ColorHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
      this.colorView = (ColorView) itemView.findViewById(R.id.color_view);
    }

    @Override
    public void onClick(View v) {
      handleClickColor(this.color);
    }

    public void updateData(int color, boolean selected) {
      this.color = color;
      this.colorView.updateData(color, selected);
    }
  }
}
