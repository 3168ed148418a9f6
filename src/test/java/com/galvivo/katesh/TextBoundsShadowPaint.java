package com.galvivo.katesh;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * The host's part: Robolectric's default (legacy) graphics measure no text, so Paint.getTextBounds
 * would leave an empty rectangle and the card font sizing would never end. Here a glyph is as high
 * as 0.7 of the text size, about what a real font gives.
 */
@Implements(Paint.class)
public class TextBoundsShadowPaint extends ShadowPaint {
    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        bounds.set(0, -Math.round(getTextSize() * 0.7f), Math.round(measureText(text, start, end)), 0);
    }
}
