/*
 * Fragment that lets the user choose tag groups. The constructor reads the preselected tags from
 * the "tags" argument. createView builds the action bar and the list, then init asks the server
 * for every user tag and fills the adapter on the UI thread. Pressing Done posts the adapter's
 * current selection through NotificationCenter under moveGroupName and closes the fragment, while
 * Back only closes it.
 */
package org.telegram.ui;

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

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.MoveToGroupingAdapter;
import org.telegram.ui.Components.LayoutHelper;

public class MoveToGroupingActivity extends BaseFragment {

  /**
   * Created in init, which createView calls, so it is set before any menu click can read it.
   */
  private MoveToGroupingAdapter mAdapter;

  /**
   * Id of the Done menu item; -1 in the click handler is the back button.
   */
  private static final int create_button = 1;
  private RecyclerView mRvGrouping;
  private TextView mTvEmpty;
  private ArrayList<TLRPC.UserTag> mSelectDatas;

  public MoveToGroupingActivity(Bundle args) {
    super(args);
    // Unchecked cast; if the "tags" key is absent this is null, and that null is later handed to
    // the adapter.
    mSelectDatas = (ArrayList<TLRPC.UserTag>) args.getSerializable("tags");
  }

  @Override public View createView(Context context) {
    fragmentView = new FrameLayout(context);
    FrameLayout frameLayout = (FrameLayout) fragmentView;
    View contentView =
        LayoutInflater.from(context).inflate(R.layout.activity_move_to_grouping, null);
    actionBar.setBackButtonImage(R.drawable.ic_ab_back);
    actionBar.setAllowOverlayTitle(true);
    actionBar.setTitle(LocaleController.getString("MoveToGroup", R.string.MoveToGroup));

    ActionBarMenu menu = actionBar.createMenu();
    menu.addItem(create_button, LocaleController.getString("Done", R.string.Done), R.color.blue);

    actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
      @Override public void onItemClick(int id) {
        if (id == -1) {
          finishFragment();
        } else if (id == create_button) {
          // Posted before finishFragment so listeners receive the adapter's selection while this
          // screen still exists.
          NotificationCenter.getInstance(currentAccount)
              .postNotificationName(NotificationCenter.moveGroupName, mAdapter.getSelectDatas());
          finishFragment();
        }
      }
    });

    mRvGrouping = contentView.findViewById(R.id.rv_grouping);
    mTvEmpty = contentView.findViewById(R.id.tv_empty);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
    mRvGrouping.setLayoutManager(linearLayoutManager);
    // Must run after mRvGrouping is looked up, because init attaches the adapter to it.
    init(contentView, context);

    frameLayout.addView(contentView,
        LayoutHelper.createFrame(RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.MATCH_PARENT));

    return fragmentView;
  }

  private void init(View contentView, Context context) {
    mAdapter = new MoveToGroupingAdapter(context);
    mRvGrouping.setAdapter(mAdapter);
    TLRPC.UserListTagRequest userListTagRequest = new TLRPC.UserListTagRequest();
    // The response callback is not on the UI thread, so all view changes are wrapped in
    // runOnUIThread.
    ConnectionsManager.getInstance(currentAccount)
        .sendRequest(userListTagRequest, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
          // When error is non-null nothing is changed, leaving the list and empty text as the
          // layout inflated them.
          if (error == null) {
            TLRPC.UserListTagResponse tagResponse = (TLRPC.UserListTagResponse) response;
            if (tagResponse.tags != null) {
              if (tagResponse.tags != null && tagResponse.tags.size() > 0) {
                mAdapter.setDatas(tagResponse.tags);
                // The preselected tags from the arguments are applied after the full tag list is
                // set.
                mAdapter.setSelectDatas(mSelectDatas);
                mRvGrouping.setVisibility(View.VISIBLE);
                mTvEmpty.setVisibility(View.GONE);
              } else {
                // An empty tag list shows the empty text without a toast; only a null list also
                // shows the toast below.
                mRvGrouping.setVisibility(View.GONE);
                mTvEmpty.setVisibility(View.VISIBLE);
              }
            } else {
              mRvGrouping.setVisibility(View.GONE);
              mTvEmpty.setVisibility(View.VISIBLE);
              ToastUtil.show("获取失败");
            }
          }
        }), 10);
  }
}
