/*
 * Shows the state of one transfer, identified by flowing_id, and lets the receiving side confirm
 * collection. createView inflates the layout and initView binds the views, loads the current user,
 * and calls initdata, which fetches the transfer state and fills the views on the UI thread. The
 * layout depends on whether the transfer's sender is the current user and on the state code: 0
 * shows as pending, 3 as returned, and any other value as received. The confirm button is visible
 * only to the non-sender; in state 0 it sends an open request and then reloads through initdata,
 * and in other states it closes the screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.util.BigDecimalUtil;

public class TransferDetailActivity extends BaseFragment {
    /**
     * Identifies the transfer in both the state query and the open request; read from the
     * "flowing_id" argument, and 0 if the bundle lacks it, as Bundle.getInt defaults.
     */
    private int flowing_id;
    /**
     * Counterpart name inserted into the CollectionToBeConfirmed text shown while the state is 0.
     */
    private String name;
    /**
     * Last state response; null until the first query succeeds, and the confirm click does nothing
     * while it is null.
     */
    private TLRPC.TL_walletGetFlowingStateResp mResp;
    private TextView mTvAmount,mTvHint,mTvConfirmCollection,mTvCollectionTime,mTvTransferTime,mTvState;
    private ImageView mIvState;
    /**
     * Current account's user, whose id is compared with the response's sender id to choose the
     * sender or receiver layout.
     */
    private TLRPC.User mUser;
    private boolean isSelf;

    public TransferDetailActivity(Bundle args) {
        super(args);
        flowing_id = args.getInt("flowing_id");
        name = args.getString("name");
    }

    /**
     * Notified only after an open request returns TL_boolTrue; may stay unset, in which case a
     * successful claim just reloads the state.
     */
    private TransferDetailActivityDelegate delegate;

    public void setDelegate(TransferDetailActivityDelegate delegate) {
        this.delegate = delegate;
    }

    public interface TransferDetailActivityDelegate {
        void openTransfer();
    }

    @Override
    public View createView(Context context){
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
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
        View view = LayoutInflater.from(context).inflate(R.layout.activity_transfer_details, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        // mUser is set before initdata is called because initdata's callback dereferences
        // mUser.id.
        mUser = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).getClientUserId());
        mIvState = view.findViewById(R.id.iv_state);
        mTvState = view.findViewById(R.id.tv_state);
        mTvAmount = view.findViewById(R.id.tv_amount);
        mTvHint = view.findViewById(R.id.tv_hint);
        mTvConfirmCollection = view.findViewById(R.id.tv_confirm_collection);
        mTvCollectionTime = view.findViewById(R.id.tv_collection_time);
        mTvTransferTime = view.findViewById(R.id.tv_transfer_time);
        // The first load starts before the click listener is attached; clicks stay inert until
        // mResp arrives.
        initdata();
        mTvConfirmCollection.setOnClickListener((v) -> {
            if (null == mResp) return;
            // State 0 means not yet collected, so the click claims it. In other states the button
            // is visible only in the receiver's received layout, labelled Done, and a click closes
            // the screen.
            if (mResp.state == 0){
                TLRPC.TL_walletOpenFlowingPackReq req = new TLRPC.TL_walletOpenFlowingPackReq();
                req.flowing_id = flowing_id;
                req.flowing_type = 2;
                ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                    // Only an explicit TL_boolTrue counts as success; an error or any other
                    // response leaves the screen unchanged. On success the state is re-queried so
                    // the views reflect the new state, and the delegate is told afterwards.
                    if (error == null && response instanceof TLRPC.TL_boolTrue) {
                        initdata();
                        if (delegate != null){
                            delegate.openTransfer();
                        }
                    }
                }), 10);
            }else {
                finishFragment();
            }
        });
    }

    /**
     * Queries the transfer state and rebuilds the views from it; called on first load and after a
     * successful claim. The result is applied on the UI thread and skipped when there is an error
     * or the fragment no longer has a parent activity.
     */
    private void initdata() {
        TLRPC.TL_walletGetFlowingPackStateReq req = new TLRPC.TL_walletGetFlowingPackStateReq();
        req.flowing_id = flowing_id;
        req.flowing_type = 2;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null && getParentActivity() != null) {
                // A successful reply is cast straight to TL_walletGetFlowingStateResp and kept for
                // the click handler.
                mResp = (TLRPC.TL_walletGetFlowingStateResp) response;
                // Sender branch: the confirm button is hidden in every state here, so the sender
                // only sees status.
                if (mResp.sender.id == mUser.id) {
                    // Although default is written before case 3, Java matches case labels by
                    // value, so state 3 still reaches the returned layout; for example state 1 or
                    // 2 falls to default and shows received.
                    switch (mResp.state){
                        case 0:
                            mIvState.setImageDrawable(getParentActivity().getResources().getDrawable(R.drawable.ic_pay_wait_big));
                            mTvState.setText(LocaleController.formatString("CollectionToBeConfirmed",R.string.CollectionToBeConfirmed, name));
                            mTvAmount.setText("¥"+BigDecimalUtil.getAmountToYuan(mResp.total_amount));
                            mTvHint.setText(R.string.TransferDetailHint);
                            mTvHint.setVisibility(View.VISIBLE);
                            // The time is appended as-is after the localized label, with no
                            // formatting of created_at.
                            mTvTransferTime.setText(LocaleController.getString("TransferTime",R.string.TransferTime)+mResp.created_at);

                            mTvConfirmCollection.setVisibility(View.GONE);
                            mTvTransferTime.setVisibility(View.VISIBLE);
                            mTvCollectionTime.setVisibility(View.GONE);
                            break;
                        default:
                            mIvState.setImageDrawable(getParentActivity().getResources().getDrawable(R.drawable.ic_pay_succeed_big));
                            mTvState.setText(LocaleController.getString("MoneyReceived",R.string.MoneyReceived));
                            mTvAmount.setText("¥"+BigDecimalUtil.getAmountToYuan(mResp.total_amount));
                            mTvHint.setText(LocaleController.getString("HasBeenDeposited",R.string.HasBeenDeposited));
                            mTvHint.setVisibility(View.VISIBLE);
                            mTvTransferTime.setText(LocaleController.getString("TransferTime",R.string.TransferTime)+mResp.created_at);
                            // Collection time comes from the first entry of receivers.
                            mTvCollectionTime.setText(LocaleController.getString("CollectionTime",R.string.CollectionTime)+mResp.receivers.get(0).created_at);
                            mTvConfirmCollection.setVisibility(View.GONE);
                            mTvTransferTime.setVisibility(View.VISIBLE);
                            mTvCollectionTime.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            mIvState.setImageDrawable(getParentActivity().getResources().getDrawable(R.drawable.ic_pay_wrong_big));
                            mTvState.setText(LocaleController.getString("Returned",R.string.Returned));
                            mTvAmount.setText("¥"+BigDecimalUtil.getAmountToYuan(mResp.total_amount));
                            mTvHint.setText(LocaleController.getString("RefundedToChange",R.string.RefundedToChange));
                            mTvHint.setVisibility(View.VISIBLE);
                            mTvTransferTime.setText(LocaleController.getString("TransferTime",R.string.TransferTime)+mResp.created_at);

                            mTvConfirmCollection.setVisibility(View.GONE);
                            mTvTransferTime.setVisibility(View.VISIBLE);
                            mTvCollectionTime.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    // Receiver branch: the hint is hidden in the pending and received layouts, and
                    // the confirm button serves as the claim action in state 0 and as Done in the
                    // received layout.
                    switch (mResp.state){
                        case 0:
                            mIvState.setImageDrawable(getParentActivity().getResources().getDrawable(R.drawable.ic_pay_wait_big));
                            mTvState.setText(LocaleController.formatString("CollectionToBeConfirmed",R.string.CollectionToBeConfirmed,name));
                            mTvAmount.setText("¥"+BigDecimalUtil.getAmountToYuan(mResp.total_amount));
                            mTvHint.setVisibility(View.GONE);
                            mTvConfirmCollection.setText(LocaleController.getString("ConfirmCollection",R.string.ConfirmCollection));
                            mTvTransferTime.setText(LocaleController.getString("TransferTime",R.string.TransferTime)+mResp.created_at);

                            mTvConfirmCollection.setVisibility(View.VISIBLE);
                            mTvTransferTime.setVisibility(View.VISIBLE);
                            mTvCollectionTime.setVisibility(View.GONE);
                            break;
                        default:
                            mIvState.setImageDrawable(getParentActivity().getResources().getDrawable(R.drawable.ic_pay_succeed_big));
                            mTvState.setText(LocaleController.getString("MoneyReceived",R.string.MoneyReceived));
                            mTvAmount.setText("¥"+BigDecimalUtil.getAmountToYuan(mResp.total_amount));
                            mTvHint.setVisibility(View.GONE);
                            mTvConfirmCollection.setText(LocaleController.getString("Done",R.string.Done));
                            mTvTransferTime.setText(LocaleController.getString("TransferTime",R.string.TransferTime)+mResp.created_at);
                            mTvCollectionTime.setText(LocaleController.getString("CollectionTime",R.string.CollectionTime)+mResp.receivers.get(0).created_at);
                            mTvConfirmCollection.setVisibility(View.VISIBLE);
                            mTvTransferTime.setVisibility(View.VISIBLE);
                            mTvCollectionTime.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            mIvState.setImageDrawable(getParentActivity().getResources().getDrawable(R.drawable.ic_pay_wrong_big));
                            mTvState.setText(LocaleController.getString("Returned",R.string.Returned));
                            mTvAmount.setText("¥"+BigDecimalUtil.getAmountToYuan(mResp.total_amount));
                            mTvHint.setText(LocaleController.getString("RefundedToChange",R.string.RefundedToChange));
                            mTvHint.setVisibility(View.VISIBLE);
                            mTvTransferTime.setText(LocaleController.getString("TransferTime",R.string.TransferTime)+mResp.created_at);

                            // A returned transfer leaves nothing to confirm, so the button is
                            // hidden and only the refund hint shows.
                            mTvConfirmCollection.setVisibility(View.GONE);
                            mTvTransferTime.setVisibility(View.VISIBLE);
                            mTvCollectionTime.setVisibility(View.GONE);
                            break;
                    }
                }

            }
        }), 10);
    }
}
