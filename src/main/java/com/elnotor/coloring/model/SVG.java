/*
 * Holds a coloring image as a list of fillable paths plus a log of past fills, loaded from and
 * saved to one flat MessagePack list of integers. The constructor parses the stream. updatePath
 * fills the first path that takes a tap and logs its old fill, redo pops the newest log entry and
 * puts that fill back, and erase resets all fills and the log. serialize writes the layout that
 * parseData reads, so the two must change together.
 */
package com.elnotor.coloring.model;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.msgpack.MessagePack;
import org.msgpack.template.Templates;

public class SVG {

    private final String LOG_TAG = getClass().getCanonicalName();
    private static final MessagePack messagePack = new MessagePack();

    public int width;
    public int height;
    private List<Path> paths;

    public boolean changed;
    /**
     * Kept parallel to historyFills: entry i pairs a path index with the fill that path had before
     * that change.
     */
    public List<Integer> historyPathIndexes;
    public List<Integer> historyFills;

    public SVG(InputStream stream) {
        parseData(stream);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Tries paths in list order and stops at the first whose updatePath returns bounds, so at most
     * one path changes per call; null means no path was hit.
     */
    public RectF updatePath(int fill, float x, float y) {
        if (paths != null) {
            for (int i = 0; i < paths.size(); ++i) {
                Path path = paths.get(i);
                int oldFill = path.fill;
                RectF bounds = path.updatePath(fill, x, y);
                if (bounds != null) {
                    historyPathIndexes.add(i);
                    historyFills.add(oldFill);
                    changed = true;
                    return bounds;
                }
            }
        }
        return null;
    }

    public boolean canRedo() {
        return historyPathIndexes != null && historyPathIndexes.size() > 0;
    }

    /**
     * Steps back one change: restores the fill saved in the newest log entry, drops that entry and
     * returns the path's bounds, or null when the log is empty.
     */
    public RectF redo() {
        RectF bounds = null;
        if (canRedo()) {
            int lastIndex = historyPathIndexes.size() - 1;
            int pathIndex = historyPathIndexes.get(lastIndex);
            int fill = historyFills.get(lastIndex);
            Path path = paths.get(pathIndex);
            path.updateFill(fill);
            historyPathIndexes.remove(lastIndex);
            historyFills.remove(lastIndex);
            changed = true;
            bounds = path.getBounds();
        }

        return bounds;
    }

    public boolean canErase() {
        return historyPathIndexes != null && historyPathIndexes.size() > 0;
    }

    /**
     * Does nothing while the log is empty; otherwise it sets every fill to 0 and starts a fresh
     * log, so the reset itself cannot be stepped back.
     */
    public void erase() {
        if (canErase()) {
            historyPathIndexes = new ArrayList<>();
            historyFills = new ArrayList<>();
            for (Path path : paths) {
                path.updateFill(0);
            }
            changed = true;
        }
    }

    public boolean isCompleted() {
        boolean completed = false;
        if (paths != null) {
            int filledPathCount = 0;
            for (Path path : paths) {
                if (path.isFilled()) {
                    filledPathCount++;
                }
            }
            // Up to two unfilled paths are allowed: with 10 paths, 8 filled is enough, and an
            // image of two or fewer paths counts as complete even with none filled.
            if (filledPathCount >= (paths.size() - 2)) {
                completed = true;
            }
        }
        return completed;
    }

    /**
     * Serialization
     */
    public byte[] serialize() {
        // Layout is width, height and path count; then for each path its fill, each segment as
        // type, value count and values, then a 0; then the log count and index/fill pairs. A 100
        // by 50 image with one path of fill 7 holding a move-to (3, 4) and a close, and an empty
        // log, gives 100, 50, 1, 7, 2, 2, 3, 4, 1, 0, 0, 0.
        List<Integer> data = new ArrayList<>();
        // image header
        data.add(width);
        data.add(height);
        // paths
        data.add(paths.size());
        for (Path path : paths) {
            // path header: fill
            data.add(path.fill);
            // path body: segments
            for (Segment segment : path.segments) {
                // header: type
                data.add(segment.type);

                // body: size, values or nothing for close type
                if (segment.values == null || segment.values.size() <= 0) {
                    // An empty or null value list is written as count 0, which parseData reads
                    // back as a segment with null values.
                    data.add(0);
                } else {
                    data.add(segment.values.size());
                    data.addAll(segment.values);
                }
            }
            // path terminator: 0 TYPE
            data.add(0);
        }

        // history paths
        data.add(historyPathIndexes.size());
        for (int i = 0; i < historyPathIndexes.size(); ++i) {
            data.add(historyPathIndexes.get(i));
            data.add(historyFills.get(i));
        }

        byte[] packed = null;
        try {
            // Packing errors are swallowed and the caller gets null.
            packed = messagePack.write(data);
        } catch (Exception e) {
        }
        return packed;
    }

    public void draw(Canvas canvas, int availableWidth, int availableHeight) {
        if (paths == null || canvas == null || availableWidth == 0 || availableHeight == 0) {
            return;
        }
        for (Path path : paths) {
            path.draw(canvas, availableWidth, availableHeight);
        }
    }

    /**
     * Walks the integer list with a single cursor. An early return leaves the object partly built:
     * fewer than 3 integers leaves paths null, and a bad segment type or too few paths leaves the
     * history lists null.
     */
    private void parseData(InputStream stream) {
        if (stream != null) {
            final int EOP_VALUE = 0;    // eop = end of path, should be zero

            List<Integer> data = null;
            try {
                data = messagePack.read(stream, Templates.tList(Templates.TInteger));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (data == null || data.size() < 3) {
                return;
            }

            int index = 0;
            width = data.get(index++);
            height = data.get(index++);
            // paths
            int pathCount = data.get(index++);
            paths = new ArrayList<Path>(pathCount);
            int pathIndex = 0;
            int length = data.size();
            while (index < length && pathIndex < pathCount) {
                // path header: fill
                int fill = data.get(index++);
                // path body: segments
                List<Segment> segments = new ArrayList<>();
                while (index < length) {
                    int segmentType = data.get(index++);
                    // Valid segment types start at 1, so 0 can only be the path terminator.
                    if (segmentType == EOP_VALUE) {   // meet path terminator, stop
                        break;
                    }
                    if (segmentType < Segment.SEGMENT_CLOSE || segmentType > Segment.SEGMENT_CURVETO_CUBIC) {
                        // invalid segment type
                        return;
                    }
                    int size = data.get(index++);
                    Segment segment = new Segment();
                    segment.type = segmentType;
                    segment.size = size;
                    if (size > 0) {
                        // subList is a view, so the segment shares storage with the parsed list
                        // instead of holding a copy.
                        segment.values = data.subList(index, index + size);
                        index += size;
                    }
                    segments.add(segment);
                }
                Path path = new Path(fill, segments, width, height);
                paths.add(path);

                pathIndex++;
            }

            if (pathIndex < pathCount) {
                return;
            }

            // history paths
            historyPathIndexes = new ArrayList<>();
            historyFills = new ArrayList<>();
            int historyPathCount = 0;
            if (index < data.size()) {
                historyPathCount = data.get(index++);
            }
            pathIndex = 0;
            while (index + 1 < data.size() && pathIndex < historyPathCount) {
                historyPathIndexes.add(data.get(index++));
                historyFills.add(data.get(index++));
            }
        }
    }
}
