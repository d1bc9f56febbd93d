package com.contrarywind.listener;

/** Stand-in for the Android-PickerView wheel: called when the wheel settles on an item chosen by the user. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
