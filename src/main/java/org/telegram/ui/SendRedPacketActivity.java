/*
 * A screen for sending a red packet, a money gift, into either a one-to-one chat or a group chat,
 * chosen by whether chat_id is zero. Text watchers on the amount and count fields recompute the
 * displayed total, set four error flags and recolour labels. A shared watcher then enables or
 * disables the send button and calls isShowError to show the highest-priority error. Sending opens
 * a password dialog, builds a TL_walletCreateFlowingPackReq from the displayed total and the
 * count, and handles the reply on the UI thread. A non-zero result state is mapped to a message
 * dialog whose buttons can retry, open the wallet or open password recovery.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.InputPwdDialog;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.MessageDialog;
import org.telegram.util.BigDecimalUtil;
import org.telegram.util.DecimalDigitsInputFilter;

import java.util.Locale;

/**
 * The mode fields and the four error flags are shared by every watcher and click handler, so each
 * handler reads what the others last wrote rather than recomputing from scratch.
 */
public class SendRedPacketActivity extends BaseFragment {

    /**
     * 错误
     */
    private TextView mTvErrorHint;

    /*金额输入*/
    private EditText mEtAmount;

    /*留言*/
    private EditText mEtContentMsg;

    /*总金额*/
    private TextView mTvAmount;

    /*发送*/
    private TextView mTvSendRedPacket;

    /*中间提示*/
    private TextView mTvMiddleHint;

    /*底部提示*/
    private TextView mTvBottomHint;


    /*切换Item*/
    private LinearLayout mLlModifyType;

    /*随机金额 OR 单个金额*/
    private TextView mTvModifyTypeOne;
    /*改为单个金额 OR 改为随机金额*/
    private TextView mTvModifyTypeTwo;

    /*红包个数item*/
    private RelativeLayout mRlRedPacketNum;

    /*红包个数*/
    private TextView mTvRedPacketNum;

    /*次数单位*/
    private TextView mTvNum;

    /*金额*/
    private TextView mTvAmountText;
    /*单位*/
    private TextView mTvYuan;

    /**
     * 问题视图
     */
    private ImageView mIvPsq;

    private Handler mHandler = new Handler();

    /*红包个数*/
    private EditText mEtNum;

    /**
     * Read from the "user_id" argument; in a one-to-one chat it is looked up in MessagesController
     * to get the id and access hash for the request.
     */
    private int peer_id;

    /**
     * Zero selects every one-to-one branch in this class, and any other value is treated as a
     * group or channel id.
     */
    private int chat_id;

    /**
     * Only meaningful in group chats: true means the amount field holds the per-packet amount
     * (total = amount × count), false means it holds the random-split total.
     */
    private boolean isCommonRedPacket = false;

    /**
     * Kept so showPwdDialog can refuse to open a second dialog while one is showing, and so the
     * finish callback can dismiss it.
     */
    private InputPwdDialog mPwdDialog;

    /**
     * Both ids are read once here; Bundle.getInt returns 0 for a missing key, so a bundle without
     * "chat_id" opens the one-to-one layout.
     */
    public SendRedPacketActivity(Bundle args) {
        super(args);
        peer_id = args.getInt("user_id");
        chat_id = args.getInt("chat_id");
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("sendRedPacket", R.string.sendRedPacket));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        actionBar.setBackgroundColor(Color.parseColor("#F2F2F2"));
        // Adjust-pan moves the window up rather than resizing it, so the inflated layout keeps its
        // size when the keyboard opens.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        /*整体视图*/
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        // The XML layout is inflated into a plain FrameLayout that becomes fragmentView; initView
        // then binds every widget from that inflated view.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_send_red_packet, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        initView(view);

        return fragmentView;
    }

    /**
     * Binds the widgets, adapts the layout to one-to-one or group mode, and installs the
     * listeners; the order in which watchers are added here decides the order in which they run.
     */
    private void initView(View view) {

        mTvErrorHint = (TextView) view.findViewById(R.id.tv_error_hint);
        mEtAmount = (EditText) view.findViewById(R.id.et_amount);
        mEtContentMsg = (EditText) view.findViewById(R.id.et_content_msg);
        mTvAmount = (TextView) view.findViewById(R.id.tv_amount);
        mTvSendRedPacket = (TextView) view.findViewById(R.id.tv_send_red_packet);
        mTvMiddleHint = (TextView) view.findViewById(R.id.tv_middle_hint);
        mTvBottomHint = (TextView) view.findViewById(R.id.tv_bottom_hint);
        mTvAmountText = (TextView) view.findViewById(R.id.tv_amount_text);
        mTvYuan = (TextView) view.findViewById(R.id.tv_yuan);
        mTvNum = (TextView) view.findViewById(R.id.tv_num);

        mLlModifyType = (LinearLayout) view.findViewById(R.id.ll_modify_type);
        mTvModifyTypeOne = (TextView) view.findViewById(R.id.tv_modify_type_one);
        mTvModifyTypeTwo = (TextView) view.findViewById(R.id.tv_modify_type_two);

        mRlRedPacketNum = (RelativeLayout) view.findViewById(R.id.rl_red_packet_num);
        mTvRedPacketNum = (TextView) view.findViewById(R.id.tv_red_packet_num);

        mIvPsq = (ImageView) view.findViewById(R.id.iv_psq);
        mEtNum = (EditText) view.findViewById(R.id.et_num);


        // 1.单聊修改文本
        if (chat_id == 0) {
            // 单聊
            mLlModifyType.setVisibility(View.GONE);
            // One-to-one packets have no count and no random mode, so the count row, the mode
            // switch and the help icon are hidden and the label reads as a single amount.
            mRlRedPacketNum.setVisibility(View.GONE);
            mTvAmountText.setText(LocaleController.getString("SingleAmount", R.string.SingleAmount));
            mIvPsq.setVisibility(View.GONE);
        } else {
            mLlModifyType.setVisibility(View.VISIBLE);
            mIvPsq.setVisibility(View.VISIBLE);
            mRlRedPacketNum.setVisibility(View.VISIBLE);
        }

        // 2.金额监听
        mEtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs before mTextWatcher because it was registered first, so the flags it sets are
            // already current when the shared watcher calls isShowError.
            @Override
            public void afterTextChanged(Editable s) {


                // An emptied field shows a total of 0.00 but leaves the error flags and colours as
                // the last non-empty value set them.
                if (TextUtils.isEmpty(s)) {
                    mTvAmount.setText("0.00");
                } else {
                    // Turning a lone "." into "0." calls setText from inside the watcher, which
                    // runs every watcher again on the new text; that nested pass parses "0." as
                    // 0.0.
                    if (s.toString().equals(".")) {

                        // 仅有一个点时，前面补0
                        mEtAmount.setText("0.");

                        // 移动光标
                        mEtAmount.setSelection(mEtAmount.getText().length());

                    } else {
                        // The decimal-digit filter set below is what keeps this parse on digits
                        // and at most one point; the single "." case is handled above because it
                        // would not parse.
                        double amount = Double.parseDouble(s.toString());
                        // One-to-one rule: the single amount may not exceed 200, e.g. 200.00
                        // passes and 200.01 turns the labels red and sets isSingleAmountTooLarge.
                        if (chat_id == 0) {
                            // 单聊单个金额
                            if (amount > 200) {
                                isSingleAmountTooLarge = true;
                                // 字体标红
                                mTvAmountText.setTextColor(Color.parseColor("#F8695B"));
                                mTvYuan.setTextColor(Color.parseColor("#F8695B"));
                                mEtAmount.setTextColor(Color.parseColor("#F8695B"));
                            } else {
                                isSingleAmountTooLarge = false;
                                mTvAmountText.setTextColor(Color.parseColor("#131313"));
                                mTvYuan.setTextColor(Color.parseColor("#131313"));
                                mEtAmount.setTextColor(Color.parseColor("#131313"));
                            }
                            // The format uses the default locale, so the total may show a comma as
                            // its decimal separator; showPwdDialog and sendRedPacket replace ','
                            // with '.' before parsing it back.
                            mTvAmount.setText(String.format("%.2f", amount));
                        } else {
                            // 群聊单个金额
                            if (isCommonRedPacket == true) {
                                // 普通红包（单个金额）
                                if (TextUtils.isEmpty(mEtNum.getText())) {
                                    // With no count typed yet, the total shows the single amount
                                    // as if the count were one.
                                    mTvAmount.setText(String.format("%.2f", amount));
                                } else {

                                    /*总金额=单个金额 * 个数*/
                                    mTvAmount.setText(String.format("%.2f", amount * Integer.parseInt(mEtNum.getText().toString())));
                                }

                                // Per-packet rule in fixed-amount mode: above 200 or a positive
                                // value below 0.01 is an error; zero itself sets neither flag, and
                                // mTextWatcher still disables sending for it.
                                if (amount > 200 || (amount > 0 && amount < 0.01)) {
                                    if (amount > 200) {
                                        isSingleAmountTooLarge = true;
                                        isSingleAmountTooSmall = false;
                                    } else {
                                        isSingleAmountTooLarge = false;
                                        isSingleAmountTooSmall = true;
                                    }
                                    // 字体标红
                                    mTvAmountText.setTextColor(Color.parseColor("#F8695B"));
                                    mTvYuan.setTextColor(Color.parseColor("#F8695B"));
                                    mEtAmount.setTextColor(Color.parseColor("#F8695B"));
                                } else {
                                    isSingleAmountTooLarge = false;
                                    isSingleAmountTooSmall = false;
                                    mTvAmountText.setTextColor(Color.parseColor("#131313"));
                                    mTvYuan.setTextColor(Color.parseColor("#131313"));
                                    mEtAmount.setTextColor(Color.parseColor("#131313"));
                                }

                            } else {
                                // 随机红包
                                mTvAmount.setText(String.format("%.2f", amount));

                                // 如果收入的金额超过2W块
                                if (amount > 20000) {
                                    // Random mode checks the whole total against 20000, kept in
                                    // its own flag so isShowError can report it ahead of the
                                    // per-share errors.
                                    isAmountError = true;
                                    // 字体标红
                                    mTvAmountText.setTextColor(Color.parseColor("#F8695B"));
                                    mTvYuan.setTextColor(Color.parseColor("#F8695B"));
                                    mEtAmount.setTextColor(Color.parseColor("#F8695B"));
                                } else {
                                    isAmountError = false;

                                    mTvAmountText.setTextColor(Color.parseColor("#131313"));
                                    mTvYuan.setTextColor(Color.parseColor("#131313"));
                                    mEtAmount.setTextColor(Color.parseColor("#131313"));
                                }


                                // 判断每份是否超过200或小于0.01
                                if (!TextUtils.isEmpty(mEtNum.getText())) {
                                    // The average share is checked against the same 0.01 to 200
                                    // range as a fixed amount, e.g. 300 over 2 gives 150 and
                                    // passes, 300 over 1 gives 300 and is too large; a count of 0
                                    // gives an infinite share and also counts as too large.
                                    double singleRand = (amount / Integer.parseInt(mEtNum.getText().toString()));

                                    if (singleRand > 200 || (singleRand > 0 && singleRand < 0.01)) {
                                        if (singleRand > 200) {
                                            isSingleAmountTooLarge = true;
                                            isSingleAmountTooSmall = false;
                                        } else {
                                            isSingleAmountTooLarge = false;
                                            isSingleAmountTooSmall = true;
                                        }

                                        // 字体标红
                                        mTvAmountText.setTextColor(Color.parseColor("#F8695B"));
                                        mTvYuan.setTextColor(Color.parseColor("#F8695B"));
                                        mEtAmount.setTextColor(Color.parseColor("#F8695B"));
                                    } else {
                                        isSingleAmountTooLarge = false;
                                        isSingleAmountTooSmall = false;

                                        mTvAmountText.setTextColor(Color.parseColor("#131313"));
                                        mTvYuan.setTextColor(Color.parseColor("#131313"));
                                        mEtAmount.setTextColor(Color.parseColor("#131313"));
                                    }

                                }

                            }


                        }

                    }

                }


            }
        });

        // Added after the mode-specific watcher so it sees updated flags; the filters set next
        // limit input to two decimals and seven characters in total, so "1234.56" fits exactly.
        mEtAmount.addTextChangedListener(mTextWatcher);

        // 控制两位小数点
        mEtAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2),
                new InputFilter.LengthFilter(7)});


        // Count watcher: flags counts above 100, then re-runs the amount checks for the new count,
        // because the total (fixed mode) or the average share (random mode) depends on it.
        mEtNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the count leaves isNumError and the red count colours at their last
                // values until a new count is typed.
                if (!TextUtils.isEmpty(s)) {
                    // 发包个数变化的时候，针对数据进行逻辑处理
                    int num = Integer.parseInt(s.toString());

                    // 100 is accepted and 101 is not; this flag has the highest priority in
                    // isShowError.
                    if (num > 100) {
                        // 错误
                        isNumError = true;

                        mTvRedPacketNum.setTextColor(Color.parseColor("#F8695B"));
                        mEtNum.setTextColor(Color.parseColor("#F8695B"));
                        mTvNum.setTextColor(Color.parseColor("#F8695B"));


                    } else {

                        isNumError = false;

                        mTvRedPacketNum.setTextColor(Color.parseColor("#131313"));
                        mEtNum.setTextColor(Color.parseColor("#131313"));
                        mTvNum.setTextColor(Color.parseColor("#131313"));

                    }


                    // 判断金额的输入是否超过范围
                    if (!TextUtils.isEmpty(mEtAmount.getText().toString())) {
                        // The amount is re-parsed here because a count change alone does not fire
                        // the amount watcher.
                        double amount = Double.parseDouble(mEtAmount.getText().toString());
                        // Fixed mode only recomputes the total; the per-packet range does not
                        // depend on the count, so its flags are left as the amount watcher set
                        // them.
                        if (isCommonRedPacket == true) {
                            if (TextUtils.isEmpty(mEtNum.getText())) {

                                mTvAmount.setText(String.format("%.2f", amount));
                            } else {
                                // For example 2.50 per packet and a count of 4 displays a total of
                                // 10.00.
                                mTvAmount.setText(String.format("%.2f", Double.parseDouble(mEtAmount.getText().toString()) * num));
                            }
                        } else {
                            mTvAmount.setText(String.format("%.2f", amount));

                            // 随机红包
                            // 判断每份是否超过200或小于0.01
                            if (!TextUtils.isEmpty(mEtNum.getText())) {
                                // Same share check as in the amount watcher, repeated so that
                                // changing only the count, e.g. from 2 to 1 with a total of 300,
                                // raises the too-large flag.
                                double singleRand = (amount / Integer.parseInt(mEtNum.getText().toString()));

                                if (singleRand > 200 || (singleRand > 0 && singleRand < 0.01)) {
                                    if (singleRand > 200) {
                                        isSingleAmountTooLarge = true;
                                        isSingleAmountTooSmall = false;
                                    } else {
                                        isSingleAmountTooLarge = false;
                                        isSingleAmountTooSmall = true;
                                    }

                                    // 字体标红
                                    mTvAmountText.setTextColor(Color.parseColor("#F8695B"));
                                    mTvYuan.setTextColor(Color.parseColor("#F8695B"));
                                    mEtAmount.setTextColor(Color.parseColor("#F8695B"));
                                } else {
                                    isSingleAmountTooLarge = false;
                                    isSingleAmountTooSmall = false;
                                    mTvAmountText.setTextColor(Color.parseColor("#131313"));
                                    mTvYuan.setTextColor(Color.parseColor("#131313"));
                                    mEtAmount.setTextColor(Color.parseColor("#131313"));
                                }

                            }
                        }


                    }


                }


            }
        });

        // Registered after the count-specific watcher so that the button state and error text use
        // the flags that watcher just set.
        mEtNum.addTextChangedListener(mTextWatcher);

        // 5.发送按钮
        mTvSendRedPacket.setOnClickListener((v) -> {
            // The button is only clickable once mTextWatcher has enabled it, so the dialog opens
            // only for inputs that passed its range checks.
            showPwdDialog();
        });

        // 6.切换item
        mTvModifyTypeTwo.setOnClickListener(v -> {
            // 红包视图切换
            if (isCommonRedPacket == true) {
                // The mode flips before the amount field is rewritten, because that setText
                // re-runs the watchers and they must evaluate the value under the new random mode.
                isCommonRedPacket = !isCommonRedPacket;
                // 切换为随机红包
                mTvModifyTypeOne.setText(LocaleController.getString("RandomAmount", R.string.RandomAmount));
                mTvModifyTypeTwo.setText(LocaleController.getString("ChangetoIdenticalAmount", R.string.ChangetoIdenticalAmount));

                mTvAmountText.setText(LocaleController.getString("TotalAmount", R.string.TotalAmount));

                mIvPsq.setVisibility(View.VISIBLE);

                // 是否可以发送红包设定
                isSingleAmountTooLarge = false;

                // 转成随机金额
                if (!TextUtils.isEmpty(mEtAmount.getText()) && !TextUtils.isEmpty(mEtNum.getText())) {
                    // 都有值
                    double single = Double.parseDouble(mEtAmount.getText().toString());
                    // Fixed to random keeps the same total money: 2.50 per packet × 4 becomes
                    // "10.00"; Locale.US forces a '.' so the rewritten text parses again in the
                    // watchers.
                    double num = Double.parseDouble(mEtNum.getText().toString());
                    mEtAmount.setText(String.format(Locale.US, "%.2f", single * num));
                } else if (!TextUtils.isEmpty(mEtAmount.getText())) {
                    double amount = Double.parseDouble(mEtAmount.getText().toString());
                    // 只有金额
                    // 如果收入的金额超过2W块
                    if (amount > 20000) {
                        // With no count the converted value is already a total, so only the 20000
                        // total limit is checked here; isSingleAmountTooLarge was cleared just
                        // above.
                        isAmountError = true;
                        // 字体标红
                        mTvAmountText.setTextColor(Color.parseColor("#F8695B"));
                        mTvYuan.setTextColor(Color.parseColor("#F8695B"));
                        mEtAmount.setTextColor(Color.parseColor("#F8695B"));
                    } else {
                        isAmountError = false;

                        mTvAmountText.setTextColor(Color.parseColor("#131313"));
                        mTvYuan.setTextColor(Color.parseColor("#131313"));
                        mEtAmount.setTextColor(Color.parseColor("#131313"));
                    }
                }

            } else {
                // 切换为普通红包
                isCommonRedPacket = !isCommonRedPacket;
                // Again the flag flips first so that the setText calls below are checked by the
                // watchers under fixed-amount rules.
                mTvModifyTypeOne.setText(R.string.IdenticalAmount);
                mTvModifyTypeTwo.setText(R.string.ChangeToRandomAmount);

                mTvAmountText.setText(LocaleController.getString("SingleAmount", R.string.SingleAmount));

                mIvPsq.setVisibility(View.GONE);


                // Cleared because the 20000 total limit does not apply to a per-packet amount.
                isAmountError = false;
                // 转成固定金额
                if (!TextUtils.isEmpty(mEtAmount.getText()) && !TextUtils.isEmpty(mEtNum.getText())) {
                    // 都有值
                    double single = Double.parseDouble(mEtAmount.getText().toString());
                    double num = Double.parseDouble(mEtNum.getText().toString());
                    // The total is divided among the packets, e.g. 1.00 over 3 gives 0.333,
                    // written as "0.33".
                    double amount = single / num;

                    // Shares at or below 0.01 are raised to 0.01, e.g. a total of 0.02 over 5
                    // gives 0.004 and becomes 0.01, so the displayed total grows to 0.05.
                    if (amount <= 0.01) {
                        mEtAmount.setText("0.01");
                    } else {
                        mEtAmount.setText(String.format(Locale.US, "%.2f", single / num));
                    }

                    // The total is recomputed from the rounded text, so it can differ from the old
                    // total: 0.33 × 3 shows 0.99 instead of 1.00.
                    mTvAmount.setText(String.format("%.2f", Double.parseDouble(mEtAmount.getText().toString()) * num));
                } else if (!TextUtils.isEmpty(mEtAmount.getText())) {
                    // 只有金额
                    //单个金额不能超过两百块
                    double amount = Double.parseDouble(mEtAmount.getText().toString());
                    // With no count the existing value is kept as the per-packet amount and
                    // checked against the 200 single limit.
                    if (amount > 200) {
                        // 是否可以发送红包设定
                        isSingleAmountTooLarge = true;
                        // 字体标红
                        mTvAmountText.setTextColor(Color.parseColor("#F8695B"));
                        mTvYuan.setTextColor(Color.parseColor("#F8695B"));
                        mEtAmount.setTextColor(Color.parseColor("#F8695B"));
                    } else {
                        // 是否可以发送红包设定
                        isSingleAmountTooLarge = false;
                        mTvAmountText.setTextColor(Color.parseColor("#131313"));
                        mTvYuan.setTextColor(Color.parseColor("#131313"));
                        mEtAmount.setTextColor(Color.parseColor("#131313"));

                    }
                }
            }
            // Called directly because the mode switch can change flags without any text change,
            // and only when no setText above fired the watchers would the hint otherwise stay
            // stale.
            isShowError();
        });


    }


    /**
     * 是否错误显示
     */
    private boolean isAmountError;

    /**
     * Set when a single packet, or the average random share, exceeds 200.
     */
    private boolean isSingleAmountTooLarge;

    //单个金额小于0.01了，也报错
    private boolean isSingleAmountTooSmall;

    /**
     * Set only by the count watcher, for counts above 100.
     */
    private boolean isNumError;


    /**
     * Shows at most one hint, in this priority: count over 100, random total over 20000, share
     * over 200, share under 0.01; with no flag set the hint is hidden.
     */
    private void isShowError() {
        if (isNumError) {
            mTvErrorHint.setText(LocaleController.getString("RedPacketErroHintThree", R.string.RedPacketErrorHintThree));
            mTvErrorHint.setVisibility(View.VISIBLE);
        } else if (isAmountError) {
            mTvErrorHint.setText(LocaleController.getString("RedPacketErrorHintTwo", R.string.RedPacketErrorHintTwo));
            mTvErrorHint.setVisibility(View.VISIBLE);
        } else if (isSingleAmountTooLarge) {
            mTvErrorHint.setText(LocaleController.getString("RedPacketErrorHintOne", R.string.RedPacketErrorHintOne));
            mTvErrorHint.setVisibility(View.VISIBLE);
        } else if (isSingleAmountTooSmall) {
            mTvErrorHint.setText(LocaleController.getString("RedPacketErrorHintFour",R.string.RedPacketErrorHintFour));
            mTvErrorHint.setVisibility(View.VISIBLE);
        }else{
            mTvErrorHint.setVisibility(View.GONE);
        }
    }


    /**
     * Shared by both input fields and always run last, after the field-specific watcher; it alone
     * decides whether the send button is enabled, then refreshes the error hint.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The enabling rules repeat the limits used for the flags, so the button state does
            // not depend on flag values that may be left over from an earlier input.
            if (chat_id == 0) {
                // 单聊

                // 小于两百块就可以
                if (!TextUtils.isEmpty(mEtAmount.getText())) {
                    double v = Double.parseDouble(mEtAmount.getText().toString());

                    // One-to-one sending needs an amount above 0 and at most 200, e.g. 0.01 and
                    // 200 enable, 0 and 200.01 disable.
                    if (v <= 200 && v > 0) {
                        mTvSendRedPacket.setEnabled(true);
                    } else {
                        mTvSendRedPacket.setEnabled(false);
                    }

                } else {
                    mTvSendRedPacket.setEnabled(false);
                }

            } else {
                // 群聊
                 if (TextUtils.isEmpty(mEtAmount.getText()) || TextUtils.isEmpty(mEtNum.getText())) {

                     mTvSendRedPacket.setEnabled(false);
                 }else {
                     double single = Double.parseDouble(mEtAmount.getText().toString());
                     int num = Integer.parseInt(mEtNum.getText().toString());

                     /*普通红包*/
                     if (isCommonRedPacket == true) {
                         // Fixed mode needs 0.01 to 200 per packet and 1 to 100 packets, both ends
                         // included.
                         if (single >= 0.01 && single <= 200 && num > 0 && num <= 100) {
                             mTvSendRedPacket.setEnabled(true);
                         } else {
                             mTvSendRedPacket.setEnabled(false);
                         }

                         // 随机红包
                     } else {
                         // Random mode needs a total of 0.01 to 20000, 1 to 100 packets and an
                         // average share of 0.01 to 200, e.g. 20000 over 100 averages exactly 200
                         // and is allowed.
                         double avg=single/num;
                         if (single >= 0.01 && single <= 20000 && num > 0 && num <= 100&&avg<=200&&avg>=0.01) {
                             mTvSendRedPacket.setEnabled(true);
                         } else {
                             mTvSendRedPacket.setEnabled(false);
                         }
                     }

                 }
            }

            isShowError();


        }
    };


    /**
     * Opens the payment password dialog showing the total from mTvAmount; entering the full
     * password dismisses it and starts sendRedPacket.
     */
    private void showPwdDialog() {

        // A second tap while the dialog is open is ignored, so one send cannot start two password
        // prompts.
        if (mPwdDialog != null && mPwdDialog.isShowing()) {
            return;
        }

        // The displayed total may carry a locale comma, which is turned into '.' so
        // Double.parseDouble accepts it before reformatting to two decimals.
        mPwdDialog = new InputPwdDialog(getParentActivity(), String.format("%.2f",Double.parseDouble(mTvAmount.getText().toString().replace(',', '.'))));
        mPwdDialog.setOnFinishInput(new InputPwdDialog.OnPasswordInputFinish() {
            @Override
            public void inputFinish(String passwored) {
                // Dismissed before sending so the loading dialog from sendRedPacket is not stacked
                // behind it.
                if (mPwdDialog != null) {
                    mPwdDialog.dismiss();
                    // 输入密码后，发包

                    String content = mEtContentMsg.getText().toString();
                    // An empty message is replaced by the localized BestWishes text, so the
                    // request's remark is never empty.
                    if (TextUtils.isEmpty(content)) {
                        content = LocaleController.getString("BestWishes", R.string.BestWishes);
                    }

                    // The typed password goes into the request unchanged as pay_password.
                    sendRedPacket(passwored,content);
                }
            }

            @Override
            public void delete() {

            }
        });
        mPwdDialog.show();


    }


    // 发包
    private void sendRedPacket(String pay_password,String remark) {

        // Shown for the whole round trip and dismissed in the response callback whether the call
        // succeeded or failed.
        LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.show();

        TLRPC.TL_walletCreateFlowingPackReq request = new TLRPC.TL_walletCreateFlowingPackReq();

        // The user is looked up even for group sends; only the one-to-one branch reads it.
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(peer_id);

        if (chat_id == 0) {
            //单聊
            request.peer_type = 2;
            request.peer_id = user.id;
            //单聊都是流水红包
            request.redpack_type = 1;
            request.count = 1;
            request.access_hash = user.access_hash;
            // The amount sent is always the displayed total, with the comma normalised, converted
            // by BigDecimalUtil.getAmountToCent; in fixed mode that total is already per-packet
            // amount × count.
            request.amount = BigDecimalUtil.getAmountToCent(mTvAmount.getText().toString().replace(',', '.'));
        } else {


            // Channels and supergroups are told apart from basic groups by ChatObject.isChannel,
            // giving peer type 4 or 3 as the existing comments label them.
            if (ChatObject.isChannel(chat_id, currentAccount)) {
                //超级群聊
                request.peer_type = 4;
            } else {
                // 普通群组
                request.peer_type = 3;
            }
            request.peer_id = chat_id;




            if (isCommonRedPacket) {
                // 普通红包
                request.redpack_type = 2;
            } else {
                // 随机红包
                request.redpack_type = 3;
            }
            // As in the one-to-one branch, the total is sent, not the per-packet value, together
            // with the count parsed from the count field.
            request.amount = BigDecimalUtil.getAmountToCent(mTvAmount.getText().toString().replace(',', '.'));
            // The button is enabled only when the count field is non-empty, so this parse has text
            // to work on in normal use.
            request.count = Integer.parseInt(mEtNum.getText().toString());

        }

        // Set for both chat kinds, after the branch-specific fields.
        request.flowing_type = 1;
        request.pay_password = pay_password;

        request.remark = remark;

        // The response arrives off the UI thread, so all dialog and navigation work is posted back
        // with runOnUIThread.
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> {

            AndroidUtilities.runOnUIThread(() -> {

                if (loadingDialog != null) loadingDialog.dismiss();


                // On a transport or RPC error only the loading dialog is closed; no message is
                // shown and the screen stays open for another try.
                if (error == null) {
                    TLRPC.TL_walletCreateFlowingPackResp resp = (TLRPC.TL_walletCreateFlowingPackResp) response;

                    Log.e("RedPacket", "flowing_id = " + resp.flowing_id);

                    // State 0 closes this fragment and returns to the chat; every other state is
                    // shown through showErrorDialog.
                    if (resp.state == 0) {

                        /*0:红包创建成功*/

                        // 返回聊天页面
                        finishFragment();

                    } else {

                        // 错误

                        showErrorDialog(resp.state);
                    }
                }
            });

        }, 10);
    }


    // 0:红包创建成功 1:密码错误 2：余额不足 3：密码错误次数过多 4：参数错误  5：金额超过上限  6:红包个数超过上限
    private void showErrorDialog(int state) {
        // Builds a two-button or one-button dialog from the result state; the click handler below
        // reuses the same state to decide what the confirm and cancel buttons do.
        MessageDialog messageDialog = new MessageDialog(getParentActivity());

        // States 1 and 2 keep both buttons; 3 to 6 and any unknown state hide the cancel button
        // and leave a single confirm button.
        if (state == 1) {
            messageDialog.setMessageContent(LocaleController.getString("PwdError", R.string.PwdError));
            messageDialog.setCancleText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
            messageDialog.setConfirmText(LocaleController.getString("Retry", R.string.Retry));
        } else if (state == 2) {
            messageDialog.setMessageContent(LocaleController.getString("PleaseReChage", R.string.PleaseReChage));
            messageDialog.setCancleText(LocaleController.getString("cancel", R.string.cancel));
            messageDialog.setConfirmText(LocaleController.getString("Recharge", R.string.Recharge));
        } else if (state == 3) {
            messageDialog.setMessageContent(LocaleController.getString("PwdErrorTooMany", R.string.PwdErrorTooMany));
            messageDialog.hiddenCancleBotton();
            messageDialog.setConfirmText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
        } else if (state == 4) {
            messageDialog.setMessageContent(LocaleController.getString("ParameterError", R.string.ParameterError));
            messageDialog.hiddenCancleBotton();
            messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
        } else if (state == 5) {
            messageDialog.setMessageContent(LocaleController.getString("MoneyToLarge", R.string.MoneyToLarge));
            messageDialog.hiddenCancleBotton();
            messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
        } else if (state == 6) {
            messageDialog.setMessageContent(LocaleController.getString("RedPacketNumTooLarge", R.string.RedPacketNumTooLarge));
            messageDialog.hiddenCancleBotton();
            messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
        } else {
            messageDialog.setMessageContent(LocaleController.getString("ServerError", R.string.ServerError));
            messageDialog.hiddenCancleBotton();
            messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
        }

        messageDialog.setBottonClickListener(new MessageDialog.OnClickListener() {
            @Override
            public void onClick(boolean confirm) {
                // Only states 1 to 3 give the confirm button an action: state 1 reopens the
                // password dialog, state 2 opens WalletActivity, state 3 opens
                // PayVerificationCodeActivity; other states just close.
                if (confirm) {
                    // 确定
                    if (state == 1) {
                        // 重试
                        showPwdDialog();
                    } else if (state == 2) {
                        // 充值
                        presentFragment(new WalletActivity());
                    } else if (state == 3) {
                        // 忘记密码
                        presentFragment(new PayVerificationCodeActivity());
                    }
                } else {
                    // 取消
                    if (state == 1) {
                        // 忘记密码
                        presentFragment(new PayVerificationCodeActivity());
                    }
                }
                // Dismissed after any navigation, so the dialog never stays above the screen it
                // opened.
                messageDialog.dismiss();
            }
        });
        messageDialog.show();
    }
}
