package com.elnotor.svg;

/**
 * Base class of SVG path segments.
 */
public abstract class PathSeg {
  
  /**
   * True for uppercase commands; when false, values are offset by the current point.
   */
  private boolean abs;
  
  /**
   * parseData runs from this constructor before subclass field initializers, so a subclass field
   * given an initializer would overwrite what parseData set.
   */
  public PathSeg(boolean abs, float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    this.abs = abs;
    this.parseData(values, offset, previousSegment, currentPoint, viewportSize);
  }
  
  protected void parseData(float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
  }
  
  /**
   * Scale a point by the viewport size; relative points are offset by the current point.
   */
  public Point convertPoint(float x, float y, Point currentPoint, Size viewportSize) {
    // With viewport 200x100, relative (20, 10) from current (0.5, 0.5) becomes (0.6, 0.6); a zero
    // dimension leaves that coordinate unscaled.
    if(viewportSize != null) {
      if(viewportSize.width != 0.0f) {
        x /= viewportSize.width;
      }
      if(viewportSize.height != 0.0f) {
        y /= viewportSize.height;
      }
    }
    if(!this.abs && currentPoint != null) {
      x += currentPoint.x;
      y += currentPoint.y;
    }
    return new Point(x, y);
  }
  
  /**
   * Scale a single coordinate by the viewport width/height; relative values
   * are offset by the current point's coordinate.
   */
  protected float convertPointNumber(float number, float currentPointNumber, float viewportSizeNumber) {
    if(viewportSizeNumber != 0.0f) {
      number /= viewportSizeNumber;
    }
    if(!this.abs) {
      number += currentPointNumber;
    }
    return number;
  }
  
}
