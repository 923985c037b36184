/*
 * Decides which unpainted SVG paths of the selected colours a freehand brush stroke, given as a
 * list of points, touches. queryPaintPaths drives the search: the stroke width is a tenth of the
 * view box width, and searchClosePath looks for a loop where the stroke crosses itself or its ends
 * come close, turning the enclosed area into a Region. A path is then accepted if its inner point
 * lies in that loop, if a box around any stroke point overlaps it, or if points sampled along the
 * stroke's segments do. The remaining methods are plane-geometry helpers on int Points, converted
 * to PointF for distance and slope.
 */
package art.color.planet.paint.paint.brush;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;

import art.color.planet.paint.paint.svg.SVG;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class BrushCalculateUtils {
    public static final float BRUSH_WIDTH_MAX_RATIO = 1.5f;
    /**
     * Matches the 0.1 factor queryPaintPaths applies to the view box width.
     */
    public static final float PAINT_WIDTH_RATIO = 0.1f;

    /**
     * Law of cosines: each test is true when the triangle's angle at one end of the segment is at
     * most 90 degrees, so both together mean the perpendicular foot from target lies on the
     * segment. Example: start (0,0), end (10,0), target (12,1) gives 145 <= 105, which is false.
     */
    private static boolean betweenLineSegment(Point target, Point start, Point end) {
        double startEnd = calculateDistance(start, end);
        double endTarget = calculateDistance(target, end);
        double targetStart = calculateDistance(target, start);
        double pow = (startEnd * startEnd) + (targetStart * targetStart);
        double pow2 = (startEnd * startEnd) + (endTarget * endTarget);
        return targetStart * targetStart <= pow2 && endTarget * endTarget <= pow;
    }

    /**
     * The size check uses the bounding box of points start through end - 1, because subList
     * excludes end, and returns null when either side is under lineWidth / 2 (e.g. lineWidth 40
     * and a 15 by 100 box). With two or fewer points in that range the box is null and the check
     * is skipped.
     */
    public static Path buildClosePath(List<Point> bckPoint, int start, int end, int lineWidth) {
        Path path = new Path();
        Rect boxRect = getPointBoxRect(new ArrayList(bckPoint.subList(start, end)));
        if (boxRect != null) {
            if (boxRect.width() < lineWidth / 2 || boxRect.height() < lineWidth / 2) {
                return null;
            }
        }
        for (int i = start; i <= end; i++) {
            if (i == start) {
                path.moveTo((float) ((Point) bckPoint.get(i)).x, (float) ((Point) bckPoint.get(i)).y);
            } else {
                path.lineTo((float) ((Point) bckPoint.get(i)).x, (float) ((Point) bckPoint.get(i)).y);
            }
        }
        path.close();
        return path;
    }

    /**
     * Square of side 2 * lineWith centred on src; e.g. src (10,10) and lineWith 4 give left 6, top
     * 6, right 14, bottom 14.
     */
    public static Rect buildPointBoxRect(Point src, int lineWith) {
        Rect searchRect = new Rect();
        searchRect.left = src.x - lineWith;
        searchRect.top = src.y - lineWith;
        searchRect.right = src.x + lineWith;
        searchRect.bottom = src.y + lineWith;
        return searchRect;
    }

    public static Rect buildRectByTwoPoint(Point p1, Point p2, int lineWith) {
        Rect searchRect = new Rect();
        searchRect.left = Math.min(p1.x, p2.x) - lineWith;
        searchRect.top = Math.min(p1.y, p2.y) - lineWith;
        searchRect.right = Math.max(p1.x, p2.x) + lineWith;
        searchRect.bottom = Math.max(p1.y, p2.y) + lineWith;
        return searchRect;
    }

    static double calculateAngel(PointF pointF1, PointF pointF2) {
        return Math.atan2((double) (pointF2.y - pointF1.y), (double) (pointF2.x - pointF1.x));
    }

    public static double calculateDistance(PointF pointF1, PointF pointF2) {
        return Math.sqrt(Math.pow((double) (pointF1.x - pointF2.x), 2.0d) + Math.pow((double) (pointF1.y - pointF2.y), 2.0d));
    }

    /**
     * This is the distance to the infinite line through start and end, not to the segment;
     * detectVerticalIntersectPoint first checks betweenLineSegment for that reason. Example: start
     * (0,0), end (4,0), target (0,3) gives sides 4, 3 and 5, half perimeter 6, area sqrt(6*2*3*1)
     * = 6, and height 6 / 4 * 2 = 3.
     */
    public static double calculatePointToLineDistance(Point target, Point start, Point end) {
        double startEnd = calculateDistance(start, end);
        double targetStart = calculateDistance(target, start);
        double targetEnd = calculateDistance(target, end);
        if (targetStart <= 1.0E-6d || targetEnd <= 1.0E-6d) {
            return 0.0d;
        }
        if (startEnd <= 1.0E-6d) {
            return targetStart;
        }
        // Heron's formula: twice the triangle area divided by the base is the height
        double halfPerimeter = (startEnd + targetStart + targetEnd) / 2.0d;
        return Math.sqrt((halfPerimeter - startEnd) * halfPerimeter * (halfPerimeter - targetStart) * (halfPerimeter - targetEnd)) / startEnd * 2.0d;
    }

    /**
     * Vertical segments, whose angle is exactly plus or minus 90 degrees, return 9999 or -9999;
     * others return tan(angle), i.e. dy/dx, so (0,0) to (2,4) gives 2.
     */
    static float calculateSlope(PointF pointF1, PointF pointF2) {
        double angle = calculateAngel(pointF1, pointF2);
        if (angle == Math.toRadians(90.0d)) {
            return 9999.0f;
        }
        if (angle == Math.toRadians(-90.0d)) {
            return -9999.0f;
        }
        return (float) Math.tan(angle);
    }

    /**
     * Two vertical segments return null. With one vertical, the other line is evaluated at its x
     * and the result kept only within its y range. Otherwise both lines are solved for a shared x;
     * e.g. (0,0)-(10,10) with (0,10)-(10,0) has k1 = 1, k2 = -1, x = 10 / 2 = 5, y = 5. If that x
     * lies outside either segment, the search falls back to a perpendicular foot within D.
     */
    static Point detectIntersect(Point p1, Point p2, Point p3, Point p4, double D) {
        if (Math.abs(((double) p1.x) - ((double) p2.x)) < 1.0E-6d && Math.abs(((double) p3.x) - ((double) p4.x)) < 1.0E-6d) {
            return null;
        }
        if (Math.abs(((double) p1.x) - ((double) p2.x)) < 1.0E-6d) {
            if (between((double) p1.x, (double) p3.x, (double) p4.x)) {
                double py = ((double) (p4.y - p3.y)) / ((double) (p4.x - p3.x)) * (((double) p1.x) - ((double) p3.x)) + ((double) p3.y);
                if (between(py, (double) p1.y, (double) p2.y)) {
                    return new Point((int) ((double) p1.x), (int) py);
                }
            }
            return null;
        } else if (Math.abs(((double) p3.x) - ((double) p4.x)) < 1.0E-6d) {
            if (between((double) p3.x, (double) p1.x, (double) p2.x)) {
                double py2 = (((double) (p2.y - p1.y)) / ((double) (p2.x - p1.x))) * (((double) p3.x) - ((double) p2.x)) + ((double) p2.y);
                if (between(py2, (double) p3.y, (double) p4.y)) {
                    return new Point((int) ((double) p3.x), (int) py2);
                }
            }
            return null;
        } else {
            double k1 = (((double) (p2.y - p1.y)) * 1.0d) / ((double) (p2.x - p1.x));
            double k2 = (((double) (p4.y - p3.y)) * 1.0d) / ((double) (p4.x - p3.x));
            if (Math.abs(k1 - k2) < 1.0E-6d) {
                return null;
            }
            double x = (((double) (p3.y - p1.y)) - ((k2 * ((double) p3.x)) - (((double) p1.x) * k1))) / (k1 - k2);
            double y = (k1 * (x - ((double) p1.x))) + ((double) p1.y);
            if (between(x, (double) p1.x, (double) p2.x) && between(x, (double) p3.x, (double) p4.x)) {
                return new Point((int) x, (int) y);
            }
            return detectVerticalIntersectPoint(p1, p2, p3, p4, D);
        }
    }

    /**
     * Only when point3's foot falls outside the segment is stroke tried; if point3 projects inside
     * but is farther than distance, the result is null without checking stroke.
     */
    public static Point detectVerticalIntersectPoint(Point lineStartPoint, Point lineEndPoint, Point point3, Point stroke, double distance) {
        float k = calculateSlope(lineStartPoint, lineEndPoint);
        if (betweenLineSegment(point3, lineStartPoint, lineEndPoint)) {
            if (calculatePointToLineDistance(point3, lineStartPoint, lineEndPoint) <= distance) {
                Timber.d("探测到最近距离点", new Object[0]);
                return getIntersectPoint(point3, lineStartPoint, k);
            }
        } else if (betweenLineSegment(stroke, lineStartPoint, lineEndPoint) && calculatePointToLineDistance(stroke, lineStartPoint, lineEndPoint) <= distance) {
            Timber.d("探测到最近距离点", new Object[0]);
            return getIntersectPoint(stroke, lineStartPoint, k);
        }
        return null;
    }

    /**
     * Foot of the perpendicular from target to the line through start with slope k. Example: start
     * (0,0), k 1, target (0,4): the perpendicular slope is -1 with b 4, x = (0 - 4) / (-1 - 1) =
     * 2, giving (2,2). x is truncated to int before y is computed.
     */
    public static Point getIntersectPoint(Point target, Point start, float k) {
        if (k == 0.0f) {
            return new Point(target.x, start.y);
        }
        float perpendicularK = -1.0f / k;
        double b = target.y - target.x * perpendicularK;
        double bVertical = start.y - start.x * k;
        int perpendicularX = (int) ((bVertical - b) / (perpendicularK - k));
        return new Point(perpendicularX, (int) ((perpendicularK * perpendicularX) + b));
    }

    /**
     * Returns null for null or for two or fewer points; otherwise the tight bounding box, seeded
     * from the first point.
     */
    public static Rect getPointBoxRect(List<Point> bckPoint) {
        if (bckPoint == null) {
            return null;
        }
        if (bckPoint.size() <= 2) {
            return null;
        }
        Rect rect = new Rect();
        int minX = ((Point) bckPoint.get(0)).x;
        int maxX = ((Point) bckPoint.get(0)).x;
        int minY = ((Point) bckPoint.get(0)).y;
        int maxY = ((Point) bckPoint.get(0)).y;
        for (Point point : bckPoint) {
            Timber.d(point.toString(), new Object[0]);
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
            minY = Math.min(minY, point.y);
            maxY = Math.max(maxY, point.y);
        }
        rect.set(minX, minY, maxX, maxY);
        return rect;
    }

    /**
     * Tests a box of half-size lineWidth / 2 around each point against selectPath. Rect.intersect
     * clips searchRect to the path's bounding box, so only the overlapping part is tested. A point
     * whose box misses the bounding box is skipped, and the later points are still checked.
     */
    public static boolean isInterSectByPoints(List<Point> bckPoint, SVG.Path selectPath, int lineWidth) {
        for (Point point : bckPoint) {
            Rect searchRect = buildPointBoxRect(point, lineWidth / 2);
            android.graphics.Path path = selectPath.getPath();
            if (!searchRect.intersect(selectPath.getBoundingBox().toRect())) {
                continue;
            }
            Region region = new Region(searchRect);
            // setPath fills a new Region with the path's area clipped to the box and returns true
            // when that result is non-empty, so any part of the path inside the box counts as a
            // hit.
            if (new Region().setPath(path, region)) {
                Timber.d("中心点判定", new Object[0]);
                return true;
            }
        }
        return false;
    }

    /**
     * Only the single point returned by getInnerPoint is tested, so a loop has to enclose that
     * point, not merely overlap the path.
     */
    public static boolean isInterSectByRegion(SVG.Path path, @Nullable Region closePathRegion) {
        if (closePathRegion == null || closePathRegion.isEmpty()) {
            return false;
        }
        Point point = path.getInnerPoint();
        if (!closePathRegion.contains(point.x, point.y)) {
            return false;
        }
        Timber.d("闭合区域相交", new Object[0]);
        return true;
    }

    /**
     * For each pair of consecutive points, the segment's box (grown by lineWidth / 2) must first
     * overlap the path's bounds. Points are then sampled every 5 px, and lineWidth / 2 is passed
     * on, which isInterSectByPoints halves again: lineWidth 40 gives boxes of half-size 10 around
     * each sample.
     */
    public static boolean isInterSectBySearchPoints(List<Point> bckPoint, SVG.Path selectPath, int lineWidth) {
        Rect pathRect = selectPath.getBoundingBox().toRect();
        int i = 0;
        while (i < bckPoint.size() - 1) {
            Point p1 = (Point) bckPoint.get(i);
            int i2 = i + 1;
            Point p2 = (Point) bckPoint.get(i2);
            Rect searchRect = buildRectByTwoPoint(p1, p2, lineWidth / 2);
            if (!searchRect.intersect(pathRect)) {
                i = i2;
            } else if (isInterSectByPoints(queryAllPoints(p1, p2, 5), selectPath, lineWidth / 2)) {
                Timber.d("线段点判定", new Object[0]);
                return true;
            } else {
                i = i2;
            }
        }
        return false;
    }

    /**
     * Vertical and horizontal segments yield every integer step and ignore step; in every case the
     * larger end is excluded. Example: (0,0) to (12,6) with step 5 gives k 0.5 and points (0,0),
     * (5,2), (10,5).
     */
    public static List<Point> queryAllPoints(Point p1, Point p2, int step) {
        List<Point> searchPoints = new ArrayList();
        if (p1.equals(p2)) {
            return searchPoints;
        }
        if (p1.x == p2.x) {
            for (int i = Math.min(p1.y, p2.y); i < Math.max(p1.y, p2.y); i++) {
                searchPoints.add(new Point(p1.x, i));
            }
            return searchPoints;
        } else if (p1.y == p2.y) {
            for (int i2 = Math.min(p1.x, p2.x); i2 < Math.max(p1.x, p2.x); i2++) {
                searchPoints.add(new Point(i2, p1.y));
            }
            return searchPoints;
        } else {
            double k = ((double) (p2.y - p1.y)) / ((double) (p2.x - p1.x));
            double b = ((double) p1.y) - (((double) p1.x) * k);
            for (int i3 = Math.min(p1.x, p2.x); i3 < Math.max(p1.x, p2.x); i3 += step) {
                searchPoints.add(new Point(i3, (int) ((((double) i3) * k) + b)));
            }
            return searchPoints;
        }
    }

    /**
     * The loop region is computed once per stroke and reused for every candidate; colours already
     * finished and paths already painted are skipped. E.g. a view box width of 1000 gives
     * strokeWidth 100.
     */
    public static List<SVG.Path> queryPaintPaths(SVG svg, List<Point> bckPoint, List<Integer> selectColorIds) {
        List<SVG.Path> paths = new ArrayList();
        int strokeWidth = (int) (svg.getDocumentViewBox().width() * 0.1f);
        Region closePathRegion = searchClosePath(bckPoint, strokeWidth);
        for (int i = 0; i < selectColorIds.size(); i++) {
            int color = ((Integer) selectColorIds.get(i)).intValue();
            if (!svg.isColorPaintFinished(color)) {
                for (SVG.Path path : svg.getPathsByColor(color)) {
                    if (!path.isPaint()) {
                        if (isInterSectByRegion(path, closePathRegion)) {
                            paths.add(path);
                        } else if (isInterSectByPoints(bckPoint, path, strokeWidth)) {
                            paths.add(path);
                        } else if (isInterSectBySearchPoints(bckPoint, path, strokeWidth)) {
                            paths.add(path);
                        }
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Pairs segment i, taken from the start, with segment j-1..j, walked back from the end. The
     * first pairing that yields a loop with a non-empty area wins, and null is returned when none
     * does.
     */
    public static Region searchClosePath(List<Point> bckPoint, int strokeWidth) {
        int i = 0;
        Region region = new Region();
        while (i < bckPoint.size() - 1) {
            int j = bckPoint.size() - 1;
            // Requires j - i >= 4, so the two segments are not adjacent and at least two points
            // lie between them, giving the loop polygon at least three points.
            while (j - 2 > i + 1) {
                Point start1 = (Point) bckPoint.get(i);
                Point end1 = (Point) bckPoint.get(i + 1);
                Point start2 = (Point) bckPoint.get(j);
                Point end2 = (Point) bckPoint.get(j - 1);
                Point detectPoint = null;
                // Only the first segment against the last one: if the stroke's ends come within
                // strokeWidth, the loop closes at whichever point of the first segment is nearer.
                if (i == 0 && j == bckPoint.size() - 1) {
                    double distance1 = Math.min(calculateDistance(start1, start2), calculateDistance(start1, end2));
                    double distance2 = Math.min(calculateDistance(end1, start2), calculateDistance(end1, end2));
                    double c = Math.min(distance1, distance2);
                    if (c <= ((double) strokeWidth)) {
                        detectPoint = distance1 < distance2 ? start1 : end1;
                    }
                }
                if (detectPoint == null) {
                    detectPoint = detectIntersect(start1, end1, start2, end2, (double) strokeWidth);
                }
                if (detectPoint != null) {
                    // Points i+1 through j-2, prefixed by the crossing point, form the loop
                    // polygon.
                    ArrayList<Point> splitPoints = new ArrayList(bckPoint.subList(i + 1, j - 1));
                    splitPoints.add(0, detectPoint);
                    Path path = buildClosePath(splitPoints, 0, splitPoints.size() - 1, strokeWidth);
                    if (path != null) {
                        ArrayList<Point> searchPoints = new ArrayList();
                        for (int m = i + 1; m < j - 1; m++) {
                            searchPoints.add(bckPoint.get(m));
                        }
                        searchPoints.add(0, detectPoint);
                        // Clipping the closed path to its own bounding box yields exactly its
                        // filled area; setPath replaces whatever the reused region held before.
                        Region pathRegion = new Region(getPointBoxRect(searchPoints));
                        region.setPath(path, pathRegion);
                        if (!region.isEmpty()) {
                            return region;
                        }
                    }
                }
                j--;
            }
            i++;
        }
        return null;
    }

    private static PointF toPointF(Point point) {
        return new PointF((float) point.x, (float) point.y);
    }

    public static double calculateDistance(Point pointF1, Point pointF2) {
        return calculateDistance(toPointF(pointF1), toPointF(pointF2));
    }

    public static float calculateSlope(Point pointF1, Point pointF2) {
        return calculateSlope(toPointF(pointF1), toPointF(pointF2));
    }

    /**
     * True when x lies between min and max in either order, inclusive, with small tolerances; e.g.
     * between(5, 10, 0) passes via the first clause.
     */
    private static boolean between(double x, double min, double max) {
        return (x - min < 1.0E-8d && x - max > -1.0E-8d) || (x - max < 1.0E-6d && x - min > -1.0E-8d);
    }
}
