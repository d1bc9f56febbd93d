/*
 * Creates a named user group, or edits one, and sends it to the server. With no bundle the screen
 * is in create mode. A bundle holding a UserTagUsers switches it to edit mode: the name and
 * members are filled in, and Done sends an update that carries the tag id. userIds and mDatas hold
 * the same members. userIds keeps them as Long ids for the request, and mDatas keeps them as
 * NewContacts sorted for the list. The member chooser's delegate rebuilds both, and a long-press
 * delete removes a member from both. Done sends only when a name and at least one member are
 * present, and the screen closes once the reply reports is_success 0.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.Collections;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.support.util.Pinyin;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.NewContacts;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.GroupingMemberAdapter;
import org.telegram.ui.Components.IndexBar;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SuspensionDecoration;
import org.telegram.ui.Components.dialog.MessageDialog;

public class CreateGroupingActivity extends BaseFragment{
    /**
     * Menu id for the Done item. The back button arrives as id -1 in the same click handler.
     */
    private static final int done_button=1;
    private AlertDialog requestingDialog;
    private View doneButton;
    /**
     * Member ids in the order they were chosen, passed straight to both request types as user_ids.
     */
    private ArrayList<Long> userIds = new ArrayList();
    private EditText mEtGroupName;
    private TextView mTvAddMember;
    private TextView mTvGroupingMember;
    private RecyclerView listView;
    private FrameLayout frameLayout;
    /**
     * The same members as NewContacts, sorted by name for the adapter, the index bar and the
     * section decoration.
     */
    protected ArrayList<NewContacts> mDatas=new ArrayList<>();
    private GroupingMemberAdapter listViewAdapter;
    private LinearLayoutManager mManager;
    private SuspensionDecoration mDecoration;
    private IndexBar mIndexBar;
    /**
     * Null means create mode. Otherwise it supplies the tag id, the name and the starting members.
     */
    private TLRPC.UserTagUsers mTagUsers;

    public CreateGroupingActivity() {
    }

    public CreateGroupingActivity(Bundle bundle) {
        // getSerializable returns null when the key is absent, so a bundle without "tagUser" also
        // leaves the screen in create mode.
        mTagUsers = (TLRPC.UserTagUsers) bundle.getSerializable("tagUser");
    }

    @Override
    public View createView(final Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("CreateGrouping", R.string.CreateGrouping));
        ActionBarMenu menu = actionBar.createMenu();
        doneButton = menu.addItem(done_button, LocaleController.getString("Done", R.string.Done), R.color.blue);
        // Half alpha marks Done as idle while the name is empty. It is only a visual cue; the
        // click handler checks the name and members itself.
        doneButton.setAlpha(0.5f);
        frameLayout = new FrameLayout(context);

        fragmentView = frameLayout;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_create_grouping, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // initView adds the index bar to frameLayout, so frameLayout has to be created before this
        // call.
        initView(view,context);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id==-1){
                    finishFragment();
                }else if (id==done_button){
                    // If the name is empty or no member is chosen, the click does nothing and
                    // shows no message.
                    if (!TextUtils.isEmpty(mEtGroupName.getText())&&!userIds.isEmpty()){
                        if (mTagUsers==null){
                            showDialog(true);
                            TLRPC.UserAddTagRequest req = new TLRPC.UserAddTagRequest();
                            req.tag_name = mEtGroupName.getText().toString();
                            req.user_ids = userIds;
                            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                                AndroidUtilities.runOnUIThread(()->{
                                    // The blocking progress dialog is closed on every reply path
                                    // before the result is checked.
                                    requestingDialog.dismiss();
                                    if (error == null){
                                        // Here is_success 0 is treated as success: it shows a
                                        // toast and closes the screen. Any other value shows a
                                        // toast and keeps the screen open so the user can send
                                        // again.
                                        int is_success = ((TLRPC.ReturnUnifyResponse)response).is_success;
                                        if (is_success == 0){
                                            ToastUtil.show("创建分组成功");
                                            finishFragment();
                                        }else {
                                            ToastUtil.show("创建分组失败");
                                        }
                                    }else{
                                        ToastUtil.show("请求失败");
                                    }
                                });
                            }, 10);
                        }else {
                            // Edit mode sends the same name and member list, plus the existing
                            // tag_id, so the server updates that tag.
                            showDialog(false);
                            TLRPC.UserUpeTagRequest request = new TLRPC.UserUpeTagRequest();
                            request.tag_id = mTagUsers.tag_id;
                            request.tag_name = mEtGroupName.getText().toString();
                            request.user_ids = userIds;
                            ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> {
                                AndroidUtilities.runOnUIThread(()->{
                                    requestingDialog.dismiss();
                                    if (error == null){
                                        int is_success = ((TLRPC.ReturnUnifyResponse)response).is_success;
                                        if (is_success == 0){
                                            ToastUtil.show("修改分组成功");
                                            finishFragment();
                                        }else {
                                            ToastUtil.show("修改分组失败");
                                        }
                                    }else{
                                        ToastUtil.show("请求失败");
                                    }
                                });
                            }, 10);
                        }
                    }
                }
            }
        });
        return fragmentView;
    }

    /**
     * Keeps a single progress dialog for the fragment. The first call builds and shows it with the
     * create or update text. Later calls only swap the text and show it again. It cannot be
     * cancelled, so the user waits until a reply callback dismisses it.
     */
    private void showDialog(boolean isCreating){
        if (requestingDialog == null){

            AlertDialog.Builder build = new AlertDialog.Builder(getParentActivity(), 1);
            if (isCreating){
                build.setMessage(LocaleController.getString("GroupCreating", R.string.GroupCreating));
            }else {
                build.setMessage(LocaleController.getString("GroupUpdating", R.string.GroupUpdating));
            }
            requestingDialog = build.show();
            requestingDialog.setCanceledOnTouchOutside(false);
            requestingDialog.setCancelable(false);
        }else {
            if (isCreating){
                requestingDialog.setMessage(LocaleController.getString("GroupCreating", R.string.GroupCreating));
            }else {
                requestingDialog.setMessage(LocaleController.getString("GroupUpdating", R.string.GroupUpdating));
            }
            requestingDialog.show();
        }
    }
    private void initView(View v,Context context){
        TextView tvGroupingName = v.findViewById(R.id.tv_grouping_name);
        tvGroupingName.setText(LocaleController.getString("GroupingName", R.string.GroupingName));
        mTvGroupingMember = v.findViewById(R.id.tv_grouping_member);
        String groupingMember = LocaleController.getString("GroupingMember", R.string.GroupingMember);
        mTvGroupingMember.setText(groupingMember);
        mTvAddMember = v.findViewById(R.id.tv_add_member);
        mTvAddMember.setText(LocaleController.getString("AddMember", R.string.AddMember));
        mTvAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The current members go to the chooser as "select_Data", so it can start from the
                // existing selection.
                args.putSerializable("select_Data", mDatas);
                GroupingMemberChooseActivity activity = new GroupingMemberChooseActivity(args);
                activity.setDelegate(new GroupingMemberChooseActivity.GroupCreateActivityDelegate() {
                    @Override
                    public void didSelectUsers(ArrayList<Integer> ids) {
                        userIds.clear();
                        mDatas.clear();
                        for (int i = 0; i < ids.size(); i++) {
                            userIds.add(Long.valueOf(ids.get(i)));
                            NewContacts newContacts = getNewContactsById(ids.get(i));
                            mDatas.add(newContacts);
                        }
                        // Names whose first letter comes back as "#" go after all others;
                        // otherwise the uppercase pinyin strings are compared. For example, if
                        // o1's letter is "#" and o2's is "B", the result is 1 and o1 sorts after
                        // o2. Two "#" names fall back to the pinyin comparison.
                        Collections.sort(mDatas, (o1, o2) -> {
                            String str1 = Pinyin.convert(o1.getContactName()).toUpperCase();
                            String str2 = Pinyin.convert(o2.getContactName()).toUpperCase();
                            int result = 1;
                            String str11 = Utilities.gainFirstLetter(o1.getContactName());
                            String str22 = Utilities.gainFirstLetter(o2.getContactName());
                            if (str11.equals("#") && !str22.equals("#")) {
                                result = 1;
                            } else if (!str11.equals("#") && str22.equals("#")) {
                                result = -1;
                            } else {
                                result = str1.compareTo(str2);
                            }

                            return result;
                        });
                        listViewAdapter.setDatas(mDatas);
                        // The heading shows the new member count, for example the label followed
                        // by "(3)" for three members.
                        mTvGroupingMember.setText(LocaleController.getString("GroupingMember", R.string.GroupingMember) + "(" + mDatas.size() + ")");
                        mIndexBar.setmSourceDatas(listViewAdapter.getDatas()).invalidate();
                        // The old decoration is removed before a new one is built on the re-sorted
                        // list, so section headers are not drawn twice.
                        listView.removeItemDecoration(mDecoration);
                        mDecoration = new SuspensionDecoration(context,mDatas);
                        listView.addItemDecoration(mDecoration);
                    }
                });
                presentFragment(activity);
            }
        });
        mEtGroupName = (EditText) v.findViewById(R.id.et_group_name);
        mEtGroupName.setHint(LocaleController.getString("AddGroupingName", R.string.AddGroupingName));
        TextChange mTextChange = new TextChange();
        mEtGroupName.addTextChangedListener(mTextChange);
        listViewAdapter = new GroupingMemberAdapter(context);
        listView = (RecyclerView) v.findViewById(R.id.rv_member);
        listView.setBackgroundColor(Color.parseColor("#fff5f5f5"));

        listView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        listView.setVerticalScrollBarEnabled(false);
        mManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(mManager);
        listView.setAdapter(listViewAdapter);
        mIndexBar = new IndexBar(context);
        // The index bar sits in the fragment's root frame rather than in the inflated layout. It
        // is aligned to the right over the list, below a top margin.
        frameLayout.addView(mIndexBar, LayoutHelper.createFrame(AndroidUtilities.dp(6), LayoutHelper.MATCH_PARENT, Gravity.RIGHT, 0, AndroidUtilities.dp(22), 0, 0));
        mIndexBar.setNeedRealIndex(true)//设置需要真实的索引
                .setmLayoutManager(mManager);//设置RecyclerView的LayoutManager
        mIndexBar.setmSourceDatas(listViewAdapter.getDatas()).invalidate();
        listViewAdapter.setOnItemLongClickListener(new GroupingMemberAdapter.OnItemClickLongListener() {
            @Override
            public void onItemLongClick(int type, int position) {
                // The long-pressed row is looked up in the adapter's data by position. Only a
                // confirm in the dialog removes the member.
                NewContacts contacts = (NewContacts) listViewAdapter.getDatas().get(position);
                MessageDialog messageDialog = new MessageDialog(getParentActivity());
                messageDialog.setMessageContent(LocaleController.getString("DeleteMemberTip", R.string.DeleteMemberTip));
                messageDialog.setBottonClickListener(confirm -> {
                    if (confirm){
                        // userIds keeps selection order while mDatas is sorted, so both drop
                        // the member by id.
                        userIds.remove(Long.valueOf(contacts.id));
                        mDatas.remove(contacts);
                        listViewAdapter.notifyDataSetChanged();
                    }
                });
                messageDialog.show();
            }
        });
        initData(context);
    }

    /**
     * Only edit mode does anything here. It copies the tag's member ids, builds their contacts,
     * sorts them the same way as after choosing, then fills the list, the count, the name and the
     * title. In create mode the list starts empty.
     */
    private void initData(Context context){
        if (mTagUsers != null){
            // This local list hides the field, which is why the field is written through
            // this.userIds.
            ArrayList<Long> userIds = mTagUsers.add_user_ids;
            for (int i=0;i<userIds.size();i++){
                this.userIds.add(userIds.get(i));
                NewContacts newContact = getNewContactsById(userIds.get(i).intValue());
                mDatas.add(newContact);
            }
            Collections.sort(mDatas, (o1, o2) -> {
                String str1 = Pinyin.convert(o1.getContactName()).toUpperCase();
                String str2 = Pinyin.convert(o2.getContactName()).toUpperCase();
                int result = 1;
                String str11 = Utilities.gainFirstLetter(o1.getContactName());
                String str22 = Utilities.gainFirstLetter(o2.getContactName());
                if (str11.equals("#") && !str22.equals("#")) {
                    result = 1;
                } else if (!str11.equals("#") && str22.equals("#")) {
                    result = -1;
                } else {
                    result = str1.compareTo(str2);
                }

                return result;
            });
            listViewAdapter.setDatas(mDatas);
            mTvGroupingMember.setText(LocaleController.getString("GroupingMember", R.string.GroupingMember) + "(" + mDatas.size() + ")");
            mIndexBar.setmSourceDatas(listViewAdapter.getDatas()).invalidate();
            // setText triggers TextChange, so a non-empty tag name also turns Done to full alpha.
            mEtGroupName.setText(mTagUsers.tag_name);
            actionBar.setTitle(LocaleController.getString("EditGrouping", R.string.EditGrouping));
            // Added only once here. The chooser callback later removes this decoration before
            // adding its own.
            mDecoration = new SuspensionDecoration(context,mDatas);
            listView.addItemDecoration(mDecoration);

        }
    }

    /**
     * Builds a NewContacts from the user cached for UserConfig.selectedAccount. The user has to be
     * loaded already, because its fields are read directly.
     */
    private NewContacts getNewContactsById(int peerId) {
        TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(peerId);
        return new NewContacts(user.id, user.first_name, user.last_name, user.username,
                user.access_hash, user.phone, user.photo, user.status, user.flags,
                user.self, user.contact, user.mutual_contact, user.deleted, user.bot,
                user.bot_chat_history, user.bot_nochats, user.verified, user.restricted,
                user.min, user.bot_inline_geo, user.bot_info_version, user.restriction_reason, user.bot_inline_placeholder,
                user.lang_code, user.inactive, user.explicit_content);
    }

    /**
     * Only afterTextChanged acts: it sets Done to full alpha when the name has text and to half
     * alpha when it is empty.
     */
    class TextChange implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(mEtGroupName.getText())){
                doneButton.setAlpha(1);
            }else {
                doneButton.setAlpha(0.5f);
            }
        }
    }
}
