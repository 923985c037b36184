// Stand-in for the app's backend (test and local-run server): turns a grid of colour regions into
// the app's paint item package (data1 SVG, data2 palette) and a thumbnail.
package art.color.planet.paint.stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * A picture as a grid of cells, each holding a palette index. Every 4-connected run of cells of
 * one colour becomes one paintable SVG path (id "p1", "p2", ...) filled with its palette colour,
 * with the number position (data-label-x/-y) at the cell deepest inside the region and the
 * number size (data-label-size) from that depth.
 */
final class Artwork {

    final int width;
    final int height;
    /**
     * Palette index per cell, row by row.
     */
    final int[] cells;
    /**
     * 0xRRGGBB per palette index; every index is used by at least one cell.
     */
    final int[] palette;
    /**
     * Document units per cell.
     */
    final int cellSize;

    Artwork(int width, int height, int[] cells, int[] palette, int cellSize) {
        this.width = width;
        this.height = height;
        this.cells = cells;
        this.palette = palette;
        this.cellSize = cellSize;
    }

    /**
     * The same cells with only the used palette colours (equal colours joined into one entry),
     * renumbered in order of first use.
     */
    static Artwork compact(int width, int height, int[] cells, int[] palette, int cellSize) {
        Map<Integer, Integer> index = new HashMap<>();
        List<Integer> used = new ArrayList<>();
        int[] out = new int[cells.length];
        for (int i = 0; i < cells.length; i++) {
            int colour = palette[cells[i]] & 0xFFFFFF;
            Integer n = index.get(colour);
            if (n == null) {
                n = used.size();
                index.put(colour, n);
                used.add(colour);
            }
            out[i] = n;
        }
        int[] colours = new int[used.size()];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = used.get(i);
        }
        return new Artwork(width, height, out, colours, cellSize);
    }

    /**
     * data2: the palette as a JSON array of "RRGGBB" strings; number n paints palette[n-1].
     */
    String paletteJson() {
        List<Object> hex = new ArrayList<>();
        for (int colour : palette) {
            hex.add(String.format(Locale.ROOT, "%06X", colour & 0xFFFFFF));
        }
        return Json.write(hex);
    }

    /**
     * data1: standard SVG, one {@code <path id fill d>} per region and a last unnamed stroke-only
     * path that outlines all regions.
     */
    String svg() {
        int[] component = new int[cells.length];
        int count = labelComponents(component);
        int[] depth = depths(component);
        StringBuilder[] outlines = new StringBuilder[count];
        List<List<Integer>> members = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            members.add(new ArrayList<>());
            outlines[i] = new StringBuilder();
        }
        for (int i = 0; i < cells.length; i++) {
            members.get(component[i]).add(i);
        }
        traceOutlines(component, count, outlines);

        int w = width * cellSize;
        int h = height * cellSize;
        StringBuilder svg = new StringBuilder();
        svg.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"").append(w).append("\" height=\"").append(h)
                .append("\" viewBox=\"0 0 ").append(w).append(' ').append(h).append("\">\n");
        // Paths grouped by palette colour, each group in scan order
        int id = 1;
        StringBuilder allOutlines = new StringBuilder();
        for (int colour = 0; colour < palette.length; colour++) {
            for (int comp = 0; comp < count; comp++) {
                List<Integer> region = members.get(comp);
                if (cells[region.get(0)] != colour) {
                    continue;
                }
                int best = labelCell(region, depth);
                int d = depth[best];
                float labelX = (best % width + 0.5f) * cellSize;
                float labelY = (best / width + 0.5f) * cellSize;
                float labelSize = Math.min(2 * d - 1, 9) * cellSize * 0.7f;
                svg.append("  <path id=\"p").append(id++).append("\" fill=\"#")
                        .append(String.format(Locale.ROOT, "%06X", palette[colour] & 0xFFFFFF))
                        .append("\" data-label-x=\"").append(number(labelX))
                        .append("\" data-label-y=\"").append(number(labelY))
                        .append("\" data-label-size=\"").append(number(labelSize))
                        .append("\" d=\"").append(outlines[comp]).append("\"/>\n");
                allOutlines.append(outlines[comp]);
            }
        }
        svg.append("  <path fill=\"none\" stroke=\"#5A5A5A\" stroke-width=\"").append(number(cellSize / 4f))
                .append("\" d=\"").append(allOutlines).append("\"/>\n");
        svg.append("</svg>\n");
        return svg.toString();
    }

    /**
     * A JPEG of the picture, size pixels on its longer side, every cell a solid block.
     */
    byte[] thumbnailJpeg(int size) {
        int tw = width >= height ? size : Math.max(1, size * width / height);
        int th = height >= width ? size : Math.max(1, size * height / width);
        BufferedImage image = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < th; y++) {
            int cy = Math.min(height - 1, y * height / th);
            for (int x = 0; x < tw; x++) {
                int cx = Math.min(width - 1, x * width / tw);
                image.setRGB(x, y, palette[cells[cy * width + cx]]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * Package of a library, daily, for-you, editor's choice or topic item: a plain zip that the
     * app extracts into its paint folder, giving {@code <itemId>/data1} and {@code <itemId>/data2}.
     */
    byte[] itemZip(String itemId) {
        Map<String, byte[]> entries = new java.util.LinkedHashMap<>();
        entries.put(itemId + "/", null);
        entries.put(itemId + "/data1", svg().getBytes(StandardCharsets.UTF_8));
        entries.put(itemId + "/data2", paletteJson().getBytes(StandardCharsets.UTF_8));
        return zip(entries);
    }

    /**
     * Package of a converted photo ("My Photo", image type 1) in its container layout: a 6-byte
     * header before the zip, whose root entries data1 and data2 carry a 4- and a 5-byte header
     * before their content. The app derives a key from each header through a key table that the
     * project does not hold, so no transform is applied here: the content after each header is
     * the package as it stands, and the app's reader stops at the missing table.
     */
    byte[] photoContainer(Random random) {
        Map<String, byte[]> entries = new java.util.LinkedHashMap<>();
        entries.put("data1", withHeader(random, 4, svg().getBytes(StandardCharsets.UTF_8)));
        entries.put("data2", withHeader(random, 5, paletteJson().getBytes(StandardCharsets.UTF_8)));
        return withHeader(random, 6, zip(entries));
    }

    /**
     * Sum over this palette of the distance to the nearest colour of the other palette (RGB).
     */
    double paletteDistance(Artwork other) {
        double total = 0;
        for (int a : palette) {
            double nearest = Double.MAX_VALUE;
            for (int b : other.palette) {
                int dr = ((a >> 16) & 255) - ((b >> 16) & 255);
                int dg = ((a >> 8) & 255) - ((b >> 8) & 255);
                int db = (a & 255) - (b & 255);
                nearest = Math.min(nearest, Math.sqrt(dr * dr + dg * dg + db * db));
            }
            total += nearest;
        }
        return total / palette.length;
    }

    private static byte[] withHeader(Random random, int length, byte[] payload) {
        byte[] out = new byte[length + payload.length];
        byte[] header = new byte[length];
        random.nextBytes(header);
        System.arraycopy(header, 0, out, 0, length);
        System.arraycopy(payload, 0, out, length, payload.length);
        return out;
    }

    static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                if (entry.getValue() != null) {
                    zip.write(entry.getValue());
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static String number(float value) {
        if (value == Math.rint(value)) {
            return Integer.toString((int) value);
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Numbers the 4-connected regions of equal colour in scan order; returns their count.
     */
    private int labelComponents(int[] component) {
        java.util.Arrays.fill(component, -1);
        int count = 0;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < cells.length; start++) {
            if (component[start] >= 0) {
                continue;
            }
            component[start] = count;
            queue.add(start);
            while (!queue.isEmpty()) {
                int i = queue.poll();
                int x = i % width;
                int y = i / width;
                int[] neighbours = {x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1,
                        y > 0 ? i - width : -1, y < height - 1 ? i + width : -1};
                for (int n : neighbours) {
                    if (n >= 0 && component[n] < 0 && cells[n] == cells[start]) {
                        component[n] = count;
                        queue.add(n);
                    }
                }
            }
            count++;
        }
        return count;
    }

    /**
     * Per cell, its chessboard distance in cells to the nearest cell outside its region (the
     * canvas edge counts as outside): 1 on the rim of a region.
     */
    private int[] depths(int[] component) {
        int[] depth = new int[cells.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int i = 0; i < cells.length; i++) {
            int x = i % width;
            int y = i / width;
            boolean rim = false;
            for (int dy = -1; dy <= 1 && !rim; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = x + dx;
                    int ny = y + dy;
                    if (nx < 0 || ny < 0 || nx >= width || ny >= height
                            || component[ny * width + nx] != component[i]) {
                        rim = true;
                        break;
                    }
                }
            }
            if (rim) {
                depth[i] = 1;
                queue.add(i);
            }
        }
        while (!queue.isEmpty()) {
            int i = queue.poll();
            int x = i % width;
            int y = i / width;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = x + dx;
                    int ny = y + dy;
                    if (nx < 0 || ny < 0 || nx >= width || ny >= height) {
                        continue;
                    }
                    int n = ny * width + nx;
                    if (depth[n] == 0 && component[n] == component[i]) {
                        depth[n] = depth[i] + 1;
                        queue.add(n);
                    }
                }
            }
        }
        return depth;
    }

    /**
     * The deepest cell of the region; among equals, the one nearest the region's centre.
     */
    private int labelCell(List<Integer> region, int[] depth) {
        double cx = 0;
        double cy = 0;
        for (int i : region) {
            cx += i % width;
            cy += i / width;
        }
        cx /= region.size();
        cy /= region.size();
        int best = region.get(0);
        double bestDistance = Double.MAX_VALUE;
        for (int i : region) {
            double dx = i % width - cx;
            double dy = i / width - cy;
            double distance = dx * dx + dy * dy;
            if (depth[i] > depth[best] || (depth[i] == depth[best] && distance < bestDistance)) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Path data of every region: its cell edges that border another region or the canvas edge,
     * joined into closed loops. Edges run with the region on their right, so outer rims go
     * clockwise and holes counter-clockwise, which the default nonzero fill rule renders as holes.
     */
    private void traceOutlines(int[] component, int count, StringBuilder[] outlines) {
        List<Map<Integer, List<Integer>>> edges = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            edges.add(new HashMap<>());
        }
        int stride = width + 1;
        for (int i = 0; i < cells.length; i++) {
            int x = i % width;
            int y = i / width;
            int c = component[i];
            Map<Integer, List<Integer>> map = edges.get(c);
            if (y == 0 || component[i - width] != c) {
                addEdge(map, y * stride + x, y * stride + x + 1);
            }
            if (x == width - 1 || component[i + 1] != c) {
                addEdge(map, y * stride + x + 1, (y + 1) * stride + x + 1);
            }
            if (y == height - 1 || component[i + width] != c) {
                addEdge(map, (y + 1) * stride + x + 1, (y + 1) * stride + x);
            }
            if (x == 0 || component[i - 1] != c) {
                addEdge(map, (y + 1) * stride + x, y * stride + x);
            }
        }
        for (int c = 0; c < count; c++) {
            Map<Integer, List<Integer>> map = edges.get(c);
            StringBuilder d = outlines[c];
            while (!map.isEmpty()) {
                int start = map.keySet().iterator().next();
                List<Integer> loop = new ArrayList<>();
                int at = start;
                do {
                    loop.add(at);
                    List<Integer> out = map.get(at);
                    int next = out.remove(out.size() - 1);
                    if (out.isEmpty()) {
                        map.remove(at);
                    }
                    at = next;
                } while (at != start);
                appendLoop(d, loop, stride);
            }
        }
    }

    private static void addEdge(Map<Integer, List<Integer>> map, int from, int to) {
        map.computeIfAbsent(from, k -> new ArrayList<>(2)).add(to);
    }

    /**
     * "M x y", then H/V steps at the corners only, then Z.
     */
    private void appendLoop(StringBuilder d, List<Integer> loop, int stride) {
        int n = loop.size();
        List<Integer> corners = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            int prev = loop.get((k + n - 1) % n);
            int cur = loop.get(k);
            int next = loop.get((k + 1) % n);
            boolean straight = (prev % stride == cur % stride && cur % stride == next % stride)
                    || (prev / stride == cur / stride && cur / stride == next / stride);
            if (!straight) {
                corners.add(cur);
            }
        }
        int first = corners.get(0);
        d.append('M').append(first % stride * cellSize).append(' ').append(first / stride * cellSize);
        int last = first;
        for (int k = 1; k < corners.size(); k++) {
            int p = corners.get(k);
            if (p % stride == last % stride) {
                d.append('V').append(p / stride * cellSize);
            } else {
                d.append('H').append(p % stride * cellSize);
            }
            last = p;
        }
        d.append('Z');
    }
}
