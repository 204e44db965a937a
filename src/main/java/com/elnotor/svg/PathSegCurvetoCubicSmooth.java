/*
 * Parses a smooth cubic segment from four numbers: the second control point and the end point. The
 * first control point is derived from the previous segment.
 */
package com.elnotor.svg;

public class PathSegCurvetoCubicSmooth extends PathSegCurvetoCubic {
  
  public static final int REQUIRED_NUMBERS = 4;
  
  public PathSegCurvetoCubicSmooth(boolean abs, float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super(abs, values, offset, previousSegment, currentPoint, viewportSize);
  }
  
  @Override
  protected void parseData(float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super.parseData(values, offset, previousSegment, currentPoint, viewportSize);
    if(values == null || (values.length - offset) < PathSegCurvetoCubicSmooth.REQUIRED_NUMBERS || currentPoint == null || viewportSize == null) {
      return;
    }
    // These run after the cubic parse, which sets fields only when six numbers remain; they
    // replace whatever it set.
    this.point2 = this.convertPoint(values[offset + 0], values[offset + 1], currentPoint, viewportSize);
    this.point = this.convertPoint(values[offset + 2], values[offset + 3], currentPoint, viewportSize);
    PathSegCurvetoCubic cubic = null;
    if(previousSegment instanceof PathSegCurvetoCubic) {
      cubic = (PathSegCurvetoCubic)previousSegment;
    }
    if(cubic != null) {
      // Reflects the previous second control point through the current point, so previous (0.4,
      // 0.3) and current (0.5, 0.5) give (0.6, 0.7).
      float diffX = currentPoint.x * 2 - cubic.point2.x;
      float diffY = currentPoint.y * 2 - cubic.point2.y;
      this.point1 = new Point(diffX, diffY);
    } else { /* Without a preceding cubic curveto, the first control point is the current point. */
      this.point1 = new Point(currentPoint);
    }
  }
  
}
