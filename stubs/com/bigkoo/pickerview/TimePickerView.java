// Stand-in for Android-PickerView 3.2.x (com.bigkoo.pickerview.TimePickerView): wheels for the
// year, month, day, hour, minute and second fields the type asks for, kept inside the range
// given; submit reports the chosen date to OnTimeSelectListener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String cancelText;
        private String submitText;
        private String titleText;
        private int cancelColor = PickerBar.DEFAULT_BUTTON_COLOR;
        private int submitColor = PickerBar.DEFAULT_BUTTON_COLOR;
        private boolean outSideCancelable = true;
        private boolean dialog;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private float lineSpacingMultiplier = 1.6f;
        private ViewGroup decorView;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute and second get a wheel. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        /** Where unit labels would go; this stand-in draws no labels, so it changes nothing. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder isDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            lineSpacingMultiplier = multiplier;
            return this;
        }

        /** The view the picker is shown in, instead of the activity's content. */
        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private final OnTimeSelectListener listener;
    private final Calendar startDate;
    private final Calendar endDate;
    private final WheelView[] wheels = new WheelView[FIELDS.length];
    /** The chosen value of each field (months counted from 1). */
    private final int[] values = new int[FIELDS.length];
    private final int[] minimums = new int[FIELDS.length];

    private TimePickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        startDate = builder.startDate;
        endDate = builder.endDate;
        setDialogMode(builder.dialog);
        if (builder.decorView != null) setDecorView(builder.decorView);
        initViews(Gravity.NO_GRAVITY);
        init();
        initEvents();
        setOutSideCancelable(builder.outSideCancelable);
        PickerBar bar = new PickerBar(builder.context, builder.cancelText, builder.submitText, builder.titleText,
                builder.cancelColor, builder.submitColor, PickerBar.DEFAULT_BAR_COLOR);
        for (int i = 0; i < FIELDS.length; i++) {
            final int field = i;
            WheelView wheel = new WheelView(builder.context);
            wheel.setGravity(Gravity.CENTER);
            wheel.setLineSpacingMultiplier(builder.lineSpacingMultiplier);
            wheel.setOnItemSelectedListener(index -> {
                values[field] = minimums[field] + index;
                fill(field + 1);
            });
            boolean shown = builder.type == null || (i < builder.type.length && builder.type[i]);
            wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
            wheels[i] = wheel;
            bar.addWheel(wheel);
        }
        bar.cancel.setOnClickListener(v -> dismiss());
        bar.submit.setOnClickListener(v -> {
            if (listener != null) listener.onTimeSelect(selectedCalendar().getTime(), getClickView());
            dismiss();
        });
        contentContainer.addView(bar.root);
        setDate(builder.date != null ? builder.date : Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        for (int i = 0; i < FIELDS.length; i++) values[i] = date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
        fill(0);
    }

    private static int valueOf(Calendar calendar, int field) {
        return calendar.get(FIELDS[field]) + (field == 1 ? 1 : 0);
    }

    /** True when the fields above this one all equal the bound's. */
    private boolean onBound(Calendar bound, int field) {
        if (bound == null) return false;
        for (int i = 0; i < field; i++) {
            if (values[i] != valueOf(bound, i)) return false;
        }
        return true;
    }

    /** Sets each wheel from this field down to the values allowed under the fields above it. */
    private void fill(int from) {
        for (int i = from; i < FIELDS.length; i++) {
            int min;
            int max;
            switch (i) {
                case 0:
                    min = startDate != null ? startDate.get(Calendar.YEAR) : DEFAULT_START_YEAR;
                    max = endDate != null ? endDate.get(Calendar.YEAR) : DEFAULT_END_YEAR;
                    break;
                case 1:
                    min = 1;
                    max = 12;
                    break;
                case 2:
                    Calendar month = Calendar.getInstance();
                    month.clear();
                    month.set(values[0], values[1] - 1, 1);
                    min = 1;
                    max = month.getActualMaximum(Calendar.DAY_OF_MONTH);
                    break;
                case 3:
                    min = 0;
                    max = 23;
                    break;
                default:
                    min = 0;
                    max = 59;
                    break;
            }
            if (i > 0 && onBound(startDate, i)) min = Math.max(min, valueOf(startDate, i));
            if (i > 0 && onBound(endDate, i)) max = Math.min(max, valueOf(endDate, i));
            if (max < min) max = min;
            values[i] = Math.max(min, Math.min(max, values[i]));
            minimums[i] = min;
            wheels[i].setAdapter(new NumericWheelAdapter(min, max));
            wheels[i].setCurrentItem(values[i] - min);
        }
    }

    private Calendar selectedCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(values[0], values[1] - 1, values[2], values[3], values[4], values[5]);
        return calendar;
    }
}
