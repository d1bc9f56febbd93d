/*
 * A non-cancelable payment-password dialog. Callers set the amounts, rate, title and listeners,
 * then call show(). show() inflates the layout on its first call only. Every call then refreshes
 * the texts and visibilities from the current fields and clears the password field. In normal
 * mode, the amount and service charge are stored in hundredths and shown divided by 100, and the
 * rate is shown as a percentage. In hide mode, the raw amount is shown in a coin layout with no
 * fee or rate rows. Entering the full password forwards the text to onInputFinishListener. The
 * close button notifies onCloseListener and then dismisses.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.ui.Components.PasswordEditView;
import org.telegram.util.BigDecimalUtil;

public class PayDialog extends Dialog {

    private View root;
    private TextView text_amount;
    private TextView text_serviceCharge;
    private TextView text_rate;
    private ImageView btn_close;
    private View serviceChargeView;
    private View rateView;
    private TextView title;
    private View pay_mode;
    private TextView ic_amount;
    private View coin_amount;

    private boolean isHide = false;

    private PasswordEditView editView;
    /**
     * Stored in hundredths in normal mode. For example, 1250 goes through BigDecimalUtil.div(1250,
     * 100.0) for display. In hide mode it is shown unchanged.
     */
    private int amount;
    private int serviceCharge;
    /**
     * A fraction that is displayed scaled by 100 with a percent sign.
     */
    private double rate;
    private String text_title;

    private OnCloseListener onCloseListener;

    private PasswordEditView.OnInputFinishListener onInputFinishListener;

    public void setOnInputFinishListener(PasswordEditView.OnInputFinishListener onInputFinishListener) {
        this.onInputFinishListener = onInputFinishListener;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * Like the other setters, this only takes effect on the next show(), because the views are
     * refreshed only there.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setServiceCharge(int serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getRate() {
        return rate;
    }

    public PayDialog(@NonNull Context context) {
        super(context);
    }

    public void setTitle(String text) {
        text_title = text;
    }

    /**
     * true selects the coin layout and hides the service-charge and rate rows. false selects the
     * fee layout.
     */
    public void isHide(boolean isHide) {
        this.isHide = isHide;
    }

    @Override
    public void show() {
        // root doubles as the marker for the first show. Views and listeners are wired only once
        // and then reused on every later show.
        if (root == null) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_password,null);
            text_amount = root.findViewById(R.id.text_amount);
            text_serviceCharge = root.findViewById(R.id.text_service_charge);
            text_rate = root.findViewById(R.id.text_rate);
            btn_close = root.findViewById(R.id.close);
            serviceChargeView = root.findViewById(R.id.service_charge);
            rateView = root.findViewById(R.id.rate);
            title = root.findViewById(R.id.title);
            pay_mode = root.findViewById(R.id.pay_mode);
            ic_amount = root.findViewById(R.id.ic_amount);
            coin_amount = root.findViewById(R.id.coin_amount);

            btn_close.setOnClickListener(v -> {
                if (null != onCloseListener) {
                    onCloseListener.onClose();
                }
                this.dismiss();
            });

            editView = root.findViewById(R.id.pwd);
            // Forwards the finished password without a null check, so setOnInputFinishListener
            // must be called before the user can finish typing.
            editView.setOnInputFinishListener(text -> {
                onInputFinishListener.onFinish(text);
            });
            setCancelable(false);
        }

        if (!isHide) {
            serviceChargeView.setVisibility(View.VISIBLE);
            rateView.setVisibility(View.VISIBLE);
            text_amount.setText(String.format("%s",
                    BigDecimalUtil.div(amount, 100.0)));
            // mul's result has stripTrailingZeros applied, so a scaled value of 0.60 prints as
            // 0.6%. toPlainString avoids exponent notation for round values.
            text_rate.setText(BigDecimalUtil.mul(rate, 100.0).stripTrailingZeros().toPlainString() + "%");
            text_serviceCharge.setText(String.format("￥%s",
                    BigDecimalUtil.div(serviceCharge, 100.0).toString()));

            pay_mode.setVisibility(View.GONE);
            ic_amount.setVisibility(View.VISIBLE);
            coin_amount.setVisibility(View.GONE);
        } else {
            text_amount.setText(String.format("%s",amount));
            serviceChargeView.setVisibility(View.GONE);
            rateView.setVisibility(View.GONE);
            ic_amount.setVisibility(View.GONE);
            coin_amount.setVisibility(View.VISIBLE);
            pay_mode.setVisibility(View.VISIBLE);
        }

        // An empty or null title leaves whatever text the title view already has, which means a
        // title from an earlier show stays in place.
        if (!TextUtils.isEmpty(text_title)) {
            title.setText(text_title);
        }

        // Clearing on every show means a reopened dialog never shows digits from an earlier
        // attempt.
        editView.clear();
        // setContentView runs on every show with the same root, which keeps the single inflated
        // view in place.
        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        super.show();
    }

    /**
     * editView is assigned in the first show(), so this must not be called before the dialog has
     * been shown once.
     */
    public void clear() {
        editView.clear();
    }

    /**
     * Returns the raw value in hundredths, the same unit as setServiceCharge, not the divided
     * amount that is shown.
     */
    public int getServiceCharge() {
        return serviceCharge;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
