/*
 * Shows an SVG coloring page in a zoomable image view and turns taps into fills. A tap is mapped
 * back through the view's draw matrix and the tile drawable's matrix into SVG coordinates, then
 * matched against the visible paths of the selected color: an exact hit wins, otherwise paths
 * touching a small circle around the point are narrowed by a binary search on the circle's radius.
 * selectColor or updateHightlightColor must run after setSVG, so that currentPaths and
 * currentColor exist. A fill sets the path's color, asks the drawable to repaint it and reports it
 * to the PaintListener, while scale and gesture-moving changes are pushed into the drawable so it
 * can re-render.
 */
package art.color.planet.paint.paint.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.paint.svg.SvgBuilder;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.render.SvgTileDrawable;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class CustomSvgImageView extends CustomZoomImageView implements
        CustomZoomImageView.OnViewTapListener {

    /**
     * Half the side, in SVG units, of the square around the tap used as the last-resort clip in
     * containInErrorPathFinal, so that square is 10 units wide.
     */
    private final static int CLIP_REGION_SIZE = 5;
    /**
     * Tap tolerance in screen pixels (10 dp); calculateClickMaxRadius divides it by the view and
     * drawable scales to get SVG units.
     */
    public static final int CLICK_GESTURE_RADIUS = UiUtils.dpToPx(10.0F);
    private SvgDocument svg = null;
    private SizeChangedListener onSizeChangedListener;
    private PaintListener paintListener;
    private SvgTileDrawable svgLayerDrawable;
    private final SvgBuilder renderOptions = new SvgBuilder();
    private int currentColor;
    /**
     * Paths of the selected color, the only ones a tap can fill; null until a color is selected.
     */
    private List<SvgDocument.SvgPath> currentPaths = null;
    /**
     * Highlighted paths from the previous selection, kept so the drawable can clear their
     * highlight; the same list is cleared and refilled on each selection.
     */
    private final List<SvgDocument.SvgPath> lastPaths = new ArrayList<>();
    /**
     * Scratch matrices reused by mapPoint and inverseMatrixPoint on every call instead of
     * allocating new ones.
     */
    private final Matrix mapPointMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    /**
     * Set while highlights are hidden, so that a new color selection stays unhighlighted.
     */
    private boolean hideHitColor = false;

    public CustomSvgImageView(@NonNull Context context) {
        this(context, null);
    }

    public CustomSvgImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSvgImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATRIX scale type lets the zoom base class position the drawable through its own matrix.
        setScaleType(ScaleType.MATRIX);
        setOnViewTapListener(this);
        // While a pan or zoom gesture is in progress the drawable is switched into sketch mode,
        // and back when it ends; the view is redrawn only when setSketchMode reports a change.
        setOnMovingStateChangedListener(new OnMovingStateChangedListener() {

            @Override
            public void onMovingStateChanged(boolean start) {
                if (svgLayerDrawable != null) {
                    if (svgLayerDrawable.setSketchMode(start)) {
                        invalidate();
                    }
                }
            }
        });
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * After this, fills still update path colors and notify the listener, but nothing is redrawn
     * because svgLayerDrawable is null.
     */
    public void clear() {
        this.svgLayerDrawable = null;
        setImageDrawable(null);
    }

    public void fillColor(float x, float y) {
        SvgDocument.SvgPath path = findPath(x, y);
        fillPath(path);
    }

    /**
     * Fills the first path of the selected color and does nothing if that path is hidden. When
     * zoom is below 3 the view first animates to 3x around the path's anchor point, mapped from
     * SVG to drawable coordinates by the drawable's matrix and then to view coordinates by the
     * base matrix.
     */
    public void fillFirstColor() {
        if (currentPaths != null && !currentPaths.isEmpty()) {
            SvgDocument.SvgPath svgPath = currentPaths.get(0);
            if (svgPath.isHidden()) {
                return;
            }
            float scaleValue = getScaleValue();
            // hit magnification factor
            if (scaleValue < 3) {
                Point anchorPoint = new Point(svgPath.getAnchorPoint());
                Matrix matrix1 = svgLayerDrawable.getMatrix();
                float[] dstPoins = new float[2];
                float[] srcPoins = new float[]{anchorPoint.x, anchorPoint.y};
                matrix1.mapPoints(dstPoins, srcPoins);

                float[] points = new float[2];
                getBaseMatrix().mapPoints(points, dstPoins);
                showZoomAnimation(points[0], points[1], 3);
            }
            fillPath(svgPath);
        }
    }

    /**
     * Collects visible paths of the selected color that touch the clip circle, all in SVG
     * coordinates. Each path is rasterized into a region limited to its own bounds; if that region
     * contains the tap point, the list is reduced to that path alone and the scan stops, so an
     * exact hit beats any nearby candidate. Region.setPath returns false when the region comes out
     * empty; such paths are retried quadrant by quadrant and are only ever added as exact hits,
     * never as nearby candidates.
     */
    private List<SvgDocument.SvgPath> findAvailablePaths(float x, float y, Region clip) {
        List<SvgDocument.SvgPath> result = new ArrayList<>();

        if (currentPaths == null) {
            return result;
        }

        Region cRegion = new Region();
        Region srcRegion = new Region();
        for (SvgDocument.SvgPath svgPath : currentPaths) {
            if (svgPath.isHidden()) {
                continue;
            }
            srcRegion.setEmpty();
            Path path = svgPath.getPath();
            cRegion.setEmpty();
            cRegion.set(svgPath.getShape().getBounds());
            if (!srcRegion.setPath(path, cRegion)) {
                logSetPathFailedEvent(svgPath, false);
                if (containInErrorPath(srcRegion, svgPath, (int) x, (int) y)) {
                    result.clear();
                    result.add(svgPath);
                    break;
                }
            } else {
                if (srcRegion.contains((int) x, (int) y)) {
                    result.clear();
                    result.add(svgPath);
                    break;
                }

                cRegion.setEmpty();
                // op stores the overlap in cRegion and returns true only when that overlap is
                // non-empty.
                if (cRegion.op(srcRegion, clip, Region.Op.INTERSECT)) {
                    result.add(svgPath);
                }
            }
        }

        return result;
    }

    /**
     * Narrows several candidates to one by binary search on the radius of a circle around the tap,
     * between 0 and calculateClickMaxRadius. A radius that touches some paths keeps only those and
     * searches smaller; one that touches none searches larger. With a maximum of 20 the first
     * probe is 10; if two paths touch it, high becomes 9 and the next probe is 4. The loop ends
     * when one path remains or the range closes, returning the first remaining path; pathList is
     * modified in place.
     */
    private SvgDocument.SvgPath findClickPath(int x, int y, List<SvgDocument.SvgPath> pathList) {
        Region clip = new Region();
        Region region = new Region();
        Region srcRegion = new Region();
        List<SvgDocument.SvgPath> hitPaths = new ArrayList<>();
        int radius = calculateClickMaxRadius();
        int low = 0;
        int high = radius;
        Rect rect = new Rect();
        Path circlePath = new Path();

        while (high - low > 1 && pathList.size() > 1) {
            radius = (high - low) / 2 + low;
            rect.setEmpty();
            rect.set(x - radius, y - radius, x + radius, y + radius);
            clip.setEmpty();
            clip.set(rect);
            circlePath.reset();
            circlePath.addCircle(x, y, radius, Path.Direction.CW);
            // region ends up as the rasterized circle; the square only bounds what setPath may
            // fill.
            region.set(rect);
            region.setPath(circlePath, clip);

            for (SvgDocument.SvgPath svgPath : pathList) {
                // clip is reused twice per path: first as the path's bounds for rasterizing, then
                // as the output of the intersection test.
                clip.setEmpty();
                clip.set(svgPath.getShape().getBounds());
                srcRegion.setPath(svgPath.getPath(), clip);
                clip.setEmpty();
                if (clip.op(region, srcRegion, Region.Op.INTERSECT)) {
                    hitPaths.add(svgPath);
                }
            }

            if (hitPaths.isEmpty()) {
                low = radius + 1;
            } else {
                high = radius - 1;
                pathList.clear();
                pathList.addAll(hitPaths);
            }

            hitPaths.clear();
        }

        return pathList.size() > 0 ? pathList.get(0) : null;
    }

    /**
     * Zoom level that makes the path's longer side span the screen width, never below 10. The
     * bounds are mapped by the document's fit matrix for its current size: a side of 54 px on a
     * 1080 px screen gives 20, while 200 px gives 5.4, which is raised to 10.
     */
    private float calculateScale(SvgDocument.SvgPath path) {
        Rect bounds = path.getShape().getBounds();
        Matrix fitMatrix = svg.fitMatrix(svg.getWidth(), svg.getHeight());
        RectF clipBounds = new RectF();
        fitMatrix.mapRect(clipBounds, new RectF(bounds));
        float longSize = Math.max(clipBounds.width(), clipBounds.height());
        float value = UiUtils.getScreenWidth(getContext()) / longSize;
        return value < 10 ? 10 : value;
    }

    /**
     * Converts the tap tolerance from screen pixels to SVG units by dividing by the view's draw
     * scale and by the drawable's own scale, which is taken as 1 when there is no drawable. For 30
     * px, draw scale 1.5 and drawable scale 2 this gives round(30 / 1.5 / 2) = 10.
     */
    private int calculateClickMaxRadius() {
        float scaleValue;
        if (svgLayerDrawable != null) {
            scaleValue = svgLayerDrawable.getScale();
        } else {
            scaleValue = 1;
        }
        return Math.round(CLICK_GESTURE_RADIUS / getDrawScaleValue() / scaleValue);
    }

    /**
     * Sends each of the two setPath failure events at most once per view, using the flags below;
     * second marks the case where all four quadrants failed as well.
     */
    private void logSetPathFailedEvent(SvgDocument.SvgPath path, boolean second) {
        if (second) {
            if (didLogPathErrorForSecond) {
                return;
            }
            didLogPathErrorForSecond = true;
            Analytics.logFlurryEventPairs("svg_set_path_error_second",
                    "item_id", svg.getItemId(),
                    "path_id", path.getPathId());
        } else {
            if (didLogPathError) {
                return;
            }
            didLogPathError = true;
            Analytics.logFlurryEventPairs("svg_set_path_error",
                    "item_id", svg.getItemId(),
                    "path_id", path.getPathId());
        }

    }

    private boolean didLogPathError = false;
    private boolean didLogPathErrorForSecond = false;
    private boolean didLogPathFinalError = false;

    // Tests each quarter of the bounds separately when setPath fails on the whole bounds.
    private boolean containInErrorPath(Region region, SvgDocument.SvgPath path,
                                       int x, int y) {
        // Quadrants are tried in the order top-left, top-right, bottom-right, bottom-left, and the
        // first one whose rasterized region contains the point ends the search. b, b1, b2 and b3
        // accumulate whether any quadrant produced a non-empty region.
        Rect bounds = path.getShape().getBounds();
        Region region2 = new Region();
        int halfWidth = bounds.width() / 2;
        int halfHeight = bounds.height() / 2;
        int centerX = bounds.left + halfWidth;
        int centerY = bounds.top + halfHeight;
        region.setEmpty();
        region2.set(bounds.left, bounds.top, centerX, centerY);
        boolean b = region.setPath(path.getPath(), region2);
        if (region.contains(x, y)) {
            return true;
        }

        region.setEmpty();
        region2.set(centerX, bounds.top, bounds.right, centerY);
        boolean b1 = region.setPath(path.getPath(), region2) || b;
        if (region.contains(x, y)) {
            return true;
        }

        region.setEmpty();
        region2.set(centerX, centerY, bounds.right, bounds.bottom);
        boolean b2 = region.setPath(path.getPath(), region2) || b1;
        if (region.contains(x, y)) {
            return true;
        }

        region.setEmpty();
        region2.set(bounds.left, centerY, centerX, bounds.bottom);
        boolean b3 = region.setPath(path.getPath(), region2) || b2;
        if (region.contains(x, y)) {
            return true;
        }

        // The last-resort square is tried only when every quadrant came out empty; if some
        // quadrant rasterized but missed the point, the result is simply false.
        if (!b3) {
            logSetPathFailedEvent(path, true);
            return containInErrorPathFinal(region, path, x, y);
        }

        return false;
    }

    /**
     * Rasterizes the path only within the small square around the point, which is all that is
     * needed to decide whether it contains that point. A hit sends a success event at most once
     * per view.
     */
    private boolean containInErrorPathFinal(Region region, SvgDocument.SvgPath path, int x, int y) {
        region.setEmpty();
        Region region1 = new Region();
        region1.set(x - CLIP_REGION_SIZE, y - CLIP_REGION_SIZE, x
                + CLIP_REGION_SIZE, y + CLIP_REGION_SIZE);
        region.setPath(path.getPath(), region1);
        boolean contains = region.contains(x, y);
        if (!didLogPathFinalError && contains) {
            Analytics.logFlurryEventPairs("svg_set_path_success",
                    "item_id", svg.getItemId(),
                    "path_id", path.getPathId(),
                    "result", "1");
            didLogPathFinalError = true;
        }
        return contains;
    }

    /**
     * a and b are view coordinates and are mapped to SVG coordinates before any region work.
     * Returns null when no visible path of the selected color touches the tap circle.
     */
    private SvgDocument.SvgPath findPath(float a, float b) {
        float[] array = mapPoint(new float[]{a, b});
        float x = array[0];
        float y = array[1];
        Region srcRegion = new Region();
        Region clip = new Region();
        int radius = calculateClickMaxRadius();
        Path path = new Path();
        path.addCircle(x, y, radius, Path.Direction.CW);
        clip.set((int) x - radius, (int) y - radius,
                (int) x + radius, (int) y + radius);
        srcRegion.setPath(path, clip);

        List<SvgDocument.SvgPath> availables = findAvailablePaths(x, y, srcRegion);
        // A single candidate is returned directly, and two or more go on to findClickPath.
        if (availables.size() == 0) {
            return null;
        } else if (availables.size() == 1) {
            if (!availables.get(0).isHidden()) {
                return availables.get(0);
            }
        }

        return findClickPath((int) x, (int) y, availables);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Tap from the zoom base class: the listener receives the raw view coordinates first, then the
     * tap is turned into a fill.
     */
    @Override
    public void onViewTap(float x, float y) {

        if (paintListener != null) {
            paintListener.onViewTap(x, y);
        }

        fillColor(x, y);
    }

    /**
     * Requires setSVG to have been called first, since both steps read svg.
     */
    public void selectColor(int color) {
        updateHitColor(color);
        svg.setLastColor(color);
    }

    /**
     * Moves the highlight from the previous color's paths to the paths of color, keeping the old
     * set in lastPaths so the drawable can clear it while drawing the new one. If the document has
     * no paths for color, a RuntimeException is thrown after currentPaths has been set to null and
     * the old paths unhighlighted. When highlights are hidden, the new set is highlighted and then
     * hidden again at once, so currentPaths and currentColor still change.
     */
    private void updateHitColor(int color) {
        lastPaths.clear();
        if (currentPaths != null) {
            lastPaths.addAll(currentPaths);
            for (SvgDocument.SvgPath svgPath : currentPaths) {
                svgPath.setHighlighted(false);
            }
        }

        currentPaths = svg.getPathsByColor(color);

        if (currentPaths == null) {
            throw new RuntimeException("error color， color = " + Integer.toHexString(color));
        }

        currentColor = color;

        for (SvgDocument.SvgPath svgPath : currentPaths) {
            svgPath.setHighlighted(true);
        }

        if (svgLayerDrawable != null) {
            svgLayerDrawable.drawHighlights(lastPaths, currentPaths);
        }

        invalidate();

        if (hideHitColor) {
            hideHightlightColor();
        }
    }

    public void setOnSizeChangedListener(SizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    /**
     * Hides highlights and remembers that choice for later selections. Nothing is redrawn when the
     * document has highlighting disabled, no drawable exists or no color is selected, but the flag
     * is set in every case.
     */
    public void hideHightlightColor() {
        hideHitColor = true;
        if (svg.isHighlightEnabled()) {
            if (svgLayerDrawable != null && currentPaths != null) {

                for (SvgDocument.SvgPath svgPath : currentPaths) {
                    svgPath.setHighlighted(false);
                }

                // The current paths are passed as the old set and an empty list as the new one, so
                // the drawable only removes highlights.
                svgLayerDrawable.drawHighlights(currentPaths, new ArrayList<>());
                invalidate();
            }
        }
    }

    public void setPaintListener(PaintListener paintListener) {
        this.paintListener = paintListener;
    }

    /**
     * Turns a view point into SVG coordinates by undoing the draw matrix and then the drawable's
     * matrix, the reverse of the mapping used to show a path's anchor point. The result is a new
     * array.
     */
    public float[] mapPoint(float[] point) {
        mapPointMatrix.set(getDrawMatrix());
        point = inverseMatrixPoint(point, mapPointMatrix);
        if (svgLayerDrawable != null) {
            mapPointMatrix.set(svgLayerDrawable.getMatrix());
            point = inverseMatrixPoint(point, mapPointMatrix);
        }
        return point;
    }

    /**
     * Returns [0, 0] when point or matrix is null. If matrix cannot be inverted, invert leaves
     * inverseMatrix as the identity just set by reset, so the point comes back unchanged.
     */
    private float[] inverseMatrixPoint(float[] point, Matrix matrix) {
        float[] result;

        if (point != null && matrix != null) {
            result = new float[2];
            inverseMatrix.reset();
            matrix.invert(inverseMatrix);
            inverseMatrix.mapPoints(result, point);
        } else {
            result = new float[2];
        }

        return result;
    }

    /**
     * Sizes the document to fit 9/11 of the screen along the tighter axis, keeping its aspect
     * ratio, then triples both sides. On a 1080×1920 screen (aspect 0.5625) a square document is
     * the wider one, so w = 9 × 1080 / 11 ≈ 883.6 and h ≈ 883.6, both tripled to about 2650.9. A
     * null document is ignored and the previous one kept.
     */
    public void setSVG(SvgDocument svg) {
        if (svg != null) {

            this.svg = svg;

            float screenWidth = UiUtils.getScreenWidth(getContext());
            float screenHeight = UiUtils.getScreenHeight(getContext());

            float aspect = svg.getAspectRatio();
            float screenAspect = 1.0f * screenWidth / screenHeight;

            float w;
            float h;

            if (aspect > screenAspect) {
                w = 9.0f * screenWidth / 11.0f;
                h = w / aspect;
            } else {
                h = 9.0f * screenHeight / 11.0f;
                w = h * aspect;
            }
            w = w * 3;
            h = h * 3;
            this.svg.setWidth(w);
            this.svg.setHeight(h);

            svgLayerDrawable = new SvgTileDrawable(getContext(), this.svg, renderOptions);

            // The drawable chooses the view's layer type as its zoom changes.
            svgLayerDrawable.setListener(new SvgTileDrawable.ZoomListener() {
                @Override
                public void onZoomChanged(int layerType) {
                    setLayerType(layerType, null);
                }
            });

            setImageDrawable(svgLayerDrawable);
        }
    }

    /**
     * Re-highlights using the document's highlight color, which need not be currentColor, and only
     * when highlighting is enabled.
     */
    public void showHightlightColor() {
        hideHitColor = false;
        updateHightlightColor();
    }

    /**
     * Animates zoom to the path's anchor point at the level from calculateScale; null is ignored.
     */
    public void tipPath(SvgDocument.SvgPath path) {
        if (path == null) {
            return;
        }

        Point anchorPoint = new Point(path.getAnchorPoint());
        Matrix matrix1 = svgLayerDrawable.getMatrix();
        float[] dstPoins = new float[2];
        float[] srcPoins = new float[]{anchorPoint.x, anchorPoint.y};
        matrix1.mapPoints(dstPoins, srcPoins);

        float[] points = new float[2];
        getBaseMatrix().mapPoints(points, dstPoins);
        showZoomAnimation(points[0], points[1], calculateScale(path));
    }

    /**
     * Paints each path with its default color rather than the selected one, redraws them all in
     * one call and reports the whole list. The listener is told even when no drawable is set, and
     * a null or empty list does nothing.
     */
    public void fillPaths(List<SvgDocument.SvgPath> pathList) {
        if (pathList != null && !pathList.isEmpty()) {
            for (SvgDocument.SvgPath path : pathList) {
                path.setColor(path.getDefaultColor());
            }
            if (svgLayerDrawable != null) {
                svgLayerDrawable.recolorPaths(pathList);
                invalidate();
            }

            if (paintListener != null) {
                paintListener.onPaintItems(pathList);
            }
        }
    }

    /**
     * Colors one path with the selected color and reports the color and path id; null, as from a
     * tap that hit no path, does nothing.
     */
    public void fillPath(SvgDocument.SvgPath path) {
        if (path != null) {
            path.setColor(currentColor);
            if (svgLayerDrawable != null) {
                svgLayerDrawable.recolorPath(currentColor, path);
                invalidate();
            }

            if (paintListener != null) {
                paintListener.onPaint(currentColor, path.getPathId());
            }
        }
    }

    public void updateHightlightColor() {
        if (svg.isHighlightEnabled()) {
            updateHitColor(svg.getHighlightColor());
        }
    }

    public List<SvgDocument.SvgPath> getCurrentPaths() {
        return currentPaths;
    }

    public SvgTileDrawable getSvgLayerDrawable() {
        return svgLayerDrawable;
    }

    /**
     * Wraps the caller's listener so the drawable receives every scale change first, with a redraw
     * only when setScale reports a change; a null listener still installs the wrapper.
     */
    @Override
    public void setOnScaleChangedListener(final OnScaleChangedListener listener) {
        super.setOnScaleChangedListener(new OnScaleChangedListener() {

            @Override
            public void onScaleChanged(float scale) {
                if (svgLayerDrawable != null) {
                    if (svgLayerDrawable.setScale(scale)) {
                        invalidate();
                    }
                }

                if (listener != null) {
                    listener.onScaleChanged(scale);
                }
            }
        });
    }

    /**
     * Receives taps and every fill, single or bulk, after the paths' colors have already been set.
     */
    public interface PaintListener {
        void onViewTap(float x, float y);
        void onPaint(int color, String pathId);
        void onPaintItems(List<SvgDocument.SvgPath> paths);
    }

    public interface SizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
