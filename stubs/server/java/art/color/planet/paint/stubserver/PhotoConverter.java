// Stand-in for the app's backend (test and local-run server): the "My Photo" conversion, a photo
// reduced to a few colour regions.
package art.color.planet.paint.stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Scales the photo down to a coarse grid, groups its colours into at most COLOURS clusters
 * (k-means, seeded by farthest-point picks so the result is repeatable), smooths the grid with a
 * majority filter and folds regions smaller than MIN_REGION cells into their commonest neighbour.
 */
final class PhotoConverter {

    static final int GRID = 64;
    static final int COLOURS = 6;
    static final int MIN_REGION = 6;
    static final int CELL = 16;

    private PhotoConverter() {
    }

    /**
     * @throws IOException when the bytes are not an image ImageIO can read
     */
    static Artwork convert(byte[] photo) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo));
        if (image == null) {
            throw new IOException("Not a readable image");
        }
        int w = image.getWidth() >= image.getHeight() ? GRID : Math.max(1, GRID * image.getWidth() / image.getHeight());
        int h = image.getHeight() >= image.getWidth() ? GRID : Math.max(1, GRID * image.getHeight() / image.getWidth());
        int[] rgb = average(image, w, h);
        int[] palette = clusters(rgb);
        int[] cells = nearest(rgb, palette);
        for (int pass = 0; pass < 2; pass++) {
            cells = majority(cells, w, h);
        }
        foldSmallRegions(cells, w, h, palette.length);
        return Artwork.compact(w, h, cells, palette, CELL);
    }

    /**
     * Mean colour of the photo's pixels under each grid cell.
     */
    private static int[] average(BufferedImage image, int w, int h) {
        int iw = image.getWidth();
        int ih = image.getHeight();
        int[] out = new int[w * h];
        for (int gy = 0; gy < h; gy++) {
            int y0 = gy * ih / h;
            int y1 = Math.max(y0 + 1, (gy + 1) * ih / h);
            for (int gx = 0; gx < w; gx++) {
                int x0 = gx * iw / w;
                int x1 = Math.max(x0 + 1, (gx + 1) * iw / w);
                long r = 0;
                long g = 0;
                long b = 0;
                int n = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int p = image.getRGB(x, y);
                        r += (p >> 16) & 255;
                        g += (p >> 8) & 255;
                        b += p & 255;
                        n++;
                    }
                }
                out[gy * w + gx] = (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            }
        }
        return out;
    }

    private static int[] clusters(int[] rgb) {
        int k = Math.min(COLOURS, (int) Arrays.stream(rgb).distinct().count());
        double[][] centres = new double[k][];
        // first seed: the mean; then each next seed is the colour farthest from all seeds so far
        double[] mean = new double[3];
        for (int p : rgb) {
            mean[0] += (p >> 16) & 255;
            mean[1] += (p >> 8) & 255;
            mean[2] += p & 255;
        }
        for (int c = 0; c < 3; c++) {
            mean[c] /= rgb.length;
        }
        centres[0] = mean;
        for (int s = 1; s < k; s++) {
            int far = rgb[0];
            double farDistance = -1;
            for (int p : rgb) {
                double nearest = Double.MAX_VALUE;
                for (int c = 0; c < s; c++) {
                    nearest = Math.min(nearest, distance(p, centres[c]));
                }
                if (nearest > farDistance) {
                    farDistance = nearest;
                    far = p;
                }
            }
            centres[s] = new double[]{(far >> 16) & 255, (far >> 8) & 255, far & 255};
        }
        for (int iteration = 0; iteration < 12; iteration++) {
            double[][] sums = new double[k][3];
            int[] counts = new int[k];
            for (int p : rgb) {
                int c = closest(p, centres);
                sums[c][0] += (p >> 16) & 255;
                sums[c][1] += (p >> 8) & 255;
                sums[c][2] += p & 255;
                counts[c]++;
            }
            for (int c = 0; c < k; c++) {
                if (counts[c] > 0) {
                    for (int j = 0; j < 3; j++) {
                        centres[c][j] = sums[c][j] / counts[c];
                    }
                }
            }
        }
        int[] palette = new int[k];
        for (int c = 0; c < k; c++) {
            palette[c] = (int) Math.round(centres[c][0]) << 16 | (int) Math.round(centres[c][1]) << 8
                    | (int) Math.round(centres[c][2]);
        }
        return palette;
    }

    private static int[] nearest(int[] rgb, int[] palette) {
        double[][] centres = new double[palette.length][];
        for (int c = 0; c < palette.length; c++) {
            centres[c] = new double[]{(palette[c] >> 16) & 255, (palette[c] >> 8) & 255, palette[c] & 255};
        }
        int[] out = new int[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            out[i] = closest(rgb[i], centres);
        }
        return out;
    }

    private static int closest(int p, double[][] centres) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int c = 0; c < centres.length; c++) {
            double d = distance(p, centres[c]);
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    private static double distance(int p, double[] centre) {
        double dr = ((p >> 16) & 255) - centre[0];
        double dg = ((p >> 8) & 255) - centre[1];
        double db = (p & 255) - centre[2];
        return dr * dr + dg * dg + db * db;
    }

    /**
     * Each cell takes the commonest index of its 3x3 neighbourhood; a tie keeps the cell's own.
     */
    private static int[] majority(int[] cells, int w, int h) {
        int[] out = new int[cells.length];
        int max = Arrays.stream(cells).max().orElse(0) + 1;
        int[] votes = new int[max];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                Arrays.fill(votes, 0);
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx;
                        int ny = y + dy;
                        if (nx >= 0 && ny >= 0 && nx < w && ny < h) {
                            votes[cells[ny * w + nx]]++;
                        }
                    }
                }
                int own = cells[y * w + x];
                int best = own;
                for (int c = 0; c < max; c++) {
                    if (votes[c] > votes[best]) {
                        best = c;
                    }
                }
                out[y * w + x] = best;
            }
        }
        return out;
    }

    /**
     * Regions (4-connected) under MIN_REGION cells take the index most common along their rim,
     * repeated until none is left or nothing changes.
     */
    private static void foldSmallRegions(int[] cells, int w, int h, int colours) {
        boolean changed = true;
        while (changed) {
            changed = false;
            int[] seen = new int[cells.length];
            Arrays.fill(seen, -1);
            int region = 0;
            int[] members = new int[cells.length];
            for (int start = 0; start < cells.length; start++) {
                if (seen[start] >= 0) {
                    continue;
                }
                int colour = cells[start];
                int size = 0;
                int[] rim = new int[colours];
                ArrayDeque<Integer> queue = new ArrayDeque<>();
                queue.add(start);
                seen[start] = region;
                while (!queue.isEmpty()) {
                    int i = queue.poll();
                    members[size++] = i;
                    int x = i % w;
                    int y = i / w;
                    int[] neighbours = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1,
                            y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
                    for (int n : neighbours) {
                        if (n < 0) {
                            continue;
                        }
                        if (cells[n] == colour) {
                            if (seen[n] < 0) {
                                seen[n] = region;
                                queue.add(n);
                            }
                        } else {
                            rim[cells[n]]++;
                        }
                    }
                }
                region++;
                if (size >= MIN_REGION) {
                    continue;
                }
                int best = -1;
                for (int c = 0; c < colours; c++) {
                    if (rim[c] > 0 && (best < 0 || rim[c] > rim[best])) {
                        best = c;
                    }
                }
                if (best >= 0) {
                    for (int m = 0; m < size; m++) {
                        cells[members[m]] = best;
                    }
                    changed = true;
                }
            }
        }
    }
}
