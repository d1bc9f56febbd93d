/*
 * Lists the current account's off-shelf goods and lets the user delete one or repost it. onResume
 * calls requestGoodsInfo, which shows a loading dialog, fetches the items, copies them into the
 * shared infos list and either binds the list through adapter() or shows a tip text. The adapter's
 * delete callback remembers the row index and opens a confirmation dialog; confirming calls
 * deleteGoodsInfo, which reloads the list on success. Repost opens PostActivity with the chosen
 * item, and both back paths notify an optional OnBackListener.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.telegram.ui.Adapters.MyOffAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LineItemDecoration;
import org.telegram.ui.Components.dialog.ChooseDialog;
import org.telegram.ui.Components.dialog.LoadingDialog;

/**
 * 我的下架商品
 */

public class OffShelvesActivity extends BaseFragment {
    private RecyclerView list;
    private TextView tip;
    private MyOffAdapter adapter;
    /**
     * The adapter holds this same list instance; it is refreshed in place with clear and addAll so
     * notifyDataSetChanged sees the new rows.
     */
    private List<TLRPC.GoodsInfo> infos = new ArrayList<>();
    private ChooseDialog dialog;
    /**
     * Row picked for deletion, or -1 when none; set by onDelete and consumed by the confirm
     * listener.
     */
    private int index = -1;
    /**
     * Set by saveSelfArgs so the next adapter() call builds a new adapter and rebinds the
     * RecyclerView instead of notifying the old one.
     */
    private boolean isKilled = false;
    private LoadingDialog loadingDialog;

    /**
     * Lets the opener react when this screen is left by the action bar back button or the back
     * key.
     */
    public interface OnBackListener{
        void onBack();
    }

    private OnBackListener onBackListener;

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ItemDownShelf", R.string.ItemDownShelf));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    // The listener is called before finishFragment, while this fragment is still
                    // present.
                    if (onBackListener != null){
                        onBackListener.onBack();
                    }
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_my_off, null);

        frameLayout.addView(view, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        initView(view);

        return fragmentView;
    }

    private void initView(View view) {
        list = (RecyclerView) view.findViewById(R.id.list);
        tip = (TextView) view.findViewById(R.id.tip);

        // Both dialogs are created once here and need the parent activity to exist when the view
        // is built.
        dialog = new ChooseDialog(getParentActivity());
        dialog.setContent(LocaleController.getString("SureDeleteGoods", R.string.SureDeleteGoods));
        dialog.setOnSureListener(onSureListener);
        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        loadingDialog.setCancelable(true);
    }

    private ChooseDialog.OnSureListener onSureListener = () -> {
        // A confirm with no row selected does nothing; resetting to -1 stops a later confirm from
        // deleting the same row again.
        if (index > -1){
            deleteGoodsInfo(index);
            index = -1;
        }
    };

    /**
     * The first call, or the first after isKilled, builds and binds an adapter; later calls only
     * notify the existing one.
     */
    private void adapter(){
        if (adapter != null && !isKilled){
            adapter.notifyDataSetChanged();
        }else {
            if (isKilled){
                isKilled = false;
            }
            adapter = new MyOffAdapter(getParentActivity(), infos);
            adapter.setOnClickListener(onClickListener);

            list.setLayoutManager(new LinearLayoutManager(getParentActivity()));
            list.setItemAnimator(new DefaultItemAnimator());
            // The count check keeps a rebind after isKilled from stacking a second divider
            // decoration.
            if (list.getItemDecorationCount() == 0){
                list.addItemDecoration(new LineItemDecoration(AndroidUtilities.dp(10)));
            }
            list.setAdapter(adapter);
        }
    }

    private MyOffAdapter.OnClickListener onClickListener = new MyOffAdapter.OnClickListener() {
        @Override
        public void onDelete(int index) {
            OffShelvesActivity.this.index = index;
            dialog.show();
        }

        @Override
        public void onRePost(int index) {
            // The index refers to infos as last loaded, so the repost screen gets that item
            // object.
            presentFragment(new PostActivity(infos.get(index)));
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which also refreshes the list after returning from
        // PostActivity.
        requestGoodsInfo();
    }

    /**
     * 获取商品信息
     */
    private void requestGoodsInfo(){
        // The loading dialog is dismissed in the callback on both success and error.
        loadingDialog.show();
        TLRPC.UpOrDownAllItemRequest itemRequest = new TLRPC.UpOrDownAllItemRequest();
        itemRequest.oper_type = 2;
        ConnectionsManager.getInstance(currentAccount).sendRequest(itemRequest, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            if (error == null){
                TLRPC.UpOrDownAllItemResponse itemResponse = (TLRPC.UpOrDownAllItemResponse) response;
                // An empty result hides the list and shows the NoOffDown tip; infos keeps its
                // previous contents in that case.
                if (itemResponse.item_list.size() > 0){
                    infos.clear();
                    infos.addAll(itemResponse.item_list);
                    adapter();
                    tip.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                }else {
                    tip.setText(LocaleController.getString("NoOffDown", R.string.NoOffDown));
                    tip.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }
            }else{
                // A timeout writes its text into the tip; other errors show a toast, and the tip
                // keeps whatever text it had.
                if (error.code == ConnectionsManager.ERROR_TIMEOUT){
                    tip.setText(LocaleController.getString("GetGoodsTimeOut", R.string.GetGoodsTimeOut));
                }else {
                    ToastUtil.show(LocaleController.getString("GetGoodsError", R.string.GetGoodsError));
                }
                tip.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }));
    }

    private void deleteGoodsInfo(int index){
        TLRPC.DownOrDelItemRequest request =new TLRPC.DownOrDelItemRequest();
        // The item id is read from infos when the request is sent, so infos must not have been
        // reloaded since the dialog opened.
        request.item_id = infos.get(index).item_id;
        request.oper_type = 3;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null){
                // Only a TL_boolTrue reply counts as success, and the list is then reloaded from
                // the server rather than edited locally.
                if (response instanceof TLRPC.TL_boolTrue){
                    ToastUtil.show(LocaleController.getString("DeleteGoodsSuccess", R.string.DeleteGoodsSuccess));
                    requestGoodsInfo();
                }else {
                    ToastUtil.show(LocaleController.getString("DeleteGoodsFail", R.string.DeleteGoodsFail));
                }
            }else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT){
                    ToastUtil.show(LocaleController.getString("DeleteGoodsTimeOut", R.string.DeleteGoodsTimeOut));
                }else {
                    ToastUtil.show(LocaleController.getString("DeleteGoodsError", R.string.DeleteGoodsError));
                }
            }
        }));
    }

    @Override
    public boolean onBackPressed() {
        // Returns true after notifying the listener; unlike the action-bar path, no finishFragment
        // call is made here.
        if (onBackListener != null){
            onBackListener.onBack();
        }
        return true;
    }

    @Override
    public void saveSelfArgs(Bundle bundle) {
        // The flag is set before the base class saves its state, so a recreated fragment rebuilds
        // its adapter.
        isKilled = true;
        super.saveSelfArgs(bundle);
    }
}
