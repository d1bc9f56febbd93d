/*
 * Keeps a clear button in step with an EditText: the constructor sets the button's first
 * visibility and click action, and afterTextChanged rechecks visibility after each edit once the
 * caller adds this watcher to the field.
 */
package org.telegram.messenger.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Shows a field's clear button only while the field has text; the button empties the field.
 */
public class MuTextWatcher implements TextWatcher {

    private final View clearView;

    public MuTextWatcher(EditText editText, View clearView) {
        this.clearView = clearView;
        // Needed because afterTextChanged fires only on a later edit, so prefilled text would
        // otherwise keep the layout's visibility.
        clearView.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
        // Emptying the field fires afterTextChanged, when this watcher is registered, which then
        // hides the button.
        clearView.setOnClickListener(v -> editText.setText(""));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
