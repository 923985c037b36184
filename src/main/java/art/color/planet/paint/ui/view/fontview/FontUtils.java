/*
 * Picks a typeface per style, loading the custom font from assets only when the package's
 * font-name string resource equals defaultfontName, ignoring case. Otherwise it falls back to
 * system normal or bold. Loaded typefaces are cached by style string. The replaceFont overloads
 * walk a view tree depth-first. They give every TextView the bold custom face when its current
 * style is BOLD, and the demibold face in all other cases.
 */
package art.color.planet.paint.ui.view.fontview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import art.color.planet.paint.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

import timber.log.Timber;

public class FontUtils {
    /**
     * The only font name getFontName accepts; any other resource value disables custom fonts.
     */
    public static String defaultfontName = "avenirnext";
    /**
     * Keyed by style string and shared across all contexts; entries are never removed.
     */
    private static final HashMap<String, Typeface> typefaceCacheMap = new HashMap<>();

    public enum FontType {
        DEMIBOLD("demibold"), BOLD("bold"), HEAVY("heavy");
        public String fontStyle;

        FontType(String fontStyle) {
            this.fontStyle = fontStyle;
        }
    }

    /**
     * 获取字体文件名，例如 avenirnext_bold.OTF
     *
     * @param context  上下文
     * @param fontType 字体样式
     * @return 字体文件名，本包未提供该字体时为null
     */
    public static String getFontName(Context context, FontType fontType) {

        // 先拿本包所提供字体的字体名，如果为空说明没提供
        String currentFontName = context.getResources().getString(R.string.gvessel_font_name);

        if (TextUtils.isEmpty(currentFontName)) {
            return null;
        }

        if (!TextUtils.equals(currentFontName.toLowerCase(), defaultfontName.toLowerCase())) {
            return null;
        }

        if (fontType == null) {
            return null;
        }

        // Keeps the resource's own casing. A resource value of "AvenirNext" with BOLD gives
        // "AvenirNext_bold.OTF".
        return currentFontName + "_" + fontType.fontStyle + ".OTF";
    }

    /**
     * 获取字体文件在assets中的路径
     *
     * @param context  上下文
     * @param fontType 字体样式
     * @return 字体路径
     */
    public static String getFontPath(Context context, FontType fontType) {
        // createTypeface calls this only after confirming the name is non-null.
        return "font/" + getFontName(context, fontType);
    }

    /**
     * 获取系统提供的字体样式
     *
     * @param fontType 字体样式，demibold 用普通样式，其余用粗体
     */
    private static Typeface getDefaultFont(FontType fontType) {
        // Compares style strings, so BOLD and HEAVY both map to system bold, and only DEMIBOLD
        // maps to normal.
        if (!FontType.DEMIBOLD.fontStyle.equals(fontType.fontStyle)) {
            return Typeface.defaultFromStyle(Typeface.BOLD);
        } else {
            return Typeface.defaultFromStyle(Typeface.NORMAL);
        }
    }


    /**
     * 创建demibold字体
     *
     * @param context 上下文
     * @return 字体
     */
    public static Typeface createTypeface(Context context) {
        return createTypeface(context, FontType.DEMIBOLD);
    }

    public static Typeface createTypeface(Context context, FontType fontType) {
        if (getFontName(context, fontType) == null) {
            return getDefaultFont(fontType);
        }

        try {
            //如果缓存中有就直接用，没有就构建
            Typeface typeface = typefaceCacheMap.containsKey(fontType.fontStyle) ?
                    typefaceCacheMap.get(fontType.fontStyle) : Typeface.createFromAsset(context.getAssets(), getFontPath(context, fontType));
            typefaceCacheMap.put(fontType.fontStyle, typeface);
            return typeface;
        } catch (Exception e) {
            // 记录异常，改用系统默认字体
            FirebaseCrashlytics.getInstance().recordException(e);
            return getDefaultFont(fontType);
        }

    }

    /**
     * 给TextView赋字体
     *
     * @param textView  控件UI
     * @param fontType 字体样式
     */
    public static void setFont(TextView textView, FontType fontType) {
        // 判空忽略
        if (getFontName(textView.getContext(), fontType) == null) {
            return;
        }

        textView.setTypeface(createTypeface(textView.getContext(), fontType));
    }

    /**
     * 给TextView赋字体
     *
     * @param textView     控件UI
     * @param fontType     字体样式
     * @param typefaceType 原字体的style，粗体时用bold，否则用demibold
     */
    private static void setFont(TextView textView, FontType fontType, int typefaceType) {
        // 判空忽略
        if (getFontName(textView.getContext(), fontType) == null) {
            return;
        }

        // fontType only gates the name check; the face is chosen from the old style. BOLD (1)
        // gives bold, while NORMAL, ITALIC and BOLD_ITALIC (3) all give demibold.
        textView.setTypeface(typefaceType == Typeface.BOLD ? createTypeface(textView.getContext(), FontType.BOLD) : createTypeface(textView.getContext(), FontType.DEMIBOLD));
    }

    public static View getRootView(Activity context) {
        // The first child of the content frame, so the activity must already have set its content
        // view.
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * 遍历View下的所有TextView并且设置指定的字体
     *
     * @param v view view
     */
    public static void replaceFont(@NonNull View v, FontType fontType) {
        if (v == null) {
            return;
        }

        if (v instanceof TextView) {
            TextView textView = (TextView) v;

            // A TextView with no typeface counts as style 0 (NORMAL) and so gets demibold.
            int style = textView.getTypeface() != null ? textView.getTypeface().getStyle() : 0;
            Timber.d(String.valueOf(style));

            setFont(textView, fontType, style);
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                // Recurses through every nested group; views that are neither TextViews nor groups
                // are skipped.
                replaceFont(child, fontType);
            }
        }
    }

    /**
     * 遍历Activity下的所有TextView并且设置指定的字体
     *
     * @param context Activity
     */
    public static void replaceFont(@NonNull Activity context, FontType fontType) {
        replaceFont(getRootView(context), fontType);
    }

    /**
     * 遍历View下的所有TextView并且设置指定的字体
     *
     * @param v view view
     */
    public static void replaceFont(@NonNull View v, String defaultFontName) {
        if (v == null) {
            return;
        }

        if (v instanceof TextView) {
            TextView textView = (TextView) v;

            int style = textView.getTypeface() != null ? textView.getTypeface().getStyle() : 0;
            // The name argument is only passed down the recursion. The face is chosen from the
            // TextView's style exactly as in the FontType overload.
            setFont(textView, FontType.DEMIBOLD, style);
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                replaceFont(child, defaultFontName);
            }
        }
    }

    /**
     * 遍历Activity下的所有TextView并且设置指定的字体
     *
     * @param context Activity
     */
    public static void replaceFont(@NonNull Activity context, String defaultFontName) {
        replaceFont(getRootView(context), defaultFontName);
    }

    /**
     * @param context 上下文
     * @param style   {@link Typeface} 的style
     * @return 字体
     */
    public static Typeface getTypeFace(Context context, int style) {
        String currentFontName = context.getResources().getString(R.string.gvessel_font_name);

        // Only emptiness is checked here. A non-empty name that does not match still reaches
        // createTypeface, which then returns system normal or bold. For example, ITALIC with a
        // non-matching name gives plain normal, not italic.
        if (TextUtils.isEmpty(currentFontName)) {
            return Typeface.defaultFromStyle(style);
        }
        return style == Typeface.BOLD ? createTypeface(context, FontType.BOLD) : createTypeface(context, FontType.DEMIBOLD);
    }
}
