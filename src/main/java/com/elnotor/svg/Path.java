/*
 * Parses an SVG path data string into segment objects, replays them into an Android path in unit
 * coordinates, and keeps that path, a hit-test region and its bounds for later drawing and hit
 * tests. The constructor runs parseData, which splits the string at command letters, parses each
 * command's numbers and passes them to PathSegFactory together with one shared current point. It
 * then rebuilds each subpath from its moveto to its close. draw and contains only read the
 * results, scaling them to view size or to the integer region grid.
 */
package com.elnotor.svg;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android implementation of SVG Path.
 */
public class Path {
  
  /**
   * Scale from unit coordinates to the integer grid that Region works on, so 0.25 maps to cell
   * 2500.
   */
  protected final static int ANDROID_REGION_WIDTH = 10000;
  
  protected final static int ANDROID_REGION_HEIGHT = 10000;
  
  /**
   * The trailing @ is not an SVG command; it matches the sentinel that parseData appends so the
   * last real command has an end.
   */
  protected final static String PATH_SEG_TYPE_PATTERN_STRING = "(M|m|L|l|H|h|V|v|C|c|S|s|Q|q|T|t|A|a|Z|z|@)";
  protected final static Pattern typePattern = Pattern.compile(PATH_SEG_TYPE_PATTERN_STRING);
  
  /**
   * Matches signed integers and decimals such as -1.5 or .5; "1.5.3" yields "1.5" and ".3".
   */
  protected final static String PATH_SEG_NUMBERS_PATTERN_STRING = "([-+]?[0-9]*\\.?[0-9]+)";
  protected final static Pattern numbersPattern = Pattern.compile(PATH_SEG_NUMBERS_PATTERN_STRING);
  
  private int fillColor;
  private int strokeColor;
  private float opacity;
  /**
   * Coordinates are in unit space: SVG values divided by the viewport size.
   */
  private List<PathSeg> segments;
  private android.graphics.Path androidPath;
  /**
   * Holds the path scaled by the region constants; it stays null when data is null or empty.
   */
  private Region androidRegion;
  private RectF bounds;
  
  public Path(int fillColor, int strokeColor, float opacity, String data, Size viewportSize) {
    this.fillColor = fillColor;
    this.strokeColor = strokeColor;
    this.opacity = opacity;
    this.parseData(data, viewportSize);
  }
  
  public void setFillColor(int fillColor) {
    this.fillColor = fillColor;
  }
  
  public RectF getBounds() {
    return this.bounds;
  }
  
  /**
   * Scales the point by the same factor used to build the region, so (0.25, 0.5) tests cell (2500,
   * 5000); a point outside the unit square lies outside the clip and is never contained.
   */
  public boolean contains(float x, float y) {
    if(this.androidRegion == null) {
      return false;
    }
    int regionX = Math.round(x * Path.ANDROID_REGION_WIDTH);
    int regionY = Math.round(y * Path.ANDROID_REGION_HEIGHT);
    return this.androidRegion.contains(regionX, regionY);
  }
  
  public void draw(Canvas canvas, int width, int height, boolean enabled, boolean pressed) {
    if(this.androidPath == null) {
      return;
    }
    
    // Transform path into destination width/height
    Matrix m = new Matrix();
    // Maps unit coordinates to pixels, so (0.1, 0.2) on a 200x100 canvas becomes (20, 20).
    m.setScale(width, height);
    android.graphics.Path destPath = new android.graphics.Path();
    this.androidPath.transform(m, destPath);
    
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setDither(true);
    // Fill wins over stroke; when both colors are 0, the Paint keeps its default color and style.
    if(this.fillColor != 0) {
      paint.setColor(this.fillColor);
      paint.setStyle(Paint.Style.FILL);
    } else if(this.strokeColor != 0) {
      paint.setColor(this.strokeColor);
      paint.setStyle(Paint.Style.STROKE);
    }
    
    // Dim the path when pressed or disabled
    int alpha = Math.round(this.opacity * 0xFF);
    if(enabled) {
      if(pressed) {
        // Integer math: full opacity gives 255, pressed gives 191, and disabled gives 102.
        alpha = alpha * 3 / 4;
      }
    } else {
      alpha = alpha * 2 / 5;
    }
    // Must follow setColor, which replaces alpha with the color's own alpha.
    paint.setAlpha(alpha);
    
    canvas.drawPath(destPath, paint);
  }
  
  protected void parseData(String data, Size viewportSize) {
    if(data == null || data.length() == 0) {
      return;
    }
    
    this.segments = new ArrayList<PathSeg>();
    // The sentinel gives the last command a closing match; for "M10,20L30,40Z" the matches fall at
    // M, L, Z and @.
    data = String.format("%s@", data);
    Matcher typeMatcher = Path.typePattern.matcher(data);
    
    Point currentPoint = new Point(0.0f, 0.0f);
    PathSeg previousSegment = null;
    Point subpathStart = null;
    int start = -1;
    PathSeg seg = null;
    // Each match closes the command that began at the previous match; the first match only records
    // where that command starts.
    while(typeMatcher.find()) {
      if(start < 0) {
        start = typeMatcher.start();
        continue;
      }
      int end = typeMatcher.start();
      char type = data.charAt(start);
      String numberString = data.substring(start + 1, end);
      
      Matcher numberMatcher = Path.numbersPattern.matcher(numberString);
      List<String> matches = new ArrayList<String>();
      while(numberMatcher.find()) {
        matches.add(numberMatcher.group());
      }
      
      float[] numbers = new float[matches.size()];
      for(int i = 0; i < matches.size(); ++i) {
        numbers[i] = Utils.parseFloat(matches.get(i), 0.0f);
      }
      
      // The factory advances currentPoint as it builds segments, so relative commands later in the
      // string are offset from the end of this one.
      List<PathSeg> segs = PathSegFactory.newPathSegs(type, numbers, previousSegment, currentPoint, viewportSize);
      // Null or empty results, such as arcs or too few numbers, are dropped, and the command is
      // skipped.
      if(segs != null && segs.size() > 0) {
        this.segments.addAll(segs);
        previousSegment = segs.get(segs.size() - 1);
        if(segs.get(0) instanceof PathSegMoveto) {
          subpathStart = ((PathSegMoveto)segs.get(0)).point;
        } else if(previousSegment instanceof PathSegClosePath && subpathStart != null) {
          // After a close path, the next command starts from the subpath's start point.
          currentPoint.copyValue(subpathStart);
        }
      }
      
      start = end;
    }
    
    this.androidPath = new android.graphics.Path();
    int segmentIndex = 0;
    int i = 0;
    // Each pass rebuilds one subpath: it skips to the next moveto and replays until a close path;
    // without a close, i reaches the end and the loop stops.
    while(segmentIndex < this.segments.size()) {
      // Move to start point first
      for(i = segmentIndex; i < this.segments.size(); ++i) {
        seg = this.segments.get(i);
        if(seg instanceof PathSegMoveto) {
          break;
        }
      }
      
      // Draw points
      PathSegMoveto moveSeg = null;
      PathSegLineto linetoSeg = null;
      PathSegCurvetoCubic curvetoCubicSeg = null;
      PathSegCurvetoQuadratic curvetoQuadraticSeg = null;
      for(; i < this.segments.size(); ++i) {
        seg = this.segments.get(i);
        if(seg instanceof PathSegMoveto) {
          moveSeg = (PathSegMoveto)seg;
          this.androidPath.moveTo(moveSeg.point.x, moveSeg.point.y);
        } else if(seg instanceof PathSegLineto) {
          linetoSeg = (PathSegLineto)seg;
          this.androidPath.lineTo(linetoSeg.point.x, linetoSeg.point.y);
        } else if(seg instanceof PathSegCurvetoCubic) {
          curvetoCubicSeg = (PathSegCurvetoCubic)seg;
          this.androidPath.cubicTo(curvetoCubicSeg.point1.x, curvetoCubicSeg.point1.y, curvetoCubicSeg.point2.x, curvetoCubicSeg.point2.y, curvetoCubicSeg.point.x, curvetoCubicSeg.point.y);
        } else if(seg instanceof PathSegCurvetoQuadratic) {
          curvetoQuadraticSeg = (PathSegCurvetoQuadratic)seg;
          this.androidPath.quadTo(curvetoQuadraticSeg.point1.x, curvetoQuadraticSeg.point1.y, curvetoQuadraticSeg.point.x, curvetoQuadraticSeg.point.y);
        } else if(seg instanceof PathSegClosePath) {
          this.androidPath.close();
          break;
        }
      }
      
      // Continues after the close path, which the inner loop left i pointing at.
      segmentIndex = i + 1;
    }
    
    // Compute Region for hit test
    Matrix m = new Matrix();
    m.setScale(Path.ANDROID_REGION_WIDTH, Path.ANDROID_REGION_HEIGHT);
    android.graphics.Path destPath = new android.graphics.Path();
    this.androidPath.transform(m, destPath);
    // Clipping to the grid square keeps the region within 0..10000 on both axes.
    Region clip = new Region(0, 0, Path.ANDROID_REGION_WIDTH, Path.ANDROID_REGION_HEIGHT);
    this.androidRegion = new Region();
    this.androidRegion.setPath(destPath, clip);
    
    this.bounds = new RectF();
    // The bounds stay in unit coordinates, not region or pixel units.
    this.androidPath.computeBounds(this.bounds, true);
  }
}
