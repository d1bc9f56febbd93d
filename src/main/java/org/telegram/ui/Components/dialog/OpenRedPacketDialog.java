/*
 * A full-screen, transparent-window dialog that shows who sent a red packet: their avatar and
 * their first name followed by a localized suffix, plus open, detail and close controls. The views
 * are created in onCreate, which runs on the first show(). The state setters and click setters
 * therefore only work after the dialog has been shown. Callers switch it to an expired or
 * fully-claimed state, which hides the open button and shows the detail link. They can also set
 * their own message and attach handlers for opening and for details.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class OpenRedPacketDialog extends Dialog{

    private BackupImageView mIvHead;
    private Context mContext;
    private ImageView mIvClose;
    private TextView mTvName;
    private ImageView mIvOpen;
    private TextView mTvDetail;
    private TextView mTvMsg;
    private int userId;//发红包人id

    public OpenRedPacketDialog(Context context,int userId) {
        super(context);
        mContext = context;
        this.userId = userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_red_packet);
        // A fully transparent background, combined with the MATCH_PARENT layout on the next line,
        // lets the layout draw its own shape over the whole screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        // The sender is read from the cache of the currently selected account. The user has to be
        // known there, since its photo and name are read right away.
        TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId);
        mIvHead = (BackupImageView) findViewById(R.id.iv_head);
        TLRPC.FileLocation photo = user.photo != null ? user.photo.photo_small : null;
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setProfile(true);
        avatarDrawable.setInfo(user);
        mIvHead.setRoundRadius(AndroidUtilities.dp(4));
        // The avatar is loaded from the small profile photo, or null when there is none. The
        // resource drawable is used as the placeholder.
        mIvHead.setImage(photo, "100_100", mContext.getResources().getDrawable(R.drawable.ic_head_default));

        mTvName = (TextView) findViewById(R.id.tv_name);
        String index = user.first_name;
        // The sender's first name has the localized suffix appended with no separator.
        mTvName.setText(index+ LocaleController.getString("sredPacket",R.string.sredPacket));
        mTvMsg = (TextView) findViewById(R.id.tv_msg);
        mIvOpen = (ImageView) findViewById(R.id.iv_open);
        mTvDetail = (TextView) findViewById(R.id.tv_detail);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(v->{
            dismiss();
        });
    }

    /**
     * 设置过期状态
     */
    public void setOverTime() {
       // Uses views created in initView, so this must not be called before the dialog has been
       // shown once. setComplete, setTvMsg and the click setters have the same requirement.
       mIvOpen.setVisibility(View.GONE);
       mTvDetail.setVisibility(View.VISIBLE);
       mTvMsg.setText("该红包已过期");
    }
    /**
     * 设置已领完状态
     */
    public void setComplete() {
        mIvOpen.setVisibility(View.GONE);
        mTvDetail.setVisibility(View.VISIBLE);
        mTvMsg.setText("该红包已被领完");
    }


    public void setTvMsg(String msg){
        mTvMsg.setText(msg);
    }

    /**
     * The detail view only becomes visible through setOverTime or setComplete, so this handler can
     * only be tapped in those states.
     */
    public void setDetailClick(View.OnClickListener onClickListener){
        mTvDetail.setOnClickListener(onClickListener);
    }

    public void setOpenClick(View.OnClickListener onClickListener){
        mIvOpen.setOnClickListener(onClickListener);
    }

}
