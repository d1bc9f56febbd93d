/*
 * Shows a report dialog that loads refund reasons from the server into a single-choice list and
 * passes the chosen reason's code and description to an OnReportListener. show() builds the view
 * once and starts the request through getReasons(). On later calls it either builds the adapter
 * from reasons that arrived while the dialog was hidden, or sends the request again. getReasons()
 * handles its result on the UI thread, where adapter() creates the adapter on the first data and
 * only refreshes it after that. The sure button reads the adapter's checked index, so the adapter
 * and refundReasons must come from the same list.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Adapters.ReportListAdapter;

public class ProductReportDialog extends Dialog {
    private View root;
    private RecyclerView list;
    private ReportListAdapter adapter;

    public void setOnReportListener(OnReportListener onReportListener) {
        this.onReportListener = onReportListener;
    }

    private OnReportListener onReportListener;

    private View cancel, sure;
    private List<TLRPC.RefundReason> refundReasons;

    private int currentAccount;
    /**
     * True while a reason request is in flight; show() checks it so that reopening the dialog
     * during a slow request does not send a second one.
     */
    private boolean loadingReasons;

    /**
     * getReasons() reads this when it sends the request, so set it before the first show().
     */
    public void setCurrentAccount(int currentAccount) {
        this.currentAccount = currentAccount;
    }

    public ProductReportDialog(@NonNull Context context) {
        super(context);
    }

    public ProductReportDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // The layout and the views are created only on the first show(); later calls reuse the
        // same root and fetch the reasons again only if no earlier request succeeded.
        if (root == null) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_product_report, null);
            list = root.findViewById(R.id.list);
            getReasons();

            cancel = root.findViewById(R.id.cancel);
            sure = root.findViewById(R.id.sure);

            cancel.setOnClickListener(v -> dismiss());
            sure.setOnClickListener(v -> {
                // Before the reasons arrive there is no adapter, so a tap on sure does nothing and
                // the dialog stays open.
                if (adapter != null) {
                    // -1 means no row is checked: the user gets a toast and the dialog stays open.
                    if (adapter.getCheckedIndex() == -1) {
                        ToastUtil.show(LocaleController.getString("ChooseReportReason", R.string.ChooseReportReason));
                        return;
                    }
                    // The adapter was built from refundReasons itself, so its checked position
                    // indexes the same list.
                    TLRPC.RefundReason refundReason = refundReasons.get(adapter.getCheckedIndex());
                    onReportListener.onReport(refundReason.refund_reason, refundReason.refund_reason_desc);
                    dismiss();
                }
            });
        } else if (adapter == null) {
            if (refundReasons != null) {
                adapter();
            } else if (!loadingReasons) {
                getReasons();
            }
        }
        // Clears the previous selection so each opening starts with nothing checked.
        if (adapter != null) {
            adapter.setCheckedIndex(-1);
        }
        setContentView(root);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is the display width minus 76dp; for example, a 1080px display at density 3
        // gives 1080 - 228 = 852px.
        params.width = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - AndroidUtilities.dp(76);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        super.show();
    }

    /**
     * Called only once refundReasons is set. The first call wires a vertical list to a new adapter
     * over that list, and later calls only ask it to rebind.
     */
    private void adapter() {
        if (adapter == null) {
            adapter = new ReportListAdapter(refundReasons, getContext());
            list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            list.setItemAnimator(new DefaultItemAnimator());
            list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void getReasons() {
        TLRPC.RefundReasonListReq req = new TLRPC.RefundReasonListReq();
        req.refund_logistics = 5;
        loadingReasons = true;
        // The result is handled on the UI thread, where show() and the click handlers also read
        // these fields.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                loadingReasons = false;
                if (error == null) {
                    refundReasons = ((TLRPC.RefundReasonListRsp) response).refund_reasons;
                    // If the dialog was dismissed before the reply came, the adapter is left for
                    // the next show() to build from refundReasons.
                    if (isShowing()) {
                        adapter();
                    }
                } else {
                    // On failure refundReasons stays null, so the next show() sends the request
                    // again.
                    ToastUtil.show("获取举报类型失败");
                }
            });
        });
    }

    public interface OnReportListener {
        void onReport(int reason, String reasonDesc);
    }
}
