/*
 * Shows a profile card for someone the user may add as a friend, reached either with a user object
 * or with the fields of a scanned QR code. With a user, initView fills in the name, signature and
 * avatar, plus a next button that opens SendAgreeFriendActivity. With QR fields, only the name is
 * shown at first. getQRCodeInfo then asks the server about the code, and getUser fetches the
 * owner's user record, caches it and runs initView again to fill in the rest. An error from either
 * request shows a toast and closes the screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;

/**
 * 添加好友的个人资料
 */
public class AddFriendProfileActivity extends BaseFragment {

    /**
     * Null until a user is known; initView stops after the name while it is null, and getUser sets
     * it to the fetched user.
     */
    private TLRPC.User mUser;
    private AvatarDrawable avatarDrawable;
    private String qrcode_no;//二维码号码
    private String owner_id;//二维码生成用户id
    private String name;//二维码生成用户name

    /**
     * args must be non-null; the QR fields are read only when no user was passed, so in user mode
     * they stay null.
     */
    public AddFriendProfileActivity(Bundle args) {
        super(args);
        mUser = (TLRPC.User) args.getSerializable("user");
        if (mUser == null) {//二维码信息
            qrcode_no = args.getString("qrcode_no");
            owner_id = args.getString("owner_id");
            name = args.getString("name");
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("PersonalData", R.string.PersonalData));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        View view = LayoutInflater.from(context).inflate(R.layout.activity_add_friend_profile, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        // In QR mode the lookup starts right after the first initView, which showed only the name
        // taken from the code.
        if (mUser == null) {
            getQRCodeInfo();
        }
        return fragmentView;
    }

    private void initView(View view) {
        TextView tv_name = view.findViewById(R.id.tv_name);
        if (mUser == null) {
            tv_name.setText(name);
            return;
        } else {
            tv_name.setText(mUser.first_name);
        }

        TextView tv_signature_content = view.findViewById(R.id.tv_signature_content);
        // The signature falls back in order: the user's about text, then the cached full profile's
        // about text, then a localized empty-signature text.
        if (TextUtils.isEmpty(mUser.about)) {
            TLRPC.TL_userFull full = MessagesController.getInstance(currentAccount).getUserFull(mUser.id);
            if (full != null && !TextUtils.isEmpty(full.about)) {
                tv_signature_content.setText(full.about);
            } else {
                tv_signature_content.setText(LocaleController.getString("EmptySingnature", R.string.EmptySingnature));
            }
        } else {
            tv_signature_content.setText(mUser.about);
        }
        TextView tv_next = view.findViewById(R.id.tv_next);
        BackupImageView iv_head = (BackupImageView) view.findViewById(R.id.iv_head);
        // The avatar is set only when the user has a photo; it loads the small photo with the
        // 50_50 filter and shows the default head drawable until that image arrives.
        iv_head.setRoundRadius(AndroidUtilities.dp(8));
        TLRPC.UserProfilePhoto userProfilePhoto = mUser.photo;
        if (userProfilePhoto != null) {
            TLRPC.FileLocation photoSmall = userProfilePhoto.photo_small;
            TLRPC.FileLocation photoBig = userProfilePhoto.photo_big;
            avatarDrawable = new AvatarDrawable(mUser, true);
            avatarDrawable.setColor(Theme.getColor(Theme.key_avatar_backgroundInProfileBlue));
            iv_head.setImage(photoSmall, "50_50", getParentActivity().getResources().getDrawable(R.drawable.ic_head_default));
            // Hides this avatar while the photo viewer is showing the same big photo.
            iv_head.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photoBig), false);
        }
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转界面
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", mUser);
                bundle.putInt("type", 0);
                presentFragment(new SendAgreeFriendActivity(bundle));
            }
        });
    }


    private void getQRCodeInfo() {
        final LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.show();
        TLRPC.TL_admin_getQRCodeInfo info = new TLRPC.TL_admin_getQRCodeInfo();
        // owner_id must be a decimal int string; Integer.parseInt throws on null or any other
        // text.
        info.owner_id = Integer.parseInt(owner_id);
        info.qrcode_no = qrcode_no;
        ConnectionsManager.getInstance(currentAccount).sendRequest(info, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                // The reply is handled on the UI thread because it dismisses the dialog and
                // changes views.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (error == null) {
                            getUser((TLRPC.TL_QRCodeInfoResp) response);
                        } else {
                            String msg = error.text;
                            // Only a 400 error with the text QRCODE_NO_EXPIRED is shown as the
                            // localized expired-code message; any other error shows its raw text,
                            // or the server-error text if that is empty.
                            if (error.code == 400 && "QRCODE_NO_EXPIRED".equals(msg)) {
                                msg = LocaleController.getString("ExpireQrcode", R.string.ExpireQrcode);
                            }
                            showErrorMsg(msg);
                            // The screen closes after any QR lookup failure, since there is no
                            // user to show.
                            finishFragment();
                        }
                    }
                });
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
    }

    /**
     * A null or empty message is replaced by the localized ServerError text before the toast is
     * shown.
     */
    private void showErrorMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = LocaleController.getString("ServerError", R.string.ServerError);
        }
        Toast.makeText(getParentActivity(), msg, Toast.LENGTH_LONG).show();
    }

    private void getUser(final TLRPC.TL_QRCodeInfoResp info) {
        // A second loading dialog is shown here; the QR lookup's dialog was already dismissed
        // before this call.
        final LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.show();
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        TLRPC.InputUser inputUser = new TLRPC.TL_inputUser();
        // With a QR reply, the peer id and access hash from the server are used; with null, the
        // request falls back to owner_id and an access hash of zero.
        if (info != null) {
            inputUser.user_id = info.peer_id;
            inputUser.access_hash = info.access_hash;
        } else {
            inputUser.user_id = Integer.parseInt(owner_id);
            inputUser.access_hash = 0;
        }
        req.id.add(inputUser);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (error == null) {
                            TLRPC.Vector vector = (TLRPC.Vector) response;
                            // An empty reply means the user could not be loaded; the screen shows
                            // a failure toast and closes.
                            if (vector.objects.isEmpty()) {
                                showErrorMsg(LocaleController.getString("GetUserInfoFailed", R.string.GetUserInfoFailed));
                                finishFragment();
                                return;
                            }
                            // Every returned user is put into MessagesController before the first
                            // one becomes mUser.
                            for (int a = 0; a < vector.objects.size(); a++) {
                                MessagesController.getInstance(currentAccount).putUser((TLRPC.User) vector.objects.get(a), false);
                            }
                            mUser = (TLRPC.User) vector.objects.get(0);
                            // Running initView again on the outer FrameLayout works because
                            // findViewById searches its child views; with mUser now set, the
                            // signature, avatar and next button are filled in this time.
                            initView(fragmentView);
                        } else {
                            showErrorMsg(error.text);
                            finishFragment();
                        }
                    }
                });
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
    }
}
