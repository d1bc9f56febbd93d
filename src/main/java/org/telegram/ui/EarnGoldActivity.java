/*
 * Shows a paged list of tasks together with the user's coin balance and a sign-in streak line.
 * createView inflates the layout, and initView wires the views and fires three independent
 * requests: a task page, the wallet balance and the clock-in info. Each response is applied on the
 * UI thread through AndroidUtilities.runOnUIThread. The tasks list and currentPage are shared by
 * the refresh listeners, the getData callback and MyAdapter. Pull-to-refresh reloads page 1 and
 * load-more fetches the next page, and both also refetch the balance.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.legocity.longchat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

/**
 * Serves as the click listener for the back arrow, the record link and the question icon, which
 * initView registers.
 */
public class EarnGoldActivity extends BaseFragment implements View.OnClickListener{
    private ImageView mIvBack;
    private TextView mTvGoldRecord,mTvEmpty,mTvCoinNum,mTvTips;
    private ImageView mIvQuestion;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * One-based number of the task page. Refresh sets it to 1, load-more increments it, and a
     * failed request for a page above 1 decrements it.
     */
    private int currentPage = 1;
    /**
     * Backing list for MyAdapter, read by position. Page 1 replaces its contents and later pages
     * append to it.
     */
    private ArrayList<TLRPC.Task> tasks = new ArrayList<>();
    private MyAdapter mMyAdapter;


    @Override
    public View createView(Context context) {
        // The stock action bar is hidden because the inflated layout provides its own back arrow,
        // iv_back.
        actionBar.setVisibility(View.GONE);

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View layout = LayoutInflater.from(context).inflate(R.layout.activity_earn_gold,null);
        frameLayout.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Runs after the layout is inflated, because initView looks up every view inside it.
        initView(layout);
        return fragmentView;
    }

    private void initView(View layout) {
        mIvBack = layout.findViewById(R.id.iv_back);
        mTvGoldRecord = layout.findViewById(R.id.tv_gold_record);
        mTvEmpty = layout.findViewById(R.id.tv_empty);

        mIvQuestion = layout.findViewById(R.id.iv_question);
        mTvCoinNum = layout.findViewById(R.id.tv_coin_num);
        mTvTips = layout.findViewById(R.id.tv_tips);
        mRecyclerView = layout.findViewById(R.id.recyclerView);
        refreshLayout = layout.findViewById(R.id.refreshLayout);

        mIvBack.setOnClickListener(this);
        mTvGoldRecord.setOnClickListener(this);
        mIvQuestion.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getParentActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mMyAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mMyAdapter);

        initRefreshLayout();
        // The three responses can arrive in any order, which works because each one updates
        // different views.
        getData();
        requestGoldCoin();
        requestBills();
    }

    private void initRefreshLayout() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getParentActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getParentActivity()));
        // A pull-down reloads the first page, so getData clears the list instead of appending.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            currentPage = 1;
            getData();
            requestGoldCoin();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // The page is advanced before the request is sent; getData moves it back if the
            // request fails, so the next load-more asks for that page again.
            currentPage++;
            getData();
            requestGoldCoin();
        });
    }

    /**
     * Requests page currentPage at 10 tasks per page. The callback reads currentPage when the
     * response arrives, not the value that was sent.
     */
    private void getData() {
        TLRPC.GetTaskListReq req = new TLRPC.GetTaskListReq();
        req.page = currentPage;
        req.per_page = 10;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                // Only a successful task-list response clears this global flag.
                ApplicationLoader.isShowTaskPoint = false;
                TLRPC.GetTaskListRsp res = (TLRPC.GetTaskListRsp) response;
                // Example: after three pages (30 rows), a refresh returns 10 tasks, so the list is
                // cleared to hold exactly those 10.
                if (currentPage == 1) {
                    tasks.clear();
                    tasks.addAll(res.tasks);
                    refreshLayout.finishRefresh(true);
                } else {
                    tasks.addAll(res.tasks);
                    refreshLayout.finishLoadMore(true);
                    // An empty later page only shows a toast; the appended list stays unchanged.
                    if (res.tasks.size() == 0) {
                        ToastUtil.show(LocaleController.getString("NoMore", R.string.NoMore));
                    }
                }
                // Swaps the list for the empty-state text whenever the merged list has no rows,
                // including after a refresh.
                if (tasks.size() == 0) {
                    mTvEmpty.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }else{
                    mTvEmpty.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                mMyAdapter.notifyDataSetChanged();
            } else if (currentPage > 1) {
                currentPage--;
            }

            // Both finish calls run on every outcome, so the spinners stop even when the request
            // fails.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }));
    }

    /**
     * Fetches the wallet and shows virtual_coin as text. On failure, a timeout and any other error
     * get different toasts, and the old number stays.
     */
    private void requestGoldCoin() {
        TLRPC.GetUserWalletRequest request = new TLRPC.GetUserWalletRequest();
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.GetUserWalletResponse resp = (TLRPC.GetUserWalletResponse) response;
                mTvCoinNum.setText(String.format("%s",resp.virtual_coin));
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("GetCoinTimeOut", R.string.GetCoinTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("GetCoinError", R.string.GetCoinError));
                }
            }
        }));
    }

    /**
     * Asks for the first clock-in page with tx_type_flag 1 and a page size of 12. Only sign_count
     * and next_coin are used. Errors are ignored, so the tip keeps the text from its layout.
     */
    private void requestBills() {
        TLRPC.TL_walletUserClockInInfoReq req = new TLRPC.TL_walletUserClockInInfoReq();
        req.tx_type_flag = 1;
        req.page_no = 1;
        req.page_size = 12;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.TL_walletUserClockInInfoResp resp = (TLRPC.TL_walletUserClockInInfoResp) response;
                mTvTips.setText(String.format("连续签到%s天 明天继续签到赚%s金币",resp.sign_count,resp.next_coin));
            }
        }));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishFragment();
                break;
            case R.id.iv_question:
                //玩法介绍
                presentFragment(new GoldCoinRuleActivity());
                break;
            case R.id.tv_gold_record:
                //赚金记录
                presentFragment(new GoldCoinCenterActivity());
                break;
        }
    }

    /**
     * Reads the outer tasks field directly, so every change to that list is followed by
     * notifyDataSetChanged on the UI thread.
     */
    public class MyAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(getParentActivity()).inflate(R.layout.item_earn_gold, parent, false);
            return new MyViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = ((MyViewHolder) holder);
            TLRPC.Task task = tasks.get(position);
            // The placeholder appears until the picture loads or when it fails. dontAnimate skips
            // the fade-in.
            Glide.with(getParentActivity()).load(task.picture).apply(new RequestOptions().placeholder(R.drawable.pic_bg_renwu).dontAnimate()).into(myViewHolder.ivImg);
            myViewHolder.tvName.setText(task.title);
            myViewHolder.tvTime.setText("任务时间：" + task.start_time + "-" + task.end_time);
            myViewHolder.tvReward.setText("任务奖励：" + task.rewards + "金币");

            // Status 0 leaves the button enabled. Statuses 1 and 2 disable it and differ only in
            // the label.
            switch (task.status) {
                case 0:
                    myViewHolder.tvBtn.setEnabled(true);
                    myViewHolder.tvBtn.setText("领取任务");
                    break;
                case 1:
                    myViewHolder.tvBtn.setEnabled(false);
                    myViewHolder.tvBtn.setText("已领取");
                    break;
                case 2:
                    myViewHolder.tvBtn.setEnabled(false);
                    myViewHolder.tvBtn.setText("已完成");
                    break;
            }

            // Tapping the row opens the task detail with the id, picture and description passed in
            // a Bundle.
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("task_id",task.id);
                    bundle.putString("picture",task.picture);
                    bundle.putString("desc",task.desc);
                    presentFragment(new TaskDetailActivity(bundle));

                }
            });

            myViewHolder.tvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the task id. Only a TL_boolTrue response counts as success; an error
                    // or any other response shows the failure toast.
                    TLRPC.SetUserTaskReq req = new TLRPC.SetUserTaskReq();
                    req.task_id = task.id;
                    ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                        if (error == null) {
                            if (response instanceof TLRPC.TL_boolTrue) {
                                ToastUtil.show("领取成功");
                                // Changes the Task object held in tasks, so the rebind shows the
                                // button disabled without a refetch. The change lasts until a
                                // page-1 reload replaces the object.
                                task.status = 1;
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.show("领取失败");
                            }
                        } else {
                            ToastUtil.show("领取失败");
                        }
                    }));

                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null.
            return tasks!=null?tasks.size():0;
        }

        /**
         * Looks up the row's five views once, so a recycled row is bound without repeated
         * findViewById calls.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder{
            private ImageView ivImg;
            private TextView tvName;
            private TextView tvReward,tvTime,tvBtn;

            public MyViewHolder(View inflate) {
                super(inflate);

                ivImg = inflate.findViewById(R.id.iv_img);
                tvName = inflate.findViewById(R.id.tv_name);
                tvReward = inflate.findViewById(R.id.tv_reward);
                tvTime = inflate.findViewById(R.id.tv_time);
                tvBtn = inflate.findViewById(R.id.tv_btn);
            }
        }
    }

}
