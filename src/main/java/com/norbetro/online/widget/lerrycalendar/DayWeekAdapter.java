/*
 * Adapts one week's DayModel list to an adapter view, one DayView per day. The count follows the
 * list size, and each cell is sized to fill its slot.
 */
package com.norbetro.online.widget.lerrycalendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Title:HistoryVp Adapter
 * <p>
 * Description:用于连接一个WeekView
 */
public class DayWeekAdapter extends BaseAdapter {

    private final List<DayModel> dayList;
    private final Context ctx;

    public DayWeekAdapter(List<DayModel> dayList, Context ctx) {
        this.ctx = ctx;
        this.dayList = dayList;
    }

    @Override
    public int getCount() {
        return dayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call builds a new DayView bound to the DayModel at that position. The MATCH_PARENT
        // size makes the view fill the cell the parent gives it.
        DayView dayView = new DayView(ctx);
        dayView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        dayView.setDayModel(dayList.get(position));
        return dayView;
    }
}
