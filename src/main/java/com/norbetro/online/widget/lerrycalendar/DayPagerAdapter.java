/*
 * Supplies a ViewPager with a fixed five pages of weeks. Five DayWeekView instances are built up
 * front, and the page at each position shows the week list entry at the same index. The day-choice
 * listener is handed to a page when that page is instantiated. refreshWeekView pushes the current
 * week data into all five views, so the week list must hold at least five entries.
 */
package com.norbetro.online.widget.lerrycalendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Title:HistoryVp Adapter
 * <p>
 * Description:用于连接WeekMonthView与各周的DayWeekView
 */
public class DayPagerAdapter extends PagerAdapter {

    private final List<List<DayModel>> weekList;
    private final List<DayWeekView> dayWeekViewList = new ArrayList<>();
    private DayWeekView.DayChoosenListener listener;

    /**
     * The list reference is kept, so refreshWeekView re-reads whatever that list holds at call
     * time.
     */
    public DayPagerAdapter(Context ctx, List<List<DayModel>> weekList) {
        this.weekList = weekList;
        //准备5个子项目的Week View
        for (int i = 0; i < 5; i++) {
            dayWeekViewList.add(new DayWeekView(ctx));
        }
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The pre-built view for the position is reused. A listener set through setDayChooseLis
        // reaches only pages instantiated afterwards.
        DayWeekView dayWeekView = dayWeekViewList.get(position);
        dayWeekView.setDayChoosenListener(listener);
        dayWeekView.setDayList(weekList.get(position));
        container.addView(dayWeekView);
        return dayWeekView;
    }

    public DayPagerAdapter setDayChooseLis(DayWeekView.DayChoosenListener lis) {
        this.listener = lis;
        return this;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view is only detached here; it stays in dayWeekViewList for the next instantiateItem
        // at that position.
        container.removeView((View) object);
    }

    public void refreshWeekView() {
        for (int i = 0; i < dayWeekViewList.size(); i++) {
            dayWeekViewList.get(i).setDayList(weekList.get(i));
            dayWeekViewList.get(i).refreshDayView();
        }
    }
}
