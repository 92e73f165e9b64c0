/*
 * Draws one polygon, scaled from base-map coordinates into the view's own area, filled and
 * outlined in a single colour, with one or two lines of text at its centroid. Callers pass the
 * vertices with setData and the base-map and widget sizes with setWidthOrHeight, and may set a
 * colour and labels; onDraw then reads all of this state. Each vertex goes through getdWidth and
 * getdHeight, both when building the path and in getCenterPoint, so the label lands on the
 * centroid of the polygon as drawn. None of the setters invalidates the view, so new values only
 * appear on the next draw.
 */
package com.norbetro.online.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.norbetro.online.R;
import com.norbetro.online.retrofit.model.heat.CoordModel;

import java.util.List;

public class ScaleView extends View {
    private Context context;
    private Paint scalePaint;
    private Paint OutscalePaint;
    private Paint TextPaint;
    private List<CoordModel> Points = null;
    float baseMapWidth = 0;//基础地图的宽
    float baseMapHeight = 0;//基础地图的高
    float widgetWidth = 0;//绘制区域的宽
    float widgetHeight = 0;//绘制区域的高
    /**
     * Field initialisers run after the View constructor, so getResources already works here; init
     * then copies this colour into both polygon paints.
     */
    int areaColor = getResources().getColor(R.color.area_color_F13737);
    String AreaText = "";
    String percentTxt = "";

    public ScaleView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);
        scalePaint.setStrokeWidth(2);
        scalePaint.setStyle(Paint.Style.FILL);
        scalePaint.setDither(true);
        scalePaint.setColor(areaColor);

        // Same colour as the fill but stroked, so the edges get a 2.5-pixel border painted over
        // the fill, which is drawn first.
        OutscalePaint = new Paint();
        OutscalePaint.setAntiAlias(true);
        OutscalePaint.setStrokeWidth(2.5f);
        OutscalePaint.setStyle(Paint.Style.STROKE);
        OutscalePaint.setDither(true);
        OutscalePaint.setColor(areaColor);

        TextPaint = new Paint();
        TextPaint.setColor(getResources().getColor(R.color.white));
        TextPaint.setTextSize(getResources().getDimension(R.dimen.text_size_big10));
        TextPaint.setStrokeWidth(1);
        TextPaint.setTextAlign(Paint.Align.CENTER);
        TextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * 设置数据
     *
     * @param Points 多边形顶点
     */
    public void setData(List<CoordModel> Points) {
        this.Points = Points;
    }

    /**
     * 设置基础地图的宽、高。和绘制区域的宽高
     */
    public void setWidthOrHeight(float baseMapWidth, float baseMapHeight, float widgetWidth, float widgetHeight) {
        this.baseMapWidth = baseMapWidth;
        this.baseMapHeight = baseMapHeight;
        this.widgetWidth = widgetWidth;
        this.widgetHeight = widgetHeight;
    }

    public void setAreaColor(int areaColor) {
        this.areaColor = areaColor;
        scalePaint.setColor(areaColor);
        OutscalePaint.setColor(areaColor);
    }

    public void setAreaText(String area, String percentTxt) {
        this.AreaText = area;
        this.percentTxt = percentTxt;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScale(canvas);
    }

    private void drawScale(Canvas canvas) {
        Path path = new Path();
        // With a null or empty list the path stays empty, so the close and both draws below paint
        // nothing, and getCenterPoint returns null.
        if (Points != null && Points.size() > 0) {
            for (int i = 0; i < Points.size(); i++) {
                if (i == 0) {
                    path.moveTo(getdWidth(Points.get(0).getX()), getdHeight(Points.get(0).getY()));
                } else {
                    path.lineTo(getdWidth(Points.get(i).getX()), getdHeight(Points.get(i).getY()));
                }
            }
        }

        path.close();
        canvas.drawPath(path, scalePaint);
        canvas.drawPath(path, OutscalePaint);

        // 顶点不足时没有中心点，不绘制文字
        if (getCenterPoint() == null) {
            return;
        }

        // With no percentage the area label sits alone on the centroid; otherwise the percentage
        // uses the centroid as its baseline and the area label goes 40 pixels lower.
        if (TextUtils.isEmpty(percentTxt)) {
            canvas.drawText(AreaText, getCenterPoint().getX(), getCenterPoint().getY(), TextPaint);
        } else {
            canvas.drawText(percentTxt, getCenterPoint().getX(), getCenterPoint().getY(), TextPaint);
            canvas.drawText(AreaText, getCenterPoint().getX(), getCenterPoint().getY() + 40, TextPaint);
        }
    }

    /**
     * 获取等比缩放之后的坐标(x轴坐标)
     */
    public float getdWidth(float px) {
        // Linear scaling from base-map units to widget units; for example, widget 500, base 1000
        // and px 200 give 100. The base sizes must be set to non-zero values first, because with
        // the default 0 the float division gives infinity or NaN.
        return widgetWidth * px / baseMapWidth;
    }

    /**
     * 获取等比缩放之后的坐标(y轴坐标)
     */
    public float getdHeight(float py) {
        return widgetHeight * py / baseMapHeight;
    }


    /**
     * 像素值转换为dip
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest whole number;
        // for example, 31 px at density 2 gives 15.5 + 0.5 = 16.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取多边形中心点
     *
     * @return 中心点，顶点不足3个时为null
     */
    public CoordModel getCenterPoint() {
        CoordModel res = new CoordModel();
        if (Points == null || Points.size() < 3) {
            return null;
        }

        // Shoelace centroid: each edge runs from the previous vertex (point2, which starts at the
        // last vertex and so closes the ring) to the current one, and adds its cross product to
        // area and to the weighted coordinate sums.
        float area = 0.0f;
        CoordModel point1 = new CoordModel();
        float x = 0, y = 0;
        CoordModel point2 = Points.get(Points.size() - 1);
        for (int i = 0; i < Points.size(); i++) {
            point1 = Points.get(i);

            float tmp = getdHeight(point1.getY()) * getdWidth(point2.getX()) - getdWidth(point1.getX()) * getdHeight(point2.getY());
            area += tmp;
            x += tmp * (getdWidth(point1.getX()) + getdWidth(point2.getX()));
            y += tmp * (getdHeight(point1.getY()) + getdHeight(point2.getY()));
            point2 = point1;
        }

        // area now holds six times the signed area, the denominator of the centroid formula, and
        // the sign cancels for either winding. For the triangle (0,0),(2,0),(0,2), only the last
        // edge gives a non-zero tmp of 4, so area is 12, both sums are 8, and the centroid is
        // (0.67, 0.67).
        area *= 3;
        // Collinear vertices give zero area, so the point falls back to the view origin instead of
        // dividing by zero.
        if (area == 0) {
            res.setX(0);
            res.setY(0);
        } else {
            res.setX(x / area);
            res.setY(y / area);
        }

        return res;
    }
}
