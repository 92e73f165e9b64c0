// Stand-in for Android-PickerView 3.2.x (com.bigkoo.pickerview.OptionsPickerView): one to three
// wheels of options, either linked (setPicker: the second lists the options under the first's
// current one, the third those under the second's) or independent (setNPicker); submit reports
// the chosen indexes to OnOptionsSelectListener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int cancelColor = PickerBar.DEFAULT_BUTTON_COLOR;
        private int submitColor = PickerBar.DEFAULT_BUTTON_COLOR;
        private int titleBgColor = PickerBar.DEFAULT_BAR_COLOR;
        private Integer dividerColor;
        private float lineSpacingMultiplier = 1.6f;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            lineSpacingMultiplier = multiplier;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }

    private final OnOptionsSelectListener listener;
    private final WheelView[] wheels = new WheelView[3];
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    /** The three independent lists of setNPicker, or null for linked wheels. */
    private List<List<T>> independentItems;
    private final int[] selected = new int[3];

    private OptionsPickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        initViews(Gravity.BOTTOM);
        init();
        initEvents();
        setOutSideCancelable(true);
        PickerBar bar = new PickerBar(builder.context, null, null, null,
                builder.cancelColor, builder.submitColor, builder.titleBgColor);
        for (int i = 0; i < wheels.length; i++) {
            final int level = i;
            WheelView wheel = new WheelView(builder.context);
            wheel.setGravity(Gravity.CENTER);
            wheel.setLineSpacingMultiplier(builder.lineSpacingMultiplier);
            if (builder.dividerColor != null) wheel.setDividerColor(builder.dividerColor);
            wheel.setOnItemSelectedListener(index -> {
                selected[level] = index;
                if (independentItems != null) return;
                for (int lower = level + 1; lower < wheels.length; lower++) selected[lower] = 0;
                refresh();
            });
            wheel.setVisibility(View.GONE);
            wheels[i] = wheel;
            bar.addWheel(wheel);
        }
        bar.cancel.setOnClickListener(v -> dismiss());
        bar.submit.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOptionsSelect(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(),
                        wheels[2].getCurrentItem(), getClickView());
            }
            dismiss();
        });
        contentContainer.addView(bar.root);
    }

    public void setPicker(List<? extends T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    // The lists are only read, so lists of a subtype of T (an ArrayList<String> for a picker of
    // Any) are taken as they are.
    @SuppressWarnings("unchecked")
    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        this.options1Items = (List<T>) options1Items;
        this.options2Items = (List<List<T>>) (List<?>) options2Items;
        this.options3Items = (List<List<List<T>>>) (List<?>) options3Items;
        this.independentItems = null;
        refresh();
    }

    /** Three wheels that do not depend on each other. */
    @SuppressWarnings("unchecked")
    public void setNPicker(List<? extends T> options1Items, List<? extends T> options2Items, List<? extends T> options3Items) {
        this.independentItems = Arrays.asList((List<T>) options1Items, (List<T>) options2Items, (List<T>) options3Items);
        refresh();
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
        refresh();
    }

    /** Fills each wheel from the level above's current option and puts it on its selection. */
    private void refresh() {
        if (independentItems != null) {
            for (int i = 0; i < wheels.length; i++) show(i, independentItems.get(i));
            return;
        }
        if (options1Items == null) return;
        List<T> level1 = options1Items;
        show(0, level1);
        List<T> level2 = options2Items == null ? null : at(options2Items, wheels[0].getCurrentItem());
        show(1, level2);
        List<T> level3 = null;
        if (options3Items != null) {
            List<List<T>> under1 = at(options3Items, wheels[0].getCurrentItem());
            level3 = at(under1, wheels[1].getCurrentItem());
        }
        show(2, level3);
    }

    private static <E> List<E> at(List<List<E>> lists, int index) {
        if (lists == null || index < 0 || index >= lists.size() || lists.get(index) == null) {
            return Collections.emptyList();
        }
        return lists.get(index);
    }

    private void show(int level, final List<T> items) {
        WheelView wheel = wheels[level];
        if (items == null) {
            wheel.setVisibility(View.GONE);
            wheel.setAdapter(null);
            return;
        }
        wheel.setVisibility(View.VISIBLE);
        wheel.setAdapter(new WheelAdapter<T>() {
            @Override
            public int getItemsCount() {
                return items.size();
            }

            @Override
            public T getItem(int index) {
                return items.get(index);
            }
        });
        wheel.setCurrentItem(selected[level]);
    }
}
