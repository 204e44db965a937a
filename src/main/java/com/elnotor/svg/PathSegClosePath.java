package com.elnotor.svg;

public class PathSegClosePath extends PathSeg {
  
  /**
   * Numbers after Z are ignored; this segment has no point, so Path moves the current point back
   * to the subpath's start.
   */
  public static final int REQUIRED_NUMBERS = 0;
  
  public PathSegClosePath(boolean abs, float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super(abs, values, offset, previousSegment, currentPoint, viewportSize);
  }
  
  @Override
  protected void parseData(float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super.parseData(values, offset, previousSegment, currentPoint, viewportSize);
  }
  
}
