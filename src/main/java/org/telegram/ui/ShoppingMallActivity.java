/*
 * Shows a paged, category-filtered goods list with pull-to-refresh and load-more. requestItemTypes
 * fetches the categories and puts a category-0 entry first. It then builds the tab indicator and
 * the pager and calls queryGoods, which finds the page view tagged with the current pager position
 * and searches for currentType at pageIndex. Responses replace or extend the shared infos list and
 * rebind that page's grid. Tab clicks, the category dialog, page swipes, posting, returning from
 * details and the ShoppingMallUpdate notification all reset or advance pageIndex before calling
 * queryGoods, and each resume may show an ad dialog after a delay.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.ProductAdapter;
import org.telegram.ui.Adapters.TypeAdapter;
import org.telegram.ui.Components.IBottomTabActivity;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SpaceItemDecoration;
import org.telegram.ui.Components.dialog.AdvertDialog;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.ProductTypeDialog;

public class ShoppingMallActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private LayoutInflater inflater;
    private MagicIndicator indicator;
    private CommonNavigator navigator;
    private ViewPager pager;
    private SmartRefreshLayout refreshLayout;
    private ProductTypeDialog productTypeDialog;
    private LoadingDialog dialog;
    private ProductAdapter productAdapter;
    /**
     * Position of the selected category in itemTypes and in the pager; -1 until categories load,
     * after which it is reset to 0.
     */
    private int currentIndex = -1;
    /**
     * Category id sent with each search; -1 means none chosen yet and is sent as 0, the same value
     * the prepended entry carries.
     */
    private int currentType = -1;
    /**
     * One-based page of the next search: 1 replaces the list, higher values append to it. A failed
     * load-more steps it back so the same page is asked for again.
     */
    private int pageIndex = 1;
    /**
     * Number of goods requested per page.
     */
    private int pageNum = 12;
    /**
     * Goods gathered across the loaded pages of the current category. Page 1 swaps in a new list,
     * so an adapter built earlier still holds the old one until setAdapter rebuilds it.
     */
    private List<TLRPC.GoodsInfo> infos = new ArrayList<>();
    /**
     * Categories with the prepended entry at index 0; the pager, the indicator adapter and the
     * type dialog all read their count and entries from this list.
     */
    private List<TLRPC.ItemType> itemTypes = new ArrayList<>();
    private ImageView type;
    /**
     * Set when the fragment saves its state, so that initIndicator and setAdapter rebuild their
     * navigator and adapter instead of notifying the old ones; setAdapter clears it again.
     */
    private boolean isKilled = false;
    /**
     * Id returned by the latest sendRequest of either request kind; -1 until the first request is
     * sent.
     */
    private int currentRequestId = -1;
    private AdvertDialog mAdDialog;


    @Override
    public View createView(Context context) {

        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Unused", R.string.Unused));
        // Menu id 10 is the value onItemClick checks before opening PostActivity.
        actionBar.createMenu().addItem(10, LocaleController.getString("Post", R.string.Post), R.color.blue);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == 10) {
                    PostActivity fragment = new PostActivity(null);
                    // After a post the current category reloads from page 1.
                    fragment.setOnPostListener(() -> {
                        pageIndex = 1;
                        queryGoods();
                    });
                    presentFragment(fragment);
                }
            }
        });
        actionBar.setBackgroundColor(Color.parseColor("#F8F8F8"));
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_shopping_mail, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // The loading dialog has to exist before any search starts, because queryGoods(View) shows
        // it; initView below begins the request chain that leads there.
        dialog = new LoadingDialog(getParentActivity());
        dialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        initView(view);
        return fragmentView;
    }


    private void initView(View view) {
        productTypeDialog = new ProductTypeDialog(getParentActivity());
        productTypeDialog.setOnItemClickListener(onItemClickListener);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        indicator = view.findViewById(R.id.indicator_container);
        type = view.findViewById(R.id.type);
        pager = view.findViewById(R.id.pager);
        // The dialog opens only when there is more than the prepended entry; a size of 1 means the
        // server returned no categories, so a toast is shown instead.
        type.setOnClickListener(v -> {
            if (itemTypes != null && itemTypes.size() > 1) {
                productTypeDialog.show();
            } else {
                ToastUtil.show(LocaleController.getString("NoGoodsTypeData", R.string.NoGoodsTypeData));
            }
        });
        initRefreshLayout();
        // Goods are not queried here; they load only once the categories arrive.
        requestItemTypes();
    }

    private void initRefreshLayout() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getParentActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getParentActivity()));
        // If categories never loaded, pulling down retries the category request and closes the
        // header at once instead of searching goods.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            if (itemTypes == null || itemTypes.size() == 0) {
                this.refreshLayout.finishRefresh(true);
                requestItemTypes();
                return;
            }
            pageIndex = 1;
            queryGoods();
        });

        // With no categories the footer just closes; otherwise the next page is requested, and
        // queryGoods(View) undoes the increment if that request fails.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (itemTypes == null || itemTypes.size() == 0) {
                this.refreshLayout.finishLoadMore(true);
                return;
            }
            pageIndex++;
            queryGoods();
        });
    }


    /**
     * Sends one search for the current category and page, then fills the RecyclerView and empty
     * view inside the given pager page. The reply runs on the UI thread and is ignored once the
     * fragment is finishing.
     */
    private void queryGoods(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.products);
        View nothingView = view.findViewById(R.id.nothing);
        dialog.show();
        TLRPC.SearchItemRequest request = new TLRPC.SearchItemRequest();
        request.category = currentType == -1 ? 0 : currentType;
        request.page = pageIndex;
        request.per_page = pageNum;

        currentRequestId = ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (isFinishing()) return;
            dialog.dismiss();
            if (error == null) {
                TLRPC.SearchItemResponse r = (TLRPC.SearchItemResponse) response;
                // Page 1 replaces the list and closes the refresh header, while later pages append
                // and close the footer. For example, page 3 returning no items shows NoMore and
                // keeps pages 1 and 2 on screen.
                if (pageIndex == 1) {
                    infos = new ArrayList<>();
                    infos.addAll(r.item_list);
                    refreshLayout.finishRefresh(true);
                } else {
                    infos.addAll(r.item_list);
                    refreshLayout.finishLoadMore(true);
                    if (r.item_list.size() == 0) {
                        ToastUtil.show(LocaleController.getString("NoMore", R.string.NoMore));
                    }
                }
                // The empty view depends on the gathered list, not on this reply, so an empty
                // later page leaves it hidden.
                if (infos.size() == 0) {
                    nothingView.setVisibility(View.VISIBLE);
                } else {
                    nothingView.setVisibility(View.GONE);
                }
                setAdapter(infos, recyclerView);
            } else {
                // A failed load-more steps the page back: if page 3 fails, pageIndex returns to 2,
                // and the next load-more asks for page 3 again.
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    pageIndex--;
                    refreshLayout.finishLoadMore(false);
                }
                if (currentRequestId != -1) {
                    ConnectionsManager.getInstance(currentAccount).cancelRequestsForGuid(currentRequestId);
                    ToastUtil.show("获取商品失败,请下拉刷新重试");
                }

                // With nothing on screen the error text goes into the empty view; when goods are
                // already shown they stay in place and a toast reports the error.
                if (infos.size() == 0) {
                    // 900 is treated as a timeout
                    if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                        TextView t = nothingView.findViewById(R.id.text_nothing);
                        t.setText(LocaleController.getString("GetGoodsTimeOut", R.string.GetGoodsTimeOut));
                    } else {
                        TextView t = nothingView.findViewById(R.id.text_nothing);
                        t.setText(LocaleController.getString("NoProduct", R.string.NoProduct));
                    }
                    nothingView.setVisibility(View.VISIBLE);
                } else {
                    if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                        ToastUtil.show(LocaleController.getString("GetGoodsTimeOut", R.string.GetGoodsTimeOut));
                    } else {
                        ToastUtil.show(LocaleController.getString("GetGoodsError", R.string.GetGoodsError));
                    }
                }
            }
        }));
    }


    /**
     * Creates the navigator and binds the indicator to the pager on the first call or after a
     * state save; otherwise it only notifies the adapter so that the titles follow the new
     * itemTypes. Nothing happens if the fragment is finishing or detached.
     */
    private void initIndicator() {
        if (isFinishing()) return;
        final Activity context = getParentActivity();
        if (context == null) return;
        if (navigator == null || isKilled) {
            navigator = new CommonNavigator(context);
            navigator.setAdapter(adapter);
            indicator.setNavigator(navigator);
            ViewPagerHelper.bind(indicator, pager);
        } else {
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Category picked in the dialog: stores the selection, moves the title highlight, switches the
     * pager and queries page 1 itself, which also covers picking the page that is already current,
     * where no page change is reported.
     */
    private TypeAdapter.OnItemClickListener onItemClickListener = position -> {
        productTypeDialog.dismiss();
        currentType = itemTypes.get(position).category;
        currentIndex = position;
        pageIndex = 1;
        refresh();
        pager.setCurrentItem(position);
        queryGoods();
    };


    /**
     * The listener is removed before it is added so that repeated category loads do not register
     * it twice; each call installs a fresh adapter with one page per category.
     */
    private void initViewPager() {
        pager.removeOnPageChangeListener(onPageChangeListener);
        pager.addOnPageChangeListener(onPageChangeListener);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return itemTypes.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The inflater is created lazily from the parent activity on first use.
                if (inflater == null && getParentActivity() != null) {
                    inflater = LayoutInflater.from(getParentActivity());
                }
                View view = inflater.inflate(R.layout.page_product_shopp_mall, null);
                // pages are looked up later by their position tag
                view.setTag(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }


            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
    }

    /**
     * On page 1, or after a state save, this builds a new ProductAdapter around the given list, a
     * two-column grid and a click handler. On later pages it only notifies the existing adapter,
     * whose list was appended to in place.
     */
    private void setAdapter(List<TLRPC.GoodsInfo> infos, RecyclerView recyclerView) {
        if (isFinishing()) return;
        if (pageIndex == 1 || isKilled) {
            if (isKilled) {
                isKilled = false;
            }
            productAdapter = new ProductAdapter(getParentActivity(), infos);
            productAdapter.setOnItemClickListener(position1 -> {
                // The click handler reads the list captured when the adapter was built, which is
                // the same list the adapter displays.
                TLRPC.GoodsInfo goodsInfo = infos.get(position1);
                Bundle bundle = new Bundle();
                bundle.putInt("id", goodsInfo.item_id);
                ProductDetailsActivity productDetailsActivity = new ProductDetailsActivity(bundle);
                // Returning from the details screen reloads page 1.
                productDetailsActivity.setOnBackListener(() -> {
                    pageIndex = 1;
                    queryGoods();
                });
                presentFragment(productDetailsActivity);
            });
            recyclerView.setLayoutManager(new GridLayoutManager(getParentActivity(), 2));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The spacing decoration is added only once, so rebuilding the adapter for every
            // page-1 load does not stack the gaps.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new SpaceItemDecoration(2, AndroidUtilities.dp(10), true));
            }
            recyclerView.setAdapter(productAdapter);
        } else {
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // Each observer added here is removed in onFragmentDestroy. updateInterfaces drives the
        // unread badge and ShoppingMallUpdate reloads the goods.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.ShoppingMallUpdate);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Drops any pending ad runnable so that no dialog appears after destruction.
        mHandler.removeCallbacksAndMessages(null);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.ShoppingMallUpdate);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (productTypeDialog.isShowing()) {
            productTypeDialog.dismiss();
        }
    }

    @Override
    public void saveSelfArgs(Bundle outState) {
        // Read by initIndicator and setAdapter the next time they run, so that they rebuild
        // instead of reusing old objects.
        isKilled = true;
        super.saveSelfArgs(outState);
    }


    /**
     * Finds the page view for the current pager item through its position tag and returns silently
     * while that page does not exist yet. With no categories it requests them instead; otherwise
     * it searches inside that page.
     */
    private void queryGoods() {
        Object key = pager.findViewWithTag(pager.getCurrentItem());
        if (key == null) return;
        if (itemTypes == null || itemTypes.size() == 0) {
            requestItemTypes();
        } else {
            Object object = pager.findViewWithTag(pager.getCurrentItem());
            View view = (View) object;
            queryGoods(view);
        }
    }


    /**
     * Fetches the categories. On success it rebuilds itemTypes with the category-0 entry first,
     * passes the list to the dialog, the indicator and the pager, selects that first entry at page
     * 1 and queries goods. On failure it only shows a toast, and a pull-down retries.
     */
    private void requestItemTypes() {
        TLRPC.ItemTypeListRequest request = new TLRPC.ItemTypeListRequest();
        currentRequestId = ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (isFinishing()) return;
            if (error == null) {
                TLRPC.ItemTypeListResponse r = (TLRPC.ItemTypeListResponse) response;
                // leading "all goods" entry with category 0
                TLRPC.ItemType itemType = new TLRPC.ItemType();
                itemType.type_id = 0;
                itemType.category = 0;
                itemType.type_name = "所有商品";
                // Cleared before refilling so that a repeated load does not duplicate entries.
                itemTypes.clear();
                itemTypes.add(itemType);
                itemTypes.addAll(r.item_types);
                productTypeDialog.setItemTypes(itemTypes);
                initIndicator();
                initViewPager();
                pageIndex = 1;
                currentType = 0;
                currentIndex = 0;
                queryGoods();
            } else {
                if (currentRequestId != -1) {
                    ConnectionsManager.getInstance(currentAccount).cancelRequestsForGuid(currentRequestId);
                }
                ToastUtil.show("获取商品分类失败,请下拉刷新重试");
            }
        }));
    }

    /**
     * Passes scroll events to the indicator; selecting a page switches to that category and loads
     * its page 1.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            indicator.onPageSelected(position);
            pageIndex = 1;
            currentIndex = position;
            currentType = itemTypes.get(position).category;
            queryGoods();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            indicator.onPageScrollStateChanged(state);
        }
    };

    /**
     * Moves the navigator highlight to currentIndex with zero offset so that the selected title
     * colour updates at once; it needs the navigator that initIndicator creates.
     */
    private void refresh() {
        navigator.onPageSelected(currentIndex);
        navigator.onPageScrolled(currentIndex, 0, 0);
    }


    /**
     * One title per itemTypes entry. getIndicator returns null, so no underline is drawn and the
     * selection shows only through the title colour.
     */
    private CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return itemTypes.size();
        }

        @Override
        public IPagerTitleView getTitleView(final Context context, final int index) {
            ColorTransitionPagerTitleView clipPagerTitleView = new ColorTransitionPagerTitleView(context);
            clipPagerTitleView.setTextSize(14);
            clipPagerTitleView.setNormalColor(getParentActivity().getResources().getColor(R.color.color_999999));
            clipPagerTitleView.setSelectedColor(getParentActivity().getResources().getColor(R.color.color_131313));
            clipPagerTitleView.setText(itemTypes.get(index).type_name);
            // Tapping a title sets the pager item; when the position changes, the resulting
            // onPageSelected runs the query.
            clipPagerTitleView.setOnClickListener(v -> {
                currentType = itemTypes.get(index).category;
                currentIndex = index;
                pager.setCurrentItem(index);
                pageIndex = 1;
                refresh();
            });
            return clipPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            return null;
        }

    };


    /**
     * Runs the delayed ad display; it is cleared in onPause and in onFragmentDestroy.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        // The ad is scheduled on every resume; because of the 3-second delay, onPause cancels it
        // if the user leaves quickly.
        showAd(getParentActivity());
        final Activity context = getParentActivity();
        // When the host implements IBottomTabActivity, the bottom bar is shown and this tab is
        // highlighted.
        if (context instanceof IBottomTabActivity) {
            ((IBottomTabActivity) context).onBottomTabVisibility(true);
            IBottomTabActivity bottomTabActivity = (IBottomTabActivity) context;
            bottomTabActivity.showIndicator(R.id.bt_shopping_mall);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * After 3000 ms, shows the ad from ApplicationLoader.adResp unless there is no ad or one is
     * already showing. Each jump callback presents a fragment, and the shop-info jump passes the
     * ad's id under "id", as the product list does.
     */
    private void showAd(final Activity context) {
        mHandler.postDelayed(() -> {
            if (ApplicationLoader.adResp == null || ApplicationLoader.adResp.ad == null) {
                return;
            }
            if (mAdDialog != null && mAdDialog.isShowing()) {
                return;
            }
            mAdDialog = new AdvertDialog(context, ApplicationLoader.adResp.ad.ad_content, ApplicationLoader.adResp.ad.id);
            mAdDialog.show();
            mAdDialog.setOnJumpListener(new AdvertDialog.OnJumpListener() {
                @Override
                public void onJumpSignin() {
                    presentFragment(new MineActivity(), true, true);
                }

                @Override
                public void onJumpGoldCenter() {
                    presentFragment(new EarnGoldActivity());
                }

                @Override
                public void onJumpShop() {
                    presentFragment(new ShoppingMallActivity(), true, true);
                }

                @Override
                public void onJumpShopInfo(int id) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    presentFragment(new ProductDetailsActivity(bundle));
                }
            });
        }, 3000);
    }


    /**
     * Sums unread_count over dialogs that are not muted and pushes the total to the bottom tab;
     * for example, unmuted counts 3 and 5 plus a muted 7 give 8. A null or empty list returns
     * early, leaving the badge as it was.
     */
    private void setUnreadCount() {
        ArrayList<TLRPC.TL_dialog> dialogs = getDialogsArray();
        if (dialogs == null || dialogs.size() <= 0) return;
        int count = 0;
        for (int a = 0; a < dialogs.size(); a++) {
            TLRPC.TL_dialog dialog = dialogs.get(a);
            if (MessagesController.getInstance(currentAccount).isDialogMuted(dialog.id)) continue;
            count += dialog.unread_count;
        }
        final Activity context = getParentActivity();
        if (context instanceof IBottomTabActivity) {
            IBottomTabActivity bottomTabActivity = (IBottomTabActivity) context;
            bottomTabActivity.setUnReadCount(count);
        }
    }

    private ArrayList<TLRPC.TL_dialog> getDialogsArray() {
        return MessagesController.getInstance(currentAccount).dialogs;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // updateInterfaces refreshes the badge; ShoppingMallUpdate re-runs the search for the
        // current page state.
        if (id == NotificationCenter.updateInterfaces) {
            setUnreadCount();
        } else if (id == NotificationCenter.ShoppingMallUpdate) {
            queryGoods();
        }
    }
}
