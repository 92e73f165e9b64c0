/*
 * Supplies the weekday header row of the calendar: seven labels from Monday to Sunday, read from
 * string resources once when the adapter is constructed. Each getView call returns a new centered
 * TextView with gray text on a white background for the label at that index.
 */
package com.norbetro.online.widget.lerrycalendar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbetro.online.R;
import com.norbetro.online.util.WigetUtilsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Title:CalendarPickerView
 * <p>
 * Description:显示周的适配器
 */
public class WeekAdapter extends BaseAdapter {

    private final Context ctxs;

    public WeekAdapter(Context ctxs) {
        this.ctxs = ctxs;
        // The labels are added in the same Monday-first order that CalendarTool.getWeekNew uses
        // for days, so header column i matches day i of a week.
        weekList.add(WigetUtilsKt.findStrByResId(R.string.date_monday));
        weekList.add(WigetUtilsKt.findStrByResId(R.string.date_tuesday));
        weekList.add(WigetUtilsKt.findStrByResId(R.string.date_wednesday));
        weekList.add(WigetUtilsKt.findStrByResId(R.string.date_thursday));
        weekList.add(WigetUtilsKt.findStrByResId(R.string.date_friday));
        weekList.add(WigetUtilsKt.findStrByResId(R.string.date_saturday));
        weekList.add(WigetUtilsKt.findStrByResId(R.string.date_sunday));
    }

    /**
     * Field initializers run before the constructor body, so this list exists even though it is
     * declared below the constructor that fills it.
     */
    private final List<String> weekList = new ArrayList<>();

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = new TextView(ctxs);
        textView.setGravity(Gravity.CENTER);
        textView.setText(weekList.get(i));
        textView.setTextColor(0xFF808080);
        textView.setBackgroundColor(0xFFFFFFFF);
        return textView;
    }

    @Override
    public int getCount() {
        // The fixed count of 7 equals the number of labels added in the constructor, so getView
        // never indexes past the list.
        return 7;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
}
