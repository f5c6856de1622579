/*
 * Extends CharacterStyle, not ForegroundColorSpan as the library's span does, and offers no alpha
 * or colour getters.
 */
package com.flavienlaurent.spanimated;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Stand-in for the animated-span library, which no registry serves: a foreground colour span
 * whose alpha can be changed after it is set on the text. Alphas above 255 draw opaque.
 */
public class MutableForegroundColorSpan extends CharacterStyle implements UpdateAppearance {
    private final int color;
    private int alpha;

    public MutableForegroundColorSpan(int alpha, int color) {
        this.alpha = alpha;
        this.color = color;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        int a = Math.max(0, Math.min(255, alpha));
        paint.setColor(Color.argb(a, Color.red(color), Color.green(color), Color.blue(color)));
    }
}
