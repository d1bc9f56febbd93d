/*
 * Shows the current account's posted goods in a list and lets the user take an item off the shelf,
 * delete it or edit it, reloading the whole list after each change. getGoodsInfo fills the shared
 * infos list and hands it to adapter(), which builds the adapter once and afterwards only notifies
 * it. Row buttons store a pending type and index and open one shared confirmation dialog. The
 * dialog's sure listener reads those fields and calls requestDownOrDel, whose success path calls
 * getGoodsInfo again. The action bar item opens the off-shelf screen, and the list reloads when
 * that screen reports back.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.MyPostAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LineItemDecoration;
import org.telegram.ui.Components.dialog.ChooseDialog;
import org.telegram.ui.Components.dialog.LoadingDialog;

public class MyPostActivity extends BaseFragment {

    private RecyclerView list;
    private TextView tip;
    private LoadingDialog loadingDialog;
    /**
     * Refilled in place by getGoodsInfo rather than replaced, and passed to each new
     * MyPostAdapter; adapter positions index straight into it.
     */
    private List<TLRPC.GoodsInfo> infos = new ArrayList<>();
    private MyPostAdapter adapter;
    private ChooseDialog dialog;
    /**
     * Set by saveSelfArgs; while true, the next adapter() call builds a fresh adapter and layout
     * manager instead of only notifying, then clears the flag.
     */
    private boolean isKilled = false;

    /**
     * Pending action chosen by a row button: 1 from onDownShelf or 3 from onDelete, sent unchanged
     * as the request's oper_type. Both it and index start at -1.
     */
    private int type = -1;
    private int index = -1;

    /**
     * Runs when the confirmation is accepted and skips the request while either field still holds
     * -1; for example, type 3 with index 2 deletes the third item in infos.
     */
    private ChooseDialog.OnSureListener onSureListener = () -> {
        if (index != -1 && type != -1) {
            requestDownOrDel(type, index);
        }
    };

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);

        // Menu item id 10 is matched in onItemClick below to open the off-shelf screen.
        actionBar.createMenu().addItem(10, LocaleController.getString("ItemDownShelf",
                R.string.ItemDownShelf), R.color.white).getTextView().setTextColor(getParentActivity()
                        .getResources().getColor(R.color.blue));
        actionBar.setTitle(LocaleController.getString("MyPost", R.string.MyPost));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button.
                if (id == -1) {
                    finishFragment();
                } else if (id == 10) {
                    OffShelvesActivity activity = new OffShelvesActivity();
                    activity.setOnBackListener(() -> getGoodsInfo());
                    presentFragment(activity);
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_my_post, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        list = view.findViewById(R.id.list);
        tip = view.findViewById(R.id.tip);

        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        loadingDialog.setCancelable(true);

        // One ChooseDialog serves both down-shelf and delete; each row handler resets its text
        // before showing it, so the text set here only covers the first display.
        dialog = new ChooseDialog(getParentActivity());
        dialog.setContent(LocaleController.getString("SureDeleteGoods", R.string.SureDeleteGoods));
        dialog.setOnSureListener(onSureListener);
        // The first load starts only after list and tip are found, because the response handler
        // writes to both.
        getGoodsInfo();
    }

    private void adapter() {
        // A response that arrives after the fragment has begun finishing is dropped, so no adapter
        // is attached to a closing screen.
        if (isFinishing()) {
            return;
        }
        if (adapter != null && !isKilled) {
            adapter.notifyDataSetChanged();
        } else {
            if (isKilled) {
                isKilled = false;
            }
            adapter = new MyPostAdapter(getParentActivity(), infos);
            adapter.setOnClickListener(onClickListener);
            LinearLayoutManager manager = new LinearLayoutManager(getParentActivity());
            list.setLayoutManager(manager);
            list.setItemAnimator(new DefaultItemAnimator());
            // This guard keeps the divider from being added a second time when the adapter is
            // rebuilt after isKilled.
            if (list.getItemDecorationCount() == 0) {
                list.addItemDecoration(new LineItemDecoration(AndroidUtilities.dp(10f)));
            }
            list.setAdapter(adapter);
            adapter.setOnItemClickListener((view, position) -> {

            });
        }
    }

    private MyPostAdapter.OnClickListener onClickListener = new MyPostAdapter.OnClickListener() {
        @Override
        public void onDownShelf(int position) {
            index = position;
            type = 1;
            dialog.setContent(LocaleController.getString("SureShelfOffGoods", R.string.SureShelfOffGoods));
            dialog.show();
        }

        @Override
        public void onDelete(int position) {
            index = position;
            type = 3;
            dialog.setContent(LocaleController.getString("SureDeleteGoods", R.string.SureDeleteGoods));
            dialog.show();
        }

        @Override
        public void onEdit(int position) {
            // The position indexes infos directly, so it must match the adapter's row order; the
            // post screen's listener reloads the list after an edit.
            PostActivity activity = new PostActivity(infos.get(position));
            activity.setOnPostListener(() -> getGoodsInfo());
            presentFragment(activity);
        }

        @Override
        public void onItemClick(int position) {

        }
    };

    /**
     * 获取商品数据
     */
    private void getGoodsInfo() {
        // Shown before each load and dismissed first thing in the callback, whatever the outcome.
        loadingDialog.show();
        TLRPC.UpOrDownAllItemRequest request = new TLRPC.UpOrDownAllItemRequest();
        request.oper_type = 1;
        // The network callback is moved onto the UI thread before any view or infos is touched.
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            if (error == null) {
                TLRPC.UpOrDownAllItemResponse result = (TLRPC.UpOrDownAllItemResponse) response;
                // An empty result leaves infos and the adapter as they were and only shows the
                // NoPost tip over the hidden list.
                if (result.item_list.size() > 0) {
                    infos.clear();
                    infos.addAll(result.item_list);
                    adapter();
                    tip.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                } else {
                    tip.setText(LocaleController.getString("NoPost", R.string.NoPost));
                    tip.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }
            } else {
                // A timeout gets its own text; every other error code shares the generic error
                // text.
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    tip.setText(LocaleController.getString("GetGoodsTimeOut", R.string.GetGoodsTimeOut));
                } else {
                    tip.setText(LocaleController.getString("GetGoodsError", R.string.GetGoodsError));
                }
                tip.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * 下架或删除商品
     */
    private void requestDownOrDel(final int type, int position) {
        TLRPC.DownOrDelItemRequest request = new TLRPC.DownOrDelItemRequest();
        // The item id is read from infos at send time, so position must still refer to the same
        // row as when the dialog was opened.
        request.item_id = infos.get(position).item_id;
        request.oper_type = type;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                // Only a TL_boolTrue reply counts as success and triggers a reload; any other
                // reply shows the fail text and leaves the list unchanged.
                if (response instanceof TLRPC.TL_boolTrue) {
                    // type 3 selects the delete wording; any other type selects the down-shelf
                    // wording.
                    ToastUtil.show(type == 3 ? LocaleController.getString("DeleteGoodsSuccess",
                            R.string.DeleteGoodsSuccess) : LocaleController.getString("DownShelfSuccess",
                                    R.string.DownShelfSuccess));
                    getGoodsInfo();
                } else {
                    ToastUtil.show(type == 3 ? LocaleController.getString("DeleteGoodsFail", R.string.DeleteGoodsFail) :
                            LocaleController.getString("DownShelfFail", R.string.DownShelfFail));
                }
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(type == 3 ? LocaleController.getString("DeleteGoodsTimeOut",
                            R.string.DeleteGoodsTimeOut) : LocaleController.getString("DownShelfTimeOut",
                                    R.string.DownShelfTimeOut));
                } else {
                    ToastUtil.show(type == 3 ? LocaleController.getString("DeleteGoodsError", R.string.DeleteGoodsError) :
                            LocaleController.getString("DownShelfError", R.string.DownShelfError));
                }
            }
        }));
    }

    @Override
    public void saveSelfArgs(Bundle args) {
        // Makes the next adapter() call rebuild the adapter against the current list view.
        isKilled = true;
        super.saveSelfArgs(args);
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // The confirmation dialog is closed with the fragment so it does not outlive it.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
