/*
 * Plain library tab with a title and a notice badge, without any animation. Callers push state
 * through resetNoticeNumber and resetTitle, and nothing is stored beyond the child views.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import art.color.planet.oil.paint.canvas.number.free.R;

public class LibraryTabView extends ConstraintLayout {

    private AppCompatTextView tabTxv;
    private ViewGroup tabNumberBgv;
    private AppCompatTextView tabNumberTxv;

    public LibraryTabView(@NonNull Context context) {
        this(context, null);
    }

    public LibraryTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LibraryTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View rootView = View.inflate(getContext(), R.layout.layout_librarytab, this);
        tabTxv = (AppCompatTextView) rootView.findViewById(R.id.tab_txv);
        tabNumberTxv = (AppCompatTextView) rootView.findViewById(R.id.tab_number_txv);
        tabNumberBgv = (ViewGroup) rootView.findViewById(R.id.tab_number_bg);
    }

    public void resetNoticeNumber(int number) {
        // Zero and negative counts hide the badge, and counts above 99 show an ellipsis instead of
        // the number. INVISIBLE keeps the badge's space in the layout.
        if (number > 0) {
            tabNumberTxv.setText(number > 99 ? "..." : String.valueOf(number));
            tabNumberBgv.setVisibility(VISIBLE);
        } else {
            tabNumberBgv.setVisibility(INVISIBLE);
            tabNumberTxv.setText("");
        }
    }

    public void resetTitle(@StringRes int resId) {
        resetTitle(getResources().getString(resId));
    }

    public void resetTitle(CharSequence txt) {
        // A null or empty title takes the text view out of layout with GONE and clears any earlier
        // text.
        if (TextUtils.isEmpty(txt)) {
            tabTxv.setVisibility(GONE);
            tabTxv.setText("");
        } else {
            tabTxv.setText(txt);
            tabTxv.setVisibility(VISIBLE);
        }
    }
}
