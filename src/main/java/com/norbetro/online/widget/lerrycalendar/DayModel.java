package com.norbetro.online.widget.lerrycalendar;

/**
 * Title:CalendarPickerView
 * <p>
 * Description:描述一天的Model
 */
public class DayModel {
    /**
     * 日期
     */
    int dayOfMonth;
    /**
     * 选择状态
     */
    int dayState;
    /**
     * 毫秒日期
     */
    long dateLong;
}
