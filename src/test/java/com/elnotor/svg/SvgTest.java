/*
 * Tests of the SVG classes: SVGImageView sizing and dimming, the SVG document's size from width
 * and height or viewBox, fill inheritance from groups, and path data parsing in Path and
 * PathSegFactory. Coordinates are divided by the given Size, here UNIT (100 by 100), so M10 10
 * becomes (0.1, 0.1). PathSegFactory.newPathSegs takes the previous segment and a shared current
 * Point, which it moves forward. That is how the smooth curve commands reflect the last control
 * point, and why the tests reuse one Point across calls. An arc makes it return null, and Path
 * skips the arc while keeping the rest.
 */
package com.elnotor.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.elnotor.coloring.App;
import com.elnotor.coloring.AppTestCase;
import com.elnotor.coloring.R;
import com.elnotor.coloring.view.SVGImageView;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The SVG library: SVGImageView showing an asset, and the rules of path data.
 */
public class SvgTest extends AppTestCase {
    /**
     * A 100 by 100 size, so path coordinates map straight to hundredths.
     */
    private static final Size UNIT = new Size(100, 100);

    @Test
    public void svgImageViewDrawsTheAssetSizedByItsRatioAndDimmed() {
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.assetPath, "svg/squares.svg")
                .addAttribute(R.attr.ratioX, "2")
                .addAttribute(R.attr.ratioY, "1")
                .build();
        SVGImageView view = new SVGImageView(RuntimeEnvironment.getApplication(), attributes);
        // A width of exactly 200 with a 2:1 ratio gives a height of 100, within the AT_MOST limit
        // of 500.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        assertEquals(100, view.getMeasuredHeight());
        view.layout(0, 0, 200, 100);

        Bitmap bitmap = App.draw(view);
        // The left square of the asset is red.
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        // The second path has no fill of its own: it takes its group's.
        assertEquals(Color.BLUE, bitmap.getPixel(150, 50));

        view.setPressed(true);
        // Pressed draws at 255 * 3 / 4 = 191 alpha; disabled, below, at 255 * 2 / 5 = 102.
        assertEquals(255 * 3 / 4, Color.alpha(App.draw(view).getPixel(50, 50)));
        view.setPressed(false);
        view.setEnabled(false);
        assertEquals(255 * 2 / 5, Color.alpha(App.draw(view).getPixel(50, 50)));
    }

    @Test
    public void viewBoxSizesThePictureAndAGroupColorEndsWithItsGroup() {
        // When a viewBox is present, the size comes from it: 200 by 100, not the width 300px and
        // height 30.
        String document = "<svg width='300px' height='30' viewBox='0 0 200 100'><g fill='#00ff00'><path d='M0 0h10v10z'/></g>"
                + "<path d='M20 20h10v10z'/></svg>";
        SVG svg = new SVG(new ByteArrayInputStream(document.getBytes()));
        assertEquals(200, svg.getWidth());
        assertEquals(100, svg.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        svg.draw(new Canvas(bitmap), 200, 100, true, false);
        // At scale 1, (8, 2) lies inside the first square, which is filled with the group's green.
        assertEquals(Color.GREEN, bitmap.getPixel(8, 2));
        // Without a fill or a group, the path is drawn with the paint's default, black.
        assertEquals(Color.BLACK, bitmap.getPixel(28, 22));

        // A group inside a group takes the outer fill, and the outer fill outlives the inner group.
        SVG nested = new SVG(new ByteArrayInputStream(("<svg viewBox='0 0 99.6 99.6'><g fill='#00ff00'><g stroke='#ff0000'><path d='M0 0h10v10h-10z'/></g>"
                + "<path d='M20 20h10v10h-10z'/></g></svg>").getBytes()));
        // A viewBox of 99.6 by 99.6 is reported as 100 by 100.
        assertEquals(100, nested.getWidth());
        assertEquals(100, nested.getHeight());
        bitmap.eraseColor(Color.TRANSPARENT);
        nested.draw(new Canvas(bitmap), 100, 100, true, false);
        // Both squares are green: the inner group's stroke doesn't hide the outer fill, and the
        // second path after the inner group still gets it.
        assertEquals(Color.GREEN, bitmap.getPixel(5, 5));
        assertEquals(Color.GREEN, bitmap.getPixel(25, 25));

        // Without a viewBox, the width and height attributes give the size, and "300px" reads as
        // 300.
        SVG sized = new SVG(new ByteArrayInputStream("<svg width='300px' height='30'><path d='M0 0h1v1z'/></svg>".getBytes()));
        assertEquals(300, sized.getWidth());
        assertEquals(30, sized.getHeight());
    }

    @Test
    public void relativeCommandsStartFromTheCurrentPoint() {
        // The points are (0.1, 0.1), (0.3, 0.1), (0.3, 0.3) and (0.1, 0.3), so left 0.1, right 0.3
        // and bottom 0.3.
        Path path = new Path(Color.RED, 0, 1, "m10 10 l20 0 v20 h-20 z", UNIT);
        assertEquals(0.1f, path.getBounds().left, 1e-6);
        assertEquals(0.3f, path.getBounds().right, 1e-6);
        assertEquals(0.3f, path.getBounds().bottom, 1e-6);
        assertTrue(path.contains(0.2f, 0.2f));
        assertFalse(path.contains(0.35f, 0.2f));

        // Pairs after a moveto's first are lines; after a close, the point is the subpath's start.
        Path square = new Path(Color.RED, 0, 1, "M10 10 30 10 30 30 10 30z m30 0 20 0 0 20 -20 0z", UNIT);
        // The first square spans 10 to 30. After z the point is back at (10, 10), and m30 0 starts
        // the second square at (40, 10), spanning 40 to 60 by 10 to 30.
        assertTrue(square.contains(0.2f, 0.2f));
        assertTrue(square.contains(0.5f, 0.2f));
        assertFalse(square.contains(0.5f, 0.4f));
    }

    @Test
    public void numbersNeedNoSeparators() {
        // "M10-5" reads as 10 and -5, and "50.5.5" as 50.5 and .5, giving top -0.05 and right
        // 0.505.
        Path path = new Path(Color.RED, 0, 1, "M10-5L50.5.5L10 40z", UNIT);
        assertEquals(-0.05f, path.getBounds().top, 1e-6);
        assertEquals(0.505f, path.getBounds().right, 1e-6);
    }

    @Test
    public void smoothCurvesReflectThePreviousControlPoint() {
        Point current = new Point(0, 0);
        // The cubic's second control point is (40, 20) and it ends at (50, 50), which becomes the
        // current point.
        List<PathSeg> cubic = PathSegFactory.newPathSegs('C', new float[]{10, 0, 40, 20, 50, 50}, null, current, UNIT);
        List<PathSeg> smooth = PathSegFactory.newPathSegs('s', new float[]{10, 20, 30, 30}, cubic.get(0), current, UNIT);
        PathSegCurvetoCubicSmooth segment = (PathSegCurvetoCubicSmooth) smooth.get(0);
        // Reflecting (40, 20) about (50, 50) gives (60, 80), so 0.6 and 0.8. The relative end 30,
        // 30 from (50, 50) is (80, 80), and current moves there.
        assertEquals(0.6f, segment.point1.x, 1e-6);
        assertEquals(0.8f, segment.point1.y, 1e-6);
        assertEquals(0.8f, segment.point.x, 1e-6);
        assertEquals(0.8f, current.x, 1e-6);

        // A smooth curve after something else starts its control point at the current point.
        PathSegCurvetoCubicSmooth alone = (PathSegCurvetoCubicSmooth) PathSegFactory.newPathSegs('S', new float[]{10, 20, 30, 30}, null, current, UNIT).get(0);
        // With no previous segment, the first control point is the current point, still 0.8 from
        // the call before.
        assertEquals(0.8f, alone.point1.x, 1e-6);

        Point start = new Point(0, 0);
        // The Q control point (20, 40) is reflected about its end (50, 50) to give (80, 60), the
        // first T's control point.
        List<PathSeg> quadratic = PathSegFactory.newPathSegs('Q', new float[]{20, 40, 50, 50}, null, start, UNIT);
        List<PathSeg> chain = PathSegFactory.newPathSegs('T', new float[]{100, 50, 150, 50}, quadratic.get(0), start, UNIT);
        assertEquals(0.8f, ((PathSegCurvetoQuadraticSmooth) chain.get(0)).point1.x, 1e-6);
        assertEquals(0.6f, ((PathSegCurvetoQuadraticSmooth) chain.get(0)).point1.y, 1e-6);
        // The second T reflects the first T's reflected control point.
        assertEquals(1.2f, ((PathSegCurvetoQuadraticSmooth) chain.get(1)).point1.x, 1e-6);
        // The second T reflects (80, 60) about (100, 50), the first T's end, giving (120, 40).
        assertEquals(0.4f, ((PathSegCurvetoQuadraticSmooth) chain.get(1)).point1.y, 1e-6);
    }

    @Test
    public void arcsAreSkippedAndTheRestOfThePathStays() {
        // For an arc, newPathSegs returns null instead of a list.
        assertNull(PathSegFactory.newPathSegs('A', new float[]{5, 5, 0, 0, 1, 10, 10}, null, new Point(0, 0), UNIT));
        Path path = new Path(Color.RED, 0, 1, "M0 0 A5 5 0 0 1 90 90 L50 0 L50 50 z", UNIT);
        // The skipped arc's end point (90, 90) does not count toward the bounds. The triangle
        // (0,0), (50,0), (50,50) is left, so right is 0.5 and (0.4, 0.2) is inside.
        assertEquals(0.5f, path.getBounds().right, 1e-6);
        assertTrue(path.contains(0.4f, 0.2f));
    }
}
