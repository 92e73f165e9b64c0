// Stand-in for the ImageSelector fork (com.donkingliang.imageselector, not served here): lays a text watermark over an
// activity: the text repeated, slanted and faint, over the whole content.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each show call adds another full-size WatermarkView; onDraw turns the canvas -30 degrees about
 * its centre and tiles the text over a diagonal-wide span, so the turned rows reach every corner.
 */
public class Watermark {
    private static final Watermark INSTANCE = new Watermark();

    public static Watermark getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity, String text) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(new WatermarkView(activity, text),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class WatermarkView extends View {
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WatermarkView(Context context, String text) {
            super(context);
            this.text = text;
            paint.setColor(0x44AAAAAA);
            paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float step = paint.measureText(text) + 2 * paint.getTextSize();
            float diagonal = (float) Math.hypot(getWidth(), getHeight());
            canvas.save();
            canvas.rotate(-30, getWidth() / 2f, getHeight() / 2f);
            for (float y = -diagonal / 2; y < getHeight() + diagonal / 2; y += 6 * paint.getTextSize()) {
                for (float x = -diagonal / 2; x < getWidth() + diagonal / 2; x += step) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }
    }
}
