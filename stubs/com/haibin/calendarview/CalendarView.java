// Stand-in for CalendarView (com.haibin:calendarview 3.7.1), written from the app's calls
// (activity/checkin/CheckInRecordsActivity.kt): a month grid, Sunday first, with the weekday names
// above it and the days of the neighbouring months that fill its first and last week greyed. Today is
// selected at first; a tap selects a day (a day of the next or previous month shows that month).
// Days given to setSchemeDate get a dot in their scheme colour. Inside a CalendarLayout that is shrunk
// it shows only the week of the selected day. scrollToPre / scrollToNext go a month back or on (a
// week while shrunk).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        /**
         * This stub sets no date range, so it never calls onCalendarOutOfRange, while the library
         * calls it when a tapped day lies outside its set range.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    private static final int SELECTED_COLOR = Color.parseColor("#338CFA");

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] weekdays = new String[7];
    private final float rowHeight;
    private final float weekBarHeight;
    private final Map<String, Calendar> schemes = new HashMap<>();

    private int year;          // the month shown
    private int month;         // 1 to 12
    private Calendar selected;
    private final Calendar today;
    private boolean weekMode;

    private OnCalendarSelectListener onCalendarSelectListener;
    private OnMonthChangeListener onMonthChangeListener;
    private OnViewChangeListener onViewChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rowHeight = dp(44);
        weekBarHeight = dp(32);
        textPaint.setTextAlign(Paint.Align.CENTER);
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            weekdays[i] = shortWeekdays[java.util.Calendar.SUNDAY + i];
        }
        java.util.Calendar now = java.util.Calendar.getInstance();
        today = day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
        selected = today;
        year = today.getYear();
        month = today.getMonth();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /** The day at offset days from the given one (the month and year roll over). */
    private static Calendar plusDays(Calendar from, int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(from.getYear(), from.getMonth() - 1, from.getDay());
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        return day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** The first cell of the shown month's grid: the Sunday on or before the 1st. */
    private Calendar firstCell() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return plusDays(day(year, month, 1), -(c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
    }

    private int rowsOfMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int lead = c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        return (lead + c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7;
    }

    /** The grid row that holds the selected day (0 when it is not in the shown month). */
    private int selectedRow() {
        if (selected.getYear() != year || selected.getMonth() != month) return 0;
        Calendar first = firstCell();
        long days = Math.round((selected.getTimeInMillis() - first.getTimeInMillis()) / 86_400_000.0);
        return (int) (days / 7);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.getYear() == b.getYear() && a.getMonth() == b.getMonth() && a.getDay() == b.getDay();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        onCalendarSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        onViewChangeListener = listener;
    }

    /** The marked days, each under its Calendar's toString() (yyyyMMdd). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) {
            for (Calendar calendar : schemeDates.values()) {
                schemes.put(calendar.toString(), calendar);
            }
        }
        invalidate();
    }

    public void scrollToPre() {
        if (weekMode) {
            select(plusDays(selected, -7), false);
        } else {
            showMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
        }
    }

    public void scrollToNext() {
        if (weekMode) {
            select(plusDays(selected, 7), false);
        } else {
            showMonth(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
        }
    }

    /** Shows a month with today selected in it, or else its 1st. */
    private void showMonth(int newYear, int newMonth) {
        boolean hasToday = today.getYear() == newYear && today.getMonth() == newMonth;
        select(hasToday ? today : day(newYear, newMonth, 1), false);
    }

    /** Selects a day, showing its month; tells the listeners of the selection and of a new month. */
    private void select(Calendar calendar, boolean isClick) {
        boolean monthChanged = calendar.getYear() != year || calendar.getMonth() != month;
        selected = calendar;
        year = calendar.getYear();
        month = calendar.getMonth();
        requestLayout();
        invalidate();
        if (onCalendarSelectListener != null) onCalendarSelectListener.onCalendarSelect(calendar, isClick);
        if (monthChanged && onMonthChangeListener != null) onMonthChangeListener.onMonthChange(year, month);
    }

    /** Month grid (false) or the selected week only (true); told by CalendarLayout. */
    void setWeekMode(boolean weekMode) {
        if (this.weekMode == weekMode) return;
        this.weekMode = weekMode;
        requestLayout();
        invalidate();
        if (onViewChangeListener != null) onViewChangeListener.onViewChange(!weekMode);
    }

    boolean isWeekMode() {
        return weekMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = weekMode ? 1 : rowsOfMonth();
        int height = (int) (weekBarHeight + rows * rowHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = cellWidth();
        float top = getPaddingTop();
        textPaint.setTextSize(dp(12));
        textPaint.setColor(Color.parseColor("#999999"));
        for (int i = 0; i < 7; i++) {
            drawCentered(canvas, weekdays[i], getPaddingLeft() + cellWidth * (i + 0.5f), top + weekBarHeight / 2);
        }
        int firstRow = weekMode ? selectedRow() : 0;
        int rows = weekMode ? 1 : rowsOfMonth();
        Calendar first = plusDays(firstCell(), firstRow * 7);
        textPaint.setTextSize(dp(15));
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < 7; c++) {
                Calendar cell = plusDays(first, r * 7 + c);
                float cx = getPaddingLeft() + cellWidth * (c + 0.5f);
                float cy = top + weekBarHeight + rowHeight * (r + 0.5f);
                boolean inMonth = cell.getMonth() == month;
                boolean isSelected = sameDay(cell, selected);
                if (isSelected) {
                    fillPaint.setColor(SELECTED_COLOR);
                    canvas.drawCircle(cx, cy, Math.min(cellWidth, rowHeight) * 0.4f, fillPaint);
                }
                Calendar scheme = schemes.get(cell.toString());
                if (scheme != null) {
                    fillPaint.setColor(isSelected ? Color.WHITE : scheme.getSchemeColor());
                    canvas.drawCircle(cx, cy + rowHeight * 0.28f, dp(2.5f), fillPaint);
                }
                int color = isSelected ? Color.WHITE
                        : !inMonth ? Color.parseColor("#CCCCCC")
                        : sameDay(cell, today) ? SELECTED_COLOR : Color.parseColor("#333333");
                textPaint.setColor(color);
                drawCentered(canvas, String.valueOf(cell.getDay()), cx, cy);
            }
        }
    }

    private void drawCentered(Canvas canvas, String text, float cx, float cy) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }

    /**
     * Only taps are handled here, and there is no swiping between months or weeks as the library's
     * paging views allow. The shown month changes only through scrollToPre, scrollToNext or a tap
     * on a greyed day of the previous or next month.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) return true;
        if (event.getActionMasked() != MotionEvent.ACTION_UP) return super.onTouchEvent(event);
        float y = event.getY() - getPaddingTop() - weekBarHeight;
        float x = event.getX() - getPaddingLeft();
        int rows = weekMode ? 1 : rowsOfMonth();
        if (y < 0 || x < 0 || y >= rows * rowHeight || x >= cellWidth() * 7) return true;
        int row = (int) (y / rowHeight) + (weekMode ? selectedRow() : 0);
        int column = (int) (x / cellWidth());
        select(plusDays(firstCell(), row * 7 + column), true);
        performClick();
        return true;
    }
}
