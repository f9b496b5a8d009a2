// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview, not served by any registry):
// a picker of one to three wheels of options: linked (each wheel lists the options under the
// item chosen in the wheel before it, setPicker) or independent (setNPicker).
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.view.WheelView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final WheelView wheel1;
    private final WheelView wheel2;
    private final WheelView wheel3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int titleColor,
                             String cancelText, String submitText, boolean outSideCancelable) {
        super(context, title, titleColor, cancelText, submitText, outSideCancelable);
        this.listener = listener;
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel3 = addWheel();
    }

    /** Linked wheels: options2.get(i) lists what is under options1's item i, and so on. */
    public void setPicker(final List<T> options1, final List<? extends List<T>> options2,
                          final List<? extends List<? extends List<T>>> options3) {
        wheel1.setAdapter(new ArrayWheelAdapter<>(options1));
        show(wheel2, options2 != null);
        show(wheel3, options3 != null);
        wheel1.setOnItemSelectedListener(index -> fill(options2, options3, true));
        wheel2.setOnItemSelectedListener(index -> fill(options2, options3, false));
        wheel3.setOnItemSelectedListener(null);
        fill(options2, options3, true);
    }

    /** Independent wheels; a null list leaves its wheel out. */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        wheel1.setAdapter(new ArrayWheelAdapter<>(options1));
        wheel2.setAdapter(new ArrayWheelAdapter<>(options2));
        wheel3.setAdapter(new ArrayWheelAdapter<>(options3));
        show(wheel2, options2 != null);
        show(wheel3, options3 != null);
        wheel1.setOnItemSelectedListener(null);
        wheel2.setOnItemSelectedListener(null);
        wheel3.setOnItemSelectedListener(null);
    }

    private static void show(WheelView wheel, boolean shown) {
        wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** Refills the second wheel (when fromFirst) and the third from the choices before them. */
    private void fill(List<? extends List<T>> options2, List<? extends List<? extends List<T>>> options3,
                      boolean fromFirst) {
        int i1 = wheel1.getCurrentItem();
        if (fromFirst) {
            wheel2.setAdapter(new ArrayWheelAdapter<>(at(options2, i1)));
            wheel2.setCurrentItem(0);
        }
        int i2 = wheel2.getCurrentItem();
        wheel3.setAdapter(new ArrayWheelAdapter<>(at(at(options3, i1), i2)));
        wheel3.setCurrentItem(0);
    }

    private static <E> E at(List<? extends E> list, int index) {
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    @Override
    protected void onSubmit(View submit) {
        if (listener != null) {
            listener.onOptionsSelect(wheel1.getCurrentItem(), wheel2.getCurrentItem(),
                    wheel3.getCurrentItem(), submit);
        }
    }
}
