/*
 * Shows a group notice read-only: its text, the poster's avatar and name, and its time, all taken
 * from the fragment arguments. Admins get an Edit item that opens GroupNoticeEditActivity with the
 * chat id and the current text. A GroupNoticeChanged notification, which that editor posts on
 * success, replaces both the shown text and the stored notice, so a second edit starts from the
 * new text.
 */
package org.telegram.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.PhotoViewer;

public class GroupNoticeActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private String notice;
    private int chat_id;
    /**
     * Poster id; when the user is not cached, the chat's photo and title are shown instead.
     */
    private int user_id;
    private BackupImageView image;
    private TextView content;
    private TextView name;
    private TextView time;
    private TextView tip;
    /**
     * Decides whether the Edit item appears and whether the tip is hidden.
     */
    public boolean isAdmin;
    /**
     * A preformatted string shown as given.
     */
    private String createTime;

    public GroupNoticeActivity(Bundle arguments) {
        super(arguments);
    }

    @Override
    public boolean onFragmentCreate() {
        // Arguments are read here, before createView and initView use them.
        isAdmin = arguments.getBoolean("isAdmin", false);
        chat_id = arguments.getInt("chat_id", 0);
        user_id = arguments.getInt("user_id", 0);
        createTime = arguments.getString("createTime");
        notice = arguments.getString("notice");
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.GroupNoticeChanged);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.GroupNoticeChanged);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("GroupNotice", R.string.GroupNotice));
        if (isAdmin) {
            // Id 1 is matched in onItemClick to open the editor.
            actionBar.createMenu().addItem(1, LocaleController.getString("Edit", R.string.Edit), R.color.blue);
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int i) {
                if (i == -1) {
                    finishFragment();
                } else if (i == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("chat_id", chat_id);
                    // Passes the latest text, which didReceivedNotification keeps current after
                    // edits.
                    bundle.putString("notice", notice);
                    GroupNoticeEditActivity f = new GroupNoticeEditActivity(bundle);
                    presentFragment(f);
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_group_notice, null);
        frameLayout.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    void initView(View view) {
        image = (BackupImageView) view.findViewById(R.id.image);
        name = (TextView) view.findViewById(R.id.name);
        time = (TextView) view.findViewById(R.id.time);
        content = (TextView) view.findViewById(R.id.content);
        tip = (TextView) view.findViewById(R.id.tip);
        // The tip shows only to non-admins, who have no Edit item.
        tip.setVisibility(isAdmin ? View.GONE : View.VISIBLE);
        content.setText(notice);
        // Lets a long notice scroll inside the TextView.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
        TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chat_id);

        TLRPC.FileLocation photo_small;
        TLRPC.FileLocation photo_big;
        // The poster's photo is used when the user is cached and has one; otherwise the group's
        // photo is used.
        if (user != null && user.photo != null) {
            photo_small = user.photo.photo_small;
            photo_big = user.photo.photo_big;
        } else {
            photo_small = chat.photo.photo_small;
            photo_big = chat.photo.photo_big;
        }
        image.setImage(photo_small, "50_50", getParentActivity().getResources().getDrawable(R.drawable.ic_head_default_group));
        // Hides the thumbnail while PhotoViewer is showing the same full-size photo.
        image.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photo_big), false);
        // Without createTime, the current moment is shown in year-month-day hour:minute:second
        // form.
        if (!TextUtils.isEmpty(createTime)) {
            time.setText(createTime);
        } else {
            time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        if (user != null) {
            // First and last names are joined with no separator, and a null part becomes empty.
            name.setText((user.first_name != null ? user.first_name : "") + (user.last_name != null ? user.last_name : ""));
        } else {
            name.setText(chat.title);
        }
    }


    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.GroupNoticeChanged) {
            // args[0] carries the published text; it updates the view and the value passed to the
            // next edit.
            content.setText(args[0].toString());
            notice = args[0].toString();
        }
    }
}
