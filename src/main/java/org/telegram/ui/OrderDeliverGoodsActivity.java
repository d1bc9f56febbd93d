/*
 * Lets a user send shipment details for an order: a tracking number typed into a text field and a
 * courier picked on a separate screen, both sent to the server in one delivery-info request. Two
 * paths lead to the same request. The confirm button checks both inputs and sends operation type
 * 1, while the action bar menu item sends type 2 with no checks. Either path first asks for
 * confirmation in a dialog whose text depends on isBuyer. On a true reply the optional back
 * listener is told and the screen closes.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.MessageDialog;

public class OrderDeliverGoodsActivity extends BaseFragment {
    private OnBackListener onBackListener;

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    private TLRPC.OrderInfo orderInfo;
    /**
     * Courier returned by SelectLogisticsActivity; it stays null until the user picks one, and
     * then the request goes out with no deliver_type set.
     */
    private TLRPC.Logistics mLogistics;
    private EditText mEtOddNumbers;
    private TextView mTvConfirm;
    private TextView mTvSelectCompany;
    private LoadingDialog loadingDialog;
    private ActionBarMenuItem doneButton;
    /**
     * Menu id for the action bar item; -1 is already the back button, so this value must differ
     * from it.
     */
    private final static int done_button = 1;
    private boolean isBuyer;

    public OrderDeliverGoodsActivity(TLRPC.OrderInfo orderInfo,boolean isBuyer) {
        this.orderInfo = orderInfo;
        this.isBuyer = isBuyer;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("DeliverGoods", R.string.DeliverGoods));
        doneButton = actionBar.createMenu().addItem(done_button, LocaleController.getString("NoMailRequired", R.string.NoMailRequired), R.color.blue);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    // Sends operation type 2 after confirmation without the tracking number and
                    // courier checks, so the request may carry an empty deliver_id.
                    showMessageDialog(2);
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_order_deliver_goods, null);
        frameLayout.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        // The loading dialog is built once per view and reused by every request: SetDeliveryInfo
        // shows it and the reply callback dismisses it.
        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        loadingDialog.setCancelable(true);
        mEtOddNumbers = view.findViewById(R.id.et_odd_numbers);
        mTvSelectCompany = view.findViewById(R.id.tv_select_company);
        mTvConfirm = view.findViewById(R.id.tv_confirm);
        mTvSelectCompany.setOnClickListener(v -> {
            SelectLogisticsActivity fragment = new SelectLogisticsActivity();
            presentFragment(fragment);
            // The delegate is set right after presenting the picker; when a courier comes back,
            // both the stored Logistics and the visible label are updated, so the label check in
            // the confirm handler passes.
            fragment.setDelegate(logistics -> {
                mLogistics = logistics;
                mTvSelectCompany.setText(logistics.logistics_name);
            });
        });
        mTvConfirm.setOnClickListener(v -> {
            // The tracking number is checked first, so an empty number is reported even when no
            // courier has been chosen either.
            if (TextUtils.isEmpty(mEtOddNumbers.getText())) {
                ToastUtil.show("请填写快递单号");
                return;
            }
            if (TextUtils.isEmpty(mTvSelectCompany.getText())) {
                ToastUtil.show("请选择快递公司");
                return;
            }
            showMessageDialog(1);
        });
    }

    private void showMessageDialog(int oper_type) {
        MessageDialog messageDialog = new MessageDialog(getParentActivity());
        if (isBuyer){
            messageDialog.setMessageContent(LocaleController.getString("OrderDeliverGoodsHintTwo", R.string.OrderDeliverGoodsHintTwo));
        }else{
            messageDialog.setMessageContent(LocaleController.getString("OrderDeliverGoodsHint", R.string.OrderDeliverGoodsHint));
        }
        messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
        messageDialog.setCancleText(LocaleController.getString("Cancel", R.string.Cancel));
        // Only a positive click sends the request; the dialog is dismissed on either choice.
        messageDialog.setBottonClickListener((value) -> {
            if (value) {
                SetDeliveryInfo(oper_type);
            }
            messageDialog.dismiss();
        });
        messageDialog.show();
    }

    private void SetDeliveryInfo(int oper_type) {
        loadingDialog.show();
        TLRPC.SetDeliveryInfoReq req = new TLRPC.SetDeliveryInfoReq();
        req.oper_type = oper_type;
        req.order_id = orderInfo.order_id;
        // The tracking number is read from the field when the request is built, after the dialog
        // is confirmed, not when the dialog opened.
        req.deliver_id = mEtOddNumbers.getText().toString();
        if (mLogistics != null) {
            req.deliver_type = mLogistics.logistics_id;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // The reply arrives off the UI thread, so all dialog and toast work is posted back to
            // it.
            AndroidUtilities.runOnUIThread(() -> {
                loadingDialog.dismiss();
                // On a network error the loading dialog closes and the failure message is shown.
                if (error == null) {
                    // Only a TL_boolTrue reply counts as success; any other response object shows
                    // the same failure toast as a transport error.
                    if (response instanceof TLRPC.TL_boolTrue) {
                        // The listener runs before finishFragment, while this fragment is still
                        // attached.
                        if (onBackListener != null) {
                            onBackListener.onBack();
                        }
                        finishFragment();
                    } else {
                        ToastUtil.show(LocaleController.getString("Destruction", R.string.Destruction));
                    }
                } else {
                    ToastUtil.show(LocaleController.getString("Destruction", R.string.Destruction));
                }
            });
        });
    }

    /**
     * Callback for the screen that opened this one, fired after the server accepts the delivery
     * info.
     */
    public interface OnBackListener {
        void onBack();
    }
}
