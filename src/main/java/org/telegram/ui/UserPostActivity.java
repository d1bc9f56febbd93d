/*
 * Lists one user's posted goods in a two-column grid, loaded page by page from the server. The
 * user id comes from the "id" argument; onResume and pull-to-refresh reset page to 1, and
 * load-more increments it, each then calling getGoodsInfo. getGoodsInfo shows a loading dialog,
 * sends a SearchItemRequest, and on the UI thread either replaces infos (page 1) or appends to it,
 * then calls setAdapter. An empty or failed later page steps page back, so the same page is
 * requested again next time. infos is both the list the adapter shows and the list the click
 * handler reads item ids from.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.ProductAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SpaceItemDecoration;
import org.telegram.ui.Components.dialog.LoadingDialog;

public class UserPostActivity extends BaseFragment{
    private RecyclerView list;
    /**
     * Backing list shared with ProductAdapter; cleared only when a non-empty first page arrives,
     * so a failed refresh keeps the old items.
     */
    private List<TLRPC.GoodsInfo> infos = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private ProductAdapter adapter;
    private TextView tip;
    /**
     * 1-based page number sent in the request; stepped back whenever a later page comes back empty
     * or fails.
     */
    private int page = 1;
    private int pageNum = 20;
    private LoadingDialog loadingDialog;
    /**
     * Set by saveSelfArgs; makes the next setAdapter build a new adapter instead of notifying the
     * old one, then cleared there.
     */
    private boolean isKilled = false;
    private int user_id;

    public UserPostActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context){
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("HePost",R.string.HePost));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);

        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_user_post, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        list = view.findViewById(R.id.list);
        tip = view.findViewById(R.id.tip);
        user_id = getArguments().getInt("id");
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The dialog is created here, so getGoodsInfo and onFragmentDestroy rely on initView
        // having run first.
        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent(LocaleController.getString("Loading",R.string.Loading));
        loadingDialog.setCancelable(true);
        initRefreshLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first page, replacing whatever pages were loaded before
        // once that page arrives with items.
        page = 1;
        getGoodsInfo();
    }

    private void initRefreshLayout() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getParentActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getParentActivity()));
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            getGoodsInfo();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            page++;
            getGoodsInfo();
        });
    }

    private void setAdapter() {
        // Reuse the adapter while it exists and no state save has happened; otherwise build a
        // fresh one over the same infos list.
        if (adapter != null && !isKilled) {
            adapter.notifyDataSetChanged();
        }else {
            if (isKilled){
                isKilled = false;
            }
            adapter = new ProductAdapter(getParentActivity(), infos);
            adapter.setOnItemClickListener(position -> {
                Bundle bundle = new Bundle();
                // position indexes infos directly, the same list the adapter displays.
                bundle.putInt("id",infos.get(position).item_id);
                presentFragment(new ProductDetailsActivity(bundle));
            });
            list.setLayoutManager(new GridLayoutManager(getParentActivity(),2));
            list.setItemAnimator(new DefaultItemAnimator());
            // The decoration is added only once, since addItemDecoration stacks and each adapter
            // rebuild would otherwise widen the spacing again.
            if(list.getItemDecorationCount() == 0){
                list.addItemDecoration(new SpaceItemDecoration(2, AndroidUtilities.dp(10), true));
            }
            list.setAdapter(adapter);
        }
    }

    private void getGoodsInfo() {
        loadingDialog.show();
        TLRPC.SearchItemRequest searchItemRequest = new TLRPC.SearchItemRequest();
        searchItemRequest.user_id = user_id;
        searchItemRequest.page = page;
        searchItemRequest.per_page = pageNum;
        ConnectionsManager.getInstance(currentAccount).sendRequest(searchItemRequest, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            if (error == null){
                TLRPC.SearchItemResponse searchItemResponses = (TLRPC.SearchItemResponse) response;
                // Example: load-more moves page to 3; if page 3 is empty, page goes back to 2 and
                // a NoMore toast shows, so the next load-more asks for page 3 again.
                if (searchItemResponses.item_list.size() == 0){
                    if (page > 1){
                        page--;
                        ToastUtil.show(LocaleController.getString("NoMore",R.string.NoMore));
                        refreshLayout.finishLoadMore(true);
                    }else {
                        // An empty first page hides the grid and shows tip with whatever text it
                        // currently holds; infos is not cleared here.
                        tip.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                        refreshLayout.finishRefresh(true);
                    }
                }else {
                    if (page > 1){
                        refreshLayout.finishLoadMore(true);
                    }else {
                        infos.clear();
                        refreshLayout.finishRefresh(true);
                        // Sets the empty-result text for later use while hiding tip, since this
                        // first page has items.
                        tip.setText(LocaleController.getString("HeNoPost",R.string.HeNoPost));
                        tip.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                    }
                    // On page 1 this fills the just-cleared list; later pages append to what is
                    // already there.
                    infos.addAll(searchItemResponses.item_list);
                    setAdapter();
                }
            }else {
                // Finish whichever gesture is in progress, rolling page back on a failed load-more
                // so it can be retried.
                if (page == 1){
                    refreshLayout.finishRefresh(true);
                }else {
                    page--;
                    refreshLayout.finishLoadMore(true);
                }
                // With nothing shown, the error replaces the grid through tip; with items already
                // shown, it only toasts and keeps them.
                if (infos.size() == 0){
                    if (error.code == ConnectionsManager.ERROR_TIMEOUT){
                        tip.setText(LocaleController.getString("GetGoodsTimeOut",R.string.GetGoodsTimeOut));
                    }else {
                        tip.setText(LocaleController.getString("GetGoodsError",R.string.GetGoodsError));
                    }
                    list.setVisibility(View.GONE);
                    tip.setVisibility(View.VISIBLE);
                }else {
                    if (error.code == ConnectionsManager.ERROR_TIMEOUT){
                        ToastUtil.show(LocaleController.getString("GetGoodsTimeOut",R.string.GetGoodsTimeOut));
                    }else {
                        ToastUtil.show(LocaleController.getString("GetGoodsError",R.string.GetGoodsError));
                    }
                }
            }
        }));
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Dismiss the dialog if a request is still pending when the fragment goes away.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void saveSelfArgs(Bundle args) {
        // The flag is set before saving so that a later setAdapter recreates the adapter and
        // reattaches it to the list.
        isKilled = true;
        super.saveSelfArgs(args);
    }
}
