/*
 * Shows one group join application and lets the viewer act on it, depending on whether they sent
 * it or are reviewing it. The constructor keeps the application and, when MessagesController has
 * no cached user for it, fetches that user with users.getUsers. createView inflates the layout,
 * initView binds the views, and changeRequestBtnStyle picks the applicant or reviewer layout from
 * info.user.id and info.state. Clicks go through onClick: agree and disagree send
 * GroupJoinVerifyReq with result 1 or 2, the request button sends GroupJoinReapplyReq, and the
 * user row opens the applicant's profile.
 */
package org.telegram.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.TipDialog;
import org.telegram.ui.profile.NewProfileActivity;

public class GroupNotifHandleActivity extends BaseFragment implements View.OnClickListener {

    private TextView btn_agree;
    private TextView btn_disagree;
    private View rl_handler;
    private View handler_layout;
    private TextView handler;
    private View operation_layout;
    private BackupImageView user_image;
    private TextView user_name;
    private TextView channel_name;
    private View user_layout;
    private TextView btn_request;
    private TextView tip_result;
    private TipDialog tipDialog;
    private LoadingDialog loadingDialog;
    private TLRPC.GroupJoinApplyInfo info;
    private boolean isAdmin = false;
    private int user_id;
    private int channel_id;

    private AvatarDrawable avatarDrawable =  new AvatarDrawable();

    public GroupNotifHandleActivity(TLRPC.GroupJoinApplyInfo info){
        this.info = info;
        // A fetch is sent only when the user is missing from the cache. The result is stored in
        // MessagesController, not in this fragment.
        if(MessagesController.getInstance(currentAccount).getUser(info.user.id) == null){
            getUser(info.user.id);
        }
    }

    private void getUser(int userId){
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        TLRPC.InputUser user = new TLRPC.TL_inputUser();
        user.user_id = userId;
        user.access_hash = 0;
        // One InputUser is requested. The response is read as a Vector, and each object in it is
        // cast to User and stored with putUser(..., false). An error leaves the cache unchanged.
        req.id.add(user);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread((Runnable) () -> {
            if (error == null) {
                TLRPC.Vector vector = (TLRPC.Vector) response;
                for (int i=0;i<vector.objects.size();i++){
                    MessagesController.getInstance(currentAccount).putUser((TLRPC.User)vector.objects.get(i),false);
                }
            }
        }));
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("RequestDetail", R.string.RequestDetail));

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_group_notif_handle, null);
        frameLayout.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the back button id -1 is handled, which finishes the fragment. This screen adds no
        // menu items.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if(id == -1){
                    finishFragment();
                }
            }
        });
        initView(view);
        return fragmentView;
    }

    /**
     * Binds every view before changeRequestBtnStyle runs, because that method sets text,
     * visibility and listeners on almost all of them.
     */
    void initView(View view){
        btn_agree = view.findViewById(R.id.agree);
        btn_disagree = view.findViewById(R.id.disagree);
        rl_handler = view.findViewById(R.id.rl_handler);
        handler_layout = view.findViewById(R.id.handler_layout);
        handler = view.findViewById(R.id.handler);
        operation_layout = view.findViewById(R.id.operation_layout);

        user_image = view.findViewById(R.id.user_image);
        user_name = view.findViewById(R.id.user_name);
        user_layout = view.findViewById(R.id.user_layout);
        channel_name = view.findViewById(R.id.channel_name);
        btn_request = view.findViewById(R.id.request);
        tip_result = view.findViewById(R.id.tip_result);

        btn_agree.setOnClickListener(this);
        btn_disagree.setOnClickListener(this);

        // This must follow all findViewById calls. The dialogs are created afterwards, which works
        // because nothing here shows a dialog.
        changeRequestBtnStyle();

        tipDialog = new TipDialog(getParentActivity());
        tipDialog.setBtn(LocaleController.getString("IGotIt", R.string.IGotIt));
        loadingDialog = new LoadingDialog(getParentActivity());
    }

    private void changeRequestBtnStyle(){
        // If the applicant is the logged-in user, the screen shows the group's photo and title
        // with an enabled blue request button. Otherwise it shows the applicant's photo and name
        // with a disabled gray button.
        if(info.user.id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()){//当前登录用户是申请用户
            btn_request.setEnabled(true);
            btn_request.setBackground(getParentActivity().getResources().getDrawable(R.drawable.shape_blue_radius2));
            btn_request.setText("再次申请");
            // Only this branch attaches the click listener to btn_request, so the request case in
            // onClick can fire only for the applicant.
            btn_request.setOnClickListener(this);
            btn_request.setVisibility(View.VISIBLE);
            operation_layout.setVisibility(View.GONE);
            avatarDrawable.setProfile(true);
            avatarDrawable.setInfo(info.chat);
            user_image.setImage(info.chat.photo.photo_small, "50_50", getParentActivity().getResources().getDrawable(R.drawable.ic_head_default_group));
            user_name.setText(info.chat.title);
            // State 2 is the only state this branch handles specially. It sets the result tip,
            // hides channel_name and shows verify_user as the handler. For other states those
            // views keep their layout defaults.
            if(info.state == 2){
                tip_result.setText("管理员拒绝了您的加群申请");
                channel_name.setVisibility(View.GONE);
                handler.setText(info.verify_user);
            }
        }else {//当前登录用户是审核用户
            btn_request.setBackground(getParentActivity().getResources().getDrawable(R.drawable.shape_gray_bbbbbb_radius2));
            btn_request.setEnabled(false);
            // Only a reviewer gets a clickable user row, which opens the applicant's profile
            // through onClick.
            user_layout.setOnClickListener(this);
            avatarDrawable.setInfo(info.user);
            user_image.setImage(info.user.photo.photo_small, "50_50", getParentActivity().getResources().getDrawable(R.drawable.ic_head_default));
            user_name.setText(ContactsController.formatName(info.user.first_name, info.user.last_name));
            channel_name.setText(info.chat.title);
            // State 0 hides the handler row and the request button, leaving the agree and disagree
            // buttons visible. State 1 and every other value hide those buttons, show the handler
            // row, and put text on the disabled button built by prefixing verify_user.
            if (info.state == 0) {
                rl_handler.setVisibility(View.GONE);
                btn_request.setVisibility(View.GONE);
            } else if (info.state == 1) {
                btn_request.setText(info.verify_user + "已同意该申请");
                btn_request.setVisibility(View.VISIBLE);
                rl_handler.setVisibility(View.VISIBLE);
                handler.setText(info.verify_user);
                operation_layout.setVisibility(View.GONE);
            } else {
                btn_request.setText(info.verify_user + "已拒绝该申请");
                btn_request.setVisibility(View.VISIBLE);
                rl_handler.setVisibility(View.VISIBLE);
                operation_layout.setVisibility(View.GONE);
                handler.setText(info.verify_user);
            }
        }
    }

    //同意和拒绝用同一个接口
    private void requestOperation(int verify_result){
        // verify_result is 1 from the agree button and 2 from the disagree button. On ret_code 0
        // the screen updates in place without refetching: the buttons are hidden and a disabled
        // gray label is shown, with its text picked by whether the result was 1. Ret_code 1 shows
        // the already-handled tip, other codes show a toast, and a network error only dismisses
        // the loading dialog.
        loadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        loadingDialog.show();
        TLRPC.GroupJoinVerifyReq req = new TLRPC.GroupJoinVerifyReq();
        req.apply_id = info.apply_id;
        req.verify_result = verify_result;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread((Runnable) () -> {
            loadingDialog.dismiss();
            if (error == null) {
                TLRPC.GroupJoinVerifyResp res = (TLRPC.GroupJoinVerifyResp) response;
                if(res.ret_code == 0){
                    operation_layout.setVisibility(View.GONE);
                    btn_request.setVisibility(View.VISIBLE);
                    btn_request.setEnabled(false);
                    btn_request.setBackground(getParentActivity().getResources().getDrawable(R.drawable.shape_gray_bbbbbb_radius2));
                    if(verify_result == 1){
                        btn_request.setText("已同意该申请");
                    }else {
                        btn_request.setText("已拒绝该申请");
                    }
                }else if(res.ret_code == 1){
                    tipDialog.setContent(LocaleController.getString("GroupRequestHandled", R.string.GroupRequestHandled));
                    tipDialog.show();
                } else {
                    ToastUtil.show("无效申请id");
                }
            }
        }));
    }

    private void requestJoin(){
        loadingDialog.setContent("申请中");
        loadingDialog.show();
        TLRPC.GroupJoinReapplyReq req = new TLRPC.GroupJoinReapplyReq();
        // The reapplication reuses the existing apply_id and does not create a new application
        // object.
        req.apply_id = info.apply_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread((Runnable) () -> {
            loadingDialog.dismiss();
            if (error == null) {
                TLRPC.GroupJoinReapplyResp res = (TLRPC.GroupJoinReapplyResp) response;
                // Ret_code 0 shows a toast and closes this screen. The list screen below then
                // refetches in its onResume. Ret_code 1 shows the blocked tip, and any other code
                // or error shows a failure toast.
                if(res.ret_code == 0){
                    ToastUtil.show("申请成功");
                    finishFragment();
                }else if(res.ret_code == 1){//申请被拉黑
                    tipDialog.setContent(LocaleController.getString("GroupBlocked", R.string.GroupBlocked));
                    tipDialog.show();
                }else{
                    ToastUtil.show("系统错误,申请失败");
                }
            }else{
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show("申请超时");
                } else {
                    ToastUtil.show("系统错误,申请失败");
                }
            }
        }));
    }

    @Override
    public void onClick(View view) {
        // Only views given this listener in initView or changeRequestBtnStyle reach here. Any
        // other id falls through to the empty default.
        switch (view.getId()){
            case R.id.agree:
                requestOperation(1);
                break;
            case R.id.disagree:
                requestOperation(2);
                break;
            case R.id.user_layout:
                Bundle args = new Bundle();
                // The profile screen receives only the applicant's id under the key "user_id".
                args.putInt("user_id", info.user.id);
                presentFragment(new NewProfileActivity(args));
                break;
            case R.id.request://重新申请
                requestJoin();
                break;
            default:
        }
    }
}
