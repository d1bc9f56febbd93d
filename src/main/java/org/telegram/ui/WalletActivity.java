/*
 * Shows the wallet balance and routes to the wallet's other screens. The wallet is requested again
 * on each onResume, so returning from recharge, withdrawal or setup redraws the balance and state.
 * The state is also stored in ApplicationLoader.walletState, and whenReady reads that value to
 * gate recharge, withdrawal and security; bills and the receipt code open without the check.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.WalletAuthDialog;
import org.telegram.util.BigDecimalUtil;

/**
 * The wallet: the balance and the ways into recharge, withdrawal, bills, the receipt code and the
 * pay password. Paying screens open only for a ready wallet (state 2); before that the user is led
 * through real-name authentication (state 0) and setting a pay password (state 1).
 */
public class WalletActivity extends BaseFragment {

    private TextView balanceView;
    private TextView stateTip;
    /**
     * Balance in cents as the backend sends it; it is shown as yuan and passed on in cents.
     */
    private int balance;
    /**
     * Set by the first good answer and never cleared, so a later failed load keeps the last
     * balance and state.
     */
    private boolean loaded;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Wallet", R.string.Wallet));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_wallet, null);
        ((FrameLayout) fragmentView).addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        balanceView = view.findViewById(R.id.balance);
        stateTip = view.findViewById(R.id.state_tip);
        view.findViewById(R.id.recharge).setOnClickListener(v -> whenReady(() -> presentFragment(new RechargeActivity(new Bundle()))));
        view.findViewById(R.id.withdrawal).setOnClickListener(v -> whenReady(() -> {
            Bundle args = new Bundle();
            // Withdrawal gets the balance from the last load, in cents.
            args.putInt("balance", balance);
            presentFragment(new WithdrawalActivity(args));
        }));
        view.findViewById(R.id.bill).setOnClickListener(v -> presentFragment(new BillActivity()));
        view.findViewById(R.id.receipt_code).setOnClickListener(v -> presentFragment(new ReceiptQrcodeActivity()));
        view.findViewById(R.id.security).setOnClickListener(v -> whenReady(() -> presentFragment(new SecurityActivity())));
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWallet();
    }

    private void loadWallet() {
        // Posted to the UI thread before touching views. A timeout and any other error get
        // different messages and leave balance, state and loaded as they were. On success the
        // balance is shown as yuan, e.g. 1250 cents as "12.50", and the tip is hidden at state 2,
        // explains authentication at 0, and explains the missing pay password for any other state.
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.GetUserWalletRequest(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                ToastUtil.show(error.code == ConnectionsManager.ERROR_TIMEOUT ? LocaleController.getString("GetWalletTimeOut", R.string.GetWalletTimeOut)
                        : LocaleController.getString("GetWalletError", R.string.GetWalletError));
                return;
            }
            TLRPC.GetUserWalletResponse wallet = (TLRPC.GetUserWalletResponse) response;
            balance = wallet.balance;
            ApplicationLoader.walletState = wallet.state;
            loaded = true;
            balanceView.setText(BigDecimalUtil.getAmountToYuan(balance));
            if (wallet.state == 2) {
                stateTip.setVisibility(View.GONE);
            } else {
                stateTip.setText(wallet.state == 0 ? LocaleController.getString("WalletNotAuthTip", R.string.WalletNotAuthTip)
                        : LocaleController.getString("WalletNoPasswordTip", R.string.WalletNoPasswordTip));
                stateTip.setVisibility(View.VISIBLE);
            }
        }));
    }

    /** Runs the action for a ready wallet; otherwise leads to the missing step. */
    private void whenReady(Runnable action) {
        // Before the first answer the tap only starts a reload and the action is dropped, so the
        // user must tap again. State 0 offers real-name authentication behind a dialog, state 1
        // opens password setup, and any other state runs the action.
        if (!loaded) {
            loadWallet();
        } else if (ApplicationLoader.walletState == 0) {
            WalletAuthDialog dialog = new WalletAuthDialog(getParentActivity());
            dialog.setOnSureListener(() -> presentFragment(new RealNameAuthActivity()));
            dialog.show();
        } else if (ApplicationLoader.walletState == 1) {
            presentFragment(new SetPasswordActivity());
        } else {
            action.run();
        }
    }
}
