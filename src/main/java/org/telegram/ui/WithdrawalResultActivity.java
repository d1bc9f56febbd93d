/*
 * Shows the outcome of a successful withdrawal: the account type, the amount and the service
 * charge. All three are read from the arguments bundle that WithdrawalActivity builds, with cent
 * values shown in yuan. The finish button and the back arrow both just close the screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.text.DecimalFormat;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.util.BigDecimalUtil;

public class WithdrawalResultActivity extends BaseFragment {

    private TextView withdrawal_amount;
    private TextView withdrawal_way;
    private TextView text_service_charge;
    private TextView btn_finish;

     DecimalFormat decimalFormat = new DecimalFormat(".00");


    public WithdrawalResultActivity(Bundle bundle) {
        super(bundle);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("BalanceWithdrawal", R.string.BalanceWithdrawal));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_withdrawal_result, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        withdrawal_amount = view.findViewById(R.id.text_amount);
        withdrawal_way = view.findViewById(R.id.text_way);
        text_service_charge = view.findViewById(R.id.service_charge);
        btn_finish = view.findViewById(R.id.finish);
        btn_finish.setOnClickListener(view1 -> finishFragment());

        // These keys must match the bundle the sender puts; a missing int key reads as 0 and a
        // missing rate as 0.0.
        int payIndex = getArguments().getInt("payIndex");
        int amount = getArguments().getInt("amount");
        int service = getArguments().getInt("service");
        double rate = getArguments().getDouble("rate");

        // payIndex 1 shows the WeChat label and any other value shows AliPay, the same split the
        // withdrawal screen uses; the key argument is empty and the resource id names the label.
        if (payIndex == 1) {
            withdrawal_way.setText(LocaleController.getString("", R.string.WeChat));
        } else {
            withdrawal_way.setText(LocaleController.getString("", R.string.AliPay));
        }
        // Cents are divided by 100 and shown behind the U+FFE5 sign, so an amount of 12345 reads
        // as 123.45 and a service charge of 200 as 2.
        withdrawal_amount.setText("\uffe5"+ BigDecimalUtil.div(amount, 100d).toString());
        text_service_charge.setText("\uffe5"+BigDecimalUtil.div(service, 100d).toString());
    }


}
