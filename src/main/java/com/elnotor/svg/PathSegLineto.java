/*
 * Parses a straight line segment from two numbers into an end point in unit coordinates. The
 * horizontal and vertical variants reuse its point field.
 */
package com.elnotor.svg;

public class PathSegLineto extends PathSeg {
  
  public static final int REQUIRED_NUMBERS = 2;
  
  public Point point;
  
  public PathSegLineto(boolean abs, float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super(abs, values, offset, previousSegment, currentPoint, viewportSize);
  }
  
  @Override
  protected void parseData(float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super.parseData(values, offset, previousSegment, currentPoint, viewportSize);
    if(values == null || (values.length - offset) < PathSegLineto.REQUIRED_NUMBERS || currentPoint == null || viewportSize == null) {
      return;
    }
    // For relative "l 10,-20" with current (0.2, 0.5) and viewport 100x100, the point is (0.3,
    // 0.3).
    this.point = this.convertPoint(values[offset + 0], values[offset + 1], currentPoint, viewportSize);
  }
  
}
