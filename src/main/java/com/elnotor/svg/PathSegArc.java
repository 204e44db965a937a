/*
 * Declares the fields of an elliptical arc segment: two radii, an angle, two flags and an end
 * point. Its parseData only calls the base class, and verifySegmentNumbers returns false for any
 * input.
 */
package com.elnotor.svg;

public class PathSegArc extends PathSeg {
  
  public float r1;
  public float r2;
  public float angle;
  public boolean largeArcFlag;
  public boolean sweepFlag;
  public Point point;
  
  public PathSegArc(boolean abs, float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super(abs, values, offset, previousSegment, currentPoint, viewportSize);
  }
  
  public static boolean verifySegmentNumbers(float[] values) {
    return false;
  }
  
  @Override
  protected void parseData(float[] values, int offset, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    super.parseData(values, offset, previousSegment, currentPoint, viewportSize);
  }
  
}
