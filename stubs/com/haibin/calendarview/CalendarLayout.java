// Stand-in for CalendarLayout (com.haibin:calendarview 3.7.1), written from the app's calls
// (activity/checkin/CheckInRecordsActivity.kt): a vertical layout that holds a CalendarView (and what
// goes below it) and switches it between the whole month (expanded) and the selected week (shrunk).
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private CalendarView calendarView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CalendarView) return (CalendarView) child;
        }
        return null;
    }

    public boolean isExpand() {
        CalendarView calendarView = calendarView();
        return calendarView == null || !calendarView.isWeekMode();
    }

    /** Shows only the week of the selected day. */
    public void shrink() {
        CalendarView calendarView = calendarView();
        if (calendarView != null) calendarView.setWeekMode(true);
    }

    /** Shows the whole month again. */
    public void expand() {
        CalendarView calendarView = calendarView();
        if (calendarView != null) calendarView.setWeekMode(false);
    }
}
