/*
 * Button that applies FontLoader's HEAVY asset font when built. setFontType swaps to another style
 * and applies it again, and getFontName returns the matching asset file name, or null when the
 * configured font has no asset file.
 */
package art.color.planet.paint.ui.view.fontview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class HeavyFontButton extends AppCompatButton {

    private FontLoader.FontStyle type = FontLoader.FontStyle.HEAVY;

    public HeavyFontButton(@NonNull Context context) {
        this(context, null);
    }

    public HeavyFontButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        FontLoader.applyFont(this, type);
    }

    public String getFontName() {
        return FontLoader.getFontFileName(getContext(), type);
    }

    public void setFontType(FontLoader.FontStyle type) {
        this.type = type;
        FontLoader.applyFont(this, type);
    }
}
