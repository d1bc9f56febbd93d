/*
 * Lets the user pick one of two options and shows a check mark next to the current choice.
 * initView builds the view once and, on every call, applies payIndex to the marks. A tap on either
 * row updates the marks and payIndex, reports the choice through OnChooseListener, then dismisses;
 * close only dismisses.
 */
package org.telegram.ui.Components.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.legocity.longchat.R;

public class WithdrawalPaymentDialog extends BaseBottomDialog implements View.OnClickListener {
    private View root;
    private OnChooseListener onChooseListener;
    private View alipay;
    private View wechat;
    private ImageView choose_wechat;
    private ImageView choose_alipay;
    private ImageView close;

    //1:微信  2:支付宝
    private int payIndex;

    public WithdrawalPaymentDialog(@NonNull Context context, int payIndex) {
        super(context);
        this.payIndex = payIndex;
    }

    @Override
    protected View initView() {
        if (null == root) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_withdrawal_choose, null);
            alipay = root.findViewById(R.id.alipay);
            wechat = root.findViewById(R.id.wechat);
            close = root.findViewById(R.id.close);

            alipay.setOnClickListener(this);
            wechat.setOnClickListener(this);
            close.setOnClickListener(this);

            choose_wechat = root.findViewById(R.id.choose_wechat);
            choose_alipay = root.findViewById(R.id.choose_alipay);

            close = root.findViewById(R.id.close);
        }

        // Only 1 marks the R.id.wechat row. Any other value, including 0, marks the R.id.alipay
        // row, so exactly one mark is ever shown.
        if (1 == payIndex) {
            choose_alipay.setVisibility(View.GONE);
            choose_wechat.setVisibility(View.VISIBLE);
        } else {
            choose_alipay.setVisibility(View.VISIBLE);
            choose_wechat.setVisibility(View.GONE);
        }

        return root;
    }

    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    @Override
    public void onClick(View view) {
        // The close view has no case, so tapping it only dismisses and leaves payIndex unchanged.
        switch (view.getId()) {
            case R.id.alipay:
                choose_alipay.setVisibility(View.VISIBLE);
                choose_wechat.setVisibility(View.GONE);
                payIndex = 2;
                // onChooseListener must be set before a row is tapped. Because payIndex is kept, a
                // later initView on this instance shows the last choice.
                onChooseListener.onChoose(2);
                break;
            case R.id.wechat:
                choose_alipay.setVisibility(View.GONE);
                choose_wechat.setVisibility(View.VISIBLE);
                payIndex = 1;
                onChooseListener.onChoose(1);
                break;
        }

        dismiss();
    }

    public interface OnChooseListener {
        void onChoose(int payIndex);
    }
}
