/*
 * Turns one SVG command letter and its numbers into a list of segments, splitting long number
 * lists into groups of the segment's required size. After each segment it copies the segment's end
 * point into the caller's shared currentPoint and treats that segment as the previous one. This
 * lets the next group apply its relative offsets and smooth reflections correctly. Path calls it
 * once per command and drops null results.
 */
package com.elnotor.svg;

import java.util.ArrayList;
import java.util.List;

public class PathSegFactory {
  
  /**
   * Create a list of path segments.
   * 
   * @param type
   *          of segment
   * @param values
   *          for segment
   * @return a list of path segments, or null if any error, such as invalid type.
   */
  public static List<PathSeg> newPathSegs(char type, float[] values, PathSeg previousSegment, Point currentPoint, Size viewportSize) {
    // Without these, no segment could place its points, so the whole command is rejected.
    if(currentPoint == null || viewportSize == null) {
      return null;
    }
    
    // Uppercase letters produce absolute segments and lowercase letters relative ones, through
    // each segment's type == check.
    List<PathSeg> segs = new ArrayList<PathSeg>();
    if(type == 'M' || type == 'm') {
      // Fewer numbers than one group rejects the whole command; longer lists are split into
      // consecutive groups: the first is the moveto, the others are implicit lineto segments.
      if(values == null || values.length < PathSegMoveto.REQUIRED_NUMBERS) {
        return null;
      }
      // The offset steps by group size, so "M 0,0 10,10 20,0" yields a moveto at offset 0 and
      // linetos at offsets 2 and 4.
      for(int offset = 0; offset < values.length; offset += PathSegMoveto.REQUIRED_NUMBERS) {
        if(offset > 0) {
          // An implicit lineto after a moveto takes the moveto's absolute or relative mode.
          PathSegLineto lineto = new PathSegLineto(type == 'M', values, offset, previousSegment, currentPoint, viewportSize);
          segs.add(lineto);
          // The update must happen before the next group, which reads currentPoint as the start of
          // its relative offsets.
          currentPoint.copyValue(lineto.point);
          previousSegment = lineto;
          continue;
        }
        PathSegMoveto segment = new PathSegMoveto(type == 'M', values, offset, previousSegment, currentPoint, viewportSize);
        segs.add(segment);
        currentPoint.copyValue(segment.point);
        previousSegment = segment;
      }
      
    } else if(type == 'L' || type == 'l') {
      if(values == null || values.length < PathSegLineto.REQUIRED_NUMBERS) {
        return null;
      }
      // Four numbers after L produce two connected line segments, the second starting where the
      // first ended.
      for(int offset = 0; offset < values.length; offset += PathSegLineto.REQUIRED_NUMBERS) {
        PathSegLineto segment = new PathSegLineto(type == 'L', values, offset, previousSegment, currentPoint, viewportSize);
        segs.add(segment);
        currentPoint.copyValue(segment.point);
        previousSegment = segment;
      }
      
    } else if(type == 'H' || type == 'h') {
      if(values == null || values.length < PathSegLinetoHorizontal.REQUIRED_NUMBERS) {
        return null;
      }
      for(int offset = 0; offset < values.length; offset += PathSegLinetoHorizontal.REQUIRED_NUMBERS) {
        PathSegLinetoHorizontal segment = new PathSegLinetoHorizontal(type == 'H', values, offset, previousSegment, currentPoint, viewportSize);
        segs.add(segment);
        currentPoint.copyValue(segment.point);
        previousSegment = segment;
      }
      
    } else if(type == 'V' || type == 'v') {
      if(values == null || values.length < PathSegLinetoVertical.REQUIRED_NUMBERS) {
        return null;
      }
      for(int offset = 0; offset < values.length; offset += PathSegLinetoVertical.REQUIRED_NUMBERS) {
        PathSegLinetoVertical segment = new PathSegLinetoVertical(type == 'V', values, offset, previousSegment, currentPoint, viewportSize);
        segs.add(segment);
        currentPoint.copyValue(segment.point);
        previousSegment = segment;
      }
      
    } else if(type == 'C' || type == 'c') {
      if(values == null || values.length < PathSegCurvetoCubic.REQUIRED_NUMBERS) {
        return null;
      }
      // Each group of six makes a curve whose relative points are measured from the previous
      // curve's end.
      for(int offset = 0; offset < values.length; offset += PathSegCurvetoCubic.REQUIRED_NUMBERS) {
        PathSegCurvetoCubic segment = new PathSegCurvetoCubic(type == 'C', values, offset, previousSegment, currentPoint, viewportSize);
        segs.add(segment);
        currentPoint.copyValue(segment.point);
        previousSegment = segment;
      }
      
    } else if(type == 'S' || type == 's') {
      if(values == null || values.length < PathSegCurvetoCubicSmooth.REQUIRED_NUMBERS) {
        return null;
      }
      for(int offset = 0; offset < values.length; offset += PathSegCurvetoCubicSmooth.REQUIRED_NUMBERS) {
        // Each smooth segment sees the segment built just before it, which the smooth cubic uses
        // for its reflection.
        PathSegCurvetoCubicSmooth segment = new PathSegCurvetoCubicSmooth(type == 'S', values, offset, previousSegment, currentPoint, viewportSize);
        segs.add(segment);
        currentPoint.copyValue(segment.point);
        previousSegment = segment;
      }
      
    } else if(type == 'Q' || type == 'q') {
      if(values == null || values.length < PathSegCurvetoQuadratic.REQUIRED_NUMBERS) {
        return null;
      }
      for(int offset = 0; offset < values.length; offset += PathSegCurvetoQuadratic.REQUIRED_NUMBERS) {
        PathSegCurvetoQuadratic segment = new PathSegCurvetoQuadratic(type == 'Q', values, offset, previousSegment, currentPoint, viewportSize);
        segs.add(segment);
        currentPoint.copyValue(segment.point);
        previousSegment = segment;
      }
      
    } else if(type == 'T' || type == 't') {
      if(values == null || values.length < PathSegCurvetoQuadraticSmooth.REQUIRED_NUMBERS) {
        return null;
      }
      for(int offset = 0; offset < values.length; offset += PathSegCurvetoQuadraticSmooth.REQUIRED_NUMBERS) {
        PathSegCurvetoQuadraticSmooth segment = new PathSegCurvetoQuadraticSmooth(type == 'T', values, offset, previousSegment, currentPoint, viewportSize);
        segs.add(segment);
        currentPoint.copyValue(segment.point);
        previousSegment = segment;
      }
      
    } else if(type == 'A' || type == 'a') {
      // Arcs are not supported
      return null;
      
    } else if(type == 'Z' || type == 'z') {
      // Close path takes no numbers; Path moves currentPoint back to the subpath's start.
      PathSegClosePath segment = new PathSegClosePath(type == 'Z', values, 0, previousSegment, currentPoint, viewportSize);
      segs.add(segment);
      
    } else {
      // Any other character makes the command be skipped.
      return null;
    }
    return segs;
  }
  
}
