/*
 * Gives geometry helpers for android.graphics.Region shapes: an area total and a point search that
 * tries to land inside a region. calculateArea walks the region's rectangles and adds their pixel
 * counts. findInnerPointWithRegion starts at the bounds centre and, if that misses, probes outward
 * along the four axes through isContain, then returns the midpoint of the first run of inside
 * points it meets.
 */
package art.color.planet.paint.paint.svg;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;

public class SVGUtils {
    private static final String TAG = "SVGUtils";

    /**
     * A Region splits into non-overlapping rectangles, so adding up their sizes gives the covered
     * pixel count; rectangles 10x5 and 4x4 give 66.
     */
    public static float calculateArea(Region region) {
        float area = 0;
        RegionIterator iter = new RegionIterator(region);
        final Rect r = new Rect();
        while (iter.next(r)) {
            area += r.width() * r.height();
        }
        return area;
    }

    /**
     * The search distance is capped by min(centerX, centerY), which are absolute coordinates. If
     * that minimum is 1 or less, the first loop never runs and the centre is returned even when it
     * lies outside the region.
     */
    public static Point findInnerPointWithRegion(Region region) {
        Rect rect = region.getBounds();

        int centerX = rect.centerX();
        int centerY = rect.centerY();
        if (region.contains(centerX, centerY)) {
            return new Point(centerX,centerY);
        }

        int lastdx = 0, lastdy = 0;
        int currDis;
        direct:
        for (	currDis = 1; currDis < Math.min(centerX, centerY); currDis++) {
            // At each distance the order is left, up, right, down, so a closer hit in any
            // direction wins over a farther one, and ties at one distance go to the earlier
            // direction.
            if ( isContain(currDis,centerX,centerY,-1,0,region) ) {
                lastdx = -1; lastdy = 0;
                break direct;
            }
            if ( isContain(currDis,centerX,centerY,0,-1,region) ) {
                lastdx = 0; lastdy = -1;
                break direct;
            }
            if ( isContain(currDis,centerX,centerY,1,0,region)) {
                lastdx = 1; lastdy = 0;
                break direct;
            }
            if ( isContain(currDis,centerX,centerY,0,1,region)) {
                lastdx = 0; lastdy = 1;
                break direct;
            }
            // when no direction hits, the search falls back to the downward direction
            lastdy = 1;
        }

        // Both offsets stay zero only when the first loop never ran. Otherwise the fallback sets
        // lastdy to 1 on every miss, so a search with no hit ends with currDis at the cap, and the
        // result is (centerX, centerY + min(centerX, centerY)).
        if (lastdx==0 && lastdy==0) {
            return new Point(centerX,centerY);
        }

        int beginX = centerX + lastdx*currDis;
        int beginY = centerY + lastdy*currDis;

        // The walk continues from the hit distance until the first point outside the region. For
        // example, with centre (50,50), a first hit going up at distance 3 and inside points
        // through distance 9, the start is (50,47), the end is (50,40) and the result is (50,43).
        for ( ; currDis < Math.min(centerX, centerY); currDis++) {
            if ( !isContain(currDis,centerX,centerY,lastdx,lastdy,region) ) {
                break;
            }
        }

        int endX = centerX + lastdx*currDis;
        int endY = centerY + lastdy*currDis;

        int innerX = (beginX+endX)/2;
        int innerY = (beginY+endY)/2;

        return new Point(innerX,innerY);
    }

    /**
     * Tests the probe point at the centre plus the unit direction (lastdx, lastdy) times currDis.
     */
    private static boolean isContain(int currDis,int centerX,int centerY,int lastdx,int lastdy,Region region) {
        return  region.contains(centerX + lastdx*currDis,centerY + lastdy*currDis);
    }
}
