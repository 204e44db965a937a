/*
 * Parses a quadratic Bezier segment from four numbers, giving one control point and an end point.
 * A relative command offsets both points from the same current point.
 */
package com.elnotor.svg;

public class PathSegCurvetoQuadratic extends PathSeg {
  
  public static final int REQUIRED_NUMBERS = 4;
  
  public Point point1;
  public Point point;
  
  public PathSegCurvetoQuadratic(boolean abs, float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super(abs, values, offset, previousSegment, currentPoint, viewportSize);
  }
  
  @Override
  protected void parseData(float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super.parseData(values, offset, previousSegment, currentPoint, viewportSize);
    // The fields stay null when fewer than four numbers remain from the offset.
    if(values == null || (values.length - offset) < PathSegCurvetoQuadratic.REQUIRED_NUMBERS || currentPoint == null || viewportSize == null) {
      return;
    }
    this.point1 = this.convertPoint(values[offset + 0], values[offset + 1], currentPoint, viewportSize);
    this.point = this.convertPoint(values[offset + 2], values[offset + 3], currentPoint, viewportSize);
  }
  
}
