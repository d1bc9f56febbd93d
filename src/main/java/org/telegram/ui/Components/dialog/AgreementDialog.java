/*
 * Shows a terms-agreement dialog with a title, two paragraphs, an OK button and a second paragraph
 * that holds two tappable links. onCreate fills the texts from LocaleController and then has
 * initSpannable rebuild the second paragraph as plain text and links joined in order. Tapping
 * either link reports 0 or 1 to the registered listener and closes the dialog. The OK button
 * instead saves ApplicationLoader.isAgree to global settings and closes.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;

public class AgreementDialog extends Dialog {

    private Context mContext;
    private TextView mTvContent2;
    /**
     * Receives 0 from the first link and 1 from the second; the OK button never calls it.
     */
    private onAgreeClickListener mListener;

    public AgreementDialog(Context context) {
        super(context, R.style.common_dialog_no_frame);
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(LocaleController.getString("AgreementDialogTitle",R.string.AgreementDialogTitle));
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(LocaleController.getString("AgreementDialogContent",R.string.AgreementDialogContent));
        mTvContent2 = findViewById(R.id.tv_content2);
        // initSpannable, called below, sets this view's text again with the linked version.
        mTvContent2.setText(LocaleController.getString("AgreementDialogContent2",R.string.AgreementDialogContent2));
        TextView tvOk = findViewById(R.id.tv_ok);
        tvOk.setText(LocaleController.getString("AgreementDialogButton",R.string.AgreementDialogButton));
        // Must run after mTvContent2 is found, because initSpannable writes into that view.
        initSpannable();
        // commit() writes synchronously before dismiss(); the listener is not told about this
        // button.
        tvOk.setOnClickListener(v -> {
            SharedPreferences.Editor editor = MessagesController.getGlobalMainSettings().edit();
            editor.putInt("isAgree", ApplicationLoader.isAgree);
            editor.commit();
            dismiss();
        });
    }

    /**
     * The link handlers read mListener when tapped, so setting it before or after show() both
     * work.
     */
    public void setOnAgreeClickListener(onAgreeClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Builds text1 + link1 + text2 + link2, where each link span covers its whole string.
     */
    private void initSpannable() {

// tv_content2
        SpannableStringBuilder builder = new SpannableStringBuilder();

// 第一段普通文本
        String text1 = LocaleController.getString("AgreementHint1",R.string.AgreementHint1);
// 第一段特殊文本(显示的文本)
        SpannableString spannableString1 = new SpannableString(LocaleController.getString("LoginHint2",R.string.LoginHint2));
        // The first link reports id 0 and closes the dialog without writing the agreement setting.
        spannableString1.setSpan(new Clickable(v -> {
            if (mListener != null) {
                mListener.onClick(0);
            }
            dismiss();
        }), 0, spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

// 第二段普通文本
        String text2 = LocaleController.getString("LoginHint3",R.string.LoginHint3);
// 第二段特殊文本(显示的文本)
        SpannableString spannableString2 = new SpannableString(LocaleController.getString("LoginHint4",R.string.LoginHint4));
        // The second link reports id 1 and closes the same way.
        spannableString2.setSpan(new Clickable(v -> {
            if (mListener != null) {
                mListener.onClick(1);
            }
            dismiss();
        }), 0, spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

// 按实际的顺序拼接
        builder.append(text1);
        builder.append(spannableString1);
        builder.append(text2);
        builder.append(spannableString2);

        mTvContent2.setText(builder);
// 必须调用这个方法，否者点击事件无效
        mTvContent2.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Adapts a View.OnClickListener to a ClickableSpan; LinkMovementMethod calls onClick with the
     * TextView that was tapped.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#5A6B90")); //设置特殊选中的文本颜色
            ds.setUnderlineText(false); //取消下划线
        }
    }

    /**
     * The id is 0 for the first link and 1 for the second.
     */
    public interface onAgreeClickListener {
        void onClick(int id);
    }
}
