package com.calvara.app.gvtools.feedback;

import java.io.Serializable;

/**
 * Look and texts of the feedback screen. Colors, styles and animations are resource ids.
 */
public class FeedbackConfig implements Serializable {

    final String position;
    int enterAnim;
    int enterExitAnim;
    int exitEnterAnim;
    int exitAnim;
    String title;
    int titleStyle;
    String hint;
    String sendButtonText;
    String thanksToastText;
    int textColor;
    int titleColor;
    boolean lightStatusBar;
    int statusBarColor;
    int backIconColor;
    boolean showDividerLine;
    int sendButtonTextColor;

    /**
     * @param position where in the app the screen was opened
     */
    public FeedbackConfig(String position) {
        this.position = position;
    }

    /**
     * Animations when the screen opens: its own, and the one of the screen it covers.
     */
    public void setEnterAnimations(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.enterExitAnim = exitAnim;
    }

    /**
     * Animations when the screen closes: the one of the screen below, and its own.
     */
    public void setExitAnimations(int enterAnim, int exitAnim) {
        this.exitEnterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleStyle(int styleRes) {
        this.titleStyle = styleRes;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setSendButtonText(String sendButtonText) {
        this.sendButtonText = sendButtonText;
    }

    public void setThanksToastText(String thanksToastText) {
        this.thanksToastText = thanksToastText;
    }

    public void setTextColor(int colorRes) {
        this.textColor = colorRes;
    }

    public void setTitleColor(int colorRes) {
        this.titleColor = colorRes;
    }

    public void setLightStatusBar(boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
    }

    public void setStatusBarColor(int colorRes) {
        this.statusBarColor = colorRes;
    }

    public void setBackIconColor(int colorRes) {
        this.backIconColor = colorRes;
    }

    /**
     * Draws a line under the title bar.
     */
    public void setShowDividerLine(boolean showDividerLine) {
        this.showDividerLine = showDividerLine;
    }

    public void setSendButtonTextColor(int colorRes) {
        this.sendButtonTextColor = colorRes;
    }
}
