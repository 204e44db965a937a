/*
 * Parses a cubic Bezier segment from six numbers at the offset, giving two control points and an
 * end point in unit coordinates. For a relative command, all three are offset from the same
 * current point.
 */
package com.elnotor.svg;

public class PathSegCurvetoCubic extends PathSeg {
  
  public static final int REQUIRED_NUMBERS = 6;
  
  public Point point1;
  public Point point2;
  public Point point;
  
  public PathSegCurvetoCubic(boolean abs, float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super(abs, values, offset, previousSegment, currentPoint, viewportSize);
  }
  
  @Override
  protected void parseData(float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super.parseData(values, offset, previousSegment, currentPoint, viewportSize);
    // The fields stay null when fewer than six numbers remain from the offset.
    if(values == null || (values.length - offset) < PathSegCurvetoCubic.REQUIRED_NUMBERS || currentPoint == null || viewportSize == null) {
      return;
    }
    this.point1 = this.convertPoint(values[offset + 0], values[offset + 1], currentPoint, viewportSize);
    this.point2 = this.convertPoint(values[offset + 2], values[offset + 3], currentPoint, viewportSize);
    // With current (0.5, 0.5), viewport 100x100 and "c 10,0 20,10 30,30", the end becomes (0.8,
    // 0.8).
    this.point = this.convertPoint(values[offset + 4], values[offset + 5], currentPoint, viewportSize);
  }
  
}
