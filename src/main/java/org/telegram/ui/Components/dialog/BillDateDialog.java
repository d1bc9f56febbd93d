/*
 * Bottom dialog with two wheels for picking a year and a month. The first show() builds the views,
 * a Calendar set to now, a five-year wheel ending at the current year and a 1–12 month wheel. The
 * wheel listeners write each pick into that Calendar, and the confirm button passes the same
 * Calendar object to the listener. Cancel closes the dialog.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.legocity.longchat.R;

import java.util.Calendar;

public class BillDateDialog extends Dialog implements View.OnClickListener {

    private View root;
    private WheelView year, month;
    /**
     * One instance, changed by both wheels and handed to the listener by reference, so later wheel
     * moves change the object the listener got.
     */
    private Calendar calendar;
    private TextView cancel, sure;

    private OnDateSelectedListener onDateSelectedListener;

    public BillDateDialog(@NonNull Context context) {
        super(context);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    private OnItemSelectedListener onYearItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            // Year wheel index 4 maps to the current year, lower indexes to earlier years: from
            // 2024, index 3 gives 2023 however often it is chosen.
            calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) - 4 + index);
            // Changing the year returns the month wheel to its first item, and the calendar's
            // month with it.
            month.setCurrentItem(0);
            calendar.set(Calendar.MONTH, 0);
        }
    };

    private OnItemSelectedListener onMonthItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            // Day 1 is set before the month so that a short month cannot roll over: on March 31,
            // picking index 1 gives February 1, not the lenient February 31, which becomes March
            // 3. The month index is zero-based, so wheel item "1" at index 0 is January.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, index);
        }
    };

    @Override
    public void show() {
        // Views and calendar are built only once; later show() calls keep the previous wheel
        // positions and date.
        if (root == null) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wallet_bill_date, null);
            year = root.findViewById(R.id.year);
            year.setOnItemSelectedListener(onYearItemSelectedListener);
            month = root.findViewById(R.id.month);
            month.setOnItemSelectedListener(onMonthItemSelectedListener);
            sure = root.findViewById(R.id.sure);
            sure.setOnClickListener(this);
            cancel = root.findViewById(R.id.cancel);
            cancel.setOnClickListener(this);
            calendar = Calendar.getInstance();
            year.setCyclic(false);
            // In 2024 this lists 2020 to 2024, and item 4 is the current year, which matches the
            // year listener's mapping.
            year.setAdapter(new NumberAdapter(calendar.get(Calendar.YEAR) - 4, 5));
            year.setCurrentItem(4);
            month.setAdapter(new NumberAdapter(1, 12));
            // The wheel index equals Calendar.MONTH, which is zero-based, so in March (2) the
            // wheel shows "3".
            month.setCurrentItem(calendar.get(Calendar.MONTH));
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sure:
                // onDateSelectedListener must be set before the user confirms; it is called
                // without a null check, and the dialog stays open afterwards.
                this.onDateSelectedListener.onSelected(this.calendar);
                break;
        }
    }

    /** The wheel items first, first + 1, ... (count of them). */
    private static class NumberAdapter implements WheelAdapter<String> {
        private final int first;
        private final int count;

        NumberAdapter(int first, int count) {
            this.first = first;
            this.count = count;
        }

        @Override
        public int getItemsCount() {
            return count;
        }

        @Override
        public String getItem(int index) {
            return String.valueOf(first + index);
        }

        @Override
        public int indexOf(String o) {
            // Inverse of getItem: with first 2020, "2022" gives 2. Text outside the range is not
            // checked.
            return Integer.parseInt(o) - first;
        }
    }

    public interface OnDateSelectedListener {
        void onSelected(Calendar calendar);
    }
}
