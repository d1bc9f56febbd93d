/*
 * Shows a screen for editing another user's name and note and, when that user is a live contact,
 * the tags they are filed under. onFragmentCreate checks that the user is cached and subscribes to
 * moveGroupName. createView builds the action bar, binds the inflated layout and requests the tags
 * from the server. onResume fills in the avatar and name fields. Done calls saveName, which either
 * re-adds the contact with the current tag ids or sends a remark request for a non-contact;
 * editSuccess then closes the screen and broadcasts refresh notifications.
 */
package org.telegram.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.MuTextWatcher;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.WarpLinearLayout;
import org.telegram.ui.MoveToGroupingActivity;
import org.telegram.ui.PhotoViewer;

public class EditNickNameActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Computed in createView before init runs; it picks the title, whether the group row is shown,
     * and which save path saveName takes.
     */
    private boolean isContact = false;
    /**
     * Read from the "user_id" argument; 0 means no user, and most lookups are then skipped.
     */
    private int user_id;
    private BackupImageView ivHead;
    private EditText etLastName;
    private View ivDelFirst;
    private EditText etFirstName;
    private View ivDelLast;
    private AvatarDrawable avatarDrawable;
    private RelativeLayout mRlGroup;
    private TextView mTvHint;
    /**
     * Null until the tag request answers or a moveGroupName notification arrives, so every reader
     * checks for null first.
     */
    private ArrayList<TLRPC.UserTag> mTags;
    private WarpLinearLayout mLlContainer;
    /**
     * Set once the name fields have been filled, so later resumes do not overwrite what the user
     * typed.
     */
    private boolean namesShown;

    public EditNickNameActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // When no user is cached for a non-zero id, returning false stops the fragment from
        // opening; an id of 0 skips the check.
        user_id = arguments.getInt("user_id", 0);
        if (user_id != 0) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
            if (user == null) {
                return false;
            }
        }
        // Paired with the removeObserver call in onFragmentDestroy, so the observer does not
        // outlive the fragment.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.moveGroupName);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.moveGroupName);
    }

    @Override
    public View createView(Context context) {
        // Item id 10 must match the branch in onItemClick below; -1 is the back button.
        actionBar.createMenu().addItem(10, LocaleController.getString("Done", R.string.Done), R.color.blue);
        fragmentView = new FrameLayout(context);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_edit_nickname, null);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
        // A deleted user counts as a non-contact even if the contact flag is set.
        isContact = user != null && user.contact && !user.deleted;
        if (isContact) {
            actionBar.setTitle(LocaleController.getString("SetUpNotesAndGroups", R.string.SetUpNotesAndGroups));
        } else {
            actionBar.setTitle(LocaleController.getString("SetUpNotes", R.string.SetUpNotes));
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 10) {
                    saveName();
                }
            }
        });
        // init needs isContact from above, and it must bind mTvHint and mLlContainer before
        // updateTagData's callback can touch them.
        init(view);
        ((FrameLayout) fragmentView).addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        updateTagData();
        return fragmentView;
    }


    private void init(View view) {
        ivHead = (BackupImageView) view.findViewById(R.id.iv_head);
        etLastName = view.findViewById(R.id.et_last_name);
        etLastName.setHint(LocaleController.getString("LastName", R.string.LastName));
        ivDelFirst = view.findViewById(R.id.iv_del_first);
        etFirstName = view.findViewById(R.id.et_first_name);
        etFirstName.setHint(LocaleController.getString("PleaseEnterComments", R.string.PleaseEnterComments));
        ivDelLast = view.findViewById(R.id.iv_del_last);
        mRlGroup = view.findViewById(R.id.rl_group);
        mTvHint = view.findViewById(R.id.tv_hint);
        mLlContainer = view.findViewById(R.id.ll_container);
        etLastName.addTextChangedListener(new MuTextWatcher(etLastName, ivDelLast));
        etFirstName.addTextChangedListener(new MuTextWatcher(etFirstName, ivDelFirst));

        View tvGroupLabel = view.findViewById(R.id.tvGroupLabel);
        if (!isContact) {
            tvGroupLabel.setVisibility(View.GONE);
            mRlGroup.setVisibility(View.GONE);
        }

        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_id != 0) {
                    TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                    if (user.photo != null && user.photo.photo_big != null) {
                        PhotoViewer.getInstance().setParentActivity(getParentActivity());
                        PhotoViewer.getInstance().openPhoto(user.photo.photo_big, provider);
                    }
                }
            }
        });
        mRlGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Passes the current list, which is null if the tag request has not answered yet.
                // This screen picks up changed tags only through the moveGroupName notification.
                bundle.putSerializable("tags", mTags);
                presentFragment(new MoveToGroupingActivity(bundle), false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; the names are filled in only the first time, so edits made before
        // going to another screen stay.
        updateProfileData();
    }

    private void updateTagData() {
        TLRPC.UserGetContactsTagRequest req = new TLRPC.UserGetContactsTagRequest();
        req.user_id = user_id;
        // The callback switches to the UI thread because it changes views.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // On an error nothing changes, so the hint and container keep whatever the layout set.
            if (error == null) {
                mTags = ((TLRPC.UserGetContactsTagResponse) response).tags;
                // An empty or null list shows the hint and hides the tag container; otherwise one
                // label is added per tag.
                if (mTags != null && mTags.size() > 0) {
                    for (int i = 0; i < mTags.size(); i++) {
                        addTextview(mTags.get(i).tag_name);
                    }
                    mTvHint.setVisibility(View.GONE);
                    mLlContainer.setVisibility(View.VISIBLE);
                } else {
                    mTvHint.setVisibility(View.VISIBLE);
                    mLlContainer.setVisibility(View.GONE);
                }
            }
        }), 10);

    }

    private void updateProfileData() {
        if (user_id != 0) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
            TLRPC.FileLocation smallPic = null;
            TLRPC.FileLocation bigPic = null;
            if (user.photo != null) {
                smallPic = user.photo.photo_small;
                bigPic = user.photo.photo_big;
            }
            avatarDrawable = new AvatarDrawable();
            avatarDrawable.setProfile(true);
            avatarDrawable.setInfo(user);
            ivHead.setRoundRadius(AndroidUtilities.dp(4));
            // Loads the small photo, with a default head drawable as the placeholder when the user
            // has none.
            ivHead.setImage(smallPic, "50_50", getParentActivity().getResources().getDrawable(R.drawable.ic_head_default));
            // Hides the avatar while the photo viewer is showing this same big photo;
            // willHidePhotoViewer makes it visible again.
            ivHead.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(bigPic), false);
            if (!namesShown) {
                namesShown = true;
                etLastName.setText(user.last_name);
                etFirstName.setText(user.first_name);
            }


        }
    }

    private void saveName() {
        String first_name = etFirstName.getText().toString();
        // An empty note field blocks the save with a toast and changes nothing.
        if (TextUtils.isEmpty(first_name)) {
            ToastUtil.show(R.string.InvalidFirstName);
            return;
        }
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
        // The cached user object is changed in both branches before any request goes out, so it
        // keeps the new names even if the remark request fails.
        user.first_name = first_name;
        user.last_name = etLastName.getText().toString();
        if (isContact) {
            // Collects the tag ids in order; tags with ids 5 and 9 give [5, 9], and a null mTags
            // gives an empty list.
            ArrayList<Long> tagids = new ArrayList<>();
            if (mTags != null) {
                for (int i = 0; i < mTags.size(); i++) {
                    tagids.add(mTags.get(i).tag_id);
                }
            }
            ContactsController.getInstance(currentAccount).addContact(user, 1, tagids);
            // Runs right after addContact returns, without waiting for a server reply in this
            // code.
            editSuccess();
        } else {
            // For a non-contact, only the first-name field is sent as the remark, together with
            // the peer's id and access hash; the last name is not sent.
            TLRPC.TLContactsEditRemarkNonFriendReq req = new TLRPC.TLContactsEditRemarkNonFriendReq();
            req.peer = new TLRPC.TL_inputPeerUser();
            req.peer.user_id = user_id;
            req.peer.access_hash = user.access_hash;
            req.remark_name = first_name;
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
                @Override
                public void run(TLObject response, TLRPC.TL_error error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a TL_boolTrue response counts as success; an error or any other
                            // response shows the failure toast and keeps the screen open.
                            if (response instanceof TLRPC.TL_boolTrue) {
                                editSuccess();
                            } else {
                                ToastUtil.show(LocaleController.getString("EditRemakFailed", R.string.EditRemakFailed));
                            }
                        }
                    });
                }
            });
        }
    }

    private void editSuccess() {
        finishFragment();
        // Writes 1 under the key "spam3_" plus the user id in the account's notification settings.
        MessagesController.getNotificationsSettings(currentAccount).edit().putInt("spam3_" + user_id, 1).apply();
        // Tells the rest of the app to refresh its views and this peer's settings, so the new name
        // appears elsewhere.
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, 1);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.peerSettingsDidLoaded, user_id);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.moveGroupName) {
            // Expects a list of UserTag as the first argument; a null or empty list shows the hint
            // instead of labels.
            mTags = (ArrayList<TLRPC.UserTag>) args[0];
            if (mTags != null && mTags.size() > 0) {
                // The old labels are cleared first so the new list replaces them and does not get
                // appended to them.
                mLlContainer.removeAllViews();
                for (int i = 0; i < mTags.size(); i++) {
                    addTextview(mTags.get(i).tag_name);
                }
                mTvHint.setVisibility(View.GONE);
                mLlContainer.setVisibility(View.VISIBLE);
            } else {
                mTvHint.setVisibility(View.VISIBLE);
                mLlContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one rounded blue tag label and appends it to the wrapping container, with an 11dp
     * left margin separating it from the previous label.
     */
    public void addTextview(String text) {
        TextView textView = new TextView(getParentActivity());
        textView.setTextSize(14);
        textView.setHeight(AndroidUtilities.dp(26f));
        textView.setTextColor(Color.parseColor("#2A70E5"));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(AndroidUtilities.dp(8f), 0, AndroidUtilities.dp(8f), 0);
        textView.setBackground(getParentActivity().getResources().getDrawable(R.drawable.shape_stroke_blue_radius13));
        textView.setText(text);
        LinearLayout.LayoutParams params = LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 11f, 0f, 0f, 0f);
        mLlContainer.addView(textView, params);
    }


    /**
     * Tells the photo viewer where the avatar sits on screen, so it can treat the avatar view as
     * the source of the big photo.
     */
    private PhotoViewer.PhotoViewerProvider provider = new PhotoViewer.EmptyPhotoViewerProvider() {
        @Override
        public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            // A null location, or one that differs from the user's current big photo in local id,
            // volume id or dc id, gets no place and null is returned.
            if (fileLocation == null) {
                return null;
            }

            TLRPC.FileLocation photoBig = null;
            if (user_id != 0) {
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                if (user != null && user.photo != null && user.photo.photo_big != null) {
                    photoBig = user.photo.photo_big;
                }
            }
            if (photoBig != null && photoBig.local_id == fileLocation.local_id && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                int[] coord = new int[2];
                ivHead.getLocationInWindow(coord);
                PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
                object.viewX = coord[0];
                // The status bar height is subtracted from the window y only below Lollipop; on
                // newer versions the y is used as is.
                object.viewY = coord[1] - (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? AndroidUtilities.statusBarHeight : 0);
                object.parentView = ivHead;
                object.imageReceiver = ivHead.getImageReceiver();
                if (user_id != 0) {
                    object.dialogId = user_id;
                }
                // The thumb, corner radius and scale are taken from the avatar's image receiver
                // and view, so they match what is on screen.
                object.thumb = object.imageReceiver.getBitmapSafe();
                object.size = -1;
                object.radius = ivHead.getImageReceiver().getRoundRadius();
                object.scale = ivHead.getScaleX();
                return object;
            }
            return null;
        }

        @Override
        public void willHidePhotoViewer() {
            ivHead.getImageReceiver().setVisible(true, true);
        }

    };


    /**
     * Left empty, so a configuration change does nothing here.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
    }

    /**
     * Left empty; activity results are ignored.
     */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Nothing is written to the bundle, so neither the typed names nor the tags are saved through
     * it.
     */
    @Override
    public void saveSelfArgs(Bundle args) {

    }

    /**
     * Nothing is read back; the state comes from the user cache and the tag request instead.
     */
    @Override
    public void restoreSelfArgs(Bundle args) {

    }

}
