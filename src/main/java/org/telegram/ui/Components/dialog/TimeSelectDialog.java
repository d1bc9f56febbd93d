/*
 * Shows an auto-lock duration picker: a radio group of five localized choices and a Cancel link,
 * reporting each checked choice to an onSelectListener as a type code from 0 to 4. Views are
 * looked up in onCreate, which Dialog runs on the first show, so setClickItem only works after
 * that. Picking an option does not close the dialog; only Cancel dismisses it here, so the
 * caller's listener decides whether to dismiss.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;

public class TimeSelectDialog extends Dialog {

    private RadioGroup mGroup;
    private RadioButton mRbStop;
    private RadioButton mRbOneMin;
    private RadioButton mRbFiveMin;
    private RadioButton mRbOneHour;
    private RadioButton mRbFiveHour;
    private TextView mTvCancel;

    /**
     * Optional; while it is null, checked-change events are dropped silently.
     */
    private onSelectListener mListener;


    public TimeSelectDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_picker);

        TextView title = findViewById(R.id.tv_title);
        title.setText(LocaleController.getString("AutoLock", R.string.AutoLock));

        mGroup = findViewById(R.id.radio_group);
        mRbStop = findViewById(R.id.rb_stop);
        mRbStop.setText(LocaleController.getString("StopUse", R.string.StopUse));
        mRbOneMin = findViewById(R.id.rb_one_min);
        mRbOneMin.setText(LocaleController.formatString("leaveMinTime", R.string.LeaveMinTime,1));
        mRbFiveMin = findViewById(R.id.rb_five_min);
        mRbFiveMin.setText(LocaleController.formatString("leaveMinTime", R.string.LeaveMinTime,5));
        mRbOneHour = findViewById(R.id.rb_one_hour);
        mRbOneHour.setText(LocaleController.formatString("leaveHourTime", R.string.LeaveHourTime,1));
        mRbFiveHour = findViewById(R.id.rb_five_hour);
        mRbFiveHour.setText(LocaleController.formatString("leaveHourTime", R.string.LeaveHourTime,5));
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCancel.setText(LocaleController.getString("Cancel", R.string.Cancel));
        
        mTvCancel.setOnClickListener(view -> {
            dismiss();
        });

        // The switch keys on the checked button's view id, not its position, so each button keeps
        // its type code wherever it sits in the layout. Any other id, such as -1 when the group is
        // cleared, reports nothing.
        mGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if (null!=mListener) {
                switch (i) {
                    case R.id.rb_stop:
                        mListener.onSelect(0);
                        break;
                    case R.id.rb_one_min:
                        mListener.onSelect(1);
                        break;
                    case R.id.rb_five_min:
                        mListener.onSelect(2);
                        break;
                    case R.id.rb_one_hour:
                        mListener.onSelect(3);
                        break;
                    case R.id.rb_five_hour:
                        mListener.onSelect(4);
                        break;
                }
            }
        });
    }

    /**
     * Call this only after the dialog has been shown, because mGroup is set in onCreate, and item
     * must index a RadioButton child. Checking the button goes through the group's checked-change
     * listener, so a listener already set also receives the matching type; set the listener
     * afterwards to preselect without a callback.
     */
    public void setClickItem(int item){
        // item is the child index inside the radio group
        RadioButton radioButton = (RadioButton) mGroup.getChildAt(item);
        radioButton.setChecked(true);

    }

    public void setonSelectListener(onSelectListener listener){
        mListener = listener;
    }

    //0:停止使用;1:一分钟;2:五分钟;3:一小时;4:五小时
    public interface onSelectListener{
        void onSelect(int type);
    }
}
