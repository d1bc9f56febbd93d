/*
 * Shows the conditions of one task and the user's progress on them. The constructor reads the task
 * id, picture URL and rules text from the arguments, createView builds the action bar and layout,
 * and initView finds the views and calls getData. getData requests the condition list, and on the
 * UI thread it stores the list in task_conditions, sums the completed count and rewards into the
 * two header texts, and refreshes MyAdapter, which binds rows from that same shared list. The
 * rules dialog opens by itself on the first visit to a task and can be reopened from the action
 * bar.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.text.NumberFormat;
import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.AdvertDialog;
import org.telegram.ui.Components.dialog.LoadingDialog;

public class TaskDetailActivity extends BaseFragment implements View.OnClickListener {

    private int task_id;
    private TextView mTvNum;
    private TextView mTvReward;
    private RecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;
    /**
     * getData replaces this list with the one in the response, and the adapter reads it by index,
     * so it must be swapped before notifyDataSetChanged.
     */
    private ArrayList<TLRPC.TaskCondition> task_conditions = new ArrayList<>();
    private TextView mTvEmpty;
    private String pic;
    private String desc;
    /**
     * Running totals summed in getData: they start at zero and are only ever added to.
     */
    private int currentNum;
    private int currentGold;
    private int totalGold;
    private LoadingDialog loadingDialog;
    private SharedPreferences mPreferences;
    /**
     * Menu id of the rules item; -1 is handled separately as the back button.
     */
    private static final int done_button = 1;
    private ActionBarMenuItem doneButton;

    /**
     * A missing task_id reads as 0, and missing picture or desc keys leave those fields null.
     */
    public TaskDetailActivity(Bundle args) {
        super(args);
        task_id = args.getInt("task_id");
        pic = args.getString("picture");
        desc = args.getString("desc");
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("任务详情");

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back arrow; the rules item reopens the same dialog that initView shows
                // on the first visit.
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {

                    new AdvertDialog(getParentActivity(), desc).show();


                }
            }
        });

        doneButton = actionBar.createMenu().addItem(done_button, "任务规则", R.color.blue);

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_task_detail, null);

        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Runs after the layout is inflated so that findViewById can resolve its ids, and it also
        // starts the network load.
        initView(view);

        return fragmentView;
    }

    private void initView(View view) {

        // Per-account settings, so the seen-rules flag is kept separately for each account.
        mPreferences = MessagesController.getMainSettings(currentAccount);

        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));

        // Shows the rules only once per task: the flag is set right after showing, and commit
        // writes it synchronously.
        if (!mPreferences.getBoolean("task_" + task_id, false)) {
            new AdvertDialog(getParentActivity(), desc).show();

            mPreferences.edit().putBoolean("task_" + task_id, true).commit();
        }

        ImageView ivBg = view.findViewById(R.id.iv_bg);
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.pic_bg_renwu).dontAnimate();
        // The placeholder stays when pic is absent or fails to load; dontAnimate skips Glide's
        // fade-in.
        Glide.with(getParentActivity()).load(pic).apply(requestOptions).into(ivBg);

        mTvNum = view.findViewById(R.id.tv_num);
        mTvReward = view.findViewById(R.id.tv_reward);

        mTvEmpty = view.findViewById(R.id.tv_empty);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getParentActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mMyAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mMyAdapter);

        // Called last because its callback writes into the views found above.
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Shows the loading dialog, then handles the reply on the UI thread; on an error the dialog is
     * dismissed and nothing else changes.
     */
    private void getData() {
        TLRPC.GetTaskConditionListReq taskConditionListReq = new TLRPC.GetTaskConditionListReq();
        taskConditionListReq.task_id = task_id;
        loadingDialog.show();
        ConnectionsManager.getInstance(currentAccount).sendRequest(taskConditionListReq, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            if (error == null) {
                TLRPC.GetTaskConditionListRsp taskConditionListRsp = (TLRPC.GetTaskConditionListRsp) response;

                task_conditions = taskConditionListRsp.task_conditions;

                for (int i = 0; i < taskConditionListRsp.task_conditions.size(); i++) {
                    TLRPC.TaskCondition condition = taskConditionListRsp.task_conditions.get(i);
                    // Status 1 counts as done. Every condition's reward adds to the total, so
                    // rewards of 10 (done) and 20 (not done) give 1/2 done and 10/30 reward.
                    if (condition.task_status == 1) {
                        currentNum += 1;
                        currentGold += condition.rewards;
                    }
                    totalGold += condition.rewards;
                }

                // Shows the empty text instead of the list when no conditions came back.
                if (task_conditions == null || task_conditions.size() == 0) {
                    mTvEmpty.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    mTvEmpty.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                mTvNum.setText(String.format("已完成：%s/%s", currentNum, taskConditionListRsp.task_conditions.size()));
                mTvReward.setText(String.format("已获得奖励：%s/%s", currentGold, totalGold));

                mMyAdapter.notifyDataSetChanged();
            }
        }));
    }


    /**
     * Formats x as a whole percent of total, with NumberFormat rounding away the fraction: for
     * example 3 of 8 is 37.5, shown as 38%.
     */
    public String getPercent(int x, int total) {
        String result = "";
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);

        float x1 = (float) x;
        float total1 = (float) total;

        float z = x1 / total1 * 100;

        result = numberFormat.format(z) + "%";
        return result;
    }

    /**
     * Reads task_conditions directly, so the row count and content follow whichever list getData
     * last assigned.
     */
    public class MyAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getParentActivity()).inflate(R.layout.item_earn_gold, viewGroup, false);
            MyViewHolder viewHolder = new MyViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder1, int i) {
            MyViewHolder viewHolder = (MyViewHolder) viewHolder1;
            TLRPC.TaskCondition taskCondition = task_conditions.get(i);

            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.pic_bg_renwu).dontAnimate();
            // Every row shows the task's picture, not an image of its own.
            Glide.with(getParentActivity()).load(pic).apply(requestOptions).into(viewHolder.ivImg);

            viewHolder.tvName.setText(taskCondition.condition);
            viewHolder.tvReward.setText("金币奖励：" + taskCondition.rewards + "金币");
            viewHolder.tvTime.setVisibility(View.GONE);
            // Statuses -1 and 0 keep the button enabled, -1 with a fixed label and 0 with
            // cond_value as a percent of dest_value; status 1 disables it. Any other status leaves
            // the recycled holder's previous text and state in place.
            switch (taskCondition.task_status) {
                case -1:
                    viewHolder.tvBtn.setEnabled(true);
                    viewHolder.tvBtn.setText("未领取");
                    break;
                case 0:
                    viewHolder.tvBtn.setEnabled(true);
                    viewHolder.tvBtn.setText(getPercent(taskCondition.cond_value, taskCondition.dest_value));
                    break;
                case 1:
                    viewHolder.tvBtn.setEnabled(false);
                    viewHolder.tvBtn.setText("奖励已领取");
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while the list is null.
            if (task_conditions != null) {
                return task_conditions.size();
            }
            return 0;
        }


        /**
         * Looks up the row's child views once, so binding does not repeat findViewById.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivImg;
            private TextView tvName;
            private TextView tvReward;
            private TextView tvTime;
            private TextView tvBtn;

            public MyViewHolder(View view) {
                super(view);

                ivImg = view.findViewById(R.id.iv_img);
                tvName = view.findViewById(R.id.tv_name);
                tvReward = view.findViewById(R.id.tv_reward);
                tvTime = view.findViewById(R.id.tv_time);
                tvBtn = view.findViewById(R.id.tv_btn);

            }
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        
        // Dismisses the loading dialog if a request is still pending when the fragment is
        // destroyed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
