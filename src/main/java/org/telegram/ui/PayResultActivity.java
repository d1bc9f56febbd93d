/*
 * Shows the outcome of a wallet recharge payment from values in the fragment's argument Bundle: a
 * boolean PayResult, a String amount and a String state. initView chooses the icon, headings, tip
 * colour and button label from the success flag. On failure it also chooses the tip text from the
 * state. The back button closes the screen in every case.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

public class PayResultActivity extends BaseFragment {
    private ImageView img_result;
    private TextView text_result_state;
    private TextView btn_back;
    private TextView text_result;
    private TextView text_amount;
    private TextView text_tip;
    private boolean isSuccess = false;
    /**
     * Package-private, so only classes in org.telegram.ui can build it; the Bundle should carry
     * the keys that initView reads.
     */
    PayResultActivity(Bundle args) {
        super(args);
    }
    @Override
    public View createView(Context context) {
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_wallet_recharge_result, null);
        frameLayout.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    void initView(View view) {
        img_result = view.findViewById(R.id.ic_pay_result);
        text_result_state = view.findViewById(R.id.text_pay_state);
        text_result = view.findViewById(R.id.text_pay_result);
        text_amount = view.findViewById(R.id.pay_amount);
        text_tip = view.findViewById(R.id.pay_tip);
        btn_back = view.findViewById(R.id.pay_back);
        // Without arguments the views keep whatever the layout defines, and only the back button
        // is wired.
        if (arguments != null) {
            // A missing PayResult key reads as false, so the failure texts and icon are shown.
            isSuccess = arguments.getBoolean("PayResult");
            String amount = arguments.getString("amount");
            // Grey tip text on success, red on failure.
            int subColor = getParentActivity().getResources().getColor(R.color.color_999999);
            int redColor = getParentActivity().getResources().getColor(R.color.color_FF3A30);
            img_result.setImageResource(isSuccess ? R.drawable.ic_pay_succeed : R.drawable.ic_pay_fail);
            text_result_state.setText(isSuccess ? LocaleController.getString("PaySuccess",R.string.PaySuccess) : LocaleController.getString("PayFailure",R.string.PayFailure));
            text_result.setText(isSuccess ? LocaleController.getString("RechargeSuccess",R.string.RechargeSuccess) : LocaleController.getString("RechargeFailure",R.string.RechargeFailure));
            text_amount.setText(amount);
            text_tip.setTextColor(isSuccess ? subColor : redColor);
            String state = arguments.getString("state");

            // Tip choice: on success the state is ignored. On failure, "cancel" gives
            // FailureReasons, "ServerTimeout" gives NoResultInServer, and any other state, null
            // included, gives RechargeFail, because equals is called on the constant.
            String tipText = LocaleController.getString("ViewRechargeRecord",R.string.ViewRechargeRecord);
            if (!isSuccess) {
                if ("cancel".equals(state)) {
                    tipText = LocaleController.getString("FailureReasons",R.string.FailureReasons);
                } else if ("ServerTimeout".equals(state)){
                    tipText = LocaleController.getString("NoResultInServer",R.string.NoResultInServer);
                } else {
                    tipText = LocaleController.getString("RechargeFail",R.string.RechargeFail);
                }
            }
            text_tip.setText(tipText);
            // Only the label differs; the click handler below finishes the fragment either way.
            btn_back.setText(isSuccess ? LocaleController.getString("Finish",R.string.Finish) : LocaleController.getString("ContinueToRecharge",R.string.ContinueToRecharge));
        }
        btn_back.setOnClickListener(v -> finishFragment());
    }
}
