/*
 * A plain holder for one path command: its type code, its value count and its coordinate values.
 */
package com.elnotor.coloring.model;

import java.util.List;

public class Segment {

    public static final int SEGMENT_CLOSE = 1;
    public static final int SEGMENT_MOVETO = 2;
    public static final int SEGMENT_LINETO = 3;
    public static final int SEGMENT_CURVETO_CUBIC = 4;

    public int type;
    public int size;
    public List<Integer> values;
}
