package com.elnotor.coloring;

import android.graphics.Color;

import com.elnotor.coloring.helper.DataManager;
import com.elnotor.coloring.helper.Preferences;
import com.elnotor.coloring.model.SVG;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.msgpack.MessagePack;
import org.msgpack.template.Templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules that colouring rests on: the fill history, completion, the packed picture format, and
 * the recent colours.
 */
public class ColoringRulesTest extends AppTestCase {
    private static final int RED = Color.RED;
    private static final int BLUE = Color.BLUE;

    /**
     * A 100 x 100 picture of four 50 x 50 squares, unfilled, in the packed format.
     */
    static List<Integer> fourSquares() {
        List<Integer> data = new ArrayList<>(Arrays.asList(100, 100, 4));
        for (int i = 0; i < 4; i++) {
            int x = i % 2 * 50;
            int y = i / 2 * 50;
            data.addAll(Arrays.asList(0, 2, 2, x, y, 3, 6, x + 50, y, x + 50, y + 50, x, y + 50, 1, 0, 0));
        }
        data.add(0);
        return data;
    }

    static SVG svg(List<Integer> data) throws Exception {
        return new SVG(new ByteArrayInputStream(new MessagePack().write(data)));
    }

    static List<Integer> unpack(byte[] packed) throws Exception {
        return new MessagePack().read(packed, Templates.tList(Templates.TInteger));
    }

    @Test
    public void historyKeepsEachFillAndRedoPutsItBack() throws Exception {
        SVG svg = svg(fourSquares());
        assertNull(svg.updatePath(RED, 0.5f, 1.5f));
        assertFalse(svg.canRedo());

        svg.updatePath(RED, 0.25f, 0.25f);
        svg.updatePath(BLUE, 0.25f, 0.25f);
        svg.updatePath(BLUE, 0.75f, 0.75f);
        assertEquals(Arrays.asList(0, 0, 3), svg.historyPathIndexes);
        assertEquals(Arrays.asList(0, ~RED, 0), svg.historyFills);

        svg.redo();
        svg.redo();
        List<Integer> data = unpack(svg.serialize());
        assertEquals(~RED, (int) data.get(3));
        assertEquals(0, (int) data.get(3 + 3 * 16));
        assertEquals(Arrays.asList(0), svg.historyPathIndexes);
        assertTrue(svg.changed);
    }

    @Test
    public void eraseClearsEveryFillAndTheHistory() throws Exception {
        SVG svg = svg(fourSquares());
        svg.updatePath(RED, 0.25f, 0.25f);
        svg.updatePath(RED, 0.75f, 0.25f);
        svg.erase();
        assertFalse(svg.canRedo());
        assertEquals(svg(fourSquares()).serialize().length, svg.serialize().length);
        assertEquals(unpack(svg(fourSquares()).serialize()), unpack(svg.serialize()));
    }

    @Test
    public void aPictureIsCompletedWithAtMostTwoRegionsLeft() throws Exception {
        SVG svg = svg(fourSquares());
        svg.updatePath(RED, 0.25f, 0.25f);
        assertFalse(svg.isCompleted());
        svg.updatePath(RED, 0.75f, 0.25f);
        assertTrue(svg.isCompleted());
    }

    @Test
    public void aSavedPictureReadsBackWithItsFillsAndHistory() throws Exception {
        SVG svg = svg(fourSquares());
        svg.updatePath(RED, 0.75f, 0.25f);
        svg.updatePath(BLUE, 0.25f, 0.75f);
        SVG read = new SVG(new ByteArrayInputStream(svg.serialize()));
        assertEquals(unpack(svg.serialize()), unpack(read.serialize()));
        assertEquals(Arrays.asList(1, 2), read.historyPathIndexes);
        read.redo();
        read.redo();
        assertEquals(unpack(svg(fourSquares()).serialize()), unpack(read.serialize()));
    }

    @Test
    public void aPictureWithFewerPathsThanItDeclaresHasNoHistory() throws Exception {
        List<Integer> data = fourSquares();
        data.set(2, 5);
        assertFalse(svg(data).canRedo());
        assertFalse(svg(data).canErase());
    }

    @Test
    public void aNewColorGoesFirstAmongTheFiveRecentColors() throws Exception {
        DataManager manager = DataManager.getManager();
        App.waitFor(() -> manager.getCurrentPaletteColors() != null);
        List<Integer> before = new ArrayList<>(manager.getCurrentPaletteColors());
        assertEquals(5, before.size());

        assertTrue(manager.updateCurrentPaletteColor(RED));
        List<Integer> expected = new ArrayList<>(before.subList(0, 4));
        expected.add(0, RED);
        assertEquals(expected, manager.getCurrentPaletteColors());
        assertEquals(RED, Preferences.getInstance().getCurrentPaletteColor());

        // A colour already there keeps its place; the current colour again changes nothing.
        assertTrue(manager.updateCurrentPaletteColor(before.get(2)));
        assertEquals(expected, manager.getCurrentPaletteColors());
        assertFalse(manager.updateCurrentPaletteColor(before.get(2)));
    }
}
