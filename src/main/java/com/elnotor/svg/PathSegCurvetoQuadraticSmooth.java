/*
 * Parses a smooth quadratic segment from two numbers, the end point. Its control point is
 * reflected from the previous quadratic segment, so chains of T commands keep reflecting.
 */
package com.elnotor.svg;

public class PathSegCurvetoQuadraticSmooth extends PathSegCurvetoQuadratic {
  
  public static final int REQUIRED_NUMBERS = 2;
  
  public PathSegCurvetoQuadraticSmooth(boolean abs, float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super(abs, values, offset, previousSegment, currentPoint, viewportSize);
  }
  
  @Override
  protected void parseData(float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super.parseData(values, offset, previousSegment, currentPoint, viewportSize);
    if(values == null || (values.length - offset) < PathSegCurvetoQuadraticSmooth.REQUIRED_NUMBERS || currentPoint == null || viewportSize == null) {
      return;
    }
    // Runs after the quadratic parse, which sets fields only when four numbers remain.
    this.point = this.convertPoint(values[offset + 0], values[offset + 1], currentPoint, viewportSize);
    PathSegCurvetoQuadratic quadratic = null;
    if(previousSegment instanceof PathSegCurvetoQuadratic) {
      quadratic = (PathSegCurvetoQuadratic)previousSegment;
    }
    if(quadratic != null) {
      // Reflects the previous control point through the current point, so (0.2, 0.4) about (0.5,
      // 0.5) gives (0.8, 0.6).
      float diffX = currentPoint.x * 2 - quadratic.point1.x;
      float diffY = currentPoint.y * 2 - quadratic.point1.y;
      this.point1 = new Point(diffX, diffY);
    } else { /* Without a preceding quadratic curveto, the control point is the current point. */
      this.point1 = new Point(currentPoint);
    }
  }
  
}
