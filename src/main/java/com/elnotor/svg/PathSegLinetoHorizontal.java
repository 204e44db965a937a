/*
 * Parses a horizontal line from one number, which is the new x. The y is kept from the current
 * point.
 */
package com.elnotor.svg;

public class PathSegLinetoHorizontal extends PathSegLineto {
  
  public static final int REQUIRED_NUMBERS = 1;
  
  public PathSegLinetoHorizontal(boolean abs, float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super(abs, values, offset, previousSegment, currentPoint, viewportSize);
  }
  
  @Override
  protected void parseData(float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    // The parent parse sets a point only when two numbers remain; the point built below replaces
    // it.
    super.parseData(values, offset, previousSegment, currentPoint, viewportSize);
    if(values == null || (values.length - offset) < PathSegLinetoHorizontal.REQUIRED_NUMBERS || currentPoint == null || viewportSize == null) {
      return;
    }
    // For relative "h 25" with viewport width 50 and current (0.2, 0.4), x becomes 0.7 and y stays
    // 0.4.
    float x = this.convertPointNumber(values[offset + 0], currentPoint.x, viewportSize.width);
    float y = currentPoint.y;
    this.point = new Point(x, y);
  }
  
}
