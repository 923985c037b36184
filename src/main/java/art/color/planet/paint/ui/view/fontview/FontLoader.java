package art.color.planet.paint.ui.view.fontview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import art.color.planet.oil.paint.canvas.number.free.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

public class FontLoader {

    /**
     * Keyed by FontStyle.styleName. Entries are only ever added, so each style's asset is read
     * once per process.
     */
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();
    public static String defaultFontName = "avenirnext";

    public static Typeface loadTypeface(Context context, FontStyle style) {
        if (getFontFileName(context, style) == null) {
            return getDefaultTypeface(style);
        }
        Typeface result = null;
        try {
            if (typefaceCache.containsKey(style.styleName)) {
                result = typefaceCache.get(style.styleName);
            } else {
                result = Typeface.createFromAsset(context.getAssets(), getFontAssetPath(context, style));
                typefaceCache.put(style.styleName, result);
            }
        } catch (Exception e) {
            // A failed load is reported to Crashlytics and not cached, so the next call tries the
            // asset again.
            FirebaseCrashlytics.getInstance().recordException(e);
            result = getDefaultTypeface(style);
        }
        return result;
    }

    private static Typeface getDefaultTypeface(FontStyle style) {
        // Only DEMIBOLD maps to the normal system typeface; BOLD and HEAVY map to bold.
        boolean isBold = !FontLoader.FontStyle.DEMIBOLD.styleName.equals(style.styleName);
        return Typeface.defaultFromStyle(isBold ? Typeface.BOLD : Typeface.NORMAL);
    }

    public static String getFontFileName(Context context, FontStyle style) {
        String fontName = context.getResources().getString(R.string.gvessel_font_name);
        if (TextUtils.isEmpty(fontName)) {
            return null;
        }
        // Asset fonts apply only when the string resource equals defaultFontName, ignoring case.
        // The file name keeps the resource's own casing, so a resource "<name>" with BOLD yields
        // "<name>_bold.OTF".
        if (!TextUtils.equals(fontName.toLowerCase(), defaultFontName.toLowerCase())) {
            return null;
        }
        if (style == null) {
            return null;
        }
        return fontName + "_" + style.styleName + ".OTF";
    }

    public static String getFontAssetPath(Context context, FontStyle style) {
        return "font/" + getFontFileName(context, style);
    }

    public static void applyFont(TextView textView, FontStyle style) {
        // Unlike loadTypeface, this leaves the view's current typeface untouched when there is no
        // file.
        if (getFontFileName(textView.getContext(), style) == null) {
            return;
        }
        textView.setTypeface(loadTypeface(textView.getContext(), style));
    }

    public enum FontStyle {

        DEMIBOLD("demibold"), BOLD("bold"), HEAVY("heavy");

        public String styleName;

        FontStyle(String styleName) {
            this.styleName = styleName;
        }
    }
}
