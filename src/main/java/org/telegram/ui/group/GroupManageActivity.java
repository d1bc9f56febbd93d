/*
 * Shows a group's settings screen: rows that open the ownership-transfer, admin and blacklist
 * screens, and four group-wide switches. The constructor pulls the Chat and its current banned
 * rights from MessagesController for the ChatFull it receives, and initSwitch mirrors those rights
 * into the switches. A tap writes the intended value into chatBannedRights, and
 * requestBannedRights sends the whole rights set. The switch moves only once the server agrees; on
 * failure, the field is flipped back. Two notifications, observed between onFragmentCreate and
 * onFragmentDestroy, close the screen when permission is lost and keep info current.
 */
package org.telegram.ui.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;

/*
群管理
 */
public class GroupManageActivity extends BaseFragment implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate{

    private CommonItemView group_transfer;        //群权力移交
    private CommonItemView group_set_admin;       //群管理员设置
    private CommonItemView group_block_list;      //群黑名单
    private CommonItemView group_confirm;         //加群确认
    private CommonItemView group_screen_shot;   //群内截屏
    private CommonItemView group_no_talk;       //群内禁言
    private CommonItemView group_no_each_other;       //禁止群成员互相添加
    /**
     * This is looked up by info.id in the constructor, so MessagesController must already hold
     * this chat. Its id and access_hash address every rights request.
     */
    private TLRPC.Chat chat;
    /**
     * This is replaced whenever chatInfoDidLoaded arrives for the same id, so the child screens
     * opened from onClick get the latest copy.
     */
    private TLRPC.ChatFull info;

    /**
     * Created in initView, so requestBannedRights can run only after the view has been built.
     */
    private LoadingDialog dialog;

    /**
     * Read once from chat.creator; when false, the transfer and admin rows are hidden.
     */
    private boolean isCreator;
    /**
     * Shared by all four switches. Each tap edits one flag, but the full set is sent, so every
     * request also repeats the other flags' current values.
     */
    private TLRPC.TL_ChatBannedRights chatBannedRights;

    public GroupManageActivity(final TLRPC.ChatFull chatFull) {
        super();
        this.info=chatFull;
        chat = MessagesController.getInstance(currentAccount).getChat(info.id);
        this.isCreator=chat.creator;
        this.chatBannedRights = MessagesController.getInstance(currentAccount).getChatBannedRights(chatFull.id);
    }

    @Override
    public boolean onFragmentCreate() {
        // Both observers are removed again in onFragmentDestroy.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.GroupPermissionChanged);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.chatInfoDidLoaded);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.GroupPermissionChanged);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.chatInfoDidLoaded);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("GroupManage",R.string.GroupManage));

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;

        View child = LayoutInflater.from(context).inflate(R.layout.activity_group_manage, null);
        frameLayout.addView(child, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        initView(child);
        return fragmentView;
    }

    void initView(View view){
        group_transfer = view.findViewById(R.id.group_transfer);
        group_set_admin = view.findViewById(R.id.group_set_admin);

        group_block_list = view.findViewById(R.id.group_block_list);
        group_confirm = view.findViewById(R.id.group_request_confirm);
        group_screen_shot = view.findViewById(R.id.group_screen_capture);
        group_no_talk = view.findViewById(R.id.no_talk);
        group_no_each_other = view.findViewById(R.id.no_add_each_other);

        group_transfer.setOnClickListener(this);
        group_set_admin.setOnClickListener(this);
        group_block_list.setOnClickListener(this);
        group_confirm.setOnClickListener(this);
        group_screen_shot.setOnClickListener(this);
        group_no_talk.setOnClickListener(this);
        group_no_each_other.setOnClickListener(this);

        // A non-creator loses only the transfer and admin rows; the blacklist row and the switches
        // stay.
        if(!isCreator){
            group_transfer.setVisibility(View.GONE);
            group_set_admin.setVisibility(View.GONE);
        }

        dialog = new LoadingDialog(getParentActivity());
        dialog.setContent(LocaleController.getString("Loading", R.string.Loading));

        initSwitch();
    }

    /**
     * Sets each switch from its matching flag. It is also called after CHANNEL_EDIT_FAIL to redraw
     * from the freshly loaded rights.
     */
    void initSwitch(){
        group_no_talk.getMySwitch().setChecked(chatBannedRights.send_messages);
        group_no_each_other.getMySwitch().setChecked(chatBannedRights.ban_whisper);
        group_confirm.getMySwitch().setChecked(chatBannedRights.verified);
        group_screen_shot.getMySwitch().setChecked(chatBannedRights.screenShot);
    }

    //发送加群确认/群内截屏/禁言/禁止互相添加设置到接口，失败时恢复原状
    private void requestBannedRights(TLRPC.TL_ChatBannedRights rights, final Runnable runnable,final int type) {
        // The caller has already changed the flag before this runs. This sends the rights and, on
        // success, runs runnable to move the switch. On failure, type selects what to undo: 0 for
        // verified, 1 for screenShot, 2 for the six send flags, 3 for ban_whisper. For example,
        // with screenshots off, a tap sets screenShot to true. Success then checks the switch;
        // failure sets screenShot back to false and the switch stays off.
        dialog.show();
        TLRPC.GroupEditChatDefaultBannedRights group_editChatDefaultBannedRights = new TLRPC.GroupEditChatDefaultBannedRights();
        group_editChatDefaultBannedRights.peer_id = chat.id;
        group_editChatDefaultBannedRights.peer_type = 4;
        group_editChatDefaultBannedRights.access_hash = chat.access_hash;
        group_editChatDefaultBannedRights.rights = rights.getRights();
        ConnectionsManager.getInstance(currentAccount).sendRequest(group_editChatDefaultBannedRights, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            dialog.dismiss();
            if (error == null) {
                runnable.run();
            }else {
                if (type==0){
                    chatBannedRights.verified=!chatBannedRights.verified;//恢复原状
                }else if (type==1){
                    chatBannedRights.screenShot=!chatBannedRights.screenShot;//恢复原状
                }else if (type==2){
                    // Mute covers six send flags, so all are reset together from the flipped
                    // send_messages value, the same way onClick set them.
                    boolean sendMessages = !chatBannedRights.send_messages;
                    chatBannedRights.send_messages= sendMessages;
                    chatBannedRights.send_media= sendMessages;
                    chatBannedRights.send_polls= sendMessages;
                    chatBannedRights.send_stickers= sendMessages;
                    chatBannedRights.send_gifs= sendMessages;
                    chatBannedRights.send_inline= sendMessages;
                }else if(type==3){
                    chatBannedRights.ban_whisper=!chatBannedRights.ban_whisper;
                }
                // A timeout gets its own toast. Other errors are told apart by substrings of
                // error.text.
                if(error.code==ConnectionsManager.ERROR_TIMEOUT){
                    ToastUtil.show("配置超时");
                }else {
                    if (error.text.contains("NO_EDIT_CHAT_PERMISSION")){
                        ToastUtil.show("您没有操作权限");
                        finishFragment();
                        // Posting GroupPermissionChanged with 2 reaches observers such as
                        // didReceivedNotification below, which then remove their screen from the
                        // stack.
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.GroupPermissionChanged, 2);
                    }else if (error.text.contains("CHANNEL_EDIT_FAIL")){
                        ToastUtil.show("操作失败，已有其他管理员操作");
                        // On CHANNEL_EDIT_FAIL, the local object is replaced by
                        // MessagesController's copy and the switches are redrawn from it.
                        chatBannedRights = MessagesController.getInstance(currentAccount).getChatBannedRights(chat.id);
                        initSwitch();
                    }else {
                        ToastUtil.show("配置失败");
                    }
                }
            }

        }));
    }

    @Override
    public void onClick(View v) {
        // Navigation rows pass the current info to the next screen; toggle rows go through
        // requestBannedRights.
        switch (v.getId()){
            case R.id.group_transfer:
                presentFragment(new GroupChooseOwnerActivity(info));
                break;
            case R.id.group_set_admin:
                presentFragment(new GroupManageAdminActivity(info));
                break;
            case R.id.group_block_list:
                presentFragment(new GroupBlackListActivity(info));
                break;
            case R.id.group_request_confirm:
                // The switch still shows the old state here, so its negation is the value being
                // asked for. Only the success callback flips the switch itself.
                this.chatBannedRights.verified=!group_confirm.getMySwitch().isChecked();
                requestBannedRights(chatBannedRights, () -> {
                    group_confirm.getMySwitch().setChecked(!group_confirm.getMySwitch().isChecked());
                },0);
                break;
            case R.id.group_screen_capture:
                this.chatBannedRights.screenShot=!group_screen_shot.getMySwitch().isChecked();
                requestBannedRights(chatBannedRights, () -> {
                    group_screen_shot.getMySwitch().setChecked(!group_screen_shot.getMySwitch().isChecked());
                },1);

                break;
            case R.id.no_talk:
                // All six send flags get the same value, so the type 2 rollback can undo them as
                // one.
                this.chatBannedRights.send_messages= !group_no_talk.getMySwitch().isChecked();
                this.chatBannedRights.send_media= !group_no_talk.getMySwitch().isChecked();
                this.chatBannedRights.send_polls= !group_no_talk.getMySwitch().isChecked();
                this.chatBannedRights.send_stickers= !group_no_talk.getMySwitch().isChecked();
                this.chatBannedRights.send_gifs= !group_no_talk.getMySwitch().isChecked();
                this.chatBannedRights.send_inline= !group_no_talk.getMySwitch().isChecked();
                requestBannedRights(chatBannedRights, () -> group_no_talk.getMySwitch().setChecked(!group_no_talk.getMySwitch().isChecked()),2);
                break;
            case R.id.no_add_each_other:
                this.chatBannedRights.ban_whisper=!group_no_each_other.getMySwitch().isChecked();
                requestBannedRights(chatBannedRights, () -> group_no_each_other.getMySwitch().setChecked(!group_no_each_other.getMySwitch().isChecked()),3);
                break;
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.GroupPermissionChanged) {
            // 2 is the value posted after NO_EDIT_CHAT_PERMISSION in requestBannedRights; other
            // values are ignored. args[0] must be an Integer, or the cast throws.
            if ((int) args[0] == 2) {
                removeSelfFromStack();
            }
        }else if(id==NotificationCenter.chatInfoDidLoaded && ((TLRPC.ChatFull)args[0]).id==info.id){
            this.info=(TLRPC.ChatFull)args[0];
        }
    }
}
