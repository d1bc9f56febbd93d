/*
 * Shows shipping tracking for one order: a product summary (first photo, description and price)
 * above a list of tracking events. isRefund selects which delivery id is used, out_deliver_id for
 * refunds and rec_deliver_id otherwise. An empty id shows only the empty-state text. Otherwise
 * getLogistics sends a GetLogisticsReq and, on the UI thread, fills the carrier name, the id and
 * the event list. MyAdapter draws each LogisticsStatus as a row, with a separate marker for the
 * first entry and no divider after the last.
 */
package org.telegram.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.legocity.longchat.R;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.DividerView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RoundImageView;

public class LogisticsDetailsActivity extends BaseFragment {

    private TextView mTvTitle;
    private RelativeLayout mRlGoodsDetail;
    private RoundImageView mIvGoodsPic;
    private TextView mTvGoodsDesc;
    private TextView mTvGoodsPrice;
    private TextView mTvLogisticsName;
    private TextView mTvLogisticsId;
    private TextView mTvEmpty;
    private RecyclerView mRecyclerView;

    /**
     * initView reads item_info and its photos list directly, so the order passed in must carry
     * both.
     */
    private TLRPC.OrderInfo orderInfo;
    private boolean isRefund;
    private MyAdapter mMyAdapter;

    public LogisticsDetailsActivity(TLRPC.OrderInfo orderInfo, boolean isRefund) {
        this.orderInfo = orderInfo;
        this.isRefund = isRefund;
    }

    @Override
    public View createView(Context context) {
        // The inflated layout has its own title bar with iv_back, so the shared action bar is
        // hidden.
        actionBar.setVisibility(View.GONE);

        FrameLayout flRoot = new FrameLayout(context);
        fragmentView = flRoot;
        View mainLayout = LayoutInflater.from(context).inflate(R.layout.activity_logistics_details, null);
        flRoot.addView(mainLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        initView(mainLayout);
        return fragmentView;
    }

    private void initView(View root) {
        ImageView ivBack = root.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> finishFragment());
        mTvTitle = root.findViewById(R.id.tv_title);
        mRlGoodsDetail = root.findViewById(R.id.rl_goods_detail);
        mIvGoodsPic = root.findViewById(R.id.iv_goods_pic);
        mTvGoodsDesc = root.findViewById(R.id.tv_goods_desc);
        mTvGoodsPrice = root.findViewById(R.id.tv_goods_price);
        mTvLogisticsName = root.findViewById(R.id.tv_logistics_name);
        mTvLogisticsId = root.findViewById(R.id.tv_logistics_id);
        mTvEmpty = root.findViewById(R.id.tv_empty);
        mRecyclerView = root.findViewById(R.id.recyclerView);
        mMyAdapter = new MyAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getParentActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mMyAdapter);

        // Without photos, the gray placeholder shape itself is loaded, so the image box looks the
        // same as while a photo is loading.
        if (orderInfo.item_info.photos.size() != 0) {
            Glide.with(getParentActivity()).load(orderInfo.item_info.photos.get(0)).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(mIvGoodsPic);
        } else {
            Glide.with(getParentActivity()).load(R.drawable.shape_gray_d8d8d8_radius4).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(mIvGoodsPic);
        }
        mTvGoodsDesc.setText(orderInfo.item_info.desc);
        // The price text is getMoney() with the localized CNY label appended directly.
        mTvGoodsPrice.setText(orderInfo.item_info.getMoney() + LocaleController.getString("CNY", R.string.CNY));
        // Both branches hide the same views, and only the id field tested differs. This matches
        // the choice getLogistics makes.
        if (isRefund) {
            if (TextUtils.isEmpty(orderInfo.out_deliver_id)) {
                mRecyclerView.setVisibility(View.GONE);
                mTvLogisticsName.setVisibility(View.GONE);
                mTvLogisticsId.setVisibility(View.GONE);
                mTvEmpty.setVisibility(View.VISIBLE);
            } else {
                getLogistics();
            }

        } else {
            if (TextUtils.isEmpty(orderInfo.rec_deliver_id)) {
                mRecyclerView.setVisibility(View.GONE);
                mTvLogisticsName.setVisibility(View.GONE);
                mTvLogisticsId.setVisibility(View.GONE);
                mTvEmpty.setVisibility(View.VISIBLE);
            } else {
                getLogistics();
            }
        }
    }

    /**
     * On an error nothing on screen changes. The name and id views keep whatever the layout gave
     * them.
     */
    public void getLogistics() {
        TLRPC.GetLogisticsReq req = new TLRPC.GetLogisticsReq();
        if (isRefund) {
            req.delivery_id = orderInfo.out_deliver_id;
        } else {
            req.delivery_id = orderInfo.rec_deliver_id;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                final TLRPC.GetLogisticsRsp rsp = (TLRPC.GetLogisticsRsp) response;
                // The displayed id is the one sent in the request, not a value from the response.
                mTvLogisticsId.setText(req.delivery_id);
                mTvLogisticsName.setText(rsp.logistics_name);
                // A null or empty event list hides the list. The empty-state text is not shown on
                // this path.
                if (rsp.logistics_list == null || rsp.logistics_list.size() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    mMyAdapter.setData(rsp.logistics_list);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }));
    }

    public class MyAdapter extends RecyclerView.Adapter {

        private ArrayList<TLRPC.LogisticsStatus> logistics_list = new ArrayList<>();

        public void setData(ArrayList<TLRPC.LogisticsStatus> logistics_list) {
            // The adapter keeps the passed list itself. If null is passed, getItemCount returns 0.
            this.logistics_list = logistics_list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(LogisticsDetailsActivity.this.getParentActivity()).inflate(R.layout.item_logistics_details, viewGroup, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            // Position 0 gets the ivFirst marker and every later row gets ivNormal.
            if (i == 0) {
                holder.ivFirst.setVisibility(View.VISIBLE);
                holder.ivNormal.setVisibility(View.GONE);
            } else {
                holder.ivFirst.setVisibility(View.GONE);
                holder.ivNormal.setVisibility(View.VISIBLE);
            }
            // The last row's divider becomes INVISIBLE rather than GONE, so the row keeps its
            // height. With a single event, that row gets both the first marker and the hidden
            // divider.
            if (i == logistics_list.size() - 1) {
                holder.bottomDivider.setVisibility(View.INVISIBLE);
            } else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
            holder.tvState.setText(logistics_list.get(i).exp_status);
            holder.tvTime.setText(logistics_list.get(i).exp_time);
        }

        @Override
        public int getItemCount() {
            if (logistics_list != null) {
                return logistics_list.size();
            }
            return 0;
        }

        /**
         * Looks up the row's views once, so binding only sets visibility and text.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView ivFirst;
            private ImageView ivNormal;
            private TextView tvState;
            private TextView tvTime;
            private DividerView bottomDivider;

            public MyViewHolder(View itemView) {
                super(itemView);
                ivFirst = itemView.findViewById(R.id.iv_first);
                ivNormal = itemView.findViewById(R.id.iv_normal);
                tvState = itemView.findViewById(R.id.tv_state);
                tvTime = itemView.findViewById(R.id.tv_time);
                bottomDivider = itemView.findViewById(R.id.bottom_divider);
            }
        }
    }
}
