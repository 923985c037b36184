/*
 * Decides which shapes of an SVG document a brush stroke covers. findHitItems takes the stroke as
 * a list of points and first uses buildStrokeRegion to find the area the stroke encloses where it
 * crosses or nearly meets itself. It then tests each unfilled path of each type not yet completed
 * three ways: against that area, against squares around the stroke points, and against points
 * sampled along each stroke segment. The other methods supply the distance, slope, intersection,
 * bounding-box and sampling arithmetic these tests share; most work on integer Points and truncate
 * computed points to int.
 */
package art.color.planet.paint.paint.brush;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;

import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.paint.svg.SvgDocument.SvgPath;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * isAcuteAngle compares squared side lengths of the triangle vertex, p1, p2. It is true when
 * neither the angle at p1 nor the angle at p2 is obtuse, so the perpendicular from vertex onto
 * line p1-p2 lands on the segment, ends included. For vertex (2,5) with p1 (0,0) and p2 (4,0) it
 * is true; for vertex (6,1), 37 > 5 + 16, so the angle at p2 is obtuse and it is false.
 */
public class BrushGeometry { private static boolean isAcuteAngle(Point vertex, Point p1, Point p2) {
        double p1pDist = distance(p1, p2);
        double vertDist = distance(vertex, p2);
        double sideDist = distance(vertex, p1);
        double sideSq = sideDist * sideDist;
        double diagSq = vertDist * vertDist;
        double baseSq = p1pDist * p1pDist;

        return sideSq <= diagSq + baseSq && diagSq <= sideSq + baseSq;
    }

    /**
     * Returns null when the points' box is narrower or shorter than threshold / 2 (integer
     * division, so 25 for a threshold of 50). Otherwise it joins waypoints startIdx through endIdx
     * inclusive and closes the path. The box uses startIdx up to but not including endIdx; if that
     * range has two or fewer points, boundsOf gives null and the path is always built.
     */
    public static Path buildPath(List<Point> waypoints, int startIdx, int endIdx, int threshold) {
        Point currentPoint;
        Path enclosedPath = new Path();
        List<Point> trimmedPoints = new ArrayList<>(waypoints.subList(startIdx, endIdx));
        Rect outerBounds = boundsOf(trimmedPoints);
        boolean tooNarrow = outerBounds != null
                && (outerBounds.width() < threshold / 2
                || outerBounds.height() < threshold / 2);
        if (tooNarrow) {
            return null;
        }
        int j = startIdx;
        while (j <= endIdx) {
            currentPoint = waypoints.get(j);
            if (startIdx == j) {
                enclosedPath.moveTo(currentPoint.x, currentPoint.y);
            } else {
                enclosedPath.lineTo(currentPoint.x, currentPoint.y);
            }
            j += 1;
        }
        enclosedPath.close();
        return enclosedPath;
    }

    /**
     * A square of side 2 * halfSide centred on pt: halfSide 10 around (50,50) gives 40, 40, 60,
     * 60.
     */
    public static Rect rectAround(Point pt, int halfSide) {
        Rect windowRect = new Rect();
        windowRect.left = pt.x - halfSide;
        windowRect.top = pt.y - halfSide;
        windowRect.right = pt.x + halfSide;
        windowRect.bottom = pt.y + halfSide;
        return windowRect;
    }

    /**
     * The segment's axis-aligned box, whichever end is larger, grown by extra on every side.
     */
    public static Rect boundingRect(Point segStart, Point segEnd, int extra) {
        Rect boxBound = new Rect();
        boxBound.left = Math.min(segStart.x, segEnd.x) - extra;
        boxBound.top = Math.min(segStart.y, segEnd.y) - extra;
        boxBound.right = Math.max(segStart.x, segEnd.x) + extra;
        boxBound.bottom = Math.max(segStart.y, segEnd.y) + extra;
        return boxBound;
    }

    /**
     * atan2 gives the direction from base to tip in radians, from -π to π.
     */
    static double angleBetween(PointF base, PointF tip) {
        return Math.atan2(tip.y - base.y, tip.x - base.x);
    }

    public static double distance(Point pA, Point pB) {
        return distanceF(toPointF(pA), toPointF(pB));
    }

    public static double distanceF(PointF src, PointF dst) {
        return Math.sqrt(Math.pow(src.x - dst.x, 2.0) + Math.pow(src.y - dst.y, 2.0));
    }

    // Height of the triangle over the line through linePt1 and linePt2, via Heron's formula.
    public static double distanceToLine(Point queryPt,
                                        Point linePt1,
                                        Point linePt2) {
        // Sides of the triangle formed by query, linePt1 and linePt2; the height is 2 * area /
        // base. For query (0,3) and line (0,0)-(4,0): sides 4, 3 and 5, half perimeter 6, area
        // squared 2*6*3*1 = 36, area 6, height 12 / 4 = 3.
        double edgeLen = distance(linePt1, linePt2);
        double arm1 = distance(queryPt, linePt1);
        double arm2 = distance(queryPt, linePt2);
        // A query point on either line point counts as distance 0.
        if (arm1 <= 1.0E-6 || arm2 <= 1.0E-6) {
            return 0.0;
        }
        // Coincident line points define no line, so the distance to that point is returned
        // instead.
        if (edgeLen <= 1.0E-6) {
            return arm1;
        }
        double halfPerim = (arm1 + arm2 + edgeLen) / 2.0;
        double areaSq = (halfPerim - edgeLen) * halfPerim
                * (halfPerim - arm1)
                * (halfPerim - arm2);
        double triArea = Math.sqrt(areaSq);
        return (triArea / edgeLen) * 2.0;
    }

    public static float slope(Point originPt, Point endPt) {
        return slopeBetween(toPointF(originPt), toPointF(endPt));
    }

    static float slopeBetween(PointF originPt, PointF endPt) {
        double radAngle = angleBetween(originPt, endPt);
        // Exact ±90 degree directions are mapped to ±9999, giving vertical lines a large finite
        // slope of the right sign instead of the value of tan near its pole.
        if (radAngle == Math.toRadians(90.0)) {
            return 9999.0f;
        }
        if (radAngle == Math.toRadians(-90.0)) {
            return -9999.0f;
        }
        return (float) Math.tan(radAngle);
    }

    /**
     * Intersects segment leftStart-leftEnd with rightStart-rightEnd and returns the crossing
     * truncated to int, or null. Vertical segments are handled apart because their slope is
     * undefined. Only the general case falls back to nearestFootPoint, where a near miss within
     * snapDist counts as a touch.
     */
    static Point segmentIntersection(Point leftStart,
                                     Point leftEnd,
                                     Point rightStart,
                                     Point rightEnd,
                                     double snapDist) {
        // Two vertical segments are parallel, so there is no single crossing.
        if (Math.abs(leftStart.x - leftEnd.x) < 1.0E-6
                && Math.abs(rightStart.x - rightEnd.x) < 1.0E-6) {
            return null;
        }
        // Left segment vertical: the right line's y at the left x must fall within the left
        // segment's y range.
        if (Math.abs(leftStart.x - leftEnd.x) < 1.0E-6) {
            if (isBetween(leftStart.x, rightStart.x, rightEnd.x)) {
                double yAtVert = ((double) (rightEnd.y - rightStart.y)
                        / (rightEnd.x - rightStart.x)
                        * (leftStart.x - rightStart.x))
                        + rightStart.y;
                if (isBetween(yAtVert, leftStart.y, leftEnd.y)) {
                    return new Point((int) leftStart.x, (int) yAtVert);
                }
            }
            return null;
        }
        if (Math.abs(rightStart.x - rightEnd.x) < 1.0E-6) {
            if (isBetween(rightStart.x, leftStart.x, leftEnd.x)) {
                // Right segment vertical: xAtVert holds the left line's y at the right x, computed
                // from leftEnd, and must fall within the right segment's y range.
                double xAtVert = leftEnd.y
                        + ((double) (leftEnd.y - leftStart.y) / (leftEnd.x - leftStart.x))
                        * (rightStart.x - leftEnd.x);
                if (isBetween(xAtVert, rightStart.y, rightEnd.y)) {
                    return new Point((int) rightStart.x, (int) xAtVert);
                }
            }
            return null;
        }
        double leftSlope = (double) (leftEnd.y - leftStart.y) / (leftEnd.x - leftStart.x);
        double rightSlope = (double) (rightEnd.y - rightStart.y) / (rightEnd.x - rightStart.x);
        double slopeDiff = leftSlope - rightSlope;
        // Parallel lines share no single point.
        if (Math.abs(slopeDiff) < 1.0E-6) {
            return null;
        }
        // Solves leftStart.y + leftSlope*(x - leftStart.x) = rightStart.y + rightSlope*(x -
        // rightStart.x) for x. For (0,0)-(4,4) and (0,4)-(4,0): slopes 1 and -1, x = 4 / 2 = 2, y
        // = 2.
        double interX = (rightStart.y - leftStart.y
                - ((rightSlope * rightStart.x) - (leftSlope * leftStart.x)))
                / slopeDiff;
        double interY = leftStart.y
                + ((interX - leftStart.x) * leftSlope);

        // The point lies on both lines, so checking x against both x ranges is enough to place it
        // on both segments.
        if (isBetween(interX, leftStart.x, leftEnd.x)
                && isBetween(interX, rightStart.x, rightEnd.x)) {
            return new Point((int) interX, (int) interY);
        }
        // The lines cross outside the segments: accept the perpendicular foot of a right-segment
        // end that lies close to the left segment.
        return nearestFootPoint(leftStart, leftEnd, rightStart, rightEnd, snapDist);
    }

    /**
     * curA is checked first. If its perpendicular lands on the axis segment, the result depends on
     * curA alone: its foot if it is within threshold of the axis line, otherwise null, and curB is
     * not tried. Only when curA's perpendicular falls outside the segment does curB get the same
     * test.
     */
    public static Point nearestFootPoint(Point axisStart, Point axisEnd,
                                          Point curA, Point curB,
                                          double threshold) {
        float axisSlope = slope(axisStart, axisEnd);
        boolean apex1Cut = isAcuteAngle(curA, axisStart, axisEnd);
        if (!apex1Cut) {
            if (!isAcuteAngle(curB, axisStart, axisEnd)) {
                return null;
            }
            if (distanceToLine(curB, axisStart, axisEnd) <= threshold) {
                Timber.d("探测到最近距离点");
                return perpendicularFoot(curB, axisStart, axisSlope);
            }
            return null;
        }
        double pDist = distanceToLine(curA, axisStart, axisEnd);
        if (!(pDist <= threshold)) {
            return null;
        }
        Timber.d("探测到最近距离点");
        return perpendicularFoot(curA, axisStart, axisSlope);
    }

    /**
     * Intersects the line through fixedPt with slope fixedSlope and the perpendicular through
     * anchor, whose slope is -1/fixedSlope. For anchor (0,2), fixedPt (0,0) and slope 1: offsetB =
     * 2, x = (0 - 2) / (-1 - 1) = 1, y = 2 - 1 = 1, giving (1,1).
     */
    public static Point perpendicularFoot(Point anchor,
                                          Point fixedPt,
                                          float fixedSlope) {
        // A flat line needs no division: the foot lies directly above or below anchor.
        if (fixedSlope == 0.0f) {
            return new Point(anchor.x, fixedPt.y);
        }
        float negInverse = -1.0f / fixedSlope;
        double offsetB = anchor.y - (anchor.x * negInverse);
        int colX = (int) ((fixedPt.y - (fixedPt.x * fixedSlope) - offsetB)
                / (negInverse - fixedSlope));
        // y is computed from the already truncated x.
        int rowY = (int) (offsetB + (negInverse * colX));
        return new Point(colX, rowY);
    }

    /**
     * Returns null for a null list or for two or fewer points; otherwise the tightest box around
     * all points, logging each point.
     */
    public static Rect boundsOf(List<Point> polyPoints) {
        if (polyPoints == null) {
            return null;
        }
        int ptCount = polyPoints.size();
        if (ptCount <= 2) {
            return null;
        }
        Rect outlineRect = new Rect();
        int minPx = polyPoints.get(0).x;
        int maxPx = polyPoints.get(0).x;
        int minPy = polyPoints.get(0).y;
        int maxPy = polyPoints.get(0).y;
        for (Point eachPt : polyPoints) {
            Timber.d(eachPt.toString());
            minPx = Math.min(minPx, eachPt.x);
            maxPx = Math.max(maxPx, eachPt.x);
            minPy = Math.min(minPy, eachPt.y);
            maxPy = Math.max(maxPy, eachPt.y);
        }
        outlineRect.set(minPx, minPy, maxPx, maxPy);
        return outlineRect;
    }

    /**
     * Each point gets a square of side about regionSize. A point whose square misses the shape's
     * bounds is skipped, and the later points are still tested.
     */
    public static boolean touchesByPoints(List<Point> queryCloud,
                                          SvgPath targetPath,
                                          int regionSize) {
        int inset = regionSize / 2;
        for (Point pt : queryCloud) {
            Rect zoneRect = rectAround(pt, inset);
            Path shapePath = targetPath.getPath();
            // When Rect.intersect returns true it shrinks zoneRect to the overlap, so the region
            // below covers only the part of the square inside the shape's bounds.
            boolean isTouching = zoneRect.intersect(targetPath.getShape().getBounds());
            if (!isTouching) {
                continue;
            }
            Region zoneRegion = new Region(zoneRect);
            Region resultRegion = new Region();
            // setPath clips the shape's outline to that square and returns true if anything
            // remains. A true result means the shape itself reaches into the square, not just its
            // bounding box.
            if (resultRegion.setPath(shapePath, zoneRegion)) {
                Timber.d("中心点判定");
                return true;
            }
        }
        return false;
    }

    public static boolean centerInRegion(SvgPath targetPath, Region queryRegion) {
        // A null region, which buildStrokeRegion returns when the stroke encloses nothing, counts
        // as no hit.
        if (queryRegion == null || queryRegion.isEmpty()) {
            return false;
        }
        Point centerPt = targetPath.getCenter();
        if (queryRegion.contains(centerPt.x, centerPt.y)) {
            Timber.d("闭合区域相交");
            return true;
        }
        return false;
    }

    /**
     * Covers the stretches between stroke points. For each consecutive pair, the segment's box
     * grown by regionSize / 2 must first overlap the shape's bounds; then points every 5 x units
     * along the segment are tested with squares of side about regionSize / 2. With regionSize 80,
     * the box grows by 40 and each square spans 20 on each side.
     */
    public static boolean segmentsHit(List<Point> polyPoints,
                                       SvgPath targetPath,
                                       int regionSize) {
        int vertTotal = polyPoints.size();
        Rect queryRect = targetPath.getShape().getBounds();
        int idxV = 0;
        // Stops one short of the end because each step takes ptA and the point after it.
        while (idxV < vertTotal - 1) {
            Point ptA = polyPoints.get(idxV);
            idxV += 1;
            Point ptB = polyPoints.get(idxV);
            int halfSize = regionSize / 2;
            Rect boxFrame = boundingRect(ptA, ptB, halfSize);
            if (!boxFrame.intersect(queryRect)) {
                continue;
            }
            List<Point> scanPoints = sampleLine(ptA, ptB, 5);
            if (touchesByPoints(scanPoints, targetPath, halfSize)) {
                Timber.d("线段点判定");
                return true;
            }
        }
        return false;
    }

    /**
     * Samples from the lower end up to but not including the upper end, and returns an empty list
     * for equal points. Vertical and horizontal segments step by 1 whatever gapSize is; others
     * step x by gapSize and take y from the line, truncated. For (0,0)-(12,6) with gap 5 the
     * samples are (0,0), (5,2) and (10,5).
     */
    public static List<Point> sampleLine(Point pStart, Point pEnd, int gapSize) {
        List<Point> scatterPts = new ArrayList<>();
        if (pStart.equals(pEnd)) {
            return scatterPts;
        }
        if (pStart.x == pEnd.x) {
            int iterY = Math.min(pStart.y, pEnd.y);
            int upperY = Math.max(pStart.y, pEnd.y);
            while (iterY < upperY) {
                scatterPts.add(new Point(pStart.x, iterY));
                iterY++;
            }
            return scatterPts;
        }
        if (pStart.y == pEnd.y) {
            int iterX = Math.min(pStart.x, pEnd.x);
            int upperX = Math.max(pStart.x, pEnd.x);
            while (iterX < upperX) {
                scatterPts.add(new Point(iterX, pStart.y));
                iterX++;
            }
            return scatterPts;
        }
        int iterX = Math.min(pStart.x, pEnd.x);
        int upperX = Math.max(pStart.x, pEnd.x);
        double slopeLine = (double) (pEnd.y - pStart.y) / (pEnd.x - pStart.x);
        double bIntercept = pStart.y - (pStart.x * slopeLine);
        while (iterX < upperX) {
            int scanY = (int) ((slopeLine * iterX) + bIntercept);
            scatterPts.add(new Point(iterX, scanY));
            iterX += gapSize;
        }
        return scatterPts;
    }

    public static List<SvgPath> findHitItems(SvgDocument svgDoc,
                                              List<Point> brushPath,
                                              List<Integer> targetTypes) {
        // brushStride is 10% of the viewBox width, e.g. 80 for a width of 800. It sets how near
        // the stroke must come to close a loop and the size of the test squares. The enclosed area
        // is built once and shared by every shape.
        int brushStride = (int) (svgDoc.getViewBox().width() * 0.1f);
        Region strokeArea = buildStrokeRegion(brushPath, brushStride);
        List<SvgPath> hitResults = new ArrayList<>();
        for (int tIdx = 0; tIdx < targetTypes.size(); tIdx++) {
            int typeKey = targetTypes.get(tIdx);
            boolean isHidden = svgDoc.isCompleted(typeKey);
            if (!isHidden) {
                List<SvgPath> typePaths = svgDoc.getPaths(typeKey);
                for (SvgPath svgPath : typePaths) {
                    boolean alreadyHit = svgPath.isFilled();
                    if (alreadyHit) {
                        continue;
                    }
                    // The first test that passes adds the path, so a path is added at most once
                    // each time its type appears in targetTypes.
                    boolean centerHit = centerInRegion(svgPath, strokeArea);
                    if (centerHit) {
                        hitResults.add(svgPath);
                        continue;
                    }
                    boolean pointHit = touchesByPoints(
                            brushPath, svgPath, brushStride);
                    if (pointHit) {
                        hitResults.add(svgPath);
                        continue;
                    }
                    boolean segHit = segmentsHit(
                            brushPath, svgPath, brushStride);
                    if (segHit) {
                        hitResults.add(svgPath);
                    }
                }
            }
        }
        return hitResults;
    }

    // Looks for a place where the stroke crosses or nearly touches itself and returns the enclosed area.
    public static Region buildStrokeRegion(List<Point> brushTrail, int beamWidth) {
        // Tries segment pairs from the outside in: startIdx moves forward from the stroke's start
        // and tailIdx back from its end. The guard keeps at least one point between segment
        // startIdx..startIdx+1 and segment tailIdx-1..tailIdx. The first pair that yields a
        // non-empty area is returned.
        Region resultRegion = new Region();
        for (int startIdx = 0; startIdx < brushTrail.size() - 1; startIdx++) {
            for (int tailIdx = brushTrail.size() - 1; tailIdx - 2 > startIdx + 1; tailIdx--) {
                Point pA1 = brushTrail.get(startIdx);
                Point pA2 = brushTrail.get(startIdx + 1);
                Point pB1 = brushTrail.get(tailIdx);
                Point pB2 = brushTrail.get(tailIdx - 1);
                Point onSegment = null;
                // Only for the two end segments: if either first point lies within beamWidth of
                // either last point, the closer of the two first points closes the loop, even when
                // the segments never cross.
                if (startIdx == 0 && tailIdx == brushTrail.size() - 1) {
                    double distA1 = Math.min(distance(pA1, pB1), distance(pA1, pB2));
                    double distA2 = Math.min(distance(pA2, pB1), distance(pA2, pB2));
                    double minDist = Math.min(distA1, distA2);
                    if (minDist <= beamWidth) {
                        onSegment = (distA1 < distA2) ? pA1 : pA2;
                    }
                }
                if (onSegment == null) {
                    // Otherwise the loop needs a real crossing, or the near-touch fallback inside
                    // segmentIntersection.
                    onSegment = segmentIntersection(pA1, pA2, pB1, pB2, beamWidth);
                }
                if (onSegment != null) {
                    // The loop is the meeting point followed by points startIdx+1 through
                    // tailIdx-2. The loop guard ensures at least three points, so boundsOf below
                    // never returns null.
                    List<Point> firstSeg = new ArrayList<>(brushTrail.subList(startIdx + 1, tailIdx - 1));
                    firstSeg.add(0, onSegment);
                    Path candidacy = buildPath(firstSeg, 0, firstSeg.size() - 1, beamWidth);
                    // A loop that is too thin in either direction is dropped, and the search
                    // continues with the next tailIdx.
                    if (candidacy == null) {
                        continue;
                    }
                    List<Point> secondSeg = new ArrayList<>();
                    int forwardIdx = startIdx + 1;
                    int backIdx = tailIdx - 1;
                    while (forwardIdx < backIdx) {
                        secondSeg.add(brushTrail.get(forwardIdx));
                        forwardIdx++;
                    }
                    secondSeg.add(0, onSegment);
                    Rect enclosingBounds = boundsOf(secondSeg);
                    Region trailRegion = new Region(enclosingBounds);
                    // setPath replaces the region with the loop clipped to its own bounding box;
                    // an empty result moves on to the next pair.
                    resultRegion.setPath(candidacy, trailRegion);
                    if (!resultRegion.isEmpty()) {
                        return resultRegion;
                    }
                }
            }
        }
        return null;
    }

    private static PointF toPointF(Point originPt) {
        return new PointF(originPt.x, originPt.y);
    }

    /**
     * True when testVal lies between the two bounds in either order, with a small tolerance at
     * each end, so equal bounds still match a value equal to them.
     */
    private static boolean isBetween(double testVal, double boundOne, double boundTwo) {
        double delta1 = testVal - boundOne;
        double delta2 = testVal - boundTwo;
        return (delta1 < 1.0E-8 && delta2 > -1.0E-8)
                || (delta2 < 1.0E-6 && delta1 > -1.0E-8);
    }
}
