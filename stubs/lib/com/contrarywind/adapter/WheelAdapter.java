// Stand-in for Android-PickerView 4.x (com.contrarywind wheel view, not served by any registry):
// the items a WheelView shows.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    /** The item at index; the wheel shows its toString(). */
    T getItem(int index);
}
