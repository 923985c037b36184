package art.color.planet.paint.paint.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A colour-by-number picture parsed from SVG (a paint item's data1). Every path element that has an
 * id and a fill colour is a paintable region: its fill is the target colour, and the paths are
 * grouped by that colour. Paths without an id or without a fill (outlines, line art) are drawn as
 * the SVG gives them and are never painted.
 * <p>
 * A paintable path starts unpainted and shows a light grey (see getColor), hatched while its colour
 * is the selected one; painting it with setColor shows that colour from then on. A path may carry
 * the position and size of its number in the attributes data-label-x, data-label-y and
 * data-label-size (document units); a path without them gets no number but stays paintable.
 * <p>
 * Document units are those of the root's viewBox. The document also has a size, the root's
 * width/height (the view box size when they are missing), which renderers set to the pixel size
 * they draw at.
 */
public class SvgDocument {
    private final SvgElement rootElement;
    private final RectF viewBox;
    private float width;
    private float height;
    /**
     * Every path element, in document order.
     */
    private final List<SvgPath> paths = new ArrayList<>();
    private final Map<String, SvgElement> elementsById = new HashMap<>();
    /**
     * Paintable paths keyed by target colour, each list in document order until sortPaths.
     */
    private final SparseArray<List<SvgPath>> pathGroups = new SparseArray<>();
    /**
     * Target colour to the number shown for it, from the palette.
     */
    private SparseIntArray colorNumbers = new SparseIntArray();
    private String itemId;
    private boolean highlightEnabled = false;
    private int highlightColor;

    SvgDocument(SvgElement rootElement, RectF viewBox, float width, float height) {
        this.rootElement = rootElement;
        this.viewBox = viewBox;
        this.width = width;
        this.height = height;
        index(rootElement);
    }

    private void index(SvgElement element) {
        if (element.id != null && !elementsById.containsKey(element.id)) {
            elementsById.put(element.id, element);
        }
        if (element instanceof SvgPath) {
            SvgPath path = (SvgPath) element;
            paths.add(path);
            if (path.fillState != null) {
                List<SvgPath> group = pathGroups.get(path.getTargetFill());
                if (group == null) {
                    group = new ArrayList<>();
                    pathGroups.put(path.getTargetFill(), group);
                }
                group.add(path);
            }
        }
        for (SvgElement child : element.children) {
            index(child);
        }
    }

    /**
     * Reads a whole SVG document. Malformed XML, a root other than svg, a root with neither
     * viewBox nor size, bad path data or an unknown colour throw.
     */
    public static SvgDocument parse(InputStream inputStream) throws IOException, SAXException {
        return SvgParser.read(new InputSource(inputStream));
    }

    public RectF getViewBox() {
        return viewBox;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Width over height of the view box.
     */
    public float getAspectRatio() {
        return viewBox.width() / viewBox.height();
    }

    /**
     * Number of path elements; SvgBuilder treats a document without any as no document.
     */
    public int getCount() {
        return paths.size();
    }

    /**
     * The matrix from document units to a width x height area, with the view box scaled
     * uniformly to fit and centred.
     */
    public Matrix fitMatrix(float width, float height) {
        Matrix matrix = new Matrix();
        PreserveAspectRatio.X_MID_Y_MID_MEET.fit(viewBox, 0, 0, width, height, matrix);
        return matrix;
    }

    /**
     * Draws the document at its size (getWidth x getHeight) and returns the matrix used.
     */
    public Matrix render(Canvas canvas) {
        Matrix matrix = fitMatrix(width, height);
        draw(canvas, matrix);
        return matrix;
    }

    /**
     * Same as renderPicture(int, int, Matrix).
     */
    public Picture render(int width, int height, Matrix matrix) {
        return renderPicture(width, height, matrix);
    }

    /**
     * Records the document fitted into a width x height picture. matrix is set to the document to
     * picture mapping, so paths drawn later with it line up with the picture.
     */
    public Picture renderPicture(int width, int height, Matrix matrix) {
        return record(0, 0, width, height, matrix);
    }

    /**
     * Records the document into the target box of the options when they have one, else at the
     * document size. matrix is set to the document to picture mapping.
     */
    public Picture renderPicture(@Nullable SvgBuilder options, Matrix matrix) {
        if (options != null && options.hasTargetBox()) {
            Box box = options.targetBox;
            return record(box.minX, box.minY, box.width, box.height, matrix);
        }
        return record(0, 0, width, height, matrix);
    }

    /**
     * Records the document at its size.
     */
    public Picture renderToPicture() {
        return record(0, 0, width, height, new Matrix());
    }

    private Picture record(float left, float top, float width, float height, Matrix matrix) {
        PreserveAspectRatio.X_MID_Y_MID_MEET.fit(viewBox, left, top, width, height, matrix);
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording((int) Math.ceil(left + width), (int) Math.ceil(top + height));
        draw(canvas, matrix);
        picture.endRecording();
        return picture;
    }

    private void draw(Canvas canvas, Matrix matrix) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            CanvasSaveCompat.save(canvas, CanvasSaveCompat.matrixSaveFlag);
        } else {
            canvas.save();
        }
        canvas.concat(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (SvgPath path : paths) {
            drawPath(canvas, path, paint);
        }
        canvas.restore();
    }

    /**
     * The fill first, in the path's current colour (the hatch while unpainted and highlighted),
     * then the stroke in the SVG's stroke colour.
     */
    private static void drawPath(Canvas canvas, SvgPath path, Paint paint) {
        if (path.isHidden()) {
            return;
        }
        if (path.fill != null) {
            paint.setStyle(Paint.Style.FILL);
            FillState state = path.fillState;
            if (state != null && state.effect == null && state.hatched) {
                paint.setShader(EventTracker.hatchShader);
            } else {
                paint.setShader(null);
            }
            paint.setColor(path.getColor());
            canvas.drawPath(path.path, paint);
            paint.setShader(null);
        }
        if (path.stroke != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(path.strokeWidth);
            paint.setColor(path.stroke);
            canvas.drawPath(path.path, paint);
        }
    }

    public SvgElement getRootElement() {
        return rootElement;
    }

    /**
     * The paths in the element's subtree, the element itself included, in document order.
     */
    public List<SvgPath> collectPaths(SvgElement element) {
        List<SvgPath> result = new ArrayList<>();
        collect(element, result);
        return result;
    }

    private static void collect(SvgElement element, List<SvgPath> result) {
        if (element instanceof SvgPath) {
            result.add((SvgPath) element);
        }
        for (SvgElement child : element.children) {
            collect(child, result);
        }
    }

    /**
     * The first element with this id, or null.
     */
    @Nullable
    public SvgElement findElement(String id) {
        return elementsById.get(id);
    }

    /**
     * Same as findElement.
     */
    @Nullable
    public SvgElement getElementById(String id) {
        return findElement(id);
    }

    /**
     * Same as findElement.
     */
    @Nullable
    public SvgElement getElement(String id) {
        return findElement(id);
    }

    /**
     * The paintable paths of one target colour, or null when no path has it.
     */
    @Nullable
    public List<SvgPath> getPathsByColor(int color) {
        return pathGroups.get(color);
    }

    /**
     * Same as getPathsByColor.
     */
    @Nullable
    public List<SvgPath> getPaths(int color) {
        return getPathsByColor(color);
    }

    /**
     * Paintable paths keyed by target colour. The lists are the document's own.
     */
    public SparseArray<List<SvgPath>> getPathGroups() {
        return pathGroups;
    }

    /**
     * Target colour to palette number, as given to setColorIndexMap; empty before.
     */
    public SparseIntArray getColorNumbers() {
        return colorNumbers;
    }

    public void setColorIndexMap(SparseIntArray colorIndexMap) {
        this.colorNumbers = colorIndexMap;
    }

    /**
     * Orders every colour's paths by area, largest first; equal areas keep document order.
     */
    public void sortPaths() {
        for (int i = 0; i < pathGroups.size(); i++) {
            List<SvgPath> group = pathGroups.valueAt(i);
            final Map<SvgPath, Float> areas = new HashMap<>();
            for (SvgPath path : group) {
                areas.put(path, RegionUtils.area(path.getShape()));
            }
            Collections.sort(group, (a, b) -> Float.compare(areas.get(b), areas.get(a)));
        }
    }

    /**
     * Number of paintable paths.
     */
    public int getTotalPathCount() {
        int count = 0;
        for (int i = 0; i < pathGroups.size(); i++) {
            count += pathGroups.valueAt(i).size();
        }
        return count;
    }

    /**
     * Number of paths of the colour; 0 for a colour without paths.
     */
    public int getTotalCount(int color) {
        List<SvgPath> group = pathGroups.get(color);
        return group == null ? 0 : group.size();
    }

    /**
     * Number of painted paths of the colour.
     */
    public int getFilledCount(int color) {
        List<SvgPath> group = pathGroups.get(color);
        int count = 0;
        if (group != null) {
            for (SvgPath path : group) {
                if (path.isFilled()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Number of unpainted paths of the colour.
     */
    public int getRemainingCount(int color) {
        return getTotalCount(color) - getFilledCount(color);
    }

    /**
     * True when every path of the colour is painted, so also for a colour without paths.
     */
    public boolean isColorFinished(int color) {
        return getRemainingCount(color) == 0;
    }

    /**
     * Same as isColorFinished.
     */
    public boolean isCompleted(int color) {
        return isColorFinished(color);
    }

    /**
     * True when every paintable path is painted.
     */
    public boolean isFinished() {
        for (int i = 0; i < pathGroups.size(); i++) {
            if (!isColorFinished(pathGroups.keyAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the palette shows numbers: true when some paintable path carries a number.
     */
    public boolean getItemStyle() {
        for (int i = 0; i < pathGroups.size(); i++) {
            for (SvgPath path : pathGroups.valueAt(i)) {
                if (path.labelCenter != null && path.labelSize != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getItemId() {
        return itemId;
    }

    public void setDataItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Remembers the selected colour; from then on the view can highlight it again after hiding
     * it (isHighlightEnabled, getHighlightColor).
     */
    public void setLastColor(int color) {
        this.highlightColor = color;
        this.highlightEnabled = true;
    }

    /**
     * False until a colour has been selected.
     */
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    /**
     * A rectangle given by its corner and size, in the units of whoever holds it.
     */
    public static class Box {
        final float minX;
        final float minY;
        final float width;
        final float height;

        public Box(float minX, float minY, float width, float height) {
            this.minX = minX;
            this.minY = minY;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The painting state of a paintable path.
     */
    public static class FillState {
        boolean hatched = false;
        Integer effect = null;

        /**
         * True while the path's colour is the selected one, so an unpainted path shows the hatch.
         */
        public boolean isHatched() {
            return hatched;
        }

        /**
         * The colour painted over the path, or null while it shows its unpainted look.
         */
        @Nullable
        public Integer getEffect() {
            return effect;
        }
    }

    /**
     * An element of the document tree (the root svg, a g or a path) with its presentation
     * attributes, inherited ones included.
     */
    public static class SvgElement {
        final String id;
        final List<SvgElement> children = new ArrayList<>();
        /**
         * Fill colour, null for "none".
         */
        Integer fill;
        /**
         * Stroke colour, null for "none".
         */
        Integer stroke;
        float strokeWidth;
        boolean evenOdd;
        /**
         * Set on paintable paths only.
         */
        FillState fillState;

        SvgElement(String id, @Nullable SvgElement parent) {
            this.id = id;
            if (parent != null) {
                fill = parent.fill;
                stroke = parent.stroke;
                strokeWidth = parent.strokeWidth;
                evenOdd = parent.evenOdd;
            } else {
                // SVG initial values
                fill = Color.BLACK;
                stroke = null;
                strokeWidth = 1;
                evenOdd = false;
            }
        }

        @Nullable
        public String getId() {
            return id;
        }

        /**
         * FILL when the element has a fill, else STROKE.
         */
        public Paint.Style getStyle() {
            return fill != null ? Paint.Style.FILL : Paint.Style.STROKE;
        }

        /**
         * The stroke width, 0 without a stroke.
         */
        public float getStrokeWidth() {
            return stroke != null ? strokeWidth : 0;
        }

        /**
         * Paints a paintable path with the colour; other elements ignore it.
         */
        public void setColor(int color) {
            if (fillState != null) {
                fillState.effect = color;
            }
        }

        /**
         * Same as setColor.
         */
        public void setFill(int color) {
            setColor(color);
        }

        /**
         * Same as setColor; the colour is a target colour (getColorIndex).
         */
        public void setColorIndex(int color) {
            setColor(color);
        }
    }

    public static class SvgPath extends SvgElement {
        final Path path;
        @Nullable
        final PointF labelCenter;
        @Nullable
        final Float labelSize;
        private Region shape;
        private Point center;
        private boolean visible = true;

        SvgPath(String id, SvgElement parent, Path path, @Nullable PointF labelCenter, @Nullable Float labelSize) {
            super(id, parent);
            this.path = path;
            this.labelCenter = labelCenter;
            this.labelSize = labelSize;
        }

        public Path getPath() {
            return path;
        }

        /**
         * The pixels the path covers in document units, clipped to its bounds; made on first use.
         */
        public Region getShape() {
            if (shape == null) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                Rect clip = new Rect();
                bounds.roundOut(clip);
                shape = new Region();
                shape.setPath(path, new Region(clip));
            }
            return shape;
        }

        /**
         * Same as getId.
         */
        public String getPathId() {
            return getId();
        }

        /**
         * Same as getId.
         */
        public String getSvgId() {
            return getId();
        }

        /**
         * A point inside the shape: its bounds centre when that is inside, else a point found
         * from there (RegionUtils.findInteriorPoint).
         */
        public Point getCenter() {
            if (center == null) {
                center = RegionUtils.findInteriorPoint(getShape());
            }
            return center;
        }

        /**
         * Same as getCenter.
         */
        public Point getCenterPoint() {
            return getCenter();
        }

        /**
         * Same as getCenter.
         */
        public Point getAnchorPoint() {
            return getCenter();
        }

        /**
         * Where the number is centred, or null when the path has no number.
         */
        @Nullable
        public PointF getLabelCenter() {
            return labelCenter;
        }

        /**
         * The room for the number in document units, or null when the path has no number.
         */
        @Nullable
        public Float getLabelSize() {
            return labelSize;
        }

        /**
         * The colour the path shows: the painted colour, else for an unpainted paintable path a
         * light grey as bright as the target colour allows (204 to 255), else the SVG's own
         * colour.
         */
        public int getColor() {
            if (fillState != null) {
                if (fillState.effect != null) {
                    return fillState.effect;
                }
                int target = getTargetFill();
                int luminance = (Color.red(target) * 299 + Color.green(target) * 587 + Color.blue(target) * 114) / 1000;
                int grey = 204 + luminance * 51 / 255;
                return Color.rgb(grey, grey, grey);
            }
            return getTargetFill();
        }

        /**
         * The colour the SVG gives the path: its fill, else its stroke, else transparent. For a
         * paintable path this is the target colour, the key of its group.
         */
        public int getTargetFill() {
            if (fill != null) {
                return fill;
            }
            return stroke != null ? stroke : Color.TRANSPARENT;
        }

        /**
         * Same as getTargetFill.
         */
        public int getDefaultColor() {
            return getTargetFill();
        }

        /**
         * Same as getTargetFill.
         */
        public int getOriginalColor() {
            return getTargetFill();
        }

        /**
         * Same as getTargetFill.
         */
        public int getColorIndex() {
            return getTargetFill();
        }

        /**
         * True once a paintable path has been painted.
         */
        public boolean isFilled() {
            return fillState != null && fillState.effect != null;
        }

        /**
         * Same as isFilled.
         */
        public boolean isPainted() {
            return isFilled();
        }

        /**
         * The painting state, null for a path that is not paintable.
         */
        @Nullable
        public FillState getFillState() {
            return fillState;
        }

        public void setHighlighted(boolean highlighted) {
            if (fillState != null) {
                fillState.hatched = highlighted;
            }
        }

        /**
         * A hidden path is not drawn by the document's renderers.
         */
        public boolean isHidden() {
            return !visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }
}
