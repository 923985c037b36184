// Stand-in for the app's backend (test and local-run server): the sample pictures, drawn from
// simple shapes at start-up.
package art.color.planet.paint.stubserver;

/**
 * Each scene maps a point (u, v) of the unit square (v downwards) to a palette index; its
 * variants are colour schemes for those indices.
 */
final class Scenes {

    static final int GRID = 128;
    static final int CELL = 8;

    interface Shape {
        int at(double u, double v);
    }

    static final class Scene {
        final String name;
        final Shape shape;
        /**
         * Colour schemes "a", "b", "c": 0xRRGGBB per palette index.
         */
        final int[][] variants;

        Scene(String name, Shape shape, int[]... variants) {
            this.name = name;
            this.shape = shape;
            this.variants = variants;
        }

        Artwork draw(int variant) {
            int[] cells = new int[GRID * GRID];
            for (int y = 0; y < GRID; y++) {
                for (int x = 0; x < GRID; x++) {
                    cells[y * GRID + x] = shape.at((x + 0.5) / GRID, (y + 0.5) / GRID);
                }
            }
            return Artwork.compact(GRID, GRID, cells, variants[variant], CELL);
        }
    }

    private Scenes() {
    }

    static final Scene[] ALL = {
            new Scene("hills", (u, v) -> {
                if (v > 0.74 + 0.05 * Math.sin(2 * Math.PI * (u * 2 + 0.2))) {
                    return 3;
                }
                if (v > 0.56 + 0.08 * Math.sin(2 * Math.PI * (u * 1.5))) {
                    return 2;
                }
                return disc(u, v, 0.74, 0.24, 0.1) ? 1 : 0;
            }, new int[]{0x9ED8F0, 0xF7D154, 0x6DAF5A, 0x3E7F3A},
                    new int[]{0xF3B3A6, 0xF08A4B, 0x8C6A9E, 0x4B3F72},
                    new int[]{0xDCEFF5, 0xFFE9A8, 0xB9DDA0, 0x8CC084}),
            new Scene("sunrise", (u, v) -> {
                if (v >= 0.56) {
                    boolean glint = Math.abs(u - 0.5) < 0.14 - (v - 0.56) * 0.2 && ((int) (v * 40)) % 3 == 0;
                    return glint ? 4 : 3;
                }
                if (disc(u, v, 0.5, 0.56, 0.16)) {
                    return 2;
                }
                return v < 0.28 ? 0 : 1;
            }, new int[]{0x5B8BD9, 0xF6C28B, 0xF2A541, 0x2C5F8A, 0xF6D365},
                    new int[]{0x3D2C5E, 0xC8506B, 0xF28C28, 0x1F2A44, 0xF9B24E},
                    new int[]{0xB5D3F0, 0xFFE0C2, 0xFFC285, 0x7FB2D9, 0xFFF1B8}),
            new Scene("house", (u, v) -> {
                if (u > 0.45 && u < 0.55 && v > 0.62 && v < 0.8) {
                    return 4;
                }
                if ((u > 0.3 && u < 0.4 || u > 0.6 && u < 0.7) && v > 0.52 && v < 0.62) {
                    return 5;
                }
                if (u > 0.25 && u < 0.75 && v > 0.45 && v < 0.8) {
                    return 2;
                }
                if (v <= 0.45 && v > 0.2 && Math.abs(u - 0.5) < (v - 0.2) * 1.2) {
                    return 3;
                }
                return v > 0.76 ? 1 : 0;
            }, new int[]{0xA7D8F5, 0x7CB85C, 0xF1E3C6, 0xB5443A, 0x7A4A2B, 0xF7E27A},
                    new int[]{0x2B3A67, 0x3B5D3A, 0xC9B79C, 0x6E2C2C, 0x3E2A1E, 0xFFD35C},
                    new int[]{0xE3F2FB, 0xC5E3B0, 0xFFF6E6, 0xF2A7A0, 0xC9A27E, 0xFFF3B0}),
            new Scene("flower", (u, v) -> {
                if (disc(u, v, 0.5, 0.38, 0.08)) {
                    return 4;
                }
                for (int k = 0; k < 5; k++) {
                    double a = 2 * Math.PI * k / 5 - Math.PI / 2;
                    if (disc(u, v, 0.5 + 0.15 * Math.cos(a), 0.38 + 0.15 * Math.sin(a), 0.1)) {
                        return 3;
                    }
                }
                if (ellipse(u, v, 0.6, 0.72, 0.09, 0.04)) {
                    return 2;
                }
                return Math.abs(u - 0.5) < 0.02 && v > 0.45 ? 1 : 0;
            }, new int[]{0xFFF4E0, 0x4E8F3A, 0x78B85A, 0xE8505B, 0xF9C80E},
                    new int[]{0x1E2D3B, 0x3F6B35, 0x5E9B4C, 0x9B5DE5, 0xF15BB5},
                    new int[]{0xF0F7EE, 0x8DBF7A, 0xB4DA9E, 0xF7A8B8, 0xFFE29A}),
            new Scene("tree", (u, v) -> {
                if (disc(u, v, 0.38, 0.34, 0.03) || disc(u, v, 0.6, 0.28, 0.03) || disc(u, v, 0.55, 0.45, 0.03)) {
                    return 4;
                }
                if (disc(u, v, 0.5, 0.3, 0.18) || disc(u, v, 0.36, 0.42, 0.13) || disc(u, v, 0.64, 0.42, 0.13)) {
                    return 3;
                }
                if (u > 0.46 && u < 0.54 && v > 0.45 && v < 0.84) {
                    return 2;
                }
                return v > 0.8 ? 1 : 0;
            }, new int[]{0xCDE9F6, 0x8AB660, 0x7B5533, 0x3F8F46, 0xD94A3D},
                    new int[]{0xF6D6A8, 0xA5703F, 0x5A3A22, 0xD98324, 0xB23A2E},
                    new int[]{0xEAF6FB, 0xCBE3A8, 0xB89477, 0x9BD39B, 0xF5A3A0}),
            new Scene("boat", (u, v) -> {
                if (Math.abs(u - 0.5) < 0.012 && v > 0.22 && v < 0.62) {
                    return 4;
                }
                if (v > 0.25 && v < 0.6 && u > 0.52 && u < 0.52 + (v - 0.25) * 0.7) {
                    return 3;
                }
                if (v >= 0.6 && v < 0.7 && Math.abs(u - 0.5) < 0.28 - (v - 0.6) * 1.2) {
                    return 2;
                }
                if (v > 0.66 + 0.015 * Math.sin(2 * Math.PI * u * 6)) {
                    return 1;
                }
                return ellipse(u, v, 0.25, 0.18, 0.12, 0.05) ? 5 : 0;
            }, new int[]{0x9FD3F2, 0x2E86C1, 0xA0522D, 0xFDFEFE, 0x5D4037, 0xFFFFFF},
                    new int[]{0xFAD7A0, 0x1B4F72, 0x6E2C00, 0xF5B041, 0x4A2C1A, 0xFDEBD0},
                    new int[]{0xE6F4FC, 0x9CCFEA, 0xD9A38A, 0xFFFDF5, 0xB08D7B, 0xFFFFFF}),
            new Scene("mountain", (u, v) -> {
                if (v > 0.8) {
                    return 4;
                }
                double left = 0.2 + Math.abs(u - 0.35) * 1.6;
                double right = 0.32 + Math.abs(u - 0.7) * 1.5;
                if (v > left && v > right) {
                    return left < right ? 1 : 2;
                }
                if (v > left) {
                    return v < 0.3 ? 3 : 1;
                }
                if (v > right) {
                    return v < 0.4 ? 3 : 2;
                }
                return 0;
            }, new int[]{0xBFE3F7, 0x6B7B8C, 0x8795A5, 0xFFFFFF, 0x4F9DC7},
                    new int[]{0xF9C784, 0x5C3D5B, 0x7E5A6E, 0xFBE3E8, 0xE08E6D},
                    new int[]{0xEEF7FC, 0xA9B6C4, 0xC3CDD8, 0xFFFFFF, 0xA8D4EA}),
            new Scene("fish", (u, v) -> {
                if (disc(u, v, 0.62, 0.45, 0.025)) {
                    return 3;
                }
                if (ellipse(u, v, 0.5, 0.5, 0.2, 0.12)) {
                    return Math.abs(u - 0.48) < 0.03 ? 5 : 1;
                }
                if (u > 0.22 && u < 0.33 && Math.abs(v - 0.5) < (0.33 - u) * 1.1) {
                    return 2;
                }
                return disc(u, v, 0.78, 0.3, 0.03) || disc(u, v, 0.82, 0.2, 0.02) ? 4 : 0;
            }, new int[]{0x3FA7D6, 0xF79256, 0xFBD1A2, 0x1D1D1D, 0xD6F1FF, 0xFFFFFF},
                    new int[]{0x0B3954, 0xBFD7EA, 0x7DCFB6, 0x1D1D1D, 0x98C1D9, 0xFF5A5F},
                    new int[]{0xBFE6F7, 0xFFC9A8, 0xFFE6C7, 0x4A4A4A, 0xF0FAFF, 0xFFFFFF}),
            new Scene("balloon", (u, v) -> {
                if (u > 0.45 && u < 0.55 && v > 0.7 && v < 0.78) {
                    return 3;
                }
                if (disc(u, v, 0.5, 0.4, 0.2)) {
                    return Math.abs(u - 0.5) < 0.05 ? 2 : 1;
                }
                return ellipse(u, v, 0.22, 0.78, 0.14, 0.05) || ellipse(u, v, 0.8, 0.2, 0.1, 0.04) ? 4 : 0;
            }, new int[]{0x87CEEB, 0xE63946, 0xF1FAEE, 0x8D5524, 0xFFFFFF},
                    new int[]{0xFFB385, 0x6A4C93, 0xFFCA3A, 0x5B3A29, 0xFFE8D6},
                    new int[]{0xDDF3FB, 0xF7B2B7, 0xFFFBEA, 0xC8A17E, 0xFFFFFF}),
    };

    static Scene byName(String name) {
        for (Scene scene : ALL) {
            if (scene.name.equals(name)) {
                return scene;
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static boolean disc(double u, double v, double cx, double cy, double r) {
        return (u - cx) * (u - cx) + (v - cy) * (v - cy) < r * r;
    }

    private static boolean ellipse(double u, double v, double cx, double cy, double rx, double ry) {
        double du = (u - cx) / rx;
        double dv = (v - cy) / ry;
        return du * du + dv * dv < 1;
    }
}
