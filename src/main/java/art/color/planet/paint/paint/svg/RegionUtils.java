package art.color.planet.paint.paint.svg;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;

import androidx.annotation.NonNull;

public class RegionUtils {
    /**
     * Calculates the area of a {@link Region}.
     *
     * @param region the {@code Region} to be measured.
     * @return the area measured in square pixels.
     */
    @SuppressWarnings("unused")
    public static float area(@NonNull final Region region) {
        float area = 0f;
        final RegionIterator regionIterator = new RegionIterator(region);
        final Rect r = new Rect();
        while (regionIterator.next(r))
            area += r.width() * r.height();

        return area;
    }


    /**
     * Returns the bounds center when the region contains it. Otherwise it probes outward along the
     * four axes and returns the midpoint of the first run of contained points it finds.
     */
    public static Point findInteriorPoint(Region region) {
        Rect bounds = region.getBounds();
        int clx = bounds.centerX();
        int cly = bounds.centerY();

        // Use the center if the region contains it
        if (region.contains(clx, cly))
            return new Point(clx, cly);

        //
        // Otherwise try going in 4 directions, stopping at the first
        // direction that hits the region
        //
        int dirX = 0;
        int dirY = 0;
        int startDist = 1;
        // The search limit is the smaller center coordinate. A bounds center of (1, 50) gets no
        // probes and returns the center.
        while (startDist < Math.min(clx, cly)) {
            if (containsOffset(startDist, clx, cly, -1, 0, region)) {
                dirX = -1;
                dirY = 0;
                break;
            } else if (containsOffset(startDist, clx, cly, 0, -1, region)) {
                dirX = 0;
                dirY = -1;
                break;
            } else if (containsOffset(startDist, clx, cly, 1, 0, region)) {
                dirX = 1;
                dirY = 0;
                break;
            } else if (containsOffset(startDist, clx, cly, 0, 1, region)) {
                dirX = 0;
                dirY = 1;
                break;
            }
            // No direction hit at this distance, so none stays set
            dirY = 0;
            startDist += 1;
        }
        // If no direction was set, return the center
        if (dirX == 0 && dirY == 0)
            return new Point(clx, cly);

        // First contained point along the chosen direction.
        int startX = clx + dirX * startDist;
        int startY = cly + dirY * startDist;

        // Walks on while points stay inside, so the end is the first point outside or the limit.
        // Example: center (50, 50), left hits at distance 3 and stays inside through 9. Start is
        // (47, 50), end is (40, 50), and the midpoint is (43, 50).
        while (startDist < Math.min(clx, cly) && containsOffset(startDist, clx, cly, dirX, dirY, region)) {
            startDist += 1;
        }
        int endX = clx + dirX * startDist;
        int endY = cly + dirY * startDist;

        int px = (startX + endX) / 2;
        int py = (startY + endY) / 2;

        return new Point(px, py);
    }

    private static boolean containsOffset(int startDist, int clx, int cly, int ox, int oy, Region region) {
        // ox and oy are each -1, 0 or 1, so this tests the point startDist steps from the center
        // along one axis.
        return region.contains(clx + ox * startDist, cly + oy * startDist);
    }
}
