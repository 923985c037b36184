/*
 * Draws an SVG coloring page with number labels on top, swapping between a raster copy and a
 * vector picture as the zoom changes. The constructor records the whole page once as a Picture and
 * once into an RGB_565 bitmap, sorts every unfilled labelled path into one of 24 zoom levels, and
 * records one label Picture per level. setScale and setSketchMode run updateLevel, which picks the
 * base drawable, tells the ZoomListener and refreshes label layers, and draw paints the base
 * followed by the label overlay chosen by mode. The recolor and highlight methods re-record the
 * page picture, patch the bitmap and refresh only the label levels touched. All of them share the
 * matrix and the two reused Paint objects, so each caller sets paint state before drawing.
 */
package art.color.planet.paint.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.core.content.ContextCompat;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.paint.svg.EventTracker;
import art.color.planet.paint.paint.svg.SvgBuilder;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SvgTileDrawable extends Drawable {
    private static final int LARGE_TEXT_DP = UiUtils.dpToPx(20.0f);
    private static final int SMALL_TEXT_DP = UiUtils.dpToPx(8.0f);
    /**
     * Divides a label box size by this, so a number fits inside the box's inscribed square.
     */
    private static final float SQRT_2 = (float) Math.sqrt(2);
    private SvgDocument svg;
    private Matrix matrix;
    private Picture fullPicture;
    private Picture cachedPicture;
    private PictureDrawable pictureDrawable;
    private Picture[] levelPictures;
    private PictureDrawable[] levelDrawables;
    private Drawable currentDrawable;
    private PictureDrawable fullDrawable;
    private BitmapDrawable fullBitmapDrawable;
    /**
     * Index is level minus one; a slot stays null when no label falls on that level.
     */
    private List<SvgDocument.SvgPath>[] levelBuckets;
    /**
     * Level of each bucketed path, looked up when a single path is recolored to re-record only its
     * level.
     */
    private Map<SvgDocument.SvgPath, Integer> pathLevels;
    /**
     * Path group key of each bucketed path; the color number shown as label text is read from it.
     */
    private Map<SvgDocument.SvgPath, Integer> pathKeys;
    private Paint pathPaint;
    private Paint textPaint;
    private float maxTextSize;
    private float[] matrixValues;
    private static final int MODE_NONE = 0;
    private static final int MODE_LABEL_LAYER = 1;
    private static final int MODE_PICTURE_LAYER = 2;
    /**
     * Assigned only here; values 1 and 3 have no constant name but are handled in every mode
     * switch.
     */
    private int mode = MODE_PICTURE_LAYER;
    /**
     * Minimum label size, in SVG units, that renderLabelLayer still draws at the current scale.
     */
    private float hideThreshold;
    private int backgroundColor;
    private ZoomListener listener;
    private boolean sketchMode = false;
    /**
     * Zoom factor pushed in through setScale, kept apart from the matrix; its integer part is the
     * label level.
     */
    private float scale = 1;
    /**
     * Integer zoom level at the last label refresh; starts at 1 because the field initializer sets
     * scale to 1 before the constructor body runs.
     */
    private int lastLevel;

    public SvgTileDrawable(Context context, SvgDocument svg, SvgBuilder builder) {
        matrix = new Matrix();
        matrixValues = new float[9];
        lastLevel = currentLevel();
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.svg = svg;
        backgroundColor = ContextCompat.getColor(context, R.color.svg_background);
        // renderPicture gets the matrix, and its x-scale is read back after this call to turn dp
        // sizes into SVG units.
        fullPicture = this.svg.renderPicture(builder, matrix);
        fullDrawable = new PictureDrawable(fullPicture);
        fullDrawable.setBounds(0, 0, fullPicture.getWidth(), fullPicture.getHeight());
        int width = fullPicture.getWidth();
        int height = fullPicture.getHeight();
        // RGB_565 has no alpha, so the background color is painted first to give the raster an
        // opaque base.
        Bitmap fullBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas fullBitmapCanvas = new Canvas(fullBitmap);
        fullBitmapCanvas.drawColor(backgroundColor);
        fullBitmapCanvas.drawPicture(fullPicture, new Rect(0, 0, width, height));
        fullBitmapDrawable = new BitmapDrawable(context.getResources(), fullBitmap);
        fullBitmapDrawable.setBounds(0, 0, fullPicture.getWidth(), fullPicture.getHeight());
        currentDrawable = fullBitmapDrawable;
        matrix.getValues(matrixValues);
        // Caps any label at three times 20dp on screen, turned into SVG units by dividing by the
        // matrix x-scale.
        maxTextSize = LARGE_TEXT_DP * 3 / matrixValues[Matrix.MSCALE_X];
        if (mode == MODE_NONE) {
            renderLabelLayer();
        } else if (mode == MODE_LABEL_LAYER) {
            renderLabelLayer();
            buildLevelBuckets();
            drawTextLevel(1);
        } else if (mode == MODE_PICTURE_LAYER) {
            buildLevelBuckets();
            renderAllLevels();
        } else if (mode == 3) {
            buildLevelBuckets();
            drawTextLevel(1);
            renderAllLevels();
        }
    }

    /**
     * Gives the smallest integer zoom at which a label of this size reaches three times 8dp on
     * screen. For example, with 8dp equal to 24px, an x-scale of 1 and a label of 10 units,
     * ceil(72 / 10) gives level 8. Results above 24 are clamped so every label has a bucket.
     */
    private int levelForScale(float scale) {
        int result = (int) Math.ceil(SMALL_TEXT_DP * 3 / matrixValues[Matrix.MSCALE_X] / scale);
        if (result > 24) {
            result = 24;
        }
        return result;
    }

    /**
     * Example: a box of 20 gives 20 / 1.414 ≈ 14.1 for a two-digit number, and 14.1 × 0.8 ≈ 11.3
     * for three or more characters, then the maxTextSize cap applies.
     */
    private float textSizeFor(String name, float paintSize) {
        float textSize = paintSize / SQRT_2 * (name.length() > 2 ? 0.8f : 1);
        if (textSize > maxTextSize) {
            textSize = maxTextSize;
        }
        return textSize;
    }

    private void notifyLevel(int level) {
        if (listener != null) {
            listener.onZoomChanged(level);
        }
    }

    /**
     * Rebuilds every bucket and map from scratch, so calling it again drops earlier results.
     * Filled paths and paths with no label size are left out, and levelBuckets, pathLevels and
     * pathKeys therefore cover exactly the same paths.
     */
    private void buildLevelBuckets() {
        levelBuckets = new List[24];
        pathLevels = new HashMap<>();
        pathKeys = new HashMap<>();
        levelPictures = new Picture[24];
        levelDrawables = new PictureDrawable[24];
        SparseArray<List<SvgDocument.SvgPath>> pathMap = svg.getPathGroups();
        SparseIntArray valueMap = svg.getColorNumbers();
        for (int i = 0; i < pathMap.size(); i++) {
            int key = pathMap.keyAt(i);
            List<SvgDocument.SvgPath> paths = svg.getPathGroups().get(key);
            for (SvgDocument.SvgPath path : paths) {
                if (path.isFilled()) {
                    continue;
                }
                if (path.getLabelSize() == null) {
                    continue;
                }
                // SparseIntArray.get yields 0 for a key it lacks, so such a group is labelled "0".
                String name = String.valueOf(valueMap.get(key));
                float paintSize = path.getLabelSize();
                float textSize = textSizeFor(name, paintSize);
                int newLevel = levelForScale(textSize);
                int index = newLevel - 1;
                if (levelBuckets[index] == null) {
                    levelBuckets[index] = new ArrayList<>();
                }
                levelBuckets[index].add(path);
                pathLevels.put(path, newLevel);
                pathKeys.put(path, key);
            }
        }
    }

    private void renderAllLevels() {
        for (int i = 0; i < levelBuckets.length; i++) {
            renderLevel(i + 1);
        }
    }

    /**
     * Prints the numbers of one level straight into the shared bitmap, so they stay there until
     * drawPathLevel paints the same paths over them. The argument is a level starting at 1, not an
     * array index.
     */
    private void drawTextLevel(int index) {
        if (levelBuckets[index - 1] == null) {
            return;
        }
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Bitmap bitmap = fullBitmapDrawable.getBitmap();
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(matrix);
        SparseIntArray valueMap = svg.getColorNumbers();
        for (int j = 0; j < levelBuckets[index - 1].size(); j++) {
            SvgDocument.SvgPath path = levelBuckets[index - 1].get(j);
            if (path.isFilled()) {
                continue;
            }
            if (path.getLabelSize() == null) {
                continue;
            }
            if (path.getLabelCenter() == null) {
                continue;
            }
            Integer keyRef = pathKeys.get(path);
            if (keyRef == null) {
                continue;
            }
            int key = keyRef;
            String name = String.valueOf(valueMap.get(key));
            float paintSize = path.getLabelSize();
            float textSize = textSizeFor(name, paintSize);
            textPaint.setTextSize(textSize);
            PointF center = path.getLabelCenter();
            // Moves the baseline by half of ascent plus descent so the text is centred vertically
            // on the label point.
            float y = center.y - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(name, center.x, y, textPaint);
        }
    }

    private int currentLevel() {
        return (int) scale;
    }

    /**
     * Returns true when a redraw is needed. Below scale 5 the raster is shown; from 5 to under 15
     * the vector picture is shown unless sketch mode keeps the raster; from 15 up the vector
     * picture is shown. The listener receives 2 for the raster and 1 for the vector picture. A
     * change in the integer part of scale also returns true, even when the base drawable stays the
     * same.
     */
    private boolean updateLevel() {
        boolean changed;
        if (scale < 5) {
            if (currentDrawable == fullBitmapDrawable) {
                changed = false;
            } else {
                currentDrawable = fullBitmapDrawable;
                notifyLevel(2);
                changed = true;
            }
        } else if (scale < 15) {
            if (sketchMode) {
                if (currentDrawable == fullBitmapDrawable) {
                    changed = false;
                } else {
                    currentDrawable = fullBitmapDrawable;
                    notifyLevel(2);
                    changed = true;
                }
            } else {
                if (currentDrawable == fullDrawable) {
                    changed = false;
                } else {
                    currentDrawable = fullDrawable;
                    notifyLevel(1);
                    changed = true;
                }
            }
        } else {
            if (currentDrawable == fullDrawable) {
                changed = false;
            } else {
                currentDrawable = fullDrawable;
                notifyLevel(1);
                changed = true;
            }
        }
        // Crossing an integer zoom level refreshes the labels: mode 1 below 5, like mode 3, writes
        // the new level into the bitmap when zooming in and paints the old level over when zooming
        // out. In mode 2 only lastLevel moves, because draw picks the level pictures itself.
        if (lastLevel != currentLevel() && scale >= 1) {
            if (mode == MODE_NONE) {
                renderLabelLayer();
            } else if (mode == MODE_LABEL_LAYER) {
                if (scale >= 5) {
                    renderLabelLayer();
                } else if (lastLevel < currentLevel()) {
                    drawTextLevel(currentLevel());
                } else {
                    drawPathLevel(lastLevel);
                }
            } else if (mode == 3 && scale < 5) {
                if (lastLevel < currentLevel()) {
                    drawTextLevel(currentLevel());
                } else {
                    drawPathLevel(lastLevel);
                }
            }
            lastLevel = currentLevel();
            return true;
        }
        return changed;
    }

    /**
     * Records every label that is large enough at the current scale into one reused Picture; at
     * scale 24 and above, size filtering stops and all labels are kept.
     */
    private void renderLabelLayer() {
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (cachedPicture == null) {
            cachedPicture = new Picture();
        }
        Canvas canvas = cachedPicture.beginRecording(fullPicture.getWidth(), fullPicture.getHeight());
        canvas.setMatrix(matrix);
        // Example: 8dp as 24px, scale 6.7 truncated to 6 and x-scale 1 give 24 × 3 / 6 = 12, so
        // labels below 12 units are skipped. Scales below 1 count as 1.
        hideThreshold = SMALL_TEXT_DP * 1.0f / (int) (scale < 1 ? 1 : scale) * 3 / matrixValues[Matrix.MSCALE_X];
        SparseArray<List<SvgDocument.SvgPath>> pathMap = svg.getPathGroups();
        SparseIntArray valueMap = svg.getColorNumbers();
        for (int i = 0; i < pathMap.size(); i++) {
            int key = pathMap.keyAt(i);
            List<SvgDocument.SvgPath> paths = svg.getPathGroups().get(key);
            for (SvgDocument.SvgPath path : paths) {
                if (path.isFilled()) {
                    continue;
                }
                if (path.getLabelSize() == null) {
                    continue;
                }
                if (path.getLabelCenter() == null) {
                    continue;
                }
                String name = String.valueOf(valueMap.get(key));
                float paintSize = path.getLabelSize();
                float textSize = textSizeFor(name, paintSize);
                if (scale < 24 && textSize < hideThreshold) {
                    continue;
                }
                textPaint.setTextSize(textSize);
                PointF center = path.getLabelCenter();
                float y = center.y - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(name, center.x, y, textPaint);
            }
        }
        cachedPicture.endRecording();
        // The drawable is created once and keeps pointing at the same Picture, so each later
        // re-recording shows through it.
        if (pictureDrawable == null) {
            pictureDrawable = new PictureDrawable(cachedPicture);
            pictureDrawable.setBounds(0, 0, fullPicture.getWidth(), fullPicture.getHeight());
        }
    }

    /**
     * Takes a boxed level because pathLevels.get returns null for paths that were never bucketed;
     * such calls, and levels with no labels, return without recording.
     */
    private void renderLevel(Integer level) {
        if (level == null) {
            return;
        }
        if (levelBuckets[level - 1] == null) {
            return;
        }
        int index = level - 1;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (levelPictures[index] == null) {
            levelPictures[index] = new Picture();
        }
        Canvas canvas = levelPictures[index].beginRecording(fullPicture.getWidth(), fullPicture.getHeight());
        canvas.setMatrix(matrix);
        SparseIntArray valueMap = svg.getColorNumbers();
        for (int j = 0; j < levelBuckets[index].size(); j++) {
            SvgDocument.SvgPath path = levelBuckets[index].get(j);
            if (path.isFilled()) {
                continue;
            }
            if (path.getLabelSize() == null) {
                continue;
            }
            if (path.getLabelCenter() == null) {
                continue;
            }
            Integer keyRef = pathKeys.get(path);
            if (keyRef == null) {
                continue;
            }
            int key = keyRef;
            String name = String.valueOf(valueMap.get(key));
            float paintSize = path.getLabelSize();
            float textSize = textSizeFor(name, paintSize);
            textPaint.setTextSize(textSize);
            PointF center = path.getLabelCenter();
            float y = center.y - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(name, center.x, y, textPaint);
        }
        levelPictures[index].endRecording();
        if (levelDrawables[index] == null) {
            levelDrawables[index] = new PictureDrawable(levelPictures[index]);
            levelDrawables[index].setBounds(0, 0, fullPicture.getWidth(), fullPicture.getHeight());
        }
    }

    // Repaints the paths of one level onto the bitmap, covering the numbers drawn there.
    private void drawPathLevel(int index) {
        // Guards only the top end: a level above 24 returns without drawing.
        if (index - 1 >= levelBuckets.length) {
            return;
        }
        if (levelBuckets[index - 1] == null) {
            return;
        }
        Bitmap bitmap = fullBitmapDrawable.getBitmap();
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(matrix);
        for (int j = 0; j < levelBuckets[index - 1].size(); j++) {
            SvgDocument.SvgPath path = levelBuckets[index - 1].get(j);
            if (path.isFilled()) {
                continue;
            }
            // Hatched fills reuse the shared hatch shader; the reset after the loop keeps it from
            // leaking into later solid fills that use pathPaint.
            if (path.getFillState() != null && ((path.getFillState()).isHatched())) {
                pathPaint.setShader(EventTracker.hatchShader);
            } else {
                pathPaint.setShader(null);
            }
            pathPaint.setStyle(path.getStyle());
            pathPaint.setStrokeWidth(path.getStrokeWidth());
            pathPaint.setColor(path.getColor());
            canvas.drawPath((path).getPath(), pathPaint);
        }
        pathPaint.setShader(null);
    }

    /**
     * Paints the base drawable, then the label overlay for the mode. In mode 2, scale 1 or less
     * draws only level 1; otherwise levels 1 up to the integer part of scale are stacked, capped
     * at 24, so at scale 3.6 levels 1, 2 and 3 show. Mode 3 stacks levels only from scale 5 up.
     */
    @Override
    public void draw(Canvas canvas) {
        currentDrawable.draw(canvas);
        if (mode == MODE_NONE) {
            pictureDrawable.draw(canvas);
        } else if (mode == MODE_LABEL_LAYER) {
            if (scale >= 5) {
                pictureDrawable.draw(canvas);
            }
        } else if (mode == MODE_PICTURE_LAYER) {
            if (scale <= 1) {
                if (levelDrawables[0] != null) {
                    levelDrawables[0].draw(canvas);
                }
            } else {
                for (int i = 1; i <= (int) scale; i++) {
                    if (i >= 24 + 1) {
                        continue;
                    }
                    if (levelDrawables[i - 1] != null) {
                        levelDrawables[i - 1].draw(canvas);
                    }
                }
            }
        } else if (mode == 3) {
            if (scale >= 5) {
                for (int i = 1; i <= (int) scale; i++) {
                    if (i >= 24 + 1) {
                        continue;
                    }
                    if (levelDrawables[i - 1] != null) {
                        levelDrawables[i - 1].draw(canvas);
                    }
                }
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Returns the live matrix, not a copy, so changes made by a caller reach every later recording
     * that uses it.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    public int getIntrinsicHeight() {
        return fullPicture.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return fullPicture.getWidth();
    }

    /**
     * Reads the matrix x-scale, which is not the zoom value set through setScale.
     */
    public float getScale() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public void setListener(ZoomListener listener) {
        this.listener = listener;
    }

    /**
     * Returns updateLevel's answer, that is, whether the caller must invalidate.
     */
    public boolean setSketchMode(boolean sketchMode) {
        this.sketchMode = sketchMode;
        return updateLevel();
    }

    public boolean setScale(float scale) {
        this.scale = scale;
        return updateLevel();
    }

    /**
     * Re-records the page picture through svg.render, then paints the given paths onto the bitmap
     * using the returned matrix; the bitmap is patched path by path, not rebuilt. Every highlight
     * uses the style and color of the first highlight, and the selections take the first
     * selection's style with the hatch shader. Paths with no fill state or with an effect are
     * skipped.
     */
    public void drawHighlights(List<SvgDocument.SvgPath> highlights, List<SvgDocument.SvgPath> selections) {
        Picture full = fullDrawable.getPicture();
        Canvas canvas = full.beginRecording(full.getWidth(), full.getHeight());
        canvas.drawColor(backgroundColor);
        Matrix m = svg.render(canvas);
        full.endRecording();
        Bitmap bitmap = fullBitmapDrawable.getBitmap();
        Canvas bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.setMatrix(m);
        if (highlights.size() > 0) {
            SvgDocument.SvgPath basePath = highlights.get(0);
            pathPaint.setStyle(basePath.getStyle());
            pathPaint.setStrokeWidth(basePath.getStrokeWidth());
            pathPaint.setColor(basePath.getColor());
        }
        for (SvgDocument.SvgPath path : highlights) {
            if (path.getFillState() != null && path.getFillState().getEffect() == null) {
                bitmapCanvas.drawPath(path.getPath(), pathPaint);
            }
        }
        if (selections.size() > 0) {
            SvgDocument.SvgPath basePath = selections.get(0);
            pathPaint.setStyle(basePath.getStyle());
            pathPaint.setStrokeWidth(basePath.getStrokeWidth());
            pathPaint.setShader(EventTracker.hatchShader);
        }
        for (SvgDocument.SvgPath path : selections) {
            if (path.getFillState() != null && path.getFillState().getEffect() == null) {
                bitmapCanvas.drawPath(path.getPath(), pathPaint);
            }
        }
        pathPaint.setShader(null);
        // Only the bitmap-label modes need this step: painting over the paths erased any numbers
        // already in the bitmap. A number is redrawn only if its level is below 5 and no higher
        // than the current scale, with scales below 1 counting as 1.
        if (mode == MODE_LABEL_LAYER || mode == 3) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            SparseIntArray valueMap = svg.getColorNumbers();
            for (SvgDocument.SvgPath path : highlights) {
                if (path.getFillState() == null) {
                    continue;
                }
                if (path.getFillState().getEffect() != null) {
                    // 非正常填色不绘制数字
                    continue;
                }
                Integer key = pathKeys.get(path);
                if (key == null) {
                    continue;
                }
                if (path.getLabelSize() == null) {
                    continue;
                }
                if (path.getLabelCenter() == null) {
                    continue;
                }
                String name = String.valueOf(valueMap.get(key));
                float paintSize = path.getLabelSize();
                float textSize = textSizeFor(name, paintSize);
                float textLevel = levelForScale(textSize);
                if (textLevel >= 5) {
                    continue;
                }
                if (!(textLevel <= (scale < 1 ? 1 : scale))) {
                    continue;
                }
                textPaint.setTextSize(textSize);
                PointF center = path.getLabelCenter();
                float y = center.y - (textPaint.descent() + textPaint.ascent()) / 2;
                bitmapCanvas.drawText(name, center.x, y, textPaint);
            }
            for (SvgDocument.SvgPath path : selections) {
                if (path.getFillState() == null) {
                    continue;
                }
                if (path.getFillState().getEffect() != null) {
                    // 非正常填色不绘制数字
                    continue;
                }
                Integer key = pathKeys.get(path);
                if (key == null) {
                    continue;
                }
                if (path.getLabelSize() == null) {
                    continue;
                }
                if (path.getLabelCenter() == null) {
                    continue;
                }
                String name = String.valueOf(valueMap.get(key));
                float paintSize = path.getLabelSize();
                float textSize = textSizeFor(name, paintSize);
                float textLevel = levelForScale(textSize);
                if (textLevel >= 5) {
                    continue;
                }
                if (!(textLevel <= (scale < 1 ? 1 : scale))) {
                    continue;
                }
                textPaint.setTextSize(textSize);
                PointF center = path.getLabelCenter();
                float y = center.y - (textPaint.descent() + textPaint.ascent()) / 2;
                bitmapCanvas.drawText(name, center.x, y, textPaint);
            }
        }
    }

    /**
     * Paints one path in the given color onto the bitmap after re-recording the page picture, then
     * refreshes the labels that could overlap it: the whole label picture in mode 0, or in mode 1
     * at scale 5 and above, otherwise just that path's level. Once the path reports isFilled,
     * renderLevel skips it, so its number leaves the overlay.
     */
    public void recolorPath(int color, SvgDocument.SvgPath path) {
        Picture full = fullDrawable.getPicture();
        Canvas canvas = full.beginRecording(full.getWidth(), full.getHeight());
        canvas.drawColor(backgroundColor);
        Matrix m = svg.render(canvas);
        full.endRecording();
        Bitmap bitmap = fullBitmapDrawable.getBitmap();
        Canvas bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.setMatrix(m);
        pathPaint.setStyle(path.getStyle());
        pathPaint.setStrokeWidth(path.getStrokeWidth());
        pathPaint.setColor(color);
        bitmapCanvas.drawPath(path.getPath(), pathPaint);
        if (mode == MODE_NONE) {
            renderLabelLayer();
        } else if (mode == MODE_LABEL_LAYER) {
            if (scale >= 5) {
                renderLabelLayer();
            }
        } else if (mode == MODE_PICTURE_LAYER) {
            renderLevel(pathLevels.get(path));
        } else if (mode == 3) {
            renderLevel(pathLevels.get(path));
        }
    }

    /**
     * Paints each path back in its original color and collects the levels touched in a set, so
     * each level is re-recorded only once. A null entry for an unbucketed path is ignored by
     * renderLevel.
     */
    public void recolorPaths(List<SvgDocument.SvgPath> paths) {
        Picture full = fullDrawable.getPicture();
        Canvas canvas = full.beginRecording(full.getWidth(), full.getHeight());
        canvas.drawColor(backgroundColor);
        Matrix m = svg.render(canvas);
        full.endRecording();
        Bitmap bitmap = fullBitmapDrawable.getBitmap();
        Canvas bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.setMatrix(m);
        Set<Integer> levels = new HashSet<>();
        for (SvgDocument.SvgPath path : paths) {
            pathPaint.setStyle(path.getStyle());
            pathPaint.setStrokeWidth(path.getStrokeWidth());
            pathPaint.setColor(path.getOriginalColor());
            bitmapCanvas.drawPath(path.getPath(), pathPaint);
            levels.add(pathLevels.get(path));
        }
        if (mode == MODE_NONE) {
            renderLabelLayer();
        } else if (mode == MODE_LABEL_LAYER) {
            if (scale >= 5) {
                renderLabelLayer();
            }
        } else if (mode == MODE_PICTURE_LAYER) {
            for (Integer level : levels) {
                renderLevel(level);
            }
        } else if (mode == 3) {
            for (Integer level : levels) {
                renderLevel(level);
            }
        }
    }

    /**
     * Gets 2 when the raster copy becomes the base drawable and 1 when the vector picture does.
     */
    public interface ZoomListener {
        void onZoomChanged(int level);
    }
}
