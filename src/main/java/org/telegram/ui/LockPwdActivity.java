/*
 * A settings screen for the app's passcode lock. One switch turns the passcode on or off, another
 * row replaces it, a toggle enables fingerprint unlock, and a picker sets the auto-lock delay. All
 * state lives in SharedConfig fields. Each change is saved with SharedConfig.saveConfig, and the
 * screen redraws from those fields through updateData, which also runs on every resume. With type
 * 0 the fragment listens for didSetPasscode, so passcode changes posted from any screen refresh
 * it. With type 2, createView first asks for the current passcode, and cancelling that prompt
 * closes the screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.InputViewDialog;
import org.telegram.ui.Components.dialog.TimeSelectDialog;

public class LockPwdActivity extends BaseFragment implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate {

    private CommonItemView mItemLockSwitch;
    private CommonItemView mItemmodifyLock;
    private CommonItemView mItemFingerprintLock;
    private CommonItemView mItemAutoLock;
    private TextView mTvBottomMsg;
    /**
     * Any value other than 0 or 2 gets neither the observer nor the opening prompt.
     */
    private int type;//0：监听密码变更，2：打开时验证锁屏密码

    public LockPwdActivity(int type) {
        this.type = type;
    }

    @Override
    public boolean onFragmentCreate() {
        // The same type check guards removal in onFragmentDestroy, so the observer is added and
        // removed in matching pairs.
        if (type == 0)
            NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.didSetPasscode);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();

        if (type == 0)
            NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.didSetPasscode);
    }

    @Override
    public View createView(Context context) {
        /******标题栏********/
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);

        actionBar.setTitle(LocaleController.getString("LockCode", R.string.LockCode));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the action bar reports for the back button set above.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        /******根布局*****/
        fragmentView = new FrameLayout(context);
        FrameLayout root = (FrameLayout) fragmentView;
        // The layout is inflated without a parent, so its size comes from the createFrame params
        // given when it is added to root, which fill the frame.
        View mainLayout = LayoutInflater.from(context).inflate(R.layout.activity_lock_pwd, null);
        root.addView(mainLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        initView(mainLayout);

        //弹出,提示验证开启密码
        if (type == 2) {
            final InputViewDialog dialog = new InputViewDialog(getParentActivity());
            dialog.show();
            dialog.setTitle(LocaleController.getString("InputPasswordLock", R.string.InputPasswordLock));
            dialog.setConfirmListener(new InputViewDialog.InputViewListener() {
                @Override
                public void onConfirmClick(String str) {
                    // A positive passcodeRetryInMs means a lockout is running, and the entry is
                    // rejected without being checked. The wait is rounded up to whole seconds, so
                    // 1500 ms is shown as 2 seconds.
                    long time = SharedConfig.passcodeRetryInMs;
                    if (time > 0) {
                        double value = Math.ceil(time / 1000.0);
                        ToastUtil.show(LocaleController.formatString("TooManyTries", R.string.TooManyTries, LocaleController.formatPluralString("Seconds", Math.max(1, (int) value))));
                    } else {
                        // On a wrong passcode the bad-try counter goes up and the input is
                        // cleared, while the dialog stays open for another try.
                        if (!SharedConfig.checkPasscode(str)) {
                            SharedConfig.increaseBadPasscodeTries();
                            ToastUtil.show(LocaleController.getString("PasswordError", R.string.PasswordError));
                            dialog.clear();
                            return;
                        }
                        // On success the bad-try counter is reset and saved. Only the dialog is
                        // dismissed, and the settings screen stays open.
                        SharedConfig.badPasscodeTries = 0;
                        SharedConfig.saveConfig();
                        dialog.dismiss();
                    }
                }

                @Override
                public void onCancelClick() {
                    // Cancelling the prompt leaves the screen, so its settings are not reachable
                    // without entering the passcode.
                    finishFragment();
                }
            });
        }

        return fragmentView;
    }


    /**
     * The lock counts as on whenever passcodeHash is non-empty. autoLockIn is in seconds. Minutes
     * use integer division, while hours and days are rounded up. For example, 300 gives 5 Minutes,
     * 3600 fails the first test and gives 1 Hours, 18000 gives 5 Hours, and 90000 gives ceil(1.04)
     * = 2 Days.
     */
    private void updateData() {
        mItemLockSwitch.getMySwitch().setChecked(SharedConfig.passcodeHash.length() > 0);
        mItemFingerprintLock.getMySwitch().setChecked(SharedConfig.useFingerprint);
        int value = SharedConfig.autoLockIn;
        String text;
        if (value == 0) {
            text = LocaleController.formatString("AutoLockDisabled", R.string.AutoLockDisabled);
        } else if (value < 60 * 60) {
            text = LocaleController.formatString("AutoLockInTime", R.string.AutoLockInTime, LocaleController.formatPluralString("Minutes", value / 60));
        } else if (value < 60 * 60 * 24) {
            text = LocaleController.formatString("AutoLockInTime", R.string.AutoLockInTime, LocaleController.formatPluralString("Hours", (int) Math.ceil(value / 60.0f / 60)));
        } else {
            text = LocaleController.formatString("AutoLockInTime", R.string.AutoLockInTime, LocaleController.formatPluralString("Days", (int) Math.ceil(value / 60.0f / 60 / 24)));
        }

        mItemAutoLock.getTvRight().setText(text);

        // The modify row stays visible in both cases. Only the fingerprint row, the auto-lock row
        // and the bottom hint depend on a passcode being set.
        if (SharedConfig.passcodeHash.length() > 0) {
            mItemFingerprintLock.setVisibility(View.VISIBLE);
            mItemAutoLock.setVisibility(View.VISIBLE);
            mTvBottomMsg.setVisibility(View.VISIBLE);
        } else {
            mItemFingerprintLock.setVisibility(View.GONE);
            mItemAutoLock.setVisibility(View.GONE);
            mTvBottomMsg.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on resume picks up SharedConfig changes made while another screen was in
        // front.
        updateData();
    }

    private void initView(View mainLayout) {
        mItemLockSwitch = (CommonItemView) mainLayout.findViewById(R.id.item_lock_switch);
        mItemLockSwitch.setLeftText(LocaleController.getString("LockCode", R.string.LockCode));

        mItemmodifyLock = (CommonItemView) mainLayout.findViewById(R.id.item_modify_lock);
        mItemmodifyLock.setLeftText(LocaleController.getString("UpdateLockCode", R.string.UpdateLockCode));

        mItemFingerprintLock = (CommonItemView) mainLayout.findViewById(R.id.item_fingerprint_lock);
        mItemFingerprintLock.setLeftText(LocaleController.getString("UnlockFingerprint", R.string.UnlockFingerprint));

        mItemAutoLock = (CommonItemView) mainLayout.findViewById(R.id.item_auto_lock);
        mItemAutoLock.setLeftText(LocaleController.getString("AutoLock", R.string.AutoLock));

        TextView tvLockHint = mainLayout.findViewById(R.id.tv_lock_hint);
        tvLockHint.setText(LocaleController.getString("LockHint", R.string.LockHint));
        mTvBottomMsg = mainLayout.findViewById(R.id.tv_bottom_msg);
        mTvBottomMsg.setText(LocaleController.getString("LockHint2", R.string.LockHint2));

        // All four rows share this fragment as their listener, and onClick tells them apart by
        // view id.
        mItemLockSwitch.setOnClickListener(this);
        mItemmodifyLock.setOnClickListener(this);
        mItemFingerprintLock.setOnClickListener(this);
        mItemAutoLock.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_lock_switch:
                // With a passcode set, tapping the switch turns the lock off at once. It clears
                // the hash and appLocked, saves, redraws, and posts didSetPasscode so that type-0
                // screens refresh.
                if (SharedConfig.passcodeHash.length() != 0) {
                    SharedConfig.passcodeHash = "";
                    SharedConfig.appLocked = false;
                    SharedConfig.saveConfig();
                    updateData();
                    NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.didSetPasscode);
                } else {
                    final InputViewDialog dialog = new InputViewDialog(getParentActivity());
                    dialog.show();
                    dialog.setConfirmListener(new InputViewDialog.InputViewListener() {
                        @Override
                        public void onConfirmClick(String str) {
                            try {
                                // A fresh 16-byte random salt is drawn for each new passcode. The
                                // hashed buffer is salt, then passcode, then salt again. For
                                // "1234" (4 UTF-8 bytes) the buffer is 36 bytes: the salt at 0–15,
                                // the passcode at 16–19 and the salt at 20–35. The stored hash is
                                // the 64-character hex form of its SHA-256 digest.
                                SharedConfig.passcodeSalt = new byte[16];
                                Utilities.random.nextBytes(SharedConfig.passcodeSalt);
                                byte[] passcodeBytes = str.getBytes("UTF-8");
                                byte[] bytes = new byte[32 + passcodeBytes.length];
                                System.arraycopy(SharedConfig.passcodeSalt, 0, bytes, 0, 16);
                                System.arraycopy(passcodeBytes, 0, bytes, 16, passcodeBytes.length);
                                System.arraycopy(SharedConfig.passcodeSalt, 0, bytes, passcodeBytes.length + 16, 16);
                                SharedConfig.passcodeHash = Utilities.bytesToHex(Utilities.computeSHA256(bytes, 0, bytes.length));
                            } catch (Exception e) {
                                FileLog.e(e);
                            }
                            // These steps sit outside the try, so they still run after a logged
                            // exception.
                            SharedConfig.saveConfig();
                            dialog.dismiss();
                            updateData();
                            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.didSetPasscode);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });

                }
                break;
            case R.id.item_fingerprint_lock:
                // The toggle flips the stored flag rather than reading the switch, and updateData
                // then sets the switch to match.
                SharedConfig.useFingerprint = !SharedConfig.useFingerprint;
                SharedConfig.saveConfig();
                updateData();
                break;
            case R.id.item_auto_lock:
                // The dialog positions map to delays: 0 is off, 1 is 60 s, 2 is 300 s, 3 is 3600 s
                // and 4 is 18000 s. The current value is preselected, and a stored value outside
                // this set leaves nothing preselected.
                final TimeSelectDialog dialog = new TimeSelectDialog(getParentActivity());
                dialog.show();
                if (SharedConfig.autoLockIn == 0) {
                    dialog.setClickItem(0);
                } else if (SharedConfig.autoLockIn == 60) {
                    dialog.setClickItem(1);
                } else if (SharedConfig.autoLockIn == 5 * 60) {
                    dialog.setClickItem(2);
                } else if (SharedConfig.autoLockIn == 60 * 60) {
                    dialog.setClickItem(3);
                } else if (SharedConfig.autoLockIn == 5 * 60 * 60) {
                    dialog.setClickItem(4);
                }

                // A position outside 0–4 leaves autoLockIn unchanged, but the dialog is still
                // saved, dismissed and redrawn.
                dialog.setonSelectListener((position) -> {
                    if (position == 0) {
                        SharedConfig.autoLockIn = 0;
                    } else if (position == 1) {
                        SharedConfig.autoLockIn = 60;
                    } else if (position == 2) {
                        SharedConfig.autoLockIn = 5 * 60;
                    } else if (position == 3) {
                        SharedConfig.autoLockIn = 60 * 60;
                    } else if (position == 4) {
                        SharedConfig.autoLockIn = 5 * 60 * 60;
                    }

                    SharedConfig.saveConfig();
                    dialog.dismiss();
                    updateData();
                });
                break;
            case R.id.item_modify_lock:
                // A replacement passcode is hashed the same way as a new one, with a new salt that
                // replaces the old one.
                final InputViewDialog inputDialog = new InputViewDialog(getParentActivity());
                inputDialog.show();
                inputDialog.setConfirmListener(new InputViewDialog.InputViewListener() {
                    @Override
                    public void onConfirmClick(String str) {
                        try {
                            SharedConfig.passcodeSalt = new byte[16];
                            Utilities.random.nextBytes(SharedConfig.passcodeSalt);
                            byte[] passcodeBytes = str.getBytes("UTF-8");
                            byte[] bytes = new byte[32 + passcodeBytes.length];
                            System.arraycopy(SharedConfig.passcodeSalt, 0, bytes, 0, 16);
                            System.arraycopy(passcodeBytes, 0, bytes, 16, passcodeBytes.length);
                            System.arraycopy(SharedConfig.passcodeSalt, 0, bytes, passcodeBytes.length + 16, 16);
                            SharedConfig.passcodeHash = Utilities.bytesToHex(Utilities.computeSHA256(bytes, 0, bytes.length));
                            // Here dismissal sits inside the try. If hashing throws, the dialog
                            // stays open, while the save, redraw and notification below still run.
                            inputDialog.dismiss();
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                        SharedConfig.saveConfig();
                        updateData();
                        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.didSetPasscode);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                break;
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // This fires for every didSetPasscode post, including those from this screen's own switch
        // and modify rows.
        if (id == NotificationCenter.didSetPasscode) {
            if (type == 0)
                updateData();
        }
    }
}
