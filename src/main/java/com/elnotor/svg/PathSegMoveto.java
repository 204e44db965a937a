/*
 * Parses a moveto from two numbers into a start point in unit coordinates. Path records it as the
 * start of a subpath.
 */
package com.elnotor.svg;

public class PathSegMoveto extends PathSeg {
  
  public static final int REQUIRED_NUMBERS = 2;
  
  public Point point;
  
  public PathSegMoveto(boolean abs, float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super(abs, values, offset, previousSegment, currentPoint, viewportSize);
  }
  
  @Override
  protected void parseData(float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super.parseData(values, offset, previousSegment, currentPoint, viewportSize);
    if(values == null || (values.length - offset) < PathSegMoveto.REQUIRED_NUMBERS || currentPoint == null || viewportSize == null) {
      return;
    }
    // A relative m is offset from the current point, which starts at (0, 0), so a leading m acts
    // like M.
    this.point = this.convertPoint(values[offset + 0], values[offset + 1], currentPoint, viewportSize);
  }
  
}
