/*
 * Lets the user pick a logistics option from a list fetched from the server. initView builds the
 * list and its adapter, lays a side index bar over it, and then starts getLogisticsList. When a
 * successful response arrives on the UI thread, it fills the adapter, refreshes the index bar and
 * adds header decoration. Tapping an item passes it to the delegate, if one was set, and closes
 * the screen. setDelegate has to be called before the user taps an item for the choice to reach
 * the caller.
 */
package org.telegram.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.LogisticsAdapter;
import org.telegram.ui.Components.IndexBar;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SuspensionDecoration;
import org.telegram.ui.Components.dialog.LoadingDialog;

public class SelectLogisticsActivity extends BaseFragment {

    private FrameLayout mFrameLayout;
    private RecyclerView mRecyclerView;
    private IndexBar mIndexBar;
    private SuspensionDecoration mDecoration;
    private LogisticsAdapter mAdapter;
    private LoadingDialog loadingDialog;

    public interface SelectLogisticsActivityDelegate {
        void didSelect(TLRPC.Logistics logistics);
    }

    private LinearLayoutManager mManager;
    /**
     * Optional; when null, selecting an item only closes the screen.
     */
    private SelectLogisticsActivityDelegate delegate;

    public void setDelegate(SelectLogisticsActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ChooseLogistics", R.string.ChooseLogistics));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // Kept in a field because initView adds the index bar to it, so it must be assigned before
        // initView runs.
        mFrameLayout = new FrameLayout(context);
        fragmentView = mFrameLayout;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_select_logistics, null);
        mFrameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mAdapter = new LogisticsAdapter(getParentActivity());
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setVerticalScrollBarEnabled(false);
        mManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.setAdapter(mAdapter);

        mIndexBar = new IndexBar(getParentActivity());
        // The bar is added after the inflated layout, so it draws above the list, 6dp wide along
        // the right edge.
        mFrameLayout.addView(mIndexBar, LayoutHelper.createFrame(AndroidUtilities.dp(6.0f), -1.0f, Gravity.RIGHT, 0.0f, 0.0f, 0.0f, 0.0f));
        mIndexBar.setNeedRealIndex(true)//set need show real index,not needed set false,
                .setmLayoutManager(mManager);//set RecyclerView's LayoutManager
        // Indexes whatever the new adapter holds now; it is indexed again once the server list
        // arrives.
        mIndexBar.setmSourceDatas(mAdapter.getDatas())//set index datas
                .invalidate();

        mAdapter.setOnItemClickListener(new LogisticsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TLRPC.Logistics item, int pos) {
                if (delegate != null) {
                    delegate.didSelect(item);
                }
                finishFragment();
            }
        });

        // The dialog can be cancelled by the user, but the response callback dismisses it anyway.
        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        loadingDialog.setCancelable(true);

        getLogisticsList();
    }

    public void getLogisticsList() {
        loadingDialog.show();
        TLRPC.LogisticsListReq req = new TLRPC.LogisticsListReq();
        // The response arrives off the UI thread, so all view and adapter work is posted back with
        // runOnUIThread.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                loadingDialog.dismiss();
                // On error only the loading dialog is closed; the list keeps its current contents.
                if (error == null) {
                    // With no error, the response is taken to be a LogisticsListRsp, and the cast
                    // fails if it is another type.
                    TLRPC.LogisticsListRsp rsp = (TLRPC.LogisticsListRsp) response;
                    mAdapter.setDatas(rsp.logistics_list);
                    mIndexBar.setmSourceDatas(mAdapter.getDatas())//set index datas
                            .invalidate();
                    // The decoration is built from the adapter's data after setDatas, so its
                    // section headers follow the loaded list.
                    mDecoration = new SuspensionDecoration(getParentActivity(), mAdapter.getDatas());
                    mRecyclerView.addItemDecoration(mDecoration);
                }
            });
        });
    }
}
