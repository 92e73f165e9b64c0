// Stand-in for TagView of AndroidTagView (co.lujun:androidtagview 1.0.3), written from the app's
// calls: one tag, its text in a rounded border. Text colour, border colour and the paddings have
// getters too, for the Kotlin property writes the app makes (tagView.tagTextColor = ...).
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

/**
 * Fills no background inside the border in this stub, whereas the library's tag paints its rounded
 * shape in a background colour that can be set on the container.
 */
public class TagView extends View {

    /** Told of taps on the tags of a TagContainerLayout, with the tag's position and text. */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);
    }

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF borderRect = new RectF();
    private final float radius;
    private int tagTextColor = Color.parseColor("#333333");
    private int tagBorderColor = Color.parseColor("#CCCCCC");
    private int horizontalPadding;
    private int verticalPadding;

    public TagView(Context context, String text) {
        super(context);
        this.text = text == null ? "" : text;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(1));
        radius = dp(15);
        horizontalPadding = (int) dp(10);
        verticalPadding = (int) dp(8);
        setClickable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    String getText() {
        return text;
    }

    public int getTagTextColor() {
        return tagTextColor;
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
        invalidate();
    }

    public int getTagBorderColor() {
        return tagBorderColor;
    }

    public void setTagBorderColor(int color) {
        tagBorderColor = color;
        invalidate();
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    public void setHorizontalPadding(int padding) {
        horizontalPadding = padding;
        requestLayout();
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public void setVerticalPadding(int padding) {
        verticalPadding = padding;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int width = (int) Math.ceil(textPaint.measureText(text)) + 2 * horizontalPadding;
        int height = (int) Math.ceil(fm.descent - fm.ascent) + 2 * verticalPadding;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = borderPaint.getStrokeWidth() / 2;
        borderRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float r = Math.min(radius, borderRect.height() / 2);
        borderPaint.setColor(tagBorderColor);
        canvas.drawRoundRect(borderRect, r, r, borderPaint);
        textPaint.setColor(tagTextColor);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float x = (getWidth() - textPaint.measureText(text)) / 2;
        float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, x, y, textPaint);
    }
}
