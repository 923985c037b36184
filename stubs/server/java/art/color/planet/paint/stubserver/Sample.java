// Stand-in for the app's backend (test and local-run server): the hand-written sample picture in
// stubs/server/content/sample, served as a paint item as it stands.
package art.color.planet.paint.stubserver;

import java.awt.geom.Path2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * data1.svg is the item's data1 and data2.json its data2. The files are read from the working
 * directory, which is the repository root for the start command and for the tests.
 */
final class Sample {

    static final String ID = "pic_sample";
    static final Path DIR = Paths.get("stubs", "server", "content", "sample");
    private static final Pattern TOKEN = Pattern.compile("[MLHVZ]|-?[0-9.]+");

    private Sample() {
    }

    /**
     * The item package: {@code <ID>/data1} and {@code <ID>/data2} are the two files.
     */
    static byte[] zip() {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put(ID + "/", null);
        entries.put(ID + "/data1", read("data1.svg"));
        entries.put(ID + "/data2", read("data2.json"));
        return Artwork.zip(entries);
    }

    /**
     * The picture as a grid of cells, for its thumbnail and palette: each cell takes the palette
     * index of the last paintable path (one with an id and a fill) that covers the cell's centre.
     */
    static Artwork artwork() {
        List<?> hex = (List<?>) Json.parse(new String(read("data2.json"), StandardCharsets.UTF_8));
        List<Integer> palette = new ArrayList<>();
        for (Object colour : hex) {
            palette.add(Integer.parseInt((String) colour, 16));
        }
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(read("data1.svg"))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable sample SVG", e);
        }
        String[] box = root.getAttribute("viewBox").trim().split("[\\s,]+");
        double minX = Double.parseDouble(box[0]);
        double minY = Double.parseDouble(box[1]);
        double boxWidth = Double.parseDouble(box[2]);
        double boxHeight = Double.parseDouble(box[3]);
        int[] cells = new int[Scenes.GRID * Scenes.GRID];
        NodeList paths = root.getElementsByTagName("path");
        for (int i = 0; i < paths.getLength(); i++) {
            Element path = (Element) paths.item(i);
            String fill = path.getAttribute("fill");
            if (path.getAttribute("id").isEmpty() || !fill.startsWith("#")) {
                continue;
            }
            int index = palette.indexOf(Integer.parseInt(fill.substring(1), 16));
            Path2D shape = shape(path.getAttribute("d"), "evenodd".equals(path.getAttribute("fill-rule")));
            for (int cell = 0; cell < cells.length; cell++) {
                double x = minX + (cell % Scenes.GRID + 0.5) * boxWidth / Scenes.GRID;
                double y = minY + (cell / Scenes.GRID + 0.5) * boxHeight / Scenes.GRID;
                if (shape.contains(x, y)) {
                    cells[cell] = index;
                }
            }
        }
        int[] colours = new int[palette.size()];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = palette.get(i);
        }
        return new Artwork(Scenes.GRID, Scenes.GRID, cells, colours, Scenes.CELL);
    }

    /**
     * Path data of absolute M, L, H, V and Z commands, the ones the sample uses.
     */
    private static Path2D shape(String data, boolean evenOdd) {
        Path2D.Double shape = new Path2D.Double(evenOdd ? Path2D.WIND_EVEN_ODD : Path2D.WIND_NON_ZERO);
        Matcher token = TOKEN.matcher(data);
        char command = 'M';
        double x = 0;
        double y = 0;
        while (token.find()) {
            String t = token.group();
            if (Character.isLetter(t.charAt(0))) {
                command = t.charAt(0);
                if (command == 'Z') {
                    shape.closePath();
                }
                continue;
            }
            double value = Double.parseDouble(t);
            if (command == 'H') {
                x = value;
            } else if (command == 'V') {
                y = value;
            } else {
                token.find();
                x = value;
                y = Double.parseDouble(token.group());
            }
            if (command == 'M') {
                shape.moveTo(x, y);
                command = 'L';
            } else {
                shape.lineTo(x, y);
            }
        }
        return shape;
    }

    private static byte[] read(String name) {
        try {
            return Files.readAllBytes(DIR.resolve(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
