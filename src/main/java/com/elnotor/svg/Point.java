package com.elnotor.svg;

/**
 * A point of path data, in viewport-relative units once converted by PathSeg.
 */
public class Point {
  public float x;
  public float y;

  public Point(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public Point(Point point) {
    this(point.x, point.y);
  }

  public void copyValue(Point point) {
    this.x = point.x;
    this.y = point.y;
  }
}
