// Stand-in for Android-PickerView 4.x (com.contrarywind wheel view, not served by any registry):
// told when the user turns a wheel to another item.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
