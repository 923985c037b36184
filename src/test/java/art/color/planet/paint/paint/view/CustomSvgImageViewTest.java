package art.color.planet.paint.paint.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.render.SvgTileDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The painting canvas with the sample item's picture (the replacement server's pic_sample), joined
 * as PaintActivity joins it: a tap in view coordinates goes through the view's and the drawable's
 * matrices to the document's paths of the selected colour.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomSvgImageViewTest {

    private static final int BLUE = Color.parseColor("#8EC5F0");
    private static final int YELLOW = Color.parseColor("#F2C14E");

    private SvgDocument svg;
    private CustomSvgImageView view;
    private final List<String> painted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        try (InputStream in = new FileInputStream("stubs/server/content/sample/data1.svg")) {
            svg = SvgDocument.parse(in);
        }
        view = new CustomSvgImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 1080, 1920);
        view.setPaintListener(new CustomSvgImageView.PaintListener() {
            @Override
            public void onViewTap(float x, float y) {
            }

            @Override
            public void onPaint(int color, String pathId) {
                painted.add(pathId);
            }

            @Override
            public void onPaintItems(List<SvgDocument.SvgPath> paths) {
            }
        });
        view.setSVG(svg);
    }

    @Test
    public void tapPaintsThePathUnderItAndThePictureDrawsIt() {
        SvgTileDrawable drawable = view.getSvgLayerDrawable();
        assertSame(drawable, view.getDrawable());
        // at rest the picture shows at a third of the size it is rendered at, centred in the view
        RectF rest = view.getBaseRectF();
        assertEquals(svg.getWidth() / 3, rest.width(), 1);
        assertEquals(540, rest.centerX(), 1);
        assertEquals(960, rest.centerY(), 1);

        view.selectColor(YELLOW);
        assertNotEquals(YELLOW, doorColourAsDrawn());
        tapAt(512, 880);
        assertEquals(Collections.singletonList("door"), painted);
        assertEquals(YELLOW, doorColourAsDrawn());
        assertFalse(svg.isColorFinished(YELLOW));

        // zoomed in on the sun, a tap still reaches the path under the finger
        float[] sun = {800, 200};
        drawable.getMatrix().mapPoints(sun);
        view.getBaseMatrix().mapPoints(sun);
        view.showZoomAnimation(sun[0], sun[1], 3);
        AndroidHost.runMainLooper(500);
        assertEquals(3, view.getScaleValue(), 0.01);
        tapAt(800, 200);
        assertEquals(Arrays.asList("door", "sun"), painted);
        assertTrue(svg.isColorFinished(YELLOW));

        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        final boolean[] reset = {false};
        view.playResetAnimation(300, () -> reset[0] = true);
        AndroidHost.runMainLooper(500);
        assertTrue(reset[0]);
        assertEquals(1, view.getScaleValue(), 0.001);
    }

    @Test
    public void tapsOnlyPaintPathsOfTheSelectedColourWithinTouchReach() {
        view.selectColor(BLUE);
        // the sun is a hole in the sky
        tapAt(800, 200);
        assertEquals(Collections.emptyList(), painted);
        tapAt(100, 100);
        assertEquals(Collections.singletonList("sky"), painted);

        view.selectColor(YELLOW);
        // on the wall far from any yellow path
        tapAt(350, 700);
        // on the wall a finger's width left of the door
        tapAt(445, 880);
        assertEquals(Arrays.asList("sky", "door"), painted);
    }

    /**
     * Taps at a point of the document, mapped to the view as PaintActivity maps a path's centre.
     */
    private void tapAt(float x, float y) {
        float[] point = {x, y};
        view.getSvgLayerDrawable().getMatrix().mapPoints(point);
        view.getDrawMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        // a single tap is reported once no second tap can follow
        AndroidHost.runMainLooper(400);
    }

    /**
     * The fill colour the document draws the door with, as the drawable re-records it after a
     * path is painted.
     */
    private int doorColourAsDrawn() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        svg.render(canvas);
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        // the door is the sixth path of the document
        return shadow.getDrawnPathPaint(5).getColor();
    }
}
