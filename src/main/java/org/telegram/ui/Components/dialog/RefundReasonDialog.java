/*
 * Modal dialog that lists the given refund reasons, lets the user check one, and passes it with
 * its position to an onDoneClickListener when Done is tapped. onCreate() inflates the layout, and
 * initView() wires the list; its ReasonAdapter draws the checked row and reports taps back. The
 * dialog keeps the tapped reason and position until Done is pressed. Cancel just closes the
 * dialog, and a touch outside does not close it.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.UserReportCell;
import org.telegram.ui.Components.LineItemDecoration;

public class RefundReasonDialog extends Dialog {

    private TextView mTvTitle, mTvCancel, mTvDone;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private ArrayList<TLRPC.RefundReason> mDatas;
    private onDoneClickListener onDoneClickListener;
    /**
     * Null until a row is tapped. It is kept across dismiss and reshow because the views and
     * listeners are only set up in onCreate().
     */
    private TLRPC.RefundReason selectReason;
    private int selectPosition;

    public RefundReasonDialog(Context context, ArrayList<TLRPC.RefundReason> datas) {
        super(context, R.style.common_dialog_no_frame);
        this.mContext = context;
        this.mDatas = datas;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_refund_reason);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvDone = findViewById(R.id.tv_done);
        mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new LineItemDecoration(AndroidUtilities.dp(10)));
        ReasonAdapter adapter = new ReasonAdapter(mContext, mDatas);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ReasonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TLRPC.RefundReason item, int position) {
                // The adapter redraws so that only the tapped row shows as checked, while the
                // dialog keeps the reason for Done.
                adapter.choose(position);
                selectReason = item;
                selectPosition = position;
            }
        });

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done needs both a tapped reason and a listener; otherwise the dialog stays open
                // and shows a toast built from the current title text.
                if (selectReason != null && onDoneClickListener != null) {
                    onDoneClickListener.onClick(selectReason, selectPosition);
                    dismiss();
                } else {
                    ToastUtil.show("请选择" + mTvTitle.getText());
                }
            }
        });
    }

    /**
     * mTvTitle is only found in onCreate(), so call this after the dialog has been created, for
     * example after show().
     */
    public void setTvTitle(String text) {
        mTvTitle.setText(text);
    }

    public void setOnDoneClickListener(onDoneClickListener onDoneClickListener) {
        this.onDoneClickListener = onDoneClickListener;
    }

    /**
     * Row adapter over RefundReason items that draws one UserReportCell per reason and marks at
     * most one as checked. A tap only reports the item to the listener; the owner decides the
     * selection by calling choose().
     */
    public static class ReasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<TLRPC.RefundReason> mDatas;
        /**
         * -1 means no row is checked; the value is a list position, not a reason id.
         */
        private int lastClickPosition = -1;

        public ReasonAdapter(Context context, List<TLRPC.RefundReason> mDatas) {
            this.context = context;
            this.mDatas = mDatas;
        }

        /**
         * Rebinds every row rather than only the old and new positions, so the previous check mark
         * is cleared too.
         */
        public void choose(int position) {
            this.lastClickPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            UserReportCell cell = new UserReportCell(context);
            return new ViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            holder.getItemViewType();
            UserReportCell view = (UserReportCell) holder.itemView;
            TLRPC.RefundReason bean = mDatas.get(position);
            view.setContent("", bean.refund_reason_desc);
            // Set in both branches because recycled cells keep their old checked state.
            if (position == lastClickPosition) {
                view.setChecked(true);
            } else {
                view.setChecked(false);
            }
            // A new click listener is attached on every bind, capturing this row's reason and
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(bean, position);
                    }
                }
            });
        }

        private OnItemClickListener onItemClickListener;

        public interface OnItemClickListener {
            void onItemClick(TLRPC.RefundReason reason, int position);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    public interface onDoneClickListener {
        void onClick(TLRPC.RefundReason reason, int position);
    }
}
