/*
 * Lists the group join applications for the current account and lets the user clear them. Each
 * onResume sends a GroupJoinAppliesReq behind a loading dialog. On success it passes the applies
 * to the adapter and lets onAdapterUI switch between the list and an empty tip. The Clear menu
 * item sends a GroupNotifyCleanReq and shows the empty state when ret_code is 0. Tapping a row
 * opens GroupNotifHandleActivity for that application. The adapter's operation callback sends a
 * verify request and refetches the list on success.
 */
package org.telegram.ui.group;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.GroupNotifAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.TipDialog;

public class GroupNotifActivity extends BaseFragment {

    private ActionBarMenuItem menuItem;
    private TextView noTip;
    private RecyclerView notifList;
    private GroupNotifAdapter adapter;
    private TipDialog tipDialog;
    private LoadingDialog loadingDialog;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Notifications", R.string.Notifications));
        // Item id 1 is the id matched in the click handler below. onAdapterUI hides this item
        // whenever the list is empty.
        menuItem = actionBar.createMenu().addItem(1, LocaleController.getString("Clear", R.string.Clear), R.color.blue);
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        // The layout is inflated with a null parent, so its size comes from the createFrame params
        // passed to addView.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_group_notif, null);
        frameLayout.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 finishes the fragment and id 1 is the Clear item. Any other id does
                // nothing.
                if(id == -1){
                    finishFragment();
                }else if(id == 1){
                    clearNotif();
                }
            }
        });
        // initView creates the loading dialog and the adapter that initData and clearNotif use, so
        // it has to run before either request is sent.
        initView(view);
        return fragmentView;
    }

    private void initView(View view){
        tipDialog = new TipDialog(getParentActivity());
        tipDialog.setBtn(LocaleController.getString("IGotIt", R.string.IGotIt));
        notifList = view.findViewById(R.id.notif_list);
        noTip = view.findViewById(R.id.no_tip);
        setAdapter();
        loadingDialog = new LoadingDialog(getParentActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume reloads the list after returning from GroupNotifHandleActivity,
        // so an application handled there shows its new state.
        initData();
    }

    private void initData(){
        loadingDialog.setContent("获取群聊信息中");
        loadingDialog.show();
        TLRPC.GroupJoinAppliesReq req = new TLRPC.GroupJoinAppliesReq();
        // The callback is wrapped in runOnUIThread because it dismisses the dialog and changes
        // views, which Android allows only on the main thread.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread((Runnable) () -> {
            loadingDialog.dismiss();
            if (error == null) {
                // Once the applies are fetched, GroupNotifNumPush is posted with argument 0 to
                // this account's observers.
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.GroupNotifNumPush,0);
                TLRPC.GroupJoinAppliesResp res = (TLRPC.GroupJoinAppliesResp) response;
                // The visibility switch comes before setData. For example, 3 applies show the list
                // and the Clear item, while 0 applies show only the tip.
                onAdapterUI(res.applies.size());
                adapter.setData(res.applies);
            }else{
                // A timeout gets its own toast, and every other error code gets the generic
                // failure toast. Nothing is retried.
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show("获取群聊信息超时");
                } else {
                    ToastUtil.show("系统错误，获取群聊信息失败");
                }
            }
        }));
    }

    private void clearNotif(){
        loadingDialog.setContent("正在清空群通知");
        loadingDialog.show();
        TLRPC.GroupNotifyCleanReq req = new TLRPC.GroupNotifyCleanReq();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread((Runnable) () -> {
            loadingDialog.dismiss();
            if (error == null) {
                TLRPC.GroupNotifyCleanResp res = (TLRPC.GroupNotifyCleanResp) response;
                // Only ret_code 0 counts as success. The empty state is shown without refetching,
                // so the adapter keeps its old data, which is merely hidden.
                if(res.ret_code == 0){
                    onAdapterUI(0);
                }else{
                    ToastUtil.show("系统错误,清空群聊通知失败");
                }
            }else{
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show("清空群聊通知超时");
                } else {
                    ToastUtil.show("系统错误,清空群聊通知失败");
                }
            }
        }));
    }

    private void onAdapterUI(int size){
        // Size 0 shows the tip and hides both the list and the Clear item. Any positive size does
        // the reverse.
        if(size == 0){
            noTip.setVisibility(View.VISIBLE);
            notifList.setVisibility(View.GONE);
            menuItem.setVisibility(View.GONE);
        }else{
            noTip.setVisibility(View.GONE);
            notifList.setVisibility(View.VISIBLE);
            menuItem.setVisibility(View.VISIBLE);
        }
    }

    //同意和拒绝用同一个接口
    private void requestOperation(int apply_id){
        // Sends verify_result 1 for the given apply_id. On ret_code 0 the whole list is refetched
        // through initData, on ret_code 1 the tip dialog shows the already-handled message, and
        // any other code shows a toast. A network error only dismisses the loading dialog.
        loadingDialog.setContent("正在同意申请");
        loadingDialog.show();
        TLRPC.GroupJoinVerifyReq req = new TLRPC.GroupJoinVerifyReq();
        req.apply_id = apply_id;
        req.verify_result = 1;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread((Runnable) () -> {
            loadingDialog.dismiss();
            if (error == null) {
                TLRPC.GroupJoinVerifyResp res = (TLRPC.GroupJoinVerifyResp) response;
                if(res.ret_code == 0){
                    initData();
                }else if(res.ret_code == 1){
                    tipDialog.setContent(LocaleController.getString("GroupRequestHandled", R.string.GroupRequestHandled));
                    tipDialog.show();
                } else {
                    ToastUtil.show("无效申请id");
                }
            }
        }));
    }

    /**
     * A tapped row opens the detail screen with that row's application object.
     */
    private GroupNotifAdapter.OnItemClickListener onItemClickListener = new GroupNotifAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(TLRPC.GroupJoinApplyInfo info) {
            presentFragment(new GroupNotifHandleActivity(info));
        }
    };

    private void setAdapter(){
        // The adapter and layout manager are created only on the first call. Later calls just ask
        // the existing adapter to redraw.
        if(adapter == null){
            adapter = new GroupNotifAdapter(getParentActivity());
            adapter.setOnItemClickListener(onItemClickListener);
            // Operation buttons inside a row send their apply id to requestOperation instead of
            // opening the detail screen.
            adapter.setOnOperationListener(apply_id -> requestOperation(apply_id));
            notifList.setLayoutManager(new LinearLayoutManager(getParentActivity(),LinearLayoutManager.VERTICAL,false));
            notifList.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

}
