/*
 * Draws a closed outline and a set of direction arrows over a scaled base map, with each arrow
 * sized and labelled by its share of a total count. Callers pass the analysis model and per-arrow
 * counts through setData, and the map and view sizes through setWidthOrHeight. Neither call
 * invalidates the view, and onDraw reads both, so both must come before the first draw. drawScale
 * converts every map coordinate to view pixels through getdWidth and getdHeight, may add
 * zero-count groups for arrows, sums the counts, and picks an arrow size band and a label position
 * for each arrow. The private drawArrow builds each filled arrow shape, while the public drawArrow
 * and rotateVec draw a thin line with a triangular head.
 */
package com.norbetro.online.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.norbetro.online.R;
import com.norbetro.online.retrofit.model.heat.ArrowGroupsModel;
import com.norbetro.online.retrofit.model.heat.CoordModel;
import com.norbetro.online.retrofit.model.heat.LineAnalysisArrowModel;
import com.norbetro.online.retrofit.model.heat.LineAnalysisModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MovingLineView extends View {

    /**
     * Fill paint for the arrow shapes: init makes it white, anti-aliased and filled, and both
     * drawArrow overloads draw with it.
     */
    private Paint myPaint = new Paint(); // 创建画笔
    /**
     * Outline vertices in base map coordinates, taken from the model's door points in setData;
     * they are scaled to pixels on every draw, not stored as pixels.
     */
    private List<CoordModel> points = new ArrayList<>();
    /**
     * Per-arrow counts, matched to arrows by name; drawScale may replace this list with a padded,
     * name-sorted copy, and that copy is kept for later draws.
     */
    private List<ArrowGroupsModel> arrowGroups = new ArrayList<>();
    /**
     * The base map pair is the map's size in the units of the point coordinates, and the widget
     * pair is the view's drawing size in pixels. getdWidth and getdHeight divide by the base map
     * pair, so while those are still 0 every scaled coordinate is NaN or infinite.
     */
    float baseMapWidth = 0;
    float baseMapHeight = 0;
    float widgetWidth = 0;
    float widgetHeight = 0;


    /**
     * scalePaint strokes the outline, OutscalePaint fills it, and TextPaint draws every label;
     * TextPaint's alignment is changed label by label during a draw.
     */
    private Paint scalePaint;
    private Paint TextPaint;
    private Paint OutscalePaint;
    int areaColor = getResources().getColor(R.color.white);
    String AreaText = "";

    public MovingLineView(Context context) {
        super(context);
        init();
    }

    public MovingLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MovingLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Configures the paints; every constructor calls it, so each instance has its paints set up
     * before the first draw.
     */
    private void init() {
        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);
        scalePaint.setStrokeWidth(2);
        scalePaint.setColor(getResources().getColor(R.color.white));
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setDither(true);

        // This fill is drawn after the stroke in drawScale, so it covers the inner half of the 2
        // px white outline.
        OutscalePaint = new Paint();
        OutscalePaint.setAntiAlias(true);
        OutscalePaint.setStrokeWidth(2);
        OutscalePaint.setColor(getResources().getColor(R.color.area_color_FFFFFF));
        OutscalePaint.setStyle(Paint.Style.FILL);
        OutscalePaint.setDither(true);

        myPaint.setAntiAlias(true); // 设置画笔为抗锯齿
        myPaint.setColor(Color.WHITE); // 设置画笔颜色
        myPaint.setStyle(Paint.Style.FILL);// 实心填充
        myPaint.setStrokeWidth(1);// 设置边框宽度

        TextPaint = new Paint();
        TextPaint.setColor(getResources().getColor(R.color.white));
        TextPaint.setAntiAlias(true);// 设置画笔的锯齿效果
        // The text size comes from a dimension resource in pixels, but the fixed label offsets
        // used in drawScale (10, 20, 30, 35, 40 px) do not scale with it.
        TextPaint.setTextSize(getResources().getDimension(R.dimen.text_size_big12));
        TextPaint.setStrokeWidth(1);
        TextPaint.setTextAlign(Paint.Align.CENTER);
        TextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Read on every draw for its arrows; it stays null until setData is called, and drawScale
     * dereferences it directly, so setData must come first.
     */
    private LineAnalysisModel mLineAnalysisModel;

    //接受数据
    public void setData(LineAnalysisModel model, List<ArrowGroupsModel> arrowGroups) {
        // Stores the caller's model and list themselves, not copies. On a draw where arrows
        // outnumber groups, drawScale appends placeholders to this list and then replaces the
        // field with a new list.
        mLineAnalysisModel = model;
        this.points = model.getDoorPoints();
        this.arrowGroups = arrowGroups;
    }




    /**
     * Only stores the sizes, without invalidating; call this before the first draw, because all
     * scaling divides by the base map sizes.
     */
    public void setWidthOrHeight(float baseMapWidth, float baseMapHeight, float widgetWidth, float widgetHeight) {
        this.baseMapWidth = baseMapWidth;
        this.baseMapHeight = baseMapHeight;
        this.widgetWidth = widgetWidth;
        this.widgetHeight = widgetHeight;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawScale(canvas);
    }

    //按名称去重
    private List<ArrowGroupsModel> removeDuplicateCase(List<ArrowGroupsModel> list) {
        // Keeps one entry per arrow name. A TreeSet rejects an element that compares as 0 against
        // one already present, so the first occurrence in list order wins. drawScale appends
        // zero-count placeholders after the real groups, so the real counts survive. The result is
        // sorted by String.compareTo on the names, and a null name throws NullPointerException.
        Set<ArrowGroupsModel> set = new TreeSet<ArrowGroupsModel>(new Comparator<ArrowGroupsModel>() {
            @Override
            public int compare(ArrowGroupsModel o1, ArrowGroupsModel o2) {
                //字符串,则按照asicc码升序排列
                return o1.getArrowName().compareTo(o2.getArrowName());
            }
        });

        set.addAll(list);
        return new ArrayList<ArrowGroupsModel>(set);
    }

    private void drawScale(Canvas canvas) {
        // The first point starts the outline and each later point adds a straight edge, all scaled
        // to view pixels.
        Path mPath = new Path();
        if (points != null && points.size() > 0) {
            for (int i = 0; i < points.size(); ++i) {
                if (0 == i) {
                    mPath.moveTo(getdWidth(points.get(0).getX()), getdHeight(points.get(0).getY()));// 此点为多边形的起点
                } else {
                    mPath.lineTo(getdWidth(points.get(i).getX()), getdHeight(points.get(i).getY()));
                }

            }
        }
        // With no points the path stays empty, and both drawPath calls draw nothing.
        mPath.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(mPath, scalePaint);

        canvas.drawPath(mPath, OutscalePaint);

        // Each arrow gives a direction's start and end in map coordinates and is matched to a
        // count group by name.
        List<LineAnalysisArrowModel> arrows = mLineAnalysisModel.getArrows();
        //移动中的人数统计 可能会比 实际车道数少  进行数据补全
        List<ArrowGroupsModel> arrayList_2 = new ArrayList<>();

        // Padding runs only when there are more arrows than groups, and it adds nothing if
        // arrowGroups is empty, because placeholders are created inside the loop over groups.
        // Every arrow whose name differs from some group gets a zero-count placeholder, even an
        // arrow that has a group of its own.
        if (arrows.size() > arrowGroups.size()) {
            for (int i = 0; i < arrows.size(); i++) {
                for (int j = 0; j < arrowGroups.size(); j++) {
                    if (!arrows.get(i).getName().equals(arrowGroups.get(j).getArrowName())) {
                        ArrowGroupsModel model = new ArrowGroupsModel();
                        model.setArrowName(arrows.get(i).getName());
                        model.setCount(0.0f);
                        // Any duplicate that passes this check is removed later by
                        // removeDuplicateCase.
                        if (!arrayList_2.contains(model))
                            arrayList_2.add(model);
                    }
                }
            }
            arrowGroups.addAll(arrayList_2);
            // Example: arrows A, B, C with groups [A=4, B=2] append placeholders A=0, B=0 and C=0.
            // Deduplication then keeps A=4 and B=2, because they come first, and adds C=0.
            arrowGroups = removeDuplicateCase(arrowGroups);
        }

        // setTextAlign below changes the shared TextPaint, so it is set back to CENTER here. This
        // label and the zero-total labels then draw centred on every draw.
        if (arrows != null && arrows.size() > 0) {
            TextPaint.setTextAlign(Paint.Align.CENTER);
            //绘制入口文字
            canvas.drawText("入口",
                    getdWidth(arrows.get(0).getStartPoint().getX())-30,
                    getdHeight(arrows.get(0).getStartPoint().getY()),  TextPaint);

            // Total of all counts, placeholders included; each arrow's share is its group's count
            // divided by this total. A zero total sends every matched arrow to the smallest arrow
            // size with a 0.0% label.
            float number = 0.0f;
            for (int i = 0; i < arrowGroups.size(); i++) {
                number += arrowGroups.get(i).getCount();
            }



            // After padding the names are unique, so each arrow draws once. Without padding, a
            // duplicated group name draws its arrow twice, and an arrow with no same-named group
            // draws nothing in this branch.
            for (int i = 0; i < arrows.size(); i++) {
                CoordModel startPoint = arrows.get(i).getStartPoint();
                CoordModel stopPoint = arrows.get(i).getEndPoint();
                //绘制每个入口入口按照当前人流量计算比较 并绘制文字信息

                if (arrowGroups != null && arrowGroups.size() > 0) {

                    for (int j = 0; j < arrowGroups.size(); j++) {
                        if (arrows.get(i).getName().equals(arrowGroups.get(j).getArrowName())) {

                            //计算文字百分比
                            if (number == 0) {
                                // Zero total: the arrow uses size code 0, and the label reads
                                // "name(0.0%)" because 0.0f concatenates as 0.0. The label sits 10
                                // px above the tip when the tip is higher on screen than the start
                                // (smaller y), and 40 px below it otherwise.
                                drawArrow(
                                        getdWidth(startPoint.getX()),
                                        getdHeight(startPoint.getY()),
                                        getdWidth(stopPoint.getX()),
                                        getdHeight(stopPoint.getY()),
                                        0,//箭头半径
                                        canvas);

                                //防止文字越界
                                if (stopPoint.getY() < startPoint.getY()) {
                                    canvas.drawText(arrows.get(i).getName() + "(" + 0.0f + "%)",
                                            getdWidth(stopPoint.getX()),
                                            getdHeight(stopPoint.getY()) - 10,
                                            TextPaint);
                                } else {
                                    canvas.drawText(arrows.get(i).getName() + "(" + 0.0f + "%)",
                                            getdWidth(stopPoint.getX()),
                                            getdHeight(stopPoint.getY()) + 40,
                                            TextPaint);
                                }
                            }else{

                                // Share as a float percentage, rounded HALF_UP to two places
                                // through BigDecimal for the label. Example: counts 30 and 10 give
                                // a total of 40 and shares 75.0 and 25.0, shown as 75.00% and
                                // 25.00%; a count of 1 out of 3 gives about 33.333, shown as
                                // 33.33.
                                float div = arrowGroups.get(j).getCount() / number*100;
                                BigDecimal b = new BigDecimal(div);
                                BigDecimal f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP);


                                // The share picks a size code in 20-point bands: below 20 gives 0,
                                // 20–40 gives 5, 40–60 gives 10, 60–80 gives 15, and 80 or more
                                // gives 20. drawArrow turns the code into a head width and length.
                                // In the example above, 75 gives 15 and 25 gives 5.
                                if (div <20) {
                                    drawArrow(
                                            getdWidth(startPoint.getX()),
                                            getdHeight(startPoint.getY()),
                                            getdWidth(stopPoint.getX()),
                                            getdHeight(stopPoint.getY()),
                                            0,//箭头半径
                                            canvas);
                                }else if (div >=20 && div <40) {
                                    drawArrow(
                                            getdWidth(startPoint.getX()),
                                            getdHeight(startPoint.getY()),
                                            getdWidth(stopPoint.getX()),
                                            getdHeight(stopPoint.getY()),
                                            5,//箭头半径
                                            canvas);
                                }else if (div >=40 && div <60) {
                                    drawArrow(
                                            getdWidth(startPoint.getX()),
                                            getdHeight(startPoint.getY()),
                                            getdWidth(stopPoint.getX()),
                                            getdHeight(stopPoint.getY()),
                                            10,//箭头半径
                                            canvas);
                                }else if (div >=60 && div <80) {
                                    drawArrow(
                                            getdWidth(startPoint.getX()),
                                            getdHeight(startPoint.getY()),
                                            getdWidth(stopPoint.getX()),
                                            getdHeight(stopPoint.getY()),
                                            15,//箭头半径
                                            canvas);
                                }else{
                                    drawArrow(
                                            getdWidth(startPoint.getX()),
                                            getdHeight(startPoint.getY()),
                                            getdWidth(stopPoint.getX()),
                                            getdHeight(stopPoint.getY()),
                                            20,//箭头半径
                                            canvas);
                                }


                                //防止文字越界
                                //顶边
                                if (stopPoint.getY() <= 0) {
                                    // Label placement is a first-match chain: first tips beyond an
                                    // edge, then tips within 30 px of an edge, then the arrow's
                                    // direction. Here the tip is at or above map y 0, so the
                                    // right-aligned label ends at the tip's x with its baseline
                                    // pinned at 35 px.
                                    TextPaint.setTextAlign(Paint.Align.RIGHT);
                                    canvas.drawText(arrows.get(i).getName() + "(" + f1 + "%)",
                                            getdWidth(stopPoint.getX()),
                                            35,
                                            TextPaint);
                                } else if (getdWidth(stopPoint.getX()) >= widgetWidth) { //右边
                                    // Tip at or past the right edge: the label ends exactly at the
                                    // view's right edge.
                                    TextPaint.setTextAlign(Paint.Align.RIGHT);
                                    canvas.drawText(arrows.get(i).getName() + "(" + f1 + "%)",
                                            widgetWidth,
                                            getdHeight(stopPoint.getY()),
                                            TextPaint);
                                } else if (getdHeight(stopPoint.getY()) > widgetHeight) { //下边
                                    // Tip below the view: the label's baseline is pinned to the
                                    // view's bottom edge.
                                    TextPaint.setTextAlign(Paint.Align.RIGHT);
                                    canvas.drawText(arrows.get(i).getName() + "(" + f1 + "%)",
                                            getdWidth(stopPoint.getX()),
                                            widgetHeight,
                                            TextPaint);
                                } else if (stopPoint.getX() <= 0) { //左边
                                    // This test uses the raw map x; with positive sizes that
                                    // matches a scaled x of 0 or less. The label starts at x 0.
                                    TextPaint.setTextAlign(Paint.Align.LEFT);
                                    canvas.drawText(arrows.get(i).getName() + "(" + f1 + "%)",
                                            0,
                                            getdHeight(stopPoint.getY()),
                                            TextPaint);

                                } else if (getdWidth(stopPoint.getX()) < 30) { //左边
                                    // Tip within 30 px of the left edge: the left-aligned label
                                    // starts at the tip and sits 40 px lower.
                                    TextPaint.setTextAlign(Paint.Align.LEFT);
                                    canvas.drawText(arrows.get(i).getName() + "(" + f1 + "%)",
                                            getdWidth(stopPoint.getX()),
                                            getdHeight(stopPoint.getY()) + 40,
                                            TextPaint);
                                } else if (widgetHeight - getdHeight(stopPoint.getY()) < 30) { //下边
                                    // Tip near the bottom edge: the baseline is lifted to 20 px
                                    // above the bottom.
                                    TextPaint.setTextAlign(Paint.Align.RIGHT);
                                    canvas.drawText(arrows.get(i).getName() + "(" + f1 + "%)",
                                            getdWidth(stopPoint.getX()),
                                            widgetHeight - 20,
                                            TextPaint);
                                } else if (widgetWidth - getdWidth(stopPoint.getX()) < 30) { //右边
                                    // Tip near the right edge: the label ends 20 px inside the
                                    // right edge.
                                    TextPaint.setTextAlign(Paint.Align.RIGHT);
                                    canvas.drawText(arrows.get(i).getName() + "(" + f1 + "%)",
                                            widgetWidth - 20,
                                            getdHeight(stopPoint.getY()),
                                            TextPaint);
                                } else if (getdHeight(stopPoint.getY()) < 30) { //上边
                                    // Tip near the top edge: the baseline goes to 35 px, the same
                                    // as in the beyond-top case.
                                    TextPaint.setTextAlign(Paint.Align.RIGHT);
                                    canvas.drawText(arrows.get(i).getName() + "(" + f1 + "%)",
                                            getdWidth(stopPoint.getX()),
                                            35,
                                            TextPaint);
                                } else if (stopPoint.getY() < startPoint.getY() && widgetWidth - getdWidth(stopPoint.getX()) < 30) { //向上方向右边
                                    TextPaint.setTextAlign(Paint.Align.RIGHT);
                                    canvas.drawText(arrows.get(i).getName() + "(" + f1 + "%)",
                                            getdWidth(stopPoint.getX()) - 30,
                                            getdHeight(stopPoint.getY()) - 10,
                                            TextPaint);

                                } else if (stopPoint.getY() < startPoint.getY()) { //向上方向
                                    // The tip is clear of every edge. For an upward arrow, the
                                    // centred label goes 10 px above the tip; otherwise it goes 40
                                    // px below, and the larger gap is needed because text is drawn
                                    // upward from its baseline.
                                    TextPaint.setTextAlign(Paint.Align.CENTER);
                                    canvas.drawText(arrows.get(i).getName() + "(" + f1 + "%)",
                                            getdWidth(stopPoint.getX()),
                                            getdHeight(stopPoint.getY()) - 10,
                                            TextPaint);

                                } else { //向下方向
                                    TextPaint.setTextAlign(Paint.Align.CENTER);
                                    canvas.drawText(arrows.get(i).getName() + "(" + f1 + "%)",
                                            getdWidth(stopPoint.getX()),
                                            getdHeight(stopPoint.getY()) + 40,
                                            TextPaint);
                                }
                            }
                        }
                    }
                } else {
                    // No count groups at all: every arrow gets size code 0 and a "name(0.0%)"
                    // label, because the double 0.00 concatenates as 0.0. Placement follows the
                    // same chain as above, except that a tip near the left edge starts its label
                    // 20 px to the right of the tip.
                    drawArrow(
                            getdWidth(startPoint.getX()),
                            getdHeight(startPoint.getY()),
                            getdWidth(stopPoint.getX()),
                            getdHeight(stopPoint.getY()),
                            0,//箭头半径
                            canvas);

                    //防止文字越界
                    //顶边
                    if (stopPoint.getY() <= 0) {
                        TextPaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(arrows.get(i).getName() + "(" + 0.00 + "%)",
                                getdWidth(stopPoint.getX()),
                                35,
                                TextPaint);
                    } else if (getdWidth(stopPoint.getX()) >= widgetWidth) { //右边
                        TextPaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(arrows.get(i).getName() + "(" + 0.00 + "%)",
                                widgetWidth,
                                getdHeight(stopPoint.getY()),
                                TextPaint);
                    } else if (getdHeight(stopPoint.getY()) > widgetHeight) { //下边
                        TextPaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(arrows.get(i).getName() + "(" + 0.00 + "%)",
                                getdWidth(stopPoint.getX()),
                                widgetHeight,
                                TextPaint);
                    } else if (stopPoint.getX() <= 0) { //左边
                        TextPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(arrows.get(i).getName() + "(" + 0.00 + "%)",
                                0,
                                getdHeight(stopPoint.getY()),
                                TextPaint);

                    } else if (getdWidth(stopPoint.getX()) < 30) { //左边
                        TextPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(arrows.get(i).getName() + "(" + 0.00 + "%)",
                                getdWidth(stopPoint.getX()) + 20,
                                getdHeight(stopPoint.getY()) + 40,
                                TextPaint);
                    } else if (widgetHeight - getdHeight(stopPoint.getY()) < 30) { //下边
                        TextPaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(arrows.get(i).getName() + "(" + 0.00 + "%)",
                                getdWidth(stopPoint.getX()),
                                widgetHeight - 20,
                                TextPaint);
                    } else if (widgetWidth - getdWidth(stopPoint.getX()) < 30) { //右边
                        TextPaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(arrows.get(i).getName() + "(" + 0.00 + "%)",
                                widgetWidth - 20,
                                getdHeight(stopPoint.getY()),
                                TextPaint);
                    } else if (getdHeight(stopPoint.getY()) < 30) { //上边
                        TextPaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(arrows.get(i).getName() + "(" + 0.00 + "%)",
                                getdWidth(stopPoint.getX()),
                                35,
                                TextPaint);
                    } else if (stopPoint.getY() < startPoint.getY() && widgetWidth - getdWidth(stopPoint.getX()) < 30) { //向上方向右边
                        TextPaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(arrows.get(i).getName() + "(" + 0.00 + "%)",
                                getdWidth(stopPoint.getX()) - 30,
                                getdHeight(stopPoint.getY()) - 10,
                                TextPaint);

                    } else if (stopPoint.getY() < startPoint.getY()) { //向上方向
                        TextPaint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(arrows.get(i).getName() + "(" + 0.00 + "%)",
                                getdWidth(stopPoint.getX()),
                                getdHeight(stopPoint.getY()) - 10,
                                TextPaint);

                    } else { //向下方向
                        TextPaint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(arrows.get(i).getName() + "(" + 0.00 + "%)",
                                getdWidth(stopPoint.getX()),
                                getdHeight(stopPoint.getY()) + 40,
                                TextPaint);
                    }
                }

            }
        }
    }

    //按底图宽度比例换算为控件上的横坐标
    public float getdWidth(float a) {
        // Scales a map x to view pixels by the width ratio; for example, map width 1920 and view
        // width 960 turn x 480 into 240.
        return (widgetWidth * a / baseMapWidth);
    }


    //按底图高度比例换算为控件上的纵坐标
    public float getdHeight(float a) {
        // Same for y using the height ratio; there is no offset, so the map origin lands at the
        // view's top-left corner.
        return (widgetHeight * a / baseMapHeight);
    }


    /*** 画箭头
     *
     * @param sx 开始点X坐标
     * @param sy 开始点Y坐标
     * @param ex 结束点X坐标
     * @param ey 结束点Y坐标
     *
     */
    private void drawArrow(float sx, float sy, float ex, float ey, int width_l, Canvas canvas) {

        // The default head half-width of 5 and length of 20 serve code 0 and any code other than
        // 5, 10, 15 or 20.
        int about_arrow_wid = 5;
        int about_arrow_len = 20;

        switch (width_l) {
            case 5:
                about_arrow_wid = 8;
                about_arrow_len = 30;
                break;
            case 10:
                about_arrow_wid = 11;
                about_arrow_len = 40;
                break;
            case 15:
                about_arrow_wid = 14;
                about_arrow_len = 50;
                break;
            case 20:
                about_arrow_wid = 17;
                about_arrow_len = 60;
                break;
        }


        float new_arrow_end_x;
        float new_arrow_end_y;

        // The head base sits about_arrow_len back from the tip along the unit direction (dx,
        // dy)/ll. If start and end coincide, ll is 0 and every coordinate becomes NaN.
        float dx = ex - sx;
        float dy = ey - sy;
        double ll = Math.sqrt((dx * dx + dy * dy));
        new_arrow_end_x = (float) (ex - dx * about_arrow_len / ll);
        new_arrow_end_y = (float) (ey - dy * about_arrow_len / ll);

        // (dy_new, -dx_new)/ll_new is a unit normal to the line, used to offset points sideways at
        // the head base.
        float dx_new = new_arrow_end_x - sx;
        float dy_new = new_arrow_end_y - sy;
        double ll_new = Math.sqrt(dx_new * dx_new + dy_new * dy_new);

        // Six-point outline: from the start point the shaft widens to ±wid at the head base, steps
        // out to ±2·wid for the barbs, and meets at the tip. Example: (0,0) to (100,0) with code 0
        // gives (0,0), (80,-5), (80,-10), (100,0), (80,10), (80,5).
        Path mPath = new Path();
        mPath.moveTo(sx, sy);
        mPath.lineTo((float) (new_arrow_end_x + about_arrow_wid * dy_new / ll_new), (float) (new_arrow_end_y - about_arrow_wid * dx_new / ll_new));
        mPath.lineTo((float) (new_arrow_end_x + 2 * about_arrow_wid * dy_new / ll_new), (float) (new_arrow_end_y - 2 * about_arrow_wid * dx_new / ll_new));
        mPath.lineTo(ex, ey);

        mPath.lineTo((float) (new_arrow_end_x - 2 * about_arrow_wid * dy_new / ll_new), (float) (new_arrow_end_y + 2 * about_arrow_wid * dx_new / ll_new));
        mPath.lineTo((float) (new_arrow_end_x - about_arrow_wid * dy_new / ll_new), (float) (new_arrow_end_y + about_arrow_wid * dx_new / ll_new));
        mPath.close();
        canvas.drawPath(mPath, myPaint);
    }

    /**
     * 线
     * 到箭头末端的线
     */

    public void drawArrow(float x1, float y1, float x2, float y2, Canvas canvas) {
        // The head sides have length √136 at an angle whose tangent is 0.6, so each barb point
        // lies 10 px back along the line and 6 px to one side of it.
        double slopy = Math.atan(0.6);
        double line_len = Math.sqrt(136.0);

        double[] a = rotateVec(x2 - x1, y2 - y1, slopy, true, line_len);
        double[] b = rotateVec(x2 - x1, y2 - y1, -slopy, true, line_len);

        double x11 = x2 - a[0];
        double y11 = y2 - a[1];

        double x22 = x2 - b[0];
        double y22 = y2 - b[1];

        // intValue truncates toward zero, so each head corner may sit up to 1 px off its exact
        // position.
        int x11_new = new Double(x11).intValue();
        int y11_new = new Double(y11).intValue();

        int x22_new = new Double(x22).intValue();
        int y22_new = new Double(y22).intValue();
        // 画线
        canvas.drawLine(x1, y1, x2, y2, myPaint);
        // 画箭头

        Path path = new Path();
        // Triangle from the tip to both barb points, filled with myPaint on top of the 1 px line.
        path.moveTo(x2, y2);
        path.lineTo(x11_new, y11_new);
        path.lineTo(x22_new, y22_new);
        path.close();
        canvas.drawPath(path, myPaint);
    }

    /**
     * 给定一个向量，旋转指定的弧度，返回按指定长度缩放后的向量
     *
     * @param x       向量的x坐标
     * @param y       向量的y坐标
     * @param slopy   旋转的弧度
     * @param setlen  为true时将旋转后向量的长度设置为len，为false时返回零向量
     * @param len     指定的长度
     * @return double[]    返回值，下表为0的存储x坐标，下标为1的存储y坐标
     */
    public double[] rotateVec(float x, float y, double slopy, boolean setlen, double len) {
        // Rotates by slopy radians with the standard 2D rotation, which turns clockwise on screen
        // where y grows downward, then rescales to length len. A zero input vector gives pl 0 and
        // NaN results; with setlen false the array stays at zero.
        double[] res = new double[2];
        double cosy = Math.cos(slopy);
        double siny = Math.sin(slopy);
        double vx = x * cosy - y * siny;
        double vy = x * siny + y * cosy;
        if (setlen) {
            double pl = Math.sqrt(vx * vx + vy * vy);

            res[0] = vx / pl * len;
            res[1] = vy / pl * len;

        }
        return res;
    }


}
