/*
 * Shows the user's contact tags as an expandable list, where each group row is a tag and its
 * children are user ids from that tag. createView fills the adapter from the cached
 * UserConfig.TagResponse first, then initData asks the server for changes since the cached version
 * and either replaces the list or patches it. A tagPush notification triggers the same refresh,
 * and the observer lives from createView until onFragmentDestroy. Long-pressing a group row offers
 * editing it in CreateGroupingActivity or deleting it. Tapping a child row opens a chat with that
 * user.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.io.Serializable;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.GroupingAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.BottomDialog;
import org.telegram.ui.Components.dialog.MessageDialog;

public class GroupingActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {


    private TextView mTvNoGroup;
    private ExpandableListView expandableListView;
    private View mDivider;
    private GroupingAdapter mAdapter;

    /**
     * Menu item id for the create action. The click handler tells it apart from -1, the back
     * button.
     */
    private static final int create_button = 1;
    /**
     * Holds the last successful server reply. When that reply is a full list, it also becomes the
     * shared cache in UserConfig.TagResponse.
     */
    private TLRPC.UserListAllUserTagResponse mAddTagResponse;


    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("MyGroups", R.string.MyGroups));

        ActionBarMenu menu = actionBar.createMenu();
        menu.addItem(create_button, LocaleController.getString("CreateGrouping", R.string.CreateGrouping), R.color.blue);


        fragmentView = new FrameLayout(context);
        FrameLayout contentFrame = (FrameLayout) fragmentView;
        View root = LayoutInflater.from(context).inflate(R.layout.activity_grouping, null);
        contentFrame.addView(root, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper
                .MATCH_PARENT));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the action bar reports for the back button set just above.
                if (id == -1) {
                    finishFragment();
                } else if (id == create_button) {
                    presentFragment(new CreateGroupingActivity());
                }
            }
        });

        mDivider = (View) root.findViewById(R.id.divider);
        mTvNoGroup = (TextView) root.findViewById(R.id.tv_no_group);
        mTvNoGroup.setText(LocaleController.getString("NoGroupList", R.string.NoGroupList));
        expandableListView = (ExpandableListView) root.findViewById(R.id.expend_list);
        mAdapter = new GroupingAdapter(context);

        // Showing cached tags first keeps the list from appearing empty while initData's request
        // is in flight.
        if (UserConfig.TagResponse != null) {
            mAdapter.setData(UserConfig.TagResponse.tag_users);
        }
        // 设置适配器
        expandableListView.setAdapter(mAdapter);

        //父条目长按点击事件
        expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The flat list position is converted to a packed position so the code can tell a
                // group row from a child row and recover their indexes.
                long pos = expandableListView.getExpandableListPosition(position);
                int itemType = ExpandableListView.getPackedPositionType(pos);
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    //父项
                    int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                    BottomDialog dialog = new BottomDialog(getParentActivity());
                    dialog.show();
                    dialog.setButtonClickListener(new BottomDialog.OnClickListener() {
                        @Override
                        public void onClick(int index) {
                            // Bottom dialog button 0 edits the tag and button 1 deletes it. Any
                            // other index does nothing.
                            if (index == 0) {
                                Bundle bundle = new Bundle();
                                // The adapter element at groupPosition is passed to
                                // CreateGroupingActivity under the "tagUser" key, so the element
                                // type must be Serializable or this cast throws.
                                Serializable tagUser = (Serializable) mAdapter.getData().get(groupPosition);
                                bundle.putSerializable("tagUser", tagUser);
                                presentFragment(new CreateGroupingActivity(bundle));
                            } else if (index == 1) {
                                MessageDialog messageDialog = new MessageDialog(getParentActivity());
                                messageDialog.setMessageContent(LocaleController.getString("DeleteGroupTip", R.string.DeleteGroupTip));
                                messageDialog.setBottonClickListener(result -> {
                                    if (result) {
                                        // Only tags with other_id equal to 0 are sent for
                                        // deletion. Any other value just shows the "cannot delete"
                                        // toast and sends no request.
                                        long other_id = mAdapter.getOtherId(groupPosition);
                                        if (other_id == 0) {
                                            TLRPC.UserDelTagRequest request = new TLRPC.UserDelTagRequest();
                                            request.tag_id = mAdapter.getTagId(groupPosition);
                                            // The network callback hands off to the UI thread
                                            // before touching toasts. The toast branches depend
                                            // only on error and is_success.
                                            ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                                                if (error == null) {
                                                    TLRPC.ReturnUnifyResponse is_true = (TLRPC.ReturnUnifyResponse) response;
                                                    // An is_success of 0 is treated as success, and any
                                                    // other value shows the failure toast.
                                                    if (is_true.is_success == 0) {
                                                        ToastUtil.show("删除分组成功");
                                                    } else {
                                                        ToastUtil.show("删除分组失败");
                                                    }
                                                } else {
                                                    ToastUtil.show("请求失败");

                                                }
                                            }), 10);
                                        } else {
                                            ToastUtil.show("当前分组无法删除");
                                        }
                                    }
                                });
                                messageDialog.show();
                            }
                        }
                    });

                    // Returning true consumes the long-press, so the group does not also receive a
                    // click and expand or collapse.
                    return true;
                } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    //子项  
                    int groupPosition = ExpandableListView.getPackedPositionGroup(pos); // 组的位置
                    int childPosition = ExpandableListView.getPackedPositionChild(pos); // 子项的位置 

                    // Long-presses on children are consumed without any action.
                    return true;
                }
                return true;
            }
        });
        //父条目点击事件
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the default expand and collapse behaviour of group rows
                // in place.
                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter's child value is the user id. It is unboxed to long and narrowed to
                // int for getUser. If the user is not loaded in MessagesController, the tap does
                // nothing.
                long e_id = (long) mAdapter.getChild(groupPosition, childPosition);
                TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser((int) e_id);
                if (user != null) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", user.id);
                    // The chat is opened only if checkCanOpenChat allows it for these args.
                    if (MessagesController.getInstance(currentAccount).checkCanOpenChat(args, GroupingActivity.this)) {
                        presentFragment(new ChatActivity(args), false);
                    }
                }
                return true;

            }
        });


        // Registered here and removed in onFragmentDestroy, so tagPush refreshes only reach a
        // fragment whose views exist.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.tagPush);

        // 数据
        initData();
        return fragmentView;
    }

    /**
     * Requests the tag list and updates both the adapter and the shared cache according to the
     * reply's is_whole and is_update flags. On a request error nothing on screen or in the cache
     * changes.
     */
    private void initData() {
        TLRPC.UserListAllUserTagRequest request = new TLRPC.UserListAllUserTagRequest();
        if (UserConfig.TagResponse != null) {
            // Sending the cached version lets the server reply with only the changes. With no
            // cache, the version field keeps its default value.
            request.version = UserConfig.TagResponse.version;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                mAddTagResponse = (TLRPC.UserListAllUserTagResponse) response;
                // An empty tag_users shows the no-group state unless it is a non-whole reply and
                // the cache still holds tags.
                if (mAddTagResponse.tag_users.size() != 0 || (mAddTagResponse.is_whole != 1
                        && UserConfig.TagResponse != null && UserConfig.TagResponse.tag_users.size() != 0)) {
                    if (mAddTagResponse.is_whole == 1) {
                        mAdapter.setData(mAddTagResponse.tag_users);
                        // Only a full response replaces the cache. A partial update only moves the
                        // version forward: the adapter holds the cached tag_users, so updateData has
                        // already changed them.
                        UserConfig.TagResponse = mAddTagResponse;
                    } else if (mAddTagResponse.is_update == 1 && UserConfig.TagResponse != null) {
                        mAdapter.updateData(mAddTagResponse.tag_users);
                        // Without a cached full response there is nothing to update.
                        UserConfig.TagResponse.version = mAddTagResponse.version;
                    }
                    mTvNoGroup.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.VISIBLE);
                    mDivider.setVisibility(View.VISIBLE);
                } else {
                    mTvNoGroup.setVisibility(View.VISIBLE);
                    expandableListView.setVisibility(View.GONE);
                    mDivider.setVisibility(View.GONE);
                }

            }
        }), 10);
    }



    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only tagPush is registered, but the id check keeps other notifications from refetching.
        if (id == NotificationCenter.tagPush) {
            // 数据
            initData();
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Pairs with the addObserver call in createView.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.tagPush);

    }
}
