/*
 * Shows the detail of one red packet, found by the flowing_id passed in the Bundle. createView
 * sets up the action bar and wraps the inflated layout. initView binds the views, attaches the
 * receiver adapter and then calls initdata. initdata asks the server for the packet state, and on
 * the UI thread the reply fills the sender header and the receiver list. It also picks the
 * background, the visible sections and the state text from redpack_type, state and whether the
 * current user is the sender or a receiver. The adapter and mUser must be set before initdata
 * runs, since the reply callback uses both.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.util.BigDecimalUtil;

public class RedPacketDetailActivity extends BaseFragment {

    /**
     * Packet id sent as flowing_id in the state request; Bundle.getInt yields 0 when the
     * "flowing_id" key is absent.
     */
    private  int flowing_id;
    private ImageView mIvBackground;
    private TextView mTvAmount;
    private LinearLayout mLlOther;
    public RedPacketDetailActivity(Bundle bundle) {
        super(bundle);
        flowing_id = bundle.getInt("flowing_id");
    }

    private ImageView mIvBack;
    private RecyclerView mRecyclerView;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.nav_icon_back_black_rp);

        actionBar.getBackButton();
        actionBar.setAllowOverlayTitle(true);
        actionBar.setBackgroundColor(getParentActivity().getResources().getColor(R.color.color_F35F4D));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 closes the fragment; any other menu id is ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // adding it to this FrameLayout with MATCH_PARENT both ways makes it fill the fragment.
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_red_packet_detail, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private BackupImageView mIvHead;
    private TextView mTvName;
    private TextView mTvMsg;
    private LinearLayout mLlSelf;
    private TextView mTvState;
    private TextView mTvHintBottom;
    private void initView(View view) {

        // The current user is cached here because the reply callback compares its id with the
        // sender and receiver ids.
        mUser = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).getClientUserId());

        mIvHead = (BackupImageView) view.findViewById(R.id.iv_head);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvMsg = (TextView) view.findViewById(R.id.tv_msg);
        mIvBackground = (ImageView) view.findViewById(R.id.iv_background);
        mLlOther = (LinearLayout) view.findViewById(R.id.ll_other);
        mTvAmount = (TextView) view.findViewById(R.id.tv_amount);
        mLlSelf = (LinearLayout) view.findViewById(R.id.ll_self);
        mTvState = (TextView) view.findViewById(R.id.tv_state);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mTvHintBottom = (TextView) view.findViewById(R.id.tv_hint_bottom);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getParentActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty and is created before initdata, so the reply's setData call
        // always has a target.
        mMyAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mMyAdapter);
        initdata();
    }
    private MyAdapter mMyAdapter ;

    private void initdata(){
        TLRPC.TL_walletGetFlowingPackStateReq req1 = new TLRPC.TL_walletGetFlowingPackStateReq();
        req1.flowing_id = flowing_id;
        // flowing_type is fixed to 1 for every request from this screen.
        req1.flowing_type = 1;
        ConnectionsManager.getInstance(currentAccount).sendRequest( req1, (response, error) -> {
            // The reply arrives off the main thread, so all view updates are posted to the UI
            // thread.
            AndroidUtilities.runOnUIThread(() -> {
                // On any error nothing is updated and the views keep their inflated defaults.
                if (error == null) {
                    TLRPC.TL_walletGetFlowingStateResp res = (TLRPC.TL_walletGetFlowingStateResp)  response;
                    // The sender photo is optional; a null location makes setImage fall back to
                    // the default head drawable.
                    TLRPC.FileLocation photo = res.sender.photo != null ? res.sender.photo.photo_small : null;
                    mTvState.setVisibility(View.VISIBLE);
                    mIvHead.setRoundRadius(AndroidUtilities.dp(4));
                    mIvHead.setImage(photo, "50_50", getParentActivity().getResources().getDrawable(R.drawable.ic_head_default));
                    mTvName.setText(res.sender.first_name+ LocaleController.getString("redPacket", R.string.redPacket));
                    mTvMsg.setText(res.remark);
                    // The adapter keeps a reference to the reply's receivers list, not a copy.
                    mMyAdapter.setData(res.receivers);
                    if (res.redpack_type != 1){//群红包
                        // Stays 0 when the current user is not among the receivers; the first
                        // matching entry's amount wins.
                        int recevied =0;
                        for (int i = 0 ; i< res.receivers.size() ; i++){
                            if(res.receivers.get(i).user.id == mUser.id){
                                recevied =res.receivers.get(i).amount;
                                break;
                            }
                        }

                        // For example, if the current user got 150, tv_amount shows
                        // getAmountToYuan(150) on the opened background with the amount row
                        // visible; with 0 the unreceived background is shown and the amount row is
                        // hidden.
                        if (recevied!=0){
                            mTvAmount.setText(BigDecimalUtil.getAmountToYuan(recevied));
                            mIvBackground.setBackground(getParentActivity().getResources().getDrawable(R.drawable.bg_rp_chat_open));
                            mLlOther.setVisibility(View.VISIBLE);
                        }else {
                            mIvBackground.setBackground(getParentActivity().getResources().getDrawable(R.drawable.bg_rp_chat_unreceived));
                            mLlOther.setVisibility(View.GONE);
                        }
                        mLlSelf.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // Joins receivers.size() over res.count and received_amount over
                        // total_amount, each amount formatted by getAmountToYuan; 2 receivers out
                        // of 5 gives "2/5" in the count part.
                        mTvState.setText("已领取"+res.receivers.size()+"/"+res.count+"个，共"+BigDecimalUtil.getAmountToYuan(res.received_amount)+"/"+BigDecimalUtil.getAmountToYuan(res.total_amount) + "元");
                        // The refund hint appears only when the packet is in state 3 and the
                        // viewer is its sender; in every other case it is hidden.
                        if (res.state == 3){
                            if(res.sender.id == mUser.id){
                                mTvHintBottom.setText("该红包未领取，已退还至零钱");
                                mTvHintBottom.setVisibility(View.VISIBLE);
                            }else {
                                mTvHintBottom.setVisibility(View.GONE);
                            }
                        }else {
                            mTvHintBottom.setVisibility(View.GONE);
                        }

                    }else {

                        // Sets the default split for type 1: the sender sees the unreceived
                        // background and the receiver list, and anyone else sees the opened
                        // background with the amount and no list. The state 3 branch below can
                        // override this.
                        if (res.sender.id == mUser.id){
                            mIvBackground.setBackground(getParentActivity().getResources().getDrawable(R.drawable.bg_rp_chat_unreceived));
                            mLlOther.setVisibility(View.GONE);
                            mLlSelf.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }else {
                            mIvBackground.setBackground(getParentActivity().getResources().getDrawable(R.drawable.bg_rp_chat_open));
                            mLlOther.setVisibility(View.VISIBLE);

                            mLlSelf.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.GONE);
                        }


                        // State 0 uses the first state string and always shows the bottom hint.
                        // State 3 uses the second string. Any other state uses the third string
                        // and hides the hint. Each string gets total_amount as its argument.
                        if (res.state == 0) {
                            mTvState.setText(LocaleController.formatString("RedPacketDetailState", R.string.RedPacketDetailState, BigDecimalUtil.getAmountToYuan(res.total_amount)));
                            mTvHintBottom.setText(LocaleController.getString("SendRedPacketBottomHint", R.string.SendRedPacketBottomHint));
                            mTvHintBottom.setVisibility(View.VISIBLE);
                        }else if (res.state == 3){
                            mTvState.setText(LocaleController.formatString("RedPacketDetailStateTwo", R.string.RedPacketDetailStateTwo, BigDecimalUtil.getAmountToYuan(res.total_amount)));

                            if(res.sender.id == mUser.id){
                                mTvHintBottom.setText("该红包未领取，已退还至零钱");
                                mTvHintBottom.setVisibility(View.VISIBLE);

                            }else {
                                mTvHintBottom.setVisibility(View.GONE);
                            }
                            // These lines override the split made above, so in state 3 a viewer
                            // who is not the sender also sees the unreceived background and the
                            // list.
                            mIvBackground.setBackground(getParentActivity().getResources().getDrawable(R.drawable.bg_rp_chat_unreceived));
                            mLlOther.setVisibility(View.GONE);
                            mLlSelf.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }else{

                            mTvHintBottom.setVisibility(View.GONE);
                            mTvState.setText(LocaleController.formatString("RedPacketDetailStateThree", R.string.RedPacketDetailStateThree, BigDecimalUtil.getAmountToYuan(res.total_amount)));

                        }
                        // For type 1 the amount shown is always total_amount, whoever is viewing.
                        mTvAmount.setText(BigDecimalUtil.getAmountToYuan(res.total_amount));
                    }
                }
            });
        }, 10);
    }

    private TLRPC.User mUser;
    /**
     * Renders one row per receiver from the list handed over by setData, and recycles rows through
     * MyViewHolder.
     */
    public class MyAdapter extends RecyclerView.Adapter {
        private ArrayList<TLRPC.TL_walletFlowingReceiver> receivers = new ArrayList<>();
        /**
         * Swaps the list reference and redraws all rows; a null list is tolerated because
         * getItemCount treats it as empty.
         */
        public void setData(ArrayList<TLRPC.TL_walletFlowingReceiver> lists){
            receivers = lists;
            notifyDataSetChanged();
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getParentActivity()).inflate(R.layout.item_red_packet, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            MyViewHolder holder = (MyViewHolder) viewHolder;

            holder.tvName.setText(receivers.get(position).user.first_name);
            // The receiver's created_at value fills the second text line of the row.
            holder.tvMsg.setText(receivers.get(position).created_at);
            TLRPC.FileLocation photo = null;
            if (receivers.get(position).user.photo != null) {
                photo = receivers.get(position).user.photo.photo_small;
            }
            holder.ivHead.setImage(photo, "50_50", getParentActivity().getResources().getDrawable(R.drawable.ic_head_default));
            holder.ivHead.setRoundRadius(AndroidUtilities.dp(4));
            holder.tvAmount.setText(BigDecimalUtil.getAmountToYuan(receivers.get(position).amount)+ "元");
            // Both branches set the visibility because recycled holders would otherwise keep the
            // previous row's tv_best state; only flag 1 shows it.
            if (receivers.get(position).flag == 1){
                holder.tvBest.setVisibility(View.VISIBLE);
            }else {
                holder.tvBest.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            if (receivers != null){
                return receivers.size();
            }
            return 0;
        }

        /**
         * Looks up the row's child views once so that binding does not repeat findViewById.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            private BackupImageView ivHead;
            private TextView tvName, tvMsg, tvAmount,tvBest;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                ivHead = itemView.findViewById(R.id.iv_head);
                tvName = itemView.findViewById(R.id.tv_name);
                tvMsg = itemView.findViewById(R.id.tv_msg);
                tvAmount = itemView.findViewById(R.id.tv_amount);
                tvBest = itemView.findViewById(R.id.tv_best);
            }
        }
    }
}
