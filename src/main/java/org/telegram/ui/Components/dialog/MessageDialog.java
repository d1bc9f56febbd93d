/*
 * A reusable confirm-style dialog: a 300dp-wide centred window with a title, a text body, an
 * optional single-choice list, and Cancel/OK buttons. Every setter returns the dialog, so callers
 * chain configuration calls and then show it. Button taps go through onClick, which records which
 * button was pressed, notifies the listener, and then closes the dialog if dismissal is allowed.
 * The nested MessageAdapter tracks one checked row. setMessageAdapter wires each row tap back
 * through the dialog to the item listener.
 */
package org.telegram.ui.Components.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.UserReportCell;


public class MessageDialog extends IDialog implements View.OnClickListener {

    /**
     * Holds the last button tapped: true after OK, false after Cancel, and false before any tap.
     */
    private boolean isClickedConfirmView;
    /**
     * When false, neither button closes the dialog, so the caller has to call dismiss itself.
     */
    private boolean isAllowDismissDialog = true;
    private MessageDialog.OnClickListener mBottonClickListener;
    private OnItemClickListener mItemClickListener;
    TextView tvTitle;
    TextView tvContent;
    TextView tvCancel;
    View tvCenterLine;
    TextView tvConfirm;

    private RecyclerView rvContent;

    public MessageDialog(Context context) {
        super(context, R.layout.common_dialog_layout);
        setCanceledOnTouchOutside(false);
        // getWindow can be null before the dialog is attached, so the window animation, gravity
        // and width are only applied when it exists.
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.dialogWindowAnim);
            getWindow().getAttributes().gravity = Gravity.CENTER;
            getWindow().getAttributes().width = AndroidUtilities.dp(300);
        }
        // mRootView comes from the superclass, which inflated the layout passed to super, so all
        // these lookups must come after the super call.
        tvTitle = mRootView.findViewById(R.id.tv_title);
        tvContent = mRootView.findViewById(R.id.tv_content);
        tvCancel = mRootView.findViewById(R.id.tv_cancel);
        tvCancel.setText(LocaleController.getString("Cancel", R.string.Cancel));
        tvCenterLine = mRootView.findViewById(R.id.tv_center_line);
        tvConfirm = mRootView.findViewById(R.id.tv_confirm);
        tvConfirm.setText(LocaleController.getString("OK", R.string.OK));
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        rvContent = mRootView.findViewById(R.id.rv_content);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvContent.setLayoutManager(manager);
    }

    /**
     * The argument only controls outside touches. The key listener returns true for every key,
     * which consumes all key events, so the back key can no longer cancel the dialog once this
     * method has been called.
     */
    public MessageDialog setIsCancelledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        setOnKeyListener((dialog, keyCode, event) -> true);
        return this;
    }

    public MessageDialog setBottonClickListener(MessageDialog.OnClickListener listener) {
        mBottonClickListener = listener;
        return this;
    }

    public MessageDialog setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
        return this;
    }

    public MessageDialog setMessageTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setTitleBold() {
        // setTextSize(float) uses scaled pixels, so the bold title is 18sp.
        tvTitle.setTextSize(18);
        tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
        return this;
    }

    public MessageDialog setTitleHide() {
        tvTitle.setVisibility(View.GONE);
        return this;
    }

    public MessageDialog setMessageTitle(int resId) {
        tvTitle.setText(mContext.getString(resId));
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setMessageContent(String message) {
        tvContent.setText(message);
        return this;
    }

    public MessageDialog setMessageContent(SpannableStringBuilder message) {
        tvContent.setText(message);
        return this;
    }


    /**
     * Builds a fresh adapter on each call and preselects the first row, so an empty list leaves
     * nothing checked. Each tap moves the check mark first and only then forwards the item and
     * position to mItemClickListener, if one is set.
     */
    public MessageDialog setMessageAdapter(Context context, List<TLRPC.TL_feedback_types> list) {
        final MessageAdapter adapter = new MessageAdapter(context, list);
        adapter.choose(0);
        rvContent.setAdapter(adapter);
        adapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TLRPC.TL_feedback_types type, int position) {
                // Updating the checked position here is what turns the list into a single choice.
                // Without it, tapping a row would not move the mark.
                adapter.choose(position);
                if (mItemClickListener != null)
                    mItemClickListener.onClick(type, position);
            }
        });
        return this;
    }

    public MessageDialog setMessageContentSize(int size) {
        tvContent.setTextSize(size);
        return this;
    }

    public MessageDialog setMessageContentColor(int color) {
        // Expects a color resource id, not a packed color value, because ContextCompat.getColor
        // resolves it against mContext. setConfirmTextColor and setCancleTextColor follow the same
        // rule.
        tvContent.setTextColor(ContextCompat.getColor(mContext, color));
        return this;
    }

    public MessageDialog setMessageContentGravity(int gravity) {
        tvContent.setGravity(gravity);
        return this;
    }

    public MessageDialog setMessageContent(int message) {
        tvContent.setText(mContext.getString(message));
        return this;
    }

    public MessageDialog setMessageContent(SpannableString message) {
        tvContent.setText(message);
        // Only this overload enables LinkMovementMethod, so clickable spans respond to taps. The
        // String and SpannableStringBuilder overloads leave links inert.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    public boolean isAllowDismissDialog() {
        return isAllowDismissDialog;
    }

    /**
     * 默认true；点击确定或者取消时是否关闭对话框
     */
    public MessageDialog setAllowDismissDialog(boolean allowDismissDialog) {
        // Can be changed after the dialog is shown, because onClick reads the flag at tap time.
        isAllowDismissDialog = allowDismissDialog;
        return this;
    }

    public boolean isClickedConfirmView() {
        return isClickedConfirmView;
    }

    /**
     * Removes the cancel button and its divider, and gives the confirm button a full-width
     * background in place of its split-button look.
     */
    public MessageDialog hiddenCancleBotton() {
        tvCancel.setVisibility(View.GONE);
        tvCenterLine.setVisibility(View.GONE);
        tvConfirm.setBackgroundResource( R.drawable.selector_button);
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The flag is set before the listener runs, so a listener that calls
                // isClickedConfirmView sees the current tap.
                isClickedConfirmView = false;
                if (mBottonClickListener != null) {
                    mBottonClickListener.onClick(false);
                }
                // The listener is always notified before any dismiss, so it runs while the dialog
                // is still showing.
                if (isAllowDismissDialog) {
                    MessageDialog.this.dismiss();
                }
                break;
            case R.id.tv_confirm:
                isClickedConfirmView = true;
                if (mBottonClickListener != null) {
                    mBottonClickListener.onClick(true);
                }
                if (isAllowDismissDialog) {
                    MessageDialog.this.dismiss();
                }
                break;
        }
    }

    public MessageDialog setCancleText(String text) {
        tvCancel.setText(text);
        return this;
    }

    public MessageDialog setConfirmText(String text) {
        tvConfirm.setText(text);
        return this;
    }

    /**
     * Like the other color setters, takes a color resource id.
     */
    public MessageDialog setConfirmTextColor(int color) {
        tvConfirm.setTextColor(ContextCompat.getColor(mContext, color));
        return this;
    }

    public MessageDialog setCancleTextColor(int color) {
        tvCancel.setTextColor(ContextCompat.getColor(mContext, color));
        return this;
    }

    public TextView getContentView() {
        return tvContent;
    }

    public TextView getTitleView() {
        return tvTitle;
    }

    public interface OnClickListener {
        void onClick(boolean isOk);
    }

    public interface OnItemClickListener {
        void onClick(TLRPC.TL_feedback_types type, int position);
    }

    private MessageDialog getChooseData() {
        return this;
    }

    /**
     * Single-choice list of feedback types, with one UserReportCell per row. lastClickPosition is
     * the only selection state, and each bind compares its row against it.
     */
    public static class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * -1 means no row is checked. setMessageAdapter replaces it with 0 right after
         * construction.
         */
        private int lastClickPosition = -1;
        private List<TLRPC.TL_feedback_types> mDatas;
        private Context context;
        private OnItemClickListener onItemClickListener;

        public MessageAdapter(Context context, List<TLRPC.TL_feedback_types> list) {
            this.context = context;
            mDatas = list;
        }

        /**
         * Calls notifyDataSetChanged so every visible row is re-bound. That is how the previously
         * checked row gets unchecked. For example, choose(2) after choose(0) re-binds row 0 with
         * false and row 2 with true.
         */
        public void choose(int position) {
            lastClickPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The list is used as passed in, so it must not be null when the RecyclerView asks for
            // the count.
            return mDatas.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            UserReportCell cell = new UserReportCell(context);
            return new ViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int type = holder.getItemViewType();
            UserReportCell item_dialog = (UserReportCell) holder.itemView;

            final TLRPC.TL_feedback_types mFeedback_types = mDatas.get(position);
            // The numeric code is turned into a string by appending an empty string before it is
            // passed along with the type.
            item_dialog.setContent(mFeedback_types.code + "", mFeedback_types.type);
            // Rows are recycled, so the checked state is set explicitly both ways. Otherwise a
            // reused cell could keep a stale check mark.
            if (position == lastClickPosition) {
                item_dialog.setChecked(true);
            } else {
                item_dialog.setChecked(false);
            }
            // The click listener captures the position from this bind. It stays correct because
            // choose re-binds every row after each selection.
            item_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(mFeedback_types, position);
                    }
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        public interface OnItemClickListener {
            void onItemClick(TLRPC.TL_feedback_types mFeedback_types, int position);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }
}
