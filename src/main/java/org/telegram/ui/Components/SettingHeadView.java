/*
 * A settings header that inflates its layout into itself and themes the name and phone texts from
 * Theme colours. It exposes the check-in row for the host to attach a click handler, and switches
 * that row between its checked and unchecked looks.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * Header for the settings screen. Both constructors inflate the layout; the single-argument one
 * delegates to the constructor with attributes.
 */
public class SettingHeadView extends FrameLayout {
    private BackupImageView mIvHead;
    private TextView mTvName;
    private TextView mTvPhoneNum;
    private LinearLayout mLlSignIn;
    private ImageView mIvSignIn;
    private TextView mTvSignIn;

    public SettingHeadView(Context context) {
        this(context, null);
    }

    public SettingHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root adds the layout's views directly as children of this
        // FrameLayout, so the findViewById lookups below search them.
        LayoutInflater.from(context).inflate(R.layout.setting_head_view, this);
        mIvHead = (BackupImageView) findViewById(R.id.iv_head);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mLlSignIn = (LinearLayout) findViewById(R.id.ll_sign_in);
        mIvSignIn = (ImageView) findViewById(R.id.iv_sign_in);
        mTvSignIn = (TextView) findViewById(R.id.tv_sign_in);
        mTvName.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        mTvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
        mTvPhoneNum.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        // Rounds the avatar corners by 4 dp, converted to pixels for the current screen.
        mIvHead.setRoundRadius(AndroidUtilities.dp(4));
    }

    /**
     * Returned so the host can attach its own listener; this class sets none.
     */
    public LinearLayout getSignIn() {
        return mLlSignIn;
    }

    /**
     * Only replaces the stored reference; the view inflated into the layout stays where it is.
     */
    public void setIvHead(BackupImageView ivHead) {
        mIvHead = ivHead;
    }

    public void setTvName(TextView tvName) {
        mTvName = tvName;
    }

    public void setTvPhoneNum(TextView tvPhoneNum) {
        mTvPhoneNum = tvPhoneNum;
    }

    /**
     * Always makes the row visible first. Checked disables the row and text and hides the icon;
     * unchecked re-enables them and shows the icon, so each call fully resets the row.
     */
    public void changeSignInState(boolean isChecked) {
        mLlSignIn.setVisibility(VISIBLE);
        if (isChecked) {
            mLlSignIn.setEnabled(false);
            mTvSignIn.setEnabled(false);
            mTvSignIn.setText(R.string.CheckedIn);
            mIvSignIn.setVisibility(GONE);
        } else {
            mLlSignIn.setEnabled(true);
            mTvSignIn.setEnabled(true);
            mTvSignIn.setText(R.string.CheckIn);
            mIvSignIn.setVisibility(VISIBLE);
        }
    }
}
