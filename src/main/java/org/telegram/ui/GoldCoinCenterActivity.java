/*
 * Lists the user's coin bills in two tabs, income and expend, with pull-to-refresh and load-more.
 * createView inflates the layout, and initView wires the title indicator, the two-page pager and
 * the refresh layout before sending the first request. requestBills sends a paged request built
 * from the shared page, txType and pageSize fields and handles the answer on the UI thread. The
 * answer fills bills, parseBills copies it into the current tab's list, and adapter() builds or
 * notifies that tab's RecyclerView. The refresh listeners and the tab listener each set page,
 * txType and isRefresh before they call requestBills, and the answer handling relies on those
 * values.
 */
package org.telegram.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.legocity.longchat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.CoinBillAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;

/**
 * 金币中心
 */
public class GoldCoinCenterActivity extends BaseFragment {
    private ImageView back;
    private MagicIndicator magicIndicator;
    private SmartRefreshLayout refresh;
    private ViewPager pager;
    private LoadingDialog loadingDialog;
    /**
     * Rows for the current tab's query across every page loaded so far: page 0 replaces its
     * content and later pages append to it.
     */
    private List<TLRPC.WalletBill> bills = new ArrayList<>();
    /**
     * Zero-based page sent as page_no. Load-more raises it, and an empty or failed load-more
     * answer lowers it again so the next attempt asks for the same page.
     */
    private int page = 0;
    private int pageSize = 12;
    /**
     * Sent as tx_type_flag. A tab switch sets it to position + 1, so tab 0 sends 1 and tab 1 sends
     * 2. The starting value of 1 matches tab 0, which the first request loads.
     */
    private int txType = 1;
    /**
     * Per-tab row lists handed to the adapters; parseBills refills them in place with clear and
     * addAll rather than assigning new lists.
     */
    private List<TLRPC.WalletBill> incomeBills = new ArrayList<>();
    private List<TLRPC.WalletBill> expendBills = new ArrayList<>();
    /**
     * Adapters keyed by tab index (0 income, 1 expend), created lazily by adapter() when a tab's
     * first answer arrives.
     */
    private HashMap<Integer, CoinBillAdapter> adapters = new HashMap<>();
    /**
     * True when an answer replaces the list from page 0 (pull-to-refresh or tab switch) and false
     * for load-more. It chooses between removal and insertion notifications and a full
     * notifyDataSetChanged.
     */
    private boolean isRefresh = false;

    @Override
    public View createView(Context context) {
        // The built-in action bar is hidden because the inflated layout carries its own back
        // button.
        actionBar.setVisibility(View.GONE);
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_gold_coin, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        back = view.findViewById(R.id.back);
        magicIndicator = view.findViewById(R.id.indicator);
        refresh = view.findViewById(R.id.refresh);
        pager = view.findViewById(R.id.pager);

        back.setOnClickListener(view1 -> finishFragment());
        loadingDialog = new LoadingDialog(getParentActivity());
        loadingDialog.setContent("获取金币信息中");
        // The first request loads page 0 of tab 0 (txType 1) with isRefresh false, so no adapter
        // exists yet and adapter() will build one.
        initIndicator();
        initPager();
        initRefreshLayout();

        requestBills();
    }

    // 初始化导航栏
    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getParentActivity());
        // Adjust mode spreads the two titles evenly across the indicator's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(adapter);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, pager);
    }

    private void initRefreshLayout() {
        refresh.setRefreshHeader(new ClassicsHeader(getParentActivity()));
        refresh.setRefreshFooter(new ClassicsFooter(getParentActivity()));
        // Pull-to-refresh restarts at page 0 and marks the answer as a replacement.
        refresh.setOnRefreshListener(refreshLayout -> {
            page = 0;
            isRefresh = true;
            requestBills();
        });
        // Load-more asks for the next page. An empty or failed answer steps page back again in
        // requestBills or finishFailedRequest.
        refresh.setOnLoadMoreListener(refreshLayout -> {
            page++;
            isRefresh = false;
            requestBills();
        });
    }

    private void initPager() {
        // With only two pages, a limit of 2 keeps both page views attached, so findViewWithTag in
        // adapter() can reach either tab's view.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(onPageChangeListener);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = LayoutInflater.from(getParentActivity()).inflate(R.layout.type_coin_bills, null);
                // The position tag lets adapter() find this page's list and tip through
                // findViewWithTag(pageIndex).
                view.setTag(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * 适配器
     *
     * @param pageIndex pageIndex
     */
    private void adapter(int pageIndex) {
        // The first answer for a tab sets up its RecyclerView, and later answers only notify the
        // existing adapter.
        if (!adapters.containsKey(pageIndex)) {
            RecyclerView list = pager.findViewWithTag(pageIndex).findViewById(R.id.list);
            // Tab 0 is backed by incomeBills and any other index by expendBills.
            CoinBillAdapter adapter = new CoinBillAdapter(getParentActivity(), pageIndex == 0 ? incomeBills : expendBills);
            // This layout manager catches an IndexOutOfBoundsException from onLayoutChildren and
            // prints it instead of letting it propagate.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getParentActivity(), RecyclerView.VERTICAL, false) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            };

            list.setLayoutManager(layoutManager);
            list.setItemAnimator(new DefaultItemAnimator());
            list.setAdapter(adapter);
            adapters.put(pageIndex, adapter);
        } else {
            // On a refresh, parseBills has already reported the old rows as removed, so the new
            // rows are reported as inserted at 0. For example, 12 old rows are removed at 0 and
            // then 12 new rows are inserted at 0. Load-more rewrites the whole list, so it calls
            // notifyDataSetChanged.
            int size = pageIndex == 0 ? incomeBills.size() : expendBills.size();
            if (isRefresh) {
                adapters.get(pageIndex).notifyItemRangeInserted(0, size);
            } else {
                adapters.get(pageIndex).notifyDataSetChanged();
            }
        }
        // The empty tip and the list are switched on every answer, not only when the adapter is made.
        View page = pager.findViewWithTag(pageIndex);
        // The tip or the list is chosen from the adapter's own rows, so an adapter holding null or
        // no rows shows the tip.
        List<TLRPC.WalletBill> shown = adapters.get(pageIndex).getBills();
        if (shown == null || shown.size() == 0) {
            page.findViewById(R.id.tip).setVisibility(View.VISIBLE);
            page.findViewById(R.id.list).setVisibility(View.GONE);
        } else {
            page.findViewById(R.id.tip).setVisibility(View.GONE);
            page.findViewById(R.id.list).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 解析数据
     */
    private void parseBills() {
        // Sizes are read before clearing so the removal range matches the rows the adapter was
        // showing.
        int oldIncomeSize = incomeBills.size();
        int oldExpendSize = expendBills.size();
        // Only the tab on screen is refilled, because bills holds the answer for that tab's
        // txType.
        if (pager.getCurrentItem() == 0) {
            incomeBills.clear();
            // Removal is reported only on a refresh and only once the adapter exists. On load-more
            // the list is replaced with every row so far: for example, a 12-row page 0 plus a
            // 5-row page 1 gives 17 rows.
            if (adapters.containsKey(0) && isRefresh) {
                adapters.get(0).notifyItemRangeRemoved(0, oldIncomeSize);
            }
            incomeBills.addAll(bills);
        } else {
            expendBills.clear();
            if (adapters.containsKey(1) && isRefresh) {
                adapters.get(1).notifyItemRangeRemoved(0, oldExpendSize);
            }
            expendBills.addAll(bills);
        }
    }

    /**
     * 当Tab切换的时候会调用到它
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            magicIndicator.onPageSelected(position);
            // A tab change restarts that tab from page 0 with txType position + 1, so selecting
            // tab 1 requests tx_type_flag 2 and page_no 0 and replaces its list.
            page = 0;
            txType = position + 1;
            isRefresh = true;
            requestBills();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            magicIndicator.onPageScrollStateChanged(state);
        }
    };

    /**
     * 判断账单的交易类型
     *
     * @param bill bill
     */
    private boolean parseType(TLRPC.WalletBill bill) {
        // Returns true only for tx_type 10, 11, 12 or 14; any other value gives false.
        int txType = bill.tx_type;
        return txType == 10 || txType == 11 || txType == 12 || txType == 14;
    }

    /**
     * Supplies the indicator with two titles, income and expend, plus a line under the selected
     * one.
     */
    CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
            colorTransitionPagerTitleView.setTextSize(16);
            colorTransitionPagerTitleView.setNormalColor(getParentActivity().getResources().getColor(R.color.color_999999));
            colorTransitionPagerTitleView.setSelectedColor(getParentActivity().getResources().getColor(R.color.color_131313));
            if (index == 0) {
                colorTransitionPagerTitleView.setText(LocaleController.getString("InCome", R.string.InCome));
            } else {
                colorTransitionPagerTitleView.setText(LocaleController.getString("Expend", R.string.Expend));
            }
            // Tapping a title moves the pager, and a page change reaches onPageSelected, which
            // requests that tab's bills.
            colorTransitionPagerTitleView.setOnClickListener(v -> pager.setCurrentItem(index));
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator linePagerIndicator = new LinePagerIndicator(getParentActivity());
            // MODE_EXACTLY draws the line at the fixed 56dp width set here rather than at the
            // title's width.
            linePagerIndicator.setLineHeight(AndroidUtilities.dp(6));
            linePagerIndicator.setColors(getParentActivity().getResources().getColor(R.color.color_131313));
            linePagerIndicator.setLineWidth(AndroidUtilities.dp(56));
            linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            return linePagerIndicator;
        }
    };

    /**
     * 请求用户的交易记录
     */
    private void requestBills() {
        loadingDialog.setContent("获取金币账单信息中");
        // The dialog is shown for each request, and the answer handler dismisses it first whatever
        // the outcome.
        loadingDialog.show();
        TLRPC.TL_walletUserClockInInfoReq req = new TLRPC.TL_walletUserClockInInfoReq();
        req.tx_type_flag = txType;
        req.page_no = page;
        req.page_size = pageSize;
        // The callback arrives off the main thread, so all handling is posted to the UI thread
        // because it touches views and the bill lists.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingDialog.dismiss();
            if (error == null) {
                TLRPC.TL_walletUserClockInInfoResp resp = (TLRPC.TL_walletUserClockInInfoResp) response;
                // An empty load-more page shows a toast and steps page back. An empty first page
                // clears the current tab instead.
                if (resp.bills.size() == 0) {
                    if (page > 0) {
                        ToastUtil.show(LocaleController.getString("NoMore", R.string.NoMore));
                        page--;
                        refresh.finishLoadMore(true);
                    } else {
                        refresh.finishRefresh(true);
                        // An empty first page clears the bills, and parseBills then empties the
                        // current tab list.
                        bills.clear();
                        parseBills();
                    }
                } else {
                    // A non-empty load-more page is appended, while page 0 replaces bills, before
                    // parseBills copies it into the current tab.
                    if (page > 0) {
                        bills.addAll(resp.bills);
                        refresh.finishLoadMore(true);
                    } else {
                        bills.clear();
                        bills.addAll(resp.bills);
                        refresh.finishRefresh(true);
                    }
                    parseBills();
                }
                // Runs after every successful answer, including an empty load-more page, so the
                // adapter is notified and the tip or list visibility is set again.
                adapter(pager.getCurrentItem());
            } else if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                finishFailedRequest();
                ToastUtil.show("获取金币账单信息超时");
            } else {
                finishFailedRequest();
                ToastUtil.show("系统错误,获取金币账单信息失败");
            }
        }));
    }

    /**
     * A failed load-more (page > 0) steps page back and reports failure to the footer. For
     * example, a failed page 3 leaves page at 2, so the next load-more asks for page 3 again. A
     * failed page 0 reports failure to the refresh header.
     */
    private void finishFailedRequest() {
        if (page > 0) {
            page--;
            refresh.finishLoadMore(false);
        } else {
            refresh.finishRefresh(false);
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // The dialog is dismissed here as well, in case the fragment is destroyed while a request
        // is still showing it.
        loadingDialog.dismiss();
    }
}
