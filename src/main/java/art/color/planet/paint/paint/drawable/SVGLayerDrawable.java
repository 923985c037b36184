/*
 * Draws a colour-by-number SVG as an Android Drawable: a background layer with number labels whose
 * visibility depends on zoom. The constructor renders the SVG once into a Picture and into an
 * RGB_565 bitmap copy over a background colour. It then sorts unpainted paths into 24 zoom buckets
 * by the label size they would get. Callers report zoom through setScale and gestures through
 * setMoving. onMovingOrScaleChange then swaps between the bitmap and picture backgrounds, tells
 * the listener which view layer type to use, and bakes, wipes or re-records labels when the
 * integer zoom changes. updateImage and updateHitColor re-render the background picture and
 * repaint paths on the shared bitmap, and draw() lays the labels for the active drawNumberType
 * over the current background.
 */
package art.color.planet.paint.paint.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.core.content.ContextCompat;

import art.color.planet.paint.R;
import art.color.planet.paint.paint.svg.RenderOptions;
import art.color.planet.paint.paint.svg.SVG;
import art.color.planet.paint.paint.svg.SVGAndroidRenderer;
import art.color.planet.paint.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SVGLayerDrawable extends Drawable {

    /**
     * Label strategies. The ONE modes record every label into a single Picture that hides labels
     * below a zoom-dependent minimum size. The SOME modes keep one Picture per zoom bucket. The
     * WITH_BITMAP modes bake labels of buckets 1 to 4 into the background bitmap while zoom is
     * below 5 and use pictures only from zoom 5 up.
     */
    public static final int DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE = 0;
    public static final int DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE_WITH_BITMAP = 1;
    public static final int DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE = 2;
    public static final int DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE_WITH_BITMAP = 3;
    
    private static final float SQRT_2 = (float) Math.sqrt(2);

    /**
     * Label size limits in pixels. Both are multiplied by 3 and divided by the matrix X scale
     * before being compared with label sizes, because labels are drawn through that matrix.
     */
    private static final int MAX_TEXT_PX = Utils.pxFromDp(20);
    private static final int MIN_TEXT_PX = Utils.pxFromDp(8);

    /**
     * Starts as SOME_NUMBER_PICTURE, so the constructor's switch takes that branch;
     * setDrawNumberType rebuilds the state for any other mode.
     */
    private int drawNumberType = DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE;

    private SVG svg;
    private int svgBackgroundColor;
    private Picture picture;
    private PictureDrawable pictureDrawable;
    /**
     * Wraps a rasterized copy of the SVG. Fills and baked labels are painted into this bitmap one
     * step at a time rather than re-rendered, so its pixels carry accumulated state.
     */
    private BitmapDrawable bitmapDrawable;
    /**
     * Single label picture for the ONE modes. It is re-recorded in place, so
     * numberPictureDrawable, created once, always shows the latest recording.
     */
    private Picture numberPicture;
    private PictureDrawable numberPictureDrawable;
    /**
     * Either bitmapDrawable or pictureDrawable, as picked by onMovingOrScaleChange; it starts as
     * the bitmap.
     */
    private Drawable currentDrawable;

    /**
     * Zoom buckets. Index scale - 1 holds the unpainted paths whose label first reaches the
     * minimum size at integer zoom scale, from 1 to 24; empty buckets stay null.
     */
    private List<SVG.Path>[] svgPathLists;
    /**
     * Per-path bucket and colour-index lookups. A path missing here, because it was painted or had
     * no box when the data was built, gets no label from the bucket code.
     */
    private Map<SVG.Path, Integer> svgPathToScaleMap;
    private Map<SVG.Path, Integer> svgPathToColorMap;
    /**
     * One recorded label picture and drawable per bucket, indexed the same way as svgPathLists.
     */
    private Picture[] numberPictures;
    private PictureDrawable[] numberPictureDrawables;
    /**
     * Passed to svg.renderToPicture in the constructor, then set on every label and wipe canvas,
     * so labels line up with the rendered SVG.
     */
    private Matrix matrix = new Matrix();
    /**
     * Scratch buffer for matrix.getValues. Only the constructor and getMatrixScaleValue refresh
     * it; the scale math elsewhere reads MSCALE_X as last left.
     */
    private float[] values = new float[9];
    private float minTextSize;
    private float maxTextSize;
    private boolean isMoving = false;
    /**
     * Zoom last passed to setScale, starting at 1.
     */
    private float scaleValue = 1;
    /**
     * Last integer zoom whose labels were applied. This initializer runs after scaleValue's, so it
     * starts at 1.
     */
    private int scaleValueWithInt = getScaleValueWithInt();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Optional; changeLayerType does nothing while it is null.
     */
    private ChangeLayerTypeListener changeLayerTypeListener;


    /**
     * Order matters. picture must exist before the bitmap copy and the label pictures, which take
     * their size from it. values must be read from matrix before createNumberData, whose scale
     * math divides by MSCALE_X.
     */
    public SVGLayerDrawable(Context context, SVG svg, RenderOptions renderOptions) {
        this.svg = svg;
        this.svgBackgroundColor = ContextCompat.getColor(context, R.color.svg_background);
        picture = this.svg.renderToPicture(renderOptions, matrix);
        pictureDrawable = new PictureDrawable(picture);
        pictureDrawable.setBounds(0, 0, picture.getWidth(), picture.getHeight());

        int width = picture.getWidth();
        int height = picture.getHeight();
        // RGB_565 stores no alpha, so the background colour is laid down first and the picture is
        // drawn over it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(svgBackgroundColor);
        canvas.drawPicture(picture, new Rect(0, 0, width, height));
        bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        bitmapDrawable.setBounds(0, 0, picture.getWidth(), picture.getHeight());
        currentDrawable = bitmapDrawable;

        matrix.getValues(values);
        // Caps label sizes. For example, if MAX_TEXT_PX were 60 and MSCALE_X 2, no label would be
        // larger than 60 × 3 / 2 = 90 units before the matrix.
        maxTextSize = (float) MAX_TEXT_PX * 3 / values[Matrix.MSCALE_X];
        
        // With drawNumberType still at its initial value, this builds the buckets and records each
        // non-empty bucket picture.
        switch (drawNumberType) {
            case DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE:
                updateNumberPictureDrawable();
                break;
            case DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE_WITH_BITMAP:
                updateNumberPictureDrawable();
                createNumberData();
                drawNumberToBitmap(1);
                break;
            case DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE:
                createNumberData();
                createNumberPictureDrawables();
                break;
            case DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE_WITH_BITMAP:
                createNumberData();
                drawNumberToBitmap(1);
                createNumberPictureDrawables();
                break;
        }
    }

    /**
     * Refreshes values as a side effect, so later scale math reads the current MSCALE_X.
     */
    public float getMatrixScaleValue() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void changeLayerType(int type) {
        if (changeLayerTypeListener != null) {
            changeLayerTypeListener.changeLayerType(type);
        }
    }

    /**
     * Truncates toward zero: 4.9 gives 4 and 0.7 gives 0.
     */
    private int getScaleValueWithInt() {
        return (int) scaleValue;
    }

    /**
     * Rebuilds all bucket structures from scratch, discarding earlier bucket pictures; only
     * unpainted paths with a box length are bucketed. The label text is whatever
     * paintColorIndexMap maps the colour index to, and SparseIntArray.get yields 0 for a missing
     * key.
     */
    private void createNumberData() {
        svgPathLists = new List[24];
        svgPathToScaleMap = new HashMap<>();
        svgPathToColorMap = new HashMap<>();
        numberPictures = new Picture[24];
        numberPictureDrawables = new PictureDrawable[24];
        SparseArray<List<SVG.Path>> classifiedPaths = svg.getClassifiedPaths();
        SparseIntArray paintColorIndexMap = svg.getPaintColorIndexMap();
        for (int i = 0; i < classifiedPaths.size(); i++) {
            int colorIndex = classifiedPaths.keyAt(i);
            for (SVG.Path svgPath : svg.getClassifiedPaths().get(colorIndex)) {
                if (!svgPath.isPaint() && svgPath.getBoxLength() != null) {
                    // Example: a two-digit label in a box of length 28.28 gets text size 20. If
                    // MIN_TEXT_PX × 3 / MSCALE_X is 48, the scale is ceil(48 / 20) = 3, and the
                    // path goes into bucket index 2.
                    int scale = calculateScale(calculateTextSize(String.valueOf(paintColorIndexMap.get(colorIndex)), svgPath.getBoxLength()));
                    int index = scale - 1;
                    if (svgPathLists[index] == null) {
                        svgPathLists[index] = new ArrayList<>();
                    }
                    svgPathLists[index].add(svgPath);
                    svgPathToScaleMap.put(svgPath, scale);
                    svgPathToColorMap.put(svgPath, colorIndex);
                }
            }
        }
    }

    /**
     * Returns the smallest integer zoom at which textPx times that zoom reaches the minimum label
     * size, clamped to 24. Any positive size yields at least 1. A size of 0 makes the quotient
     * infinite, which casts to Integer.MAX_VALUE and clamps to 24.
     */
    private int calculateScale(float textPx) {
        int scale = (int) Math.ceil(((float) MIN_TEXT_PX * 3) / values[Matrix.MSCALE_X] / textPx);
        scale = scale > 24 ? 24 : scale;
        return scale;
    }

    /**
     * Example: box length 40 gives 40 / √2 ≈ 28.3. A three-character label is shrunk by 0.8 to
     * about 22.6, and the result is then capped at maxTextSize.
     */
    private float calculateTextSize(String text, float boxLength) {
        float textSize = boxLength / SQRT_2;
        textSize *= (text.length() > 2 ? 0.8f : 1.0f);
        textSize = textSize > maxTextSize ? maxTextSize : textSize;
        return textSize;
    }

    /**
     * Draws one bucket's labels into the background bitmap through matrix, and does nothing for an
     * empty bucket. Labels stay in the bitmap until wipeNumberFromBitmap paints over them.
     */
    private void drawNumberToBitmap(int scale) {
        int index = scale - 1;
        if (svgPathLists[index] == null) {
            return;
        }
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Bitmap bitmap = bitmapDrawable.getBitmap();
        Canvas numberCanvas = new Canvas(bitmap);
        numberCanvas.setMatrix(matrix);
        SparseIntArray paintColorIndexMap = svg.getPaintColorIndexMap();
        for (int i = 0; i < svgPathLists[index].size(); i++) {
            SVG.Path svgPath = svgPathLists[index].get(i);
            if (!svgPath.isPaint() && svgPath.getBoxLength() != null && svgPath.getBoxCenterPoint() != null) {
                Integer colorIndex = svgPathToColorMap.get(svgPath);
                if (colorIndex != null) {
                    final String text = String.valueOf(paintColorIndexMap.get(colorIndex));
                    float textSize = calculateTextSize(text, svgPath.getBoxLength());
                    textPaint.setTextSize(textSize);
                    // Subtracting half of descent + ascent centres the glyphs vertically on the
                    // box centre. With ascent -15 and descent 4, the baseline sits 5.5 below the
                    // centre.
                    numberCanvas.drawText(text, svgPath.getBoxCenterPoint().x, svgPath.getBoxCenterPoint().y - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
                }
            }
        }
    }

    /**
     * Re-records the single label picture using the current scaleValue. It includes every
     * unpainted, boxed path whose label is at least minTextSize, and from zoom 24 up the size
     * filter is off.
     */
    private void updateNumberPictureDrawable() {
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (numberPicture == null) {
            numberPicture = new Picture();
        }
        float showTextNum = 1.0f;
        Canvas canvas = numberPicture.beginRecording(picture.getWidth(), picture.getHeight());
        canvas.setMatrix(matrix);
        showTextNum = scaleValue < showTextNum ? showTextNum : scaleValue;
        // Example: at scaleValue 3.7 the divisor is 3, so the threshold is a third of the zoom-1
        // threshold and smaller labels appear. Below zoom 1 the divisor stays 1.
        minTextSize = (float) MIN_TEXT_PX / (int) showTextNum * 3 / values[Matrix.MSCALE_X];
        SparseArray<List<SVG.Path>> classifiedPaths = svg.getClassifiedPaths();
        SparseIntArray paintColorIndexMap = svg.getPaintColorIndexMap();
        for (int i2 = 0; i2 < classifiedPaths.size(); i2++) {
            int colorIndex = classifiedPaths.keyAt(i2);
            for (SVG.Path svgPath : svg.getClassifiedPaths().get(colorIndex)) {
                if (!svgPath.isPaint() && svgPath.getBoxLength() != null && svgPath.getBoxCenterPoint() != null) {
                    final String text = String.valueOf(paintColorIndexMap.get(colorIndex));
                    float textSize = calculateTextSize(text, svgPath.getBoxLength());
                    if (scaleValue < 24 && textSize < minTextSize) {
                        continue;
                    }
                    textPaint.setTextSize(textSize);
                    canvas.drawText(text, svgPath.getBoxCenterPoint().x, svgPath.getBoxCenterPoint().y - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
                }
            }
        }
        numberPicture.endRecording();
        // The drawable is created only once; later calls only replace the recording inside the
        // same Picture.
        if (numberPictureDrawable == null) {
            numberPictureDrawable = new PictureDrawable(numberPicture);
            numberPictureDrawable.setBounds(0, 0, picture.getWidth(), picture.getHeight());
        }
    }

    /**
     * Records every bucket; empty buckets return early inside the call.
     */
    private void createNumberPictureDrawables() {
        for (int i = 0; i < svgPathLists.length; i++) {
            updateNumberPictureDrawable(i + 1);
        }
    }

    /**
     * scale is boxed because svgPathToScaleMap yields null for an unbucketed path, and null
     * returns here without drawing. Valid values run from 1 to 24.
     */
    private void updateNumberPictureDrawable(Integer scale) {
        if (scale == null || svgPathLists[scale - 1] == null) {
            return;
        }
        int index = scale - 1;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Reuses the bucket's Picture, so its drawable, created once below, shows each new
        // recording.
        if (numberPictures[index] == null) {
            numberPictures[index] = new Picture();
        }
        Canvas canvas = numberPictures[index].beginRecording(picture.getWidth(), picture.getHeight());
        canvas.setMatrix(matrix);
        SparseIntArray paintColorIndexMap = svg.getPaintColorIndexMap();
        for (int i2 = 0; i2 < svgPathLists[index].size(); i2++) {
            SVG.Path svnPath = svgPathLists[index].get(i2);
            if (!svnPath.isPaint() && svnPath.getBoxLength() != null && svnPath.getBoxCenterPoint() != null) {
                Integer colorIndex = svgPathToColorMap.get(svnPath);
                if (colorIndex != null) {
                    final String text = String.valueOf(paintColorIndexMap.get(colorIndex));
                    float textSize = calculateTextSize(text, svnPath.getBoxLength());
                    textPaint.setTextSize(textSize);
                    canvas.drawText(text, svnPath.getBoxCenterPoint().x, svnPath.getBoxCenterPoint().y - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
                }
            }
        }
        numberPictures[index].endRecording();
        if (numberPictureDrawables[index] == null) {
            numberPictureDrawables[index] = new PictureDrawable(numberPictures[index]);
            numberPictureDrawables[index].setBounds(0, 0, picture.getWidth(), picture.getHeight());
        }
    }

    /**
     * Covers one bucket's baked labels by repainting those paths on the bitmap. Each path gets its
     * fill colour, or the hit shader when its style asks for hit colour. An index past the last
     * bucket or an empty bucket returns early.
     */
    private void wipeNumberFromBitmap(int scaleValue) {
        int index = scaleValue - 1;
        if (index >= svgPathLists.length || svgPathLists[index] == null) {
            return;
        }
        Bitmap bitmap = bitmapDrawable.getBitmap();
        Canvas numberCanvas = new Canvas(bitmap);
        numberCanvas.setMatrix(matrix);
        for (int i = 0; i < svgPathLists[index].size(); i++) {
            SVG.Path svgPath = svgPathLists[index].get(i);
            if (!svgPath.isPaint()) {
                if (svgPath.getPaintStyle() != null && svgPath.getPaintStyle().isShowHitColor()) {
                    paint.setShader(SVGAndroidRenderer.hitShader);
                } else {
                    paint.setShader(null);
                }
                paint.setStyle(svgPath.getPaintStyleType());
                paint.setStrokeWidth(svgPath.getPaintStrokeWidth());
                paint.setColor(svgPath.getFillColor());
                numberCanvas.drawPath(svgPath.getPath(), paint);
            }
        }
        // Clears the shader so it does not carry into later uses of the shared paint.
        paint.setShader(null);
    }

    /**
     * Picks the background by zoom. Below 5 it uses the bitmap with a hardware layer. From 5 to
     * under 15 it uses the bitmap while moving and the picture with a software layer when still.
     * From 15 up it always uses the picture. Returns true when the background or the label state
     * changed.
     */
    private boolean onMovingOrScaleChange() {
        boolean refreshLayoutType = false;
        if (scaleValue < 5) {
            if (currentDrawable != bitmapDrawable) {
                currentDrawable = bitmapDrawable;
                refreshLayoutType = true;
                changeLayerType(View.LAYER_TYPE_HARDWARE);
            }
        } else if (scaleValue < 15) {
            if (isMoving) {
                if (currentDrawable != bitmapDrawable) {
                    currentDrawable = bitmapDrawable;
                    refreshLayoutType = true;
                    changeLayerType(View.LAYER_TYPE_HARDWARE);
                }
            } else {
                if (currentDrawable != pictureDrawable) {
                    currentDrawable = pictureDrawable;
                    refreshLayoutType = true;
                    changeLayerType(View.LAYER_TYPE_SOFTWARE);
                }
            }
        } else {
            if (currentDrawable != pictureDrawable) {
                currentDrawable = pictureDrawable;
                refreshLayoutType = true;
                changeLayerType(View.LAYER_TYPE_SOFTWARE);
            }
        }
        // Labels change only when the integer zoom changes and zoom is at least 1. Dropping below
        // 1 leaves scaleValueWithInt as it was: going from 1.2 to 0.6 keeps it at 1.
        if (scaleValueWithInt != getScaleValueWithInt() && scaleValue >= 1.0f) {
            // SOME_NUMBER_PICTURE needs no step here because draw() picks bucket pictures directly
            // from scaleValue.
            switch (drawNumberType) {
                case DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE:
                    updateNumberPictureDrawable();
                    break;
                case DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE_WITH_BITMAP:
                    // From 5 up the labels come from numberPictureDrawable. Below 5, zooming in
                    // bakes the buckets up to the new integer zoom, and zooming out wipes the
                    // buckets above it. The break leaves the switch, so 349 still runs.
                    if (scaleValue >= 5) {
                        updateNumberPictureDrawable();
                        break;
                    } else if (scaleValueWithInt < getScaleValueWithInt()) {
                        for (int i = scaleValueWithInt + 1; i <= getScaleValueWithInt(); i++) {
                            drawNumberToBitmap(i);
                        }
                    } else {
                        for (int i = getScaleValueWithInt() + 1; i <= scaleValueWithInt; i++) {
                            wipeNumberFromBitmap(i);
                        }
                    }
                    break;
                // Same bake and wipe steps but with no single picture; from zoom 5 up, draw()
                // overlays the bucket pictures instead. Example: zooming from 2.3 to 4.1 bakes
                // buckets 3 and 4, and zooming back to 1.2 wipes buckets 2, 3 and 4.
                case DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE_WITH_BITMAP:
                    if (scaleValue >= 5) {
                        break;
                    } else if (scaleValueWithInt < getScaleValueWithInt()) {
                        for (int i = scaleValueWithInt + 1; i <= getScaleValueWithInt(); i++) {
                            drawNumberToBitmap(i);
                        }
                    } else {
                        for (int i = getScaleValueWithInt() + 1; i <= scaleValueWithInt; i++) {
                            wipeNumberFromBitmap(i);
                        }
                    }
                    break;
            }
            // Stored only after the loops, which use the old value as their start or end.
            scaleValueWithInt = getScaleValueWithInt();
            refreshLayoutType = true;
        }
        return refreshLayoutType;
    }

    /**
     * Stores the zoom, then reapplies the background and label choice and returns whether either
     * changed.
     */
    public boolean setScale(float scaleValue) {
        this.scaleValue = scaleValue;
        return onMovingOrScaleChange();
    }

    /**
     * Moving matters only between zoom 5 and 15, where it decides between bitmap and picture.
     */
    public boolean setMoving(boolean moving) {
        isMoving = moving;
        return onMovingOrScaleChange();
    }

    /**
     * Returns the live matrix that every label canvas uses, not a copy, so changes to it affect
     * later label drawing.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    public int getDrawNumberType() {
        return drawNumberType;
    }

    /**
     * Switches label mode and rebuilds state. Buckets 1 to 4 are wiped first, while svgPathLists
     * still holds the old buckets, because these are the only buckets any bitmap mode bakes. A
     * bitmap mode then bakes buckets 1 up to the integer zoom, at least 1 and at most 4.
     */
    public void setDrawNumberType(int drawNumberType) {
        this.drawNumberType = drawNumberType;
        if (svgPathLists != null) {
            for (int i = 1; i <= 4; i++) {
                wipeNumberFromBitmap(i);
            }
        }
        switch (drawNumberType) {
            case DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE:
                updateNumberPictureDrawable();
                break;
            // The single picture can be recorded before createNumberData because it reads the
            // classified paths directly, not the buckets.
            case DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE_WITH_BITMAP:
                updateNumberPictureDrawable();
                createNumberData();
                if (scaleValue < 5) {
                    if (scaleValue < 1) {
                        drawNumberToBitmap(1);
                    } else {
                        for (int i = 1; i <= (int) scaleValue; i++) {
                            drawNumberToBitmap(i);
                        }
                    }
                } else {
                    for (int i = 1; i <= 4; i++) {
                        drawNumberToBitmap(i);
                    }
                }
                break;
            case DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE:
                createNumberData();
                createNumberPictureDrawables();
                break;
            case DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE_WITH_BITMAP:
                createNumberData();
                if (scaleValue < 5) {
                    if (scaleValue < 1) {
                        drawNumberToBitmap(1);
                    } else {
                        for (int i = 1; i <= (int) scaleValue; i++) {
                            drawNumberToBitmap(i);
                        }
                    }
                } else {
                    for (int i = 1; i <= 4; i++) {
                        drawNumberToBitmap(i);
                    }
                }
                createNumberPictureDrawables();
                break;
        }
    }

    /**
     * Re-renders the background picture, then repaints the given paths on the bitmap: addPathNodes
     * with the first entry's fill colour and removePathNodes with the hit shader. Style and stroke
     * width come only from each list's first entry. Only paths whose paint style has no colour set
     * are drawn.
     */
    public void updateHitColor(List<SVG.Path> addPathNodes, List<SVG.Path> removePathNodes) {
        Picture backgroundPicture = pictureDrawable.getPicture();
        Canvas backgroundCanvas = backgroundPicture.beginRecording(backgroundPicture.getWidth(), backgroundPicture.getHeight());
        backgroundCanvas.drawColor(svgBackgroundColor);
        Matrix svgMatrix = svg.renderToCanvas(backgroundCanvas);
        backgroundPicture.endRecording();
        Bitmap bitmap = bitmapDrawable.getBitmap();
        Canvas canvas = new Canvas(bitmap);
        // The bitmap canvas uses the Matrix returned by renderToCanvas rather than the field
        // matrix.
        canvas.setMatrix(svgMatrix);
        if (addPathNodes.size() > 0) {
            SVG.Path svgPath = addPathNodes.get(0);
            paint.setStyle(svgPath.getPaintStyleType());
            paint.setStrokeWidth(svgPath.getPaintStrokeWidth());
            paint.setColor(svgPath.getFillColor());
        }
        for (SVG.Path svgPath : addPathNodes) {
            if (svgPath.getPaintStyle() != null && svgPath.getPaintStyle().getColor() == null) {
                canvas.drawPath(svgPath.getPath(), paint);
            }
        }
        if (removePathNodes.size() > 0) {
            SVG.Path svgPath = removePathNodes.get(0);
            paint.setStyle(svgPath.getPaintStyleType());
            paint.setStrokeWidth(svgPath.getPaintStrokeWidth());
            paint.setShader(SVGAndroidRenderer.hitShader);
        }
        for (SVG.Path svgPath : removePathNodes) {
            if (svgPath.getPaintStyle() != null && svgPath.getPaintStyle().getColor() == null) {
                canvas.drawPath(svgPath.getPath(), paint);
            }
        }
        paint.setShader(null);
        if (drawNumberType == DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE_WITH_BITMAP
                || drawNumberType == DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE_WITH_BITMAP) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            SparseIntArray paintColorIndexMap = svg.getPaintColorIndexMap();
            for (SVG.Path path : addPathNodes) {
                if (path.getPaintStyle() != null && path.getPaintStyle().getColor() == null) {
                    Integer colorIndex = svgPathToColorMap.get(path);
                    if (colorIndex != null && path.getBoxLength() != null && path.getBoxCenterPoint() != null) {
                        final String text = String.valueOf(paintColorIndexMap.get(colorIndex));
                        float textSize = calculateTextSize(text, path.getBoxLength());
                        int scale = calculateScale(textSize);
                        // Redraws a label only if its bucket is one the bitmap currently holds:
                        // below 5 and no higher than the integer zoom, with zoom under 1 treated
                        // as 1. Example: at zoom 3.4 buckets 1 to 3 qualify, so a bucket-4 label
                        // stays hidden.
                        if (scale < 5 && scale <= (scaleValue < 1 ? 1 : (int) scaleValue)) {
                            textPaint.setTextSize(textSize);
                            canvas.drawText(text, path.getBoxCenterPoint().x, path.getBoxCenterPoint().y - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
                        }
                    }
                }
            }
            // Same rule for paths just repainted with the hit shader, so the labels they cover are
            // drawn again on top.
            for (SVG.Path path : removePathNodes) {
                if (path.getPaintStyle() != null && path.getPaintStyle().getColor() == null) {
                    Integer colorIndex = svgPathToColorMap.get(path);
                    if (colorIndex != null && path.getBoxLength() != null && path.getBoxCenterPoint() != null) {
                        final String text = String.valueOf(paintColorIndexMap.get(colorIndex));
                        float textSize = calculateTextSize(text, path.getBoxLength());
                        int scale = calculateScale(textSize);
                        if (scale < 5 && scale <= (scaleValue < 1 ? 1 : (int) scaleValue)) {
                            textPaint.setTextSize(textSize);
                            canvas.drawText(text, path.getBoxCenterPoint().x, path.getBoxCenterPoint().y - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills one path with the given colour on the bitmap after re-rendering the picture. It then
     * re-records the label layer that path belongs to, whose recording skips painted paths. Labels
     * already baked into the bitmap are not redrawn here.
     */
    public void updateImage(int color, SVG.Path svgPath) {
        Picture backgroundPicture = pictureDrawable.getPicture();
        Canvas backgroundCanvas = backgroundPicture.beginRecording(backgroundPicture.getWidth(), backgroundPicture.getHeight());
        backgroundCanvas.drawColor(svgBackgroundColor);
        Matrix svgMatrix = svg.renderToCanvas(backgroundCanvas);
        backgroundPicture.endRecording();
        Bitmap bitmap = bitmapDrawable.getBitmap();
        Canvas numberCanvas = new Canvas(bitmap);
        numberCanvas.setMatrix(svgMatrix);
        paint.setStyle(svgPath.getPaintStyleType());
        paint.setStrokeWidth(svgPath.getPaintStrokeWidth());
        paint.setColor(color);
        numberCanvas.drawPath(svgPath.getPath(), paint);
        switch (drawNumberType) {
            case DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE:
                updateNumberPictureDrawable();
                break;
            case DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE_WITH_BITMAP:
                // Below zoom 5 this mode shows baked labels instead of the single picture, so the
                // picture is re-recorded only from 5 up.
                if (scaleValue >= 5) {
                    updateNumberPictureDrawable();
                }
                break;
            case DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE:
                // Only the path's own bucket is re-recorded; a path with no bucket gives null,
                // which that method ignores.
                updateNumberPictureDrawable(svgPathToScaleMap.get(svgPath));
                break;
            case DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE_WITH_BITMAP:
                updateNumberPictureDrawable(svgPathToScaleMap.get(svgPath));
                break;
        }
    }

    /**
     * Batch form: each path is filled with its own paint colour. The set of touched buckets, which
     * can contain null for unbucketed paths, is then re-recorded once per bucket.
     */
    public void updateImage(List<SVG.Path> svgPaths) {
        Picture backgroundPicture = pictureDrawable.getPicture();
        Canvas backgroundCanvas = backgroundPicture.beginRecording(backgroundPicture.getWidth(), backgroundPicture.getHeight());
        backgroundCanvas.drawColor(svgBackgroundColor);
        Matrix svgMatrix = svg.renderToCanvas(backgroundCanvas);
        backgroundPicture.endRecording();
        Bitmap bitmap = bitmapDrawable.getBitmap();
        Canvas numberCanvas = new Canvas(bitmap);
        numberCanvas.setMatrix(svgMatrix);
        Set<Integer> scales = new HashSet<>();
        for (SVG.Path svgPath : svgPaths) {
            paint.setStyle(svgPath.getPaintStyleType());
            paint.setStrokeWidth(svgPath.getPaintStrokeWidth());
            paint.setColor(svgPath.getPaintColor());
            numberCanvas.drawPath(svgPath.getPath(), paint);
            scales.add(svgPathToScaleMap.get(svgPath));
        }
        switch (drawNumberType) {
            case DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE:
                updateNumberPictureDrawable();
                break;
            case DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE_WITH_BITMAP:
                if (scaleValue >= 5) {
                    updateNumberPictureDrawable();
                }
                break;
            case DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE:
                for (Integer index : scales) {
                    updateNumberPictureDrawable(index);
                }
                break;
            case DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE_WITH_BITMAP:
                for (Integer index : scales) {
                    updateNumberPictureDrawable(index);
                }
                break;
        }
    }

    /**
     * Paints the current background first so labels sit on top. SOME_NUMBER_PICTURE shows buckets
     * 1 up to the integer zoom, and at least bucket 1; at zoom 3.6 buckets 1, 2 and 3 are drawn.
     * The WITH_BITMAP variant adds bucket pictures only from zoom 5, below which labels are baked
     * into the bitmap.
     */
    @Override
    public void draw(@NotNull Canvas canvas) {
        currentDrawable.draw(canvas);
        switch (drawNumberType) {
            case DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE:
                numberPictureDrawable.draw(canvas);
                break;
            case DRAW_NUMBER_TYPE_ONE_NUMBER_PICTURE_WITH_BITMAP:
                if (scaleValue >= 5) {
                    numberPictureDrawable.draw(canvas);
                }
                break;
            case DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE:
                if (scaleValue <= 1) {
                    if (numberPictureDrawables[0] != null) {
                        numberPictureDrawables[0].draw(canvas);
                    }
                } else {
                    for (int i = 1; i <= (int) scaleValue; i++) {
                        // Stops after bucket 24, the last array slot, however far zoom goes.
                        if (i >= 25) {
                            break;
                        }
                        if (numberPictureDrawables[i - 1] != null) {
                            numberPictureDrawables[i - 1].draw(canvas);
                        }
                    }
                }
                break;
            case DRAW_NUMBER_TYPE_SOME_NUMBER_PICTURE_WITH_BITMAP:
                if (scaleValue < 5) {
                    break;
                }
                for (int i = 1; i <= (int) scaleValue; i++) {
                    if (i >= 25) {
                        break;
                    }
                    if (numberPictureDrawables[i - 1] != null) {
                        numberPictureDrawables[i - 1].draw(canvas);
                    }
                }
                break;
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
     * Intrinsic size is the rendered picture's size, which is also the bounds given to every inner
     * drawable.
     */
    @Override
    public int getIntrinsicWidth() {
        return picture.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return picture.getHeight();
    }

    public void setChangeLayerTypeListener(ChangeLayerTypeListener changeLayerTypeListener) {
        this.changeLayerTypeListener = changeLayerTypeListener;
    }

    /**
     * Receives View.LAYER_TYPE_HARDWARE when the bitmap becomes the background and
     * View.LAYER_TYPE_SOFTWARE when the picture does.
     */
    public interface ChangeLayerTypeListener {
        void changeLayerType(int layerType);
    }
}
