/*
 * Shows a paged wallet bill list with income and expense totals, filtered by a transaction type
 * chosen from BillTypeDialog. Every load goes through getBill, which requests page pageIndex of 20
 * bills for typeIndex. Pull-to-refresh and a type change reset pageIndex to 0, and load-more
 * increments it. The response callback runs on the UI thread. It replaces or appends to the shared
 * bills list that BillAdapter reads, updates the totals, and rolls pageIndex back when a later
 * page fails or comes back empty.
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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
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
import org.telegram.ui.Adapters.BillAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.BillTypeDialog;
import org.telegram.util.BigDecimalUtil;

public class BillActivity extends BaseFragment {
  private View type;
  private TextView text_type;
  private RefreshLayout refreshLayout;
  private TextView nothing;
  private BillAdapter adapter;
  private RecyclerView bill;
  private BillTypeDialog typeDialog;
  /**
   * Zero-based page to request next; page 0 means the response replaces the list, and any other
   * page appends to it.
   */
  private int pageIndex = 0;
  private int total;
  /**
   * This same list instance is handed to BillAdapter, so it is changed in place rather than
   * reassigned, and notifyDataSetChanged then shows the changes.
   */
  private List<TLRPC.Bill> bills = new ArrayList<>();
  private TextView inComing;
  private TextView expend;
  /**
   * Running totals shown in the header; a page-0 response overwrites them and each later page adds
   * its own totals onto them.
   */
  private long inCome = 0;
  private long exp = 0;
  private int typeIndex = 0;
  /**
   * Set in saveSelfArgs. It makes the next adapterBill build and attach a fresh adapter instead of
   * only notifying the existing one, and is then cleared there.
   */
  private boolean isKilled = false;

  /**
   * Switching type restarts paging at page 0, so getBill clears the old type's bills instead of
   * appending the new type's bills to them.
   */
  private BillTypeDialog.onChooseTypeListener onChooseTypeListener = (index, type) -> {
    text_type.setText(type);
    pageIndex = 0;
    typeIndex = index;
    getBill();
  };

  @Override
  public View createView(Context context) {
    actionBar.setBackButtonImage(R.drawable.ic_ab_back);
    actionBar.setAllowOverlayTitle(true);
    actionBar.setTitle(LocaleController.getString("Bill", R.string.Bill));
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
    View rootView = LayoutInflater.from(context).inflate(R.layout.activity_wallet_bill, null);
    frameLayout.addView(rootView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    initView(rootView);
    return fragmentView;
  }

  private void initView(View view) {
    bill = view.findViewById(R.id.bill);
    type = view.findViewById(R.id.bill_type);
    text_type = view.findViewById(R.id.text_type);
    nothing = view.findViewById(R.id.tip);
    inComing = view.findViewById(R.id.incoming);
    expend = view.findViewById(R.id.expend);
    // typeDialog is assigned two lines below; the lambda reads the field only when the view is
    // clicked, by which time it is set.
    type.setOnClickListener(v -> typeDialog.show());
    refreshLayout = view.findViewById(R.id.refresh);
    typeDialog = new BillTypeDialog(getParentActivity());
    typeDialog.setOnChooseTypeListener(onChooseTypeListener);
    initRefresh();
    getBill();
  }

  private void initRefresh() {
    refreshLayout.setRefreshFooter(new ClassicsFooter(getParentActivity()));
    refreshLayout.setRefreshHeader(new ClassicsHeader(getParentActivity()));
    refreshLayout.setOnRefreshListener(refreshlayout -> {
      pageIndex = 0;
      getBill();
    });
    // Load-more advances the page before the request; getBill's callback steps it back if that
    // page fails or is empty, so the next attempt asks for the same page again.
    refreshLayout.setOnLoadMoreListener(refreshlayout -> {
      pageIndex++;
      getBill();
    });
  }

  /**
   * On first load (adapter null) or after saveSelfArgs, creates the adapter over bills and wires
   * the RecyclerView; otherwise it only refreshes the already bound list.
   */
  private void adapterBill() {
    if (adapter != null && !isKilled) {
      adapter.notifyDataSetChanged();
    } else {
      if (isKilled) {
        isKilled = false;
      }
      adapter = new BillAdapter(getParentActivity(), bills);
      adapter.setUserId(currentAccount);
      bill.setLayoutManager(new LinearLayoutManager(getParentActivity()));
      bill.setItemAnimator(new DefaultItemAnimator());
      bill.setAdapter(adapter);
    }
  }

  private void getBill() {
    TLRPC.WalletGetBillsRequest request = new TLRPC.WalletGetBillsRequest();
    request.page_no = pageIndex;
    request.page_size = 20;
    request.tx_type = typeIndex;
    // The callback is posted to the UI thread because it touches views, bills and pageIndex.
    ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
      if (error == null) {
        TLRPC.WalletGetBillsResponse billsResponse = ((TLRPC.WalletGetBillsResponse) response);
        if (pageIndex == 0) {
          bills.clear();
          bills.addAll(billsResponse.bills);
          refreshLayout.finishRefresh(true);
          inCome = billsResponse.total_income;
          exp = billsResponse.total_expend;
        } else {
          inCome += billsResponse.total_income;
          exp += billsResponse.total_expend;
          bills.addAll(billsResponse.bills);
          refreshLayout.finishLoadMore(true);
          // Example: a load-more for page 3 returns no bills, so pageIndex drops back to 2 and a
          // toast reports there is nothing more; the next load-more requests page 3 again.
          if (billsResponse.bills.size() == 0) {
            pageIndex--;
            ToastUtil.show(LocaleController.getString("NoMore", R.string.NoMore));
          }
        }
        // Both totals are divided by 100 through BigDecimalUtil.div and prefixed with the currency
        // sign.
        inComing.setText(LocaleController.getString("InCome", R.string.InCome) + " ￥" + BigDecimalUtil.div(inCome, 100.0));
        expend.setText(LocaleController.getString("Expend", R.string.Expend) + " ￥" + BigDecimalUtil.div(exp, 100.0));
        adapterBill();
        // The empty-state tip and the list are toggled as opposites on every successful response.
        nothing.setVisibility(bills.size() > 0 ? View.GONE : View.VISIBLE);
        bill.setVisibility(bills.size() > 0 ? View.VISIBLE : View.GONE);
      } else {
        // Each failure still ends the matching refresh or load-more animation, and a failed later
        // page undoes the increment made by the load-more listener.
        if (pageIndex == 0) {
          refreshLayout.finishRefresh(false);
        } else {
          refreshLayout.finishLoadMore(false);
          pageIndex--;
        }
        // With nothing loaded, the error text replaces the empty-state tip; with bills already
        // shown, they stay visible and the error appears as a toast.
        if (bills.size() == 0) {
          if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
            nothing.setText(LocaleController.getString("GetBillsTimeOut", R.string.GetBillsTimeOut));
          } else {
            nothing.setText(LocaleController.getString("GetBillsError", R.string.GetBillsError));
          }
          nothing.setVisibility(View.VISIBLE);
          bill.setVisibility(View.GONE);
        } else {
          if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
            ToastUtil.show(LocaleController.getString("GetBillsTimeOut", R.string.GetBillsTimeOut));
          } else {
            ToastUtil.show(LocaleController.getString("GetBillsError", R.string.GetBillsError));
          }
        }
      }
    }));
  }

  @Override
  public void saveSelfArgs(Bundle args) {
    // Marked before delegating, so that the next adapterBill rebuilds the adapter.
    isKilled = true;
    super.saveSelfArgs(args);
  }
}
