/*
 * Builds a consent dialog whose title, body and button labels are fixed English strings. Three
 * clickable spans in the body and the two buttons report to a GdprCallback. The back key is
 * swallowed, so the dialog closes only through agree or through code that dismisses it.
 */
package art.color.planet.paint.ui.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ui.dialog.BaseDialogFragment;

public class GDPRFragmentDialog extends BaseDialogFragment {
    private final String TITLE = "Personalize Your Experience";
    /**
     * initHyperText links fixed character offsets inside this exact string, so any edit before or
     * inside the linked words shifts the link ranges. An offset past the string's length makes
     * setSpan throw.
     */
    private final String CONTENT = "Hi! We hope you’re excited to play Color Planet Jigsaw puzzle. Before you get started, we want to let you know that upon getting your consent, we and our partners may collect and process personal data about you to improve our game and optimize the gameplay mechanics, performance, and relevant advertising. Privacy Policy. Terms of Use. " + "\n\n" + "By agreeing, you are confirming that you are over the age of 16";
    private final String POSITIVE_BTN = "YES, I AGREE";
    private final String NEGATIVE_BTN = "No, thank you.";
    private final String IUNDERSTAND = "I understand that I will see ads, but they may not be as relevant to my interests.";

    private GdprCallback callback;
    AppCompatTextView titleTxv;
    AppCompatTextView contentTxv;
    AppCompatTextView positiveBtn;
    AppCompatTextView negativeBtn;
    AppCompatTextView iunderstandTxv;

    /**
     * Shared look for the three links: the color, underline and fake bold are applied after super,
     * so they override the default link styling.
     */
    abstract static class LinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#007AFF"));
            ds.setUnderlineText(true);
            ds.setFakeBoldText(true);
        }

    }

    /**
     * Reads the view fields, so it must run after onViewCreated has looked them up.
     */
    private void initHyperText() {
        final LinkSpan firstLink = new LinkSpan() {
            @Override
            public void onClick(@NonNull View link) {
                if(callback != null){
                    callback.onFirstLinkClick();
                }
            }
        };
        final LinkSpan secondLink = new LinkSpan() {
            @Override
            public void onClick(@NonNull View link) {
                if(callback != null){
                    callback.onSecondLinkClick();
                }
            }
        };
        final LinkSpan thirdLink = new LinkSpan() {
            @Override
            public void onClick(@NonNull View link) {
                if(callback != null){
                    callback.onThirdLinkClick();
                }
            }
        };

        titleTxv.setText(TITLE);
        positiveBtn.setText(POSITIVE_BTN);
        negativeBtn.setText(NEGATIVE_BTN);
        iunderstandTxv.setText(IUNDERSTAND);

        String linkText = CONTENT;

        SpannableString spannableString = new SpannableString(linkText);

        // Ranges include the start index and exclude the end, so 154 to 162 covers eight
        // characters; the second range ends at 322 and the third starts at 323, leaving one
        // character between them.
        spannableString.setSpan(firstLink, 154, 162, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//partners
        spannableString.setSpan(secondLink, 307, 322, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//privacy
        spannableString.setSpan(thirdLink, 323, 335, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//term

        contentTxv.setLinksClickable(true);
        // Without LinkMovementMethod, the spans are drawn but taps never reach their onClick.
        contentTxv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTxv.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.layout_aboutgdpr;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Consuming the back key's down event keeps back from dismissing the dialog; every other
        // key returns false and gets default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
            }
        });


        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleTxv = view.findViewById(R.id.gdpr_title_txv);
        contentTxv = view.findViewById(R.id.gdpr_content_txv);
        positiveBtn = view.findViewById(R.id.gdpr_positive_btn);
        negativeBtn = view.findViewById(R.id.gdpr_negative_btn);
        iunderstandTxv = view.findViewById(R.id.iunderstand_txv);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree reports and then dismisses; decline only reports, so the dialog stays open
                // unless the callback closes it.
                if(R.id.gdpr_positive_btn == v.getId()){
                    if(callback!=null){
                        callback.onAgreeClick();
                    }
                    dismissSafely();
                }else if(R.id.gdpr_negative_btn == v.getId()){
                    if(callback!=null){
                        callback.onDeclineClick();
                    }
                }
            }
        };

        positiveBtn.setOnClickListener(clickListener);
        negativeBtn.setOnClickListener(clickListener);

        // Called last because it writes to the views looked up above.
        initHyperText();
    }

    /**
     * The callback is read at click time, so it may be set before or after the dialog is shown;
     * while null, taps do nothing except agree still dismissing.
     */
    public void setCallback(GdprCallback callback) {
        this.callback = callback;
    }

    /**
     * The three link methods match the spans in the order they appear in the body text.
     */
    public interface GdprCallback {
        void onFirstLinkClick();

        void onSecondLinkClick();

        void onThirdLinkClick();

        void onAgreeClick();

        void onDeclineClick();
    }
}
