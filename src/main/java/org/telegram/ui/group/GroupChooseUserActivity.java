/*
 * Lets the user tick several users from a supplied list and hands the selection back through
 * OnChooseUsersListener. The arguments Bundle decides the mode: isEditAdmin chooses the title and
 * the five-user cap, isAdd is passed through to the listener, and size is read only when isAdd is
 * set. Each toggle updates chooseUsers, the comma-joined names line, the visibility of the Done
 * item and, when rSize is positive, the adapter's remaining count. Done calls request() and the
 * listener only if at least one user is ticked, and it always closes the screen.
 */
package org.telegram.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.GroupChooseUserAdapter;
import org.telegram.ui.Components.IndexBar;
import org.telegram.ui.Components.LayoutHelper;

public class GroupChooseUserActivity extends BaseFragment {
    private RecyclerView userList;
    private GroupChooseUserAdapter adapter;
    private LinearLayoutManager manager;
    private IndexBar mIndexBar;
    private List<TLRPC.User> users;
    private ActionBarMenuItem actionBarMenuItem;
    private int rSize;
    private boolean isAdd;
    /**
     * The true initializer is replaced in onFragmentCreate, where a missing key makes
     * Bundle.getBoolean return false.
     */
    private boolean isEditAdmin = true;
    private List<TLRPC.User> chooseUsers = new ArrayList<>();
    private TextView choose_users;
    private OnChooseUsersListener onChooseUsersListener;

    public GroupChooseUserActivity(Bundle args, List<TLRPC.User> users) {
        super(args);
        this.users = users;
    }

    public void setOnChooseUsersListener(OnChooseUsersListener onChooseUsersListener) {
        this.onChooseUsersListener = onChooseUsersListener;
    }

    @Override
    public boolean onFragmentCreate() {
        isEditAdmin = arguments.getBoolean("isEditAdmin");
        isAdd = arguments.getBoolean("isAdd");
        if (isAdd) {
            // Without isAdd, rSize stays 0, so the adapter never receives a remaining count.
            rSize = arguments.getInt("size");
        }
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        String title = "选择管理员";
        if (!isEditAdmin) {
            title = "选择黑名单";
        }
        actionBar.setTitle(title);
        actionBarMenuItem = actionBar.createMenu()
                .addItem(1, LocaleController.getString("Done", R.string.Done), R.color.blue);
        // Hidden until at least one user is ticked; the item click listener toggles it.
        actionBarMenuItem.setVisibility(View.GONE);
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout)fragmentView;
        View cont = LayoutInflater.from(context).inflate(R.layout.activity_group_choose_user,null);
        frameLayout.addView(cont, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,LayoutHelper.MATCH_PARENT));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                switch (id) {
                    case -1:
                        finishFragment();
                        break;
                    case 1: {
                        // Done with nothing ticked just closes without notifying the listener.
                        if (chooseUsers.size() > 0) {
                            request();
                            if (onChooseUsersListener != null) {
                                onChooseUsersListener.onChoose(chooseUsers, isAdd);
                            }
                        }
                        finishFragment();
                    }
                }
            }
        });
        initView(cont);
        return fragmentView;
    }

    public void initView(View view) {
        choose_users = (TextView)view.findViewById(R.id.choose_users);
        userList = view.findViewById(R.id.userList);
        mIndexBar = (IndexBar) view.findViewById(R.id.index_bar);
        setAdapter();
    }

    private void setAdapter() {
        if (adapter == null) {
            adapter = new GroupChooseUserAdapter(getParentActivity(), users);
            if (rSize > 0) {
                adapter.setrSize(rSize);
            }
            adapter.setOnItemClickListener(onItemClickListener);
            manager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
            userList.setLayoutManager(manager);
            // The index bar is given the list's own layout manager and the adapter's data, so both
            // refer to the same rows.
            mIndexBar.setNeedRealIndex(true)//设置需要真实的索引
                    .setmLayoutManager(manager);//设置RecyclerView的LayoutManager
            mIndexBar.setmSourceDatas(adapter.getDatas())
                    .invalidate();
            userList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void request() {}

    /**
     * The position indexes users and isCheck is the row's new state. In admin mode a sixth tick is
     * refused with a toast and returns before any state changes.
     */
    private GroupChooseUserAdapter.OnItemClickListener onItemClickListener = (position, isCheck) -> {
        TLRPC.User user = users.get(position);
        if (isCheck) {
            if (isEditAdmin && chooseUsers.size() >= 5) {
                ToastUtil.show("管理员最多为5个");
                return;
            }
            chooseUsers.add(user);
        } else {
            // The user is removed by object equality with the instance added on check.
            chooseUsers.remove(user);
        }
        if (rSize > 0) {
            // The adapter receives the remaining allowance. For example, with rSize 10 and 3 users
            // ticked it is given 7.
            adapter.setrSize(rSize - chooseUsers.size());
        }
        actionBarMenuItem.setVisibility(chooseUsers.size() > 0 ? View.VISIBLE : View.GONE);

        // Each name is prefixed with a comma and the first comma is then stripped. For example,
        // "Ann" and "Bo" become ",Ann,Bo" and then "Ann,Bo"; with nothing ticked the text is
        // empty.
        StringBuilder stringBuilder = new StringBuilder();
        for (TLRPC.User u : chooseUsers) {
            stringBuilder.append("," + u.first_name + u.last_name);
        }
        String names = stringBuilder.toString();
        if (names.length() > 0) {
            names = names.substring(1);
        }
        choose_users.setText(names);
    };

    /**
     * Receives the live chooseUsers list together with the isAdd flag from the arguments.
     */
    public interface OnChooseUsersListener {
        void onChoose(List<TLRPC.User> users, boolean isAdd);
    }
}
