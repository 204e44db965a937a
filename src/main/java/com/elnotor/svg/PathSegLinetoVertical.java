/*
 * Parses a vertical line from one number, which is the new y. The x is kept from the current
 * point.
 */
package com.elnotor.svg;

public class PathSegLinetoVertical extends PathSegLineto {
  
  public static final int REQUIRED_NUMBERS = 1;
  
  public PathSegLinetoVertical(boolean abs, float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super(abs, values, offset, previousSegment, currentPoint, viewportSize);
  }
  
  @Override
  protected void parseData(float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    // The parent parse sets a point only when two numbers remain; the point built below replaces
    // it.
    super.parseData(values, offset, previousSegment, currentPoint, viewportSize);
    if(values == null || (values.length - offset) < PathSegLinetoVertical.REQUIRED_NUMBERS || currentPoint == null || viewportSize == null) {
      return;
    }
    float x = currentPoint.x;
    // For absolute "V 30" with viewport height 60, y becomes 0.5, whatever the current y.
    float y = this.convertPointNumber(values[offset + 0], currentPoint.y, viewportSize.height);
    this.point = new Point(x, y);
  }
  
}
