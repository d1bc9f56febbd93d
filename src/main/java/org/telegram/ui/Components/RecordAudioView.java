/*
 * Turns press, slide and tap gestures on a microphone image into callbacks on a
 * RecordViewListener, and keeps the nearby icons and prompt text in step with them. The touch
 * listener and onClick share a single int, recordStatus, plus the press timestamps. A press starts
 * recording. Sliding left or right arms delete or lock, and the release then cancels, sends or
 * locks. After a lock, taps on the same image stop the recording and then toggle preview playback.
 * The host drives the level circle through setAnimation and stopAnimation, and the timer text
 * through setRecordTime and setTimeGone.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;

/**
 * recordStatus values as the code uses them: 0 is idle or plain recording, 1 is delete armed, 2 is
 * locked, 3 is stopped with a preview ready, and 4 is preview playing. Only 0 lets a press begin
 * recording.
 */
public class RecordAudioView extends LinearLayout implements View.OnClickListener {
    private ImageView ivRecord;
    private ImageView ivRecordDelete;
    private ImageView ivRecordLock;
    private ImageView ivRecordSend;
    private ImageView ivRecordBack;
    private TextView tvRecordTime;
    private TextView tvRecordContent;
    private ImageView ivScale;

    /**
     * Set this before the first press: the begin call in the touch handler and the send-on-release
     * call use it without a null check.
     */
    private RecordViewListener listener;
    //录音状态
    private int recordStatus = 0;

    /**
     * True only between a press that began recording and its release or cancel; the release branch
     * runs only while it is set.
     */
    private boolean mIsRecording;

    /**
     * Set on every accepted press, even one that does not start recording. The release compares
     * against it to find how long the press lasted.
     */
    private long startRecordTime;
    /**
     * Time of the last release of a recording. For example, a release at 10000 ms and a new press
     * at 10300 ms gives 300 < 500, so that press is ignored.
     */
    private long endRecordTime;

    //记录x坐标值
    float x1 = 0;

    private final static int RECORD_AUDIO_INTERVAL = 500;
    /**
     * A press held 800 ms is below this, so its release cancels instead of sending.
     */
    private final static int MIN_RECORD_TIME = 1100;

    public void setListener(RecordViewListener listener) {
        this.listener = listener;
    }

    public RecordAudioView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Called from the constructor through initView, so a subclass override takes effect before any
     * of its own fields are initialized.
     */
    protected int getContentLayoutId() {
        return R.layout.view_record_video;
    }

    protected void initView(Context ctx) {
        LayoutInflater.from(ctx).inflate(getContentLayoutId(), this);

        // Only the exact value "zh" (also the default when the key is missing) selects the plain
        // icon set; any other language selects the _en drawables.
        SharedPreferences settings = MessagesController.getGlobalMainSettings();
        String language = settings.getString("language", "zh");//语言设置
        //点击语音说明
        tvRecordContent = (TextView) findViewById(R.id.tv_record_content);
        tvRecordContent.setText(LocaleController.getString("HoldToTalk", R.string.HoldToTalk));
        //秒表
        tvRecordTime = (TextView) findViewById(R.id.tv_record_time);
        //录音
        ivRecord = (ImageView) findViewById(R.id.iv_record);
        ivRecord.setOnClickListener(this);
        //删除
        ivRecordDelete = (ImageView) findViewById(R.id.iv_record_delete);
        ivRecordDelete.setOnClickListener(this);
        //锁定、发送
        ivRecordLock = (ImageView) findViewById(R.id.iv_record_lock);
        ivRecordSend = (ImageView) findViewById(R.id.iv_record_send);
        // The lock view gets no click listener; it only acts as a drop target for the right slide.
        ivRecordSend.setOnClickListener(this);
        //返回
        ivRecordBack = (ImageView) findViewById(R.id.iv_record_back);
        //按语言设置图标
        if (language.equals("zh")) {
            ivRecordDelete.setBackgroundResource(R.drawable.chat_record_delete);
            ivRecordLock.setBackgroundResource(R.drawable.chat_record_lock);
            ivRecordSend.setBackgroundResource(R.drawable.chat_record_send);
        } else {
            ivRecordDelete.setBackgroundResource(R.drawable.chat_record_delete_en);
            ivRecordLock.setBackgroundResource(R.drawable.chat_record_lock_en);
            ivRecordSend.setBackgroundResource(R.drawable.chat_record_send_en);

        }
        ivScale = (ImageView) findViewById(R.id.iv_scale);
        ivRecordBack.setOnClickListener(this);
        //录制语音
        ivRecord.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    //记录按下坐标值
                    x1 = event.getRawX();
                    // An ignored press also leaves mIsRecording false, so its later release skips
                    // the send/cancel branch entirely.
                    if (System.currentTimeMillis() - endRecordTime < RECORD_AUDIO_INTERVAL) {
                        return false;
                    }
                    startRecordTime = System.currentTimeMillis();

                    //开始录音
                    if (recordStatus == 0) {
                        mIsRecording = true;
                        // Stops the parent container from taking over the gesture while the finger
                        // slides toward the delete or lock icons.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        listener.didRecordViewBeginRecord();
                        ivRecordBack.setVisibility(View.INVISIBLE);
                    }
                }

                //移动
                if (action == MotionEvent.ACTION_MOVE) {
                    // Raw screen coordinates are used so they match getLocationOnScreen in
                    // isTouchInside.
                    float x2 = event.getRawX();
                    float y2 = event.getRawY();
                    //删除
                    if (x1 - x2 > 50) {
                        // Example: a press at x=300 and a move to x=240 gives 60 > 50, so the
                        // delete target is checked. A slide within 50 px either way leaves
                        // recordStatus unchanged.
                        if (isTouchInside(ivRecordDelete, x2, y2)) {
                            if (listener != null) {
                                ivRecordDelete.setAlpha(0.5f);
                                recordStatus = 1;
                            }
                        } else {
                            //恢复
                            ivRecordDelete.setAlpha(1.0f);
                            // Sliding back off the delete icon disarms it before release.
                            recordStatus = 0;
                        }
                    } else if (x2 - x1 > 50) {
                        //锁定
                        if (isTouchInside(ivRecordLock, x2, y2)) {
                            if (listener != null) {
                                ivRecordLock.setAlpha(0.5f);
                                recordStatus = 2;
                            }
                        } else {
                            // Leaving the lock target restores the lock icon and hides send,
                            // undoing any earlier setRecordLock(true).
                            ivRecordLock.setAlpha(1.0f);
                            ivRecordLock.setVisibility(View.VISIBLE);
                            ivRecordSend.setVisibility(View.GONE);
                            recordStatus = 0;
                        }
                    }
                }

                //抬起
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mIsRecording) {
                    // A press shorter than MIN_RECORD_TIME is always cancelled, whatever was armed
                    // during the slide.
                    if (System.currentTimeMillis() - startRecordTime < MIN_RECORD_TIME) {
                        if (listener != null) {
                            recordStatus = 0;
                            ivRecord.setBackgroundResource(R.drawable.chat_record);
                            listener.didRecordViewCancelRecord();
                            tvRecordTime.setText("");
                            ivRecordBack.setVisibility(VISIBLE);
                            resetState();
                        }
                    } else {
                        //发送
                        if (recordStatus == 0) {
                            // Release with nothing armed sends with type 0 and hides the delete
                            // and lock icons.
                            ivRecord.setBackgroundResource(R.drawable.chat_record);
                            listener.didRecordViewEndRecord(0);
                            setTimeGone();
                            showRecordStatus(false);
                            ivRecordBack.setVisibility(View.VISIBLE);
                            resetState();
                        } else if (recordStatus == 1) {
                            //删除
                            recordStatus = 0;
                            // Release over the delete icon discards the recording and returns to
                            // idle.
                            ivRecord.setBackgroundResource(R.drawable.chat_record);
                            listener.didRecordViewCancelRecord();
                            setTimeGone();
                            resetState();
                            ivRecordBack.setVisibility(View.VISIBLE);
                        } else if (recordStatus == 2) {
                            //锁定
                            tvRecordContent.setText(LocaleController.getString("StopRecording", R.string.StopRecording));
                            // Recording continues; recordStatus stays 2, so the next tap on the
                            // record image stops it through onClick.
                            ivRecord.setBackgroundResource(R.drawable.chat_record_stop);
                            listener.didRecordViewLockRecord();
                        }
                        // Clears the dim left by arming, so the icons look normal whichever branch
                        // ran.
                        ivRecordLock.setAlpha(1.0f);
                        ivRecordDelete.setAlpha(1.0f);
                    }
                    if (mIsRecording) {
                        endRecordTime = System.currentTimeMillis();
                        mIsRecording = false;
                    }
                }
                // Returning false lets the image's own touch handling run, so its click listener
                // still fires on taps.
                return false;
            }
        });

    }

    /**
     * Caps the level at 100 but applies no lower bound. For example, 150 gives a 100 dp square and
     * 40 gives 40 dp.
     */
    public void setAnimation(double db) {
        if (db > 100) {
            db = 100;
        }
        float f = (float) db;
        ViewGroup.LayoutParams layoutParams = ivScale.getLayoutParams();
        layoutParams.width = AndroidUtilities.dp(f);
        layoutParams.height = AndroidUtilities.dp(f);
        ivScale.setLayoutParams(layoutParams);
    }


    /**
     * Shrinks the level circle back to a fixed 10 dp square.
     */
    public void stopAnimation() {
        ViewGroup.LayoutParams layoutParams = ivScale.getLayoutParams();
        layoutParams.width = AndroidUtilities.dp(10.0f);
        layoutParams.height = AndroidUtilities.dp(10.0f);
        ivScale.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_record:
                if (listener != null) {
                    // Each tap moves one step: locked (2) to stopped (3), then play toggles
                    // between 3 and 4. States 0 and 1 do nothing here.
                    if (recordStatus == 2) {
                        listener.didRecordViewStopRecord();
                        ivRecord.setBackgroundResource(R.drawable.chat_record_play);
                        recordStatus = 3;
                        tvRecordContent.setText(LocaleController.getString("PlayPreview", R.string.PlayPreview));
                    } else if (recordStatus == 3) {
                        recordStatus = 4;
                        listener.didRecordViewPlayRecord();
                        ivRecord.setBackgroundResource(R.drawable.chat_record_preview);
                    } else if (recordStatus == 4) {
                        recordStatus = 3;
                        listener.didRecordViewPlayRecord();
                        ivRecord.setBackgroundResource(R.drawable.chat_record_play);
                    }
                }
                break;
            case R.id.iv_record_back:
                // Only restores the prompt text; recordStatus is left as it is before the host is
                // told the panel is gone.
                resetState();
                if (listener != null) {
                    listener.didRecordGone();
                }
                break;

            case R.id.iv_record_delete:
                if (listener != null) {
                    recordStatus = 0;
                    ivRecord.setBackgroundResource(R.drawable.chat_record);
                    listener.didRecordViewCancelRecord();
                    tvRecordTime.setText("");
                    ivRecordBack.setVisibility(View.VISIBLE);
                    resetState();
                }
                break;

            case R.id.iv_record_send:
                if (listener != null) {
                    // Sends type 1 when sending from the preview states (3 or 4) and type 0
                    // otherwise, then returns to idle.
                    listener.didRecordViewEndRecord((recordStatus == 3 || recordStatus == 4) ? 1 : 0);
                    recordStatus = 0;
                    resetState();
                    ivRecord.setBackgroundResource(R.drawable.chat_record);
                    tvRecordTime.setText("");
                    showRecordStatus(false);
                    ivRecordBack.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Compares screen coordinates against the view's on-screen box using its measured size, with
     * edges counted as inside.
     */
    private boolean isTouchInside(View view, float rawX, float rawY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return rawX >= location[0] && rawX <= location[0] + view.getMeasuredWidth()
                && rawY >= location[1] && rawY <= location[1] + view.getMeasuredHeight();
    }

    /**
     * Lets the host force a state, for example back to 0, since resetState does not touch it.
     */
    public void setRecordStatus(int recordStatus) {
        this.recordStatus = recordStatus;
    }

    /**
     * Send is hidden in both cases; only setRecordLock shows it.
     */
    public void showRecordStatus(boolean isShow) {
        ivRecordDelete.setVisibility(isShow ? View.VISIBLE : View.GONE);
        ivRecordLock.setVisibility(isShow ? View.VISIBLE : View.GONE);
        ivRecordSend.setVisibility(View.GONE);

    }

    /**
     * Locked swaps the lock icon for the send icon; unlocked swaps them back.
     */
    public void setRecordLock(boolean isLocked) {
        ivRecordLock.setVisibility(isLocked ? View.GONE : View.VISIBLE);
        ivRecordSend.setVisibility(isLocked ? View.VISIBLE : View.GONE);
    }

    public void setRecordTime(String time) {
        tvRecordTime.setVisibility(VISIBLE);
        tvRecordTime.setText(time);
    }

    public void setTimeGone() {
        // Uses INVISIBLE, so the timer keeps its layout space and the other views do not shift.
        tvRecordTime.setVisibility(INVISIBLE);
    }

    @Override
    public void setBackgroundResource(int resId) {
        // Redirected to the record image, so callers change the button's look rather than this
        // layout's background.
        ivRecord.setBackgroundResource(resId);
    }

    /**
     * Resets only the prompt text, not recordStatus or the icons.
     */
    public void resetState() {
        //点击语音说明
        tvRecordContent.setText(LocaleController.getString("HoldToTalk", R.string.HoldToTalk));
    }

    public interface RecordViewListener {
        boolean didRecordViewBeginRecord();

        void didRecordViewCancelRecord();

        /**
         * type is 1 when sending from preview state 3 or 4 through the send icon. It is 0 for
         * every other send.
         */
        void didRecordViewEndRecord(int type);

        void didRecordViewLockRecord();

        void didRecordViewStopRecord();

        void didRecordGone();

        void didRecordViewPlayRecord();

    }
}
