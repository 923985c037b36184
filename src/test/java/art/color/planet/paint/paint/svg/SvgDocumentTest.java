/*
 * Checks that SvgDocument reads the pictures the Backend rule's server serves, and a sample file
 * from disk. For each served package, the colour groups parsed from data1 are compared with the
 * data2 palette. The sample's counts, ids and labels are checked, and painting progress is traced
 * colour by colour. Inline SVG strings probe fill inheritance and refusal of broken input.
 * download fetches and unzips a package from the rule's server, palette turns data2 into colour
 * ints, and ids lists path ids in order.
 */
package art.color.planet.paint.paint.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseIntArray;

import art.color.planet.paint.Backend;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class SvgDocumentTest {

    /**
     * The sample's palette colours, in the order its data2 lists them, as the first test asserts.
     */
    private static final int BLUE = Color.parseColor("#8EC5F0");
    private static final int GREEN = Color.parseColor("#6BBF59");
    private static final int YELLOW = Color.parseColor("#F2C14E");
    private static final int RED = Color.parseColor("#D1495B");

    /**
     * The rule supplies the server that download reads from; JUnit sets a rule up around each
     * test.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void servedItemsParseIntoOneGroupPerPaletteColour() throws Exception {
        for (String itemId : new String[]{"pic_sample", "pic_house_a", "topic_sea_fish"}) {
            // Each package must hold data1 (the SVG) and data2 (the palette JSON), or get returns
            // null and the parse or the palette read fails.
            Map<String, byte[]> item = download(itemId);
            SvgDocument svg = SvgDocument.parse(new ByteArrayInputStream(item.get("data1")));
            List<Integer> palette = palette(item.get("data2"));
            // PaintActivity throws for a palette colour without paths and offers no cell for a
            // path colour outside the palette.
            HashSet<Integer> groups = new HashSet<>();
            // The group keys are colours, and they are compared as sets, so order and repeats
            // don't count: a palette listing BLUE twice still equals the group set {BLUE}.
            for (int i = 0; i < svg.getPathGroups().size(); i++) {
                groups.add(svg.getPathGroups().keyAt(i));
            }
            // The item id is the assertion message, so a failure names the package.
            assertEquals(itemId, new HashSet<>(palette), groups);
        }

        SvgDocument sample = parseSample();
        assertEquals(Arrays.asList(BLUE, GREEN, YELLOW, RED), palette(download("pic_sample").get("data2")));
        assertEquals(new RectF(0, 0, 1024, 1024), sample.getViewBox());
        // six regions and the unnamed outline, which is drawn but never painted
        assertEquals(7, sample.getCount());
        // Only paintable paths count here: BLUE 1, GREEN 1, YELLOW 2 and RED 2 make 6, against
        // getCount's 7.
        assertEquals(6, sample.getTotalPathCount());
        assertEquals(1, sample.getTotalCount(BLUE));
        assertEquals(1, sample.getTotalCount(GREEN));
        // The lists keep document order, so sun comes before door.
        assertEquals(Arrays.asList("sun", "door"), ids(sample.getPathsByColor(YELLOW)));
        assertEquals(Arrays.asList("roof", "wall"), ids(sample.getPathsByColor(RED)));
        SvgDocument.SvgPath door = (SvgDocument.SvgPath) sample.findElement("door");
        // This is the same door point that the canvas test taps to paint the door.
        assertEquals(new PointF(512, 880), door.getLabelCenter());
        assertEquals(60f, door.getLabelSize(), 0);
        assertTrue(sample.getItemStyle());
    }

    @Test
    public void paintingEveryPathOfAColourFinishesItAndTheLastColourThePicture() throws Exception {
        SvgDocument svg = parseSample();
        List<Integer> colours = Arrays.asList(BLUE, GREEN, YELLOW, RED);
        for (int colour : colours) {
            List<SvgDocument.SvgPath> paths = svg.getPathsByColor(colour);
            for (int i = 0; i < paths.size(); i++) {
                // These checks run before each fill, so the last pass proves the colour was still
                // unfinished with one path left.
                assertFalse(svg.isColorFinished(colour));
                assertFalse(svg.isFinished());
                // Filling a path through SvgPath.setColor updates the document's counts. For
                // YELLOW, the first fill gives filled 1 and remaining 1, and the second gives 2
                // and 0.
                paths.get(i).setColor(colour);
                assertEquals(i + 1, svg.getFilledCount(colour));
                assertEquals(paths.size() - i - 1, svg.getRemainingCount(colour));
            }
            assertTrue(svg.isColorFinished(colour));
        }
        // The picture counts as finished only after RED, the last colour, is done.
        assertTrue(svg.isFinished());
    }

    @Test
    public void plainFormsAreReadAndBrokenOnesRefused() throws Exception {
        SvgDocument svg = SvgDocument.parse(stream("<svg xmlns='http://www.w3.org/2000/svg' width='200' height='100'>"
                + "<g fill='#f00'><path id='a' d='M0 0H10V10H0Z'/>"
                + "<path id='b' fill='#00f' style='fill:#0f0' data-label-x='5' data-label-y='5' d='M20 0H30V10H20Z'/></g>"
                + "<defs><path id='c' fill='#00f' d='M0 0H1V1Z'/></defs>"
                + "<path fill='none' stroke='black' d='M0 0H200'/></svg>"));
        // without a viewBox the size is the view box
        assertEquals(new RectF(0, 0, 200, 100), svg.getViewBox());
        // the fill is inherited from the group; the style attribute wins over the attribute
        assertEquals(Arrays.asList("a"), ids(svg.getPathsByColor(Color.RED)));
        // Path b has fill #00f but style fill:#0f0, so it lands in the green group, not the blue
        // one.
        assertEquals(Arrays.asList("b"), ids(svg.getPathsByColor(Color.GREEN)));
        // elements inside unknown ones are skipped, paths without fill or id are not paintable
        assertNull(svg.getPathsByColor(Color.BLUE));
        // Three elements are counted: a, b and the stroke-only line, while c is skipped. Only a
        // and b are paintable.
        assertEquals(3, svg.getCount());
        assertEquals(2, svg.getTotalPathCount());
        // a path without number attributes stays paintable but gets no number
        assertNull(((SvgDocument.SvgPath) svg.findElement("a")).getLabelCenter());
        SparseIntArray numbers = new SparseIntArray();
        numbers.put(Color.RED, 1);
        // The colour-to-number map set here is what getColorNumbers returns; PaintScreen.colour
        // reads it backwards with indexOfValue.
        svg.setColorIndexMap(numbers);
        assertEquals(1, svg.getColorNumbers().get(Color.RED));

        // Truncated input does not throw here; the builder just ends without a document.
        assertFalse(new SvgBuilder().parseSvg("<svg viewBox='0 0 10 10'><path id='a'").hasDocument());
        // Each input is refused: a root that is not svg, an svg with no size or viewBox, a
        // two-digit fill, a number "1e" with no exponent digits, and an empty fill.
        for (String bad : new String[]{"<html/>", "<svg/>", "<svg viewBox='0 0 10 10'><path id='a' fill='#12' d='M0 0H1Z'/></svg>",
                "<svg viewBox='0 0 10 10'><path id='a' d='M0 0 L1e 5'/></svg>",
                "<svg viewBox='0 0 10 10'><path id='a' fill='' d='M0 0H1Z'/></svg>"}) {
            // Only SvgParseException is caught. fail throws AssertionError, which is not caught,
            // so a parse that succeeds fails the test with the input as the message.
            try {
                SvgDocument.parse(stream(bad));
                fail(bad);
            } catch (SvgParseException expected) {
                // refused
            }
        }
    }

    private static SvgDocument parseSample() throws Exception {
        // The relative path resolves against the working directory.
        try (InputStream in = new FileInputStream("stubs/server/content/sample/data1.svg")) {
            return SvgDocument.parse(in);
        }
    }

    /**
     * The entries of a served item's package, by name within the item's folder.
     */
    private Map<String, byte[]> download(String itemId) throws Exception {
        URL url = new URL(backend.server().baseUrl() + "pgc/public/oil_painting/pic/v2/" + itemId + "/" + itemId + ".zip");
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(url.openStream())) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // Entries are named "<itemId>/<name>", and the substring drops the id and the
                // slash. For pic_sample, "pic_sample/data1" becomes "data1", cut from index 11.
                // readAllBytes reads only up to the end of the current entry.
                entries.put(entry.getName().substring(itemId.length() + 1), zip.readAllBytes());
            }
        }
        return entries;
    }

    /**
     * data2 read as PaintActivity reads it.
     */
    private static List<Integer> palette(byte[] data2) {
        List<Integer> colours = new ArrayList<>();
        // data2 is a JSON array of hex strings without '#', which parseColor needs, so "8EC5F0"
        // becomes "#8EC5F0", that is BLUE.
        for (String hex : new Gson().fromJson(new String(data2, StandardCharsets.UTF_8), String[].class)) {
            colours.add(Color.parseColor("#" + hex));
        }
        return colours;
    }

    private static List<String> ids(List<SvgDocument.SvgPath> paths) {
        List<String> ids = new ArrayList<>();
        for (SvgDocument.SvgPath path : paths) {
            ids.add(path.getId());
        }
        return ids;
    }

    /**
     * The UTF-8 bytes match what the parser reads from the served files.
     */
    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
