/*
 * A single-choice dialog for message notification settings, with five radio options: turn on, mute
 * for 1 hour, mute for 3 hours, mute for 5 days, or turn off. Each option maps to an integer code
 * from 1 to 5. The constructor pre-checks the option matching the code it is given. A tap on any
 * option reports that code to the listener, and then the dialog closes. Cancel closes the dialog
 * without reporting anything.
 */
package org.telegram.ui.Components.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;


public class MessageNotificationDialog extends IDialog implements View.OnClickListener {
    private MessageNotificationDialog.OnClickListener mSelectClickListener;
    private int mType;
    /**
     * type is the current setting, using the same 1–5 codes that onClick reports. For example, 3
     * pre-checks the 3-hour option. A value outside 1–5 leaves every option unchecked.
     */
    public MessageNotificationDialog(Context context,int type) {
        super(context, R.layout.dialog_message_notification);
        setCanceledOnTouchOutside(false);
        mType = type;
        if (getWindow() != null) {
            getWindow().getAttributes().gravity = Gravity.CENTER;
            getWindow().getAttributes().width = AndroidUtilities.dp(300);
        }
        TextView tvMessage = mRootView.findViewById(R.id.tv_msg_Notifications);
        tvMessage.setText(LocaleController.getString("MessageNotifications", R.string.MessageNotifications));
        RadioButton rbOpen = mRootView.findViewById(R.id.rb_open);
        rbOpen.setText(LocaleController.getString("NotificationsTurnOn", R.string.NotificationsTurnOn));
        RadioButton rbOneHour = mRootView.findViewById(R.id.rb_one_hour);
        // The same formatted string is used with 1 and 3 to build the two hour-based labels. The
        // day-based label uses its own format with 5.
        rbOneHour.setText(LocaleController.formatString("SuspensionNoticeHour", R.string.SuspensionNoticeHour, 1));
        RadioButton rbThreeHour = mRootView.findViewById(R.id.rb_three_hour);
        rbThreeHour.setText(LocaleController.formatString("SuspensionNoticeHour", R.string.SuspensionNoticeHour, 3));
        RadioButton rbFiveDay = mRootView.findViewById(R.id.rb_five_day);
        rbFiveDay.setText(LocaleController.formatString("SuspensionNoticeDay", R.string.SuspensionNoticeDay, 5));
        RadioButton rbClose = mRootView.findViewById(R.id.rb_close);
        rbClose.setText(LocaleController.getString("NotificationsTurnOff", R.string.NotificationsTurnOff));
        // The order of these checks defines the code-to-option mapping, and it must match the
        // cases in onClick.
        if (mType ==1){
            rbOpen.setChecked(true);
        }else if(mType == 2){
            rbOneHour.setChecked(true);
        }else if(mType == 3){
            rbThreeHour.setChecked(true);
        }else if(mType == 4){
            rbFiveDay.setChecked(true);
        }else if(mType == 5){
            rbClose.setChecked(true);
        }
        rbOpen.setOnClickListener(this);
        rbOneHour.setOnClickListener(this);
        rbThreeHour.setOnClickListener(this);
        rbFiveDay.setOnClickListener(this);
        rbClose.setOnClickListener(this);
        TextView tvCancel = mRootView.findViewById(R.id.tv_cancel);
        tvCancel.setText(LocaleController.getString("Cancel", R.string.Cancel));
        tvCancel.setOnClickListener(this);
    }


    /**
     * Must be called before the user can tap an option, because onClick calls this listener for
     * every radio tap without a null check.
     */
    public MessageNotificationDialog setBottonClickListener(MessageNotificationDialog.OnClickListener listener) {
        mSelectClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Maps each option back to its code. For example, tapping the 5-day option reports 4. The
        // cancel button matches no case, so it reports nothing.
        switch (v.getId()) {
            case R.id.rb_open:
                mSelectClickListener.onClick(1);
                break;
            case R.id.rb_one_hour:
                mSelectClickListener.onClick(2);
                break;
            case R.id.rb_three_hour:
                mSelectClickListener.onClick(3);
                break;
            case R.id.rb_five_day:
                mSelectClickListener.onClick(4);
                break;
            case R.id.rb_close:
                mSelectClickListener.onClick(5);
                break;
        }
        // Runs after every click, so choosing an option and pressing Cancel both close the dialog.
        dismiss();
    }

    public interface OnClickListener {
        void onClick(int type);
    }

}
