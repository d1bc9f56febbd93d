/*
 * Shows one shopping-mall item, looked up by the id in the fragment arguments. A visitor can buy
 * it or contact the seller, and the owner can edit it. createView builds the action bar and
 * inflates the layout, then initView binds the views, wires the clicks and starts getGoodsInfo.
 * That search's UI-thread callback stores the item in info, which initInfo, the click handlers and
 * report() all read, and info stays null until the search succeeds. Buying first fetches the
 * wallet balance and opens BuyActivity only if it covers the price, and a closeChats notification
 * removes this page from the stack.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.ImageAdapter;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LineItemDecoration;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.ProductReportDialog;

public class ProductDetailsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private RecyclerView photos;
    private ImageAdapter adapter;

    private TextView name;
    private ImageView ic;
    private TextView text;
    private View buy;
    private BackupImageView head;
    private TextView text_time;
    private TextView price;
    private TextView num;
    private TextView desc;
    private View contact_seller;//联系卖家
    private View num_0;//已售空
    private View op;//购买联系
    private View edit;//修改

    private int state = -1;
    /**
     * Id returned by sendRequest for the item search, or -1 when no search is pending; the
     * callback sets it back to -1.
     */
    private int requestId = -1;
    private int goodsInfo_id;
    /**
     * The loaded item; null until the search returns a result, and the click handlers check for
     * null to show the off-shelf toast instead.
     */
    private TLRPC.GoodsInfo info;
    /**
     * True when the signed-in user posted the item; it decides whether buy and contact or edit is
     * shown, and it blocks buying your own goods.
     */
    private boolean isSelf = false;
    private long time;//上一次点击时间，防抖动
    private LoadingDialog dialog;
    private ActionBarMenuItem report;
    /**
     * Set once BuyActivity reports a created order, so a later buy attempt from this page only
     * shows the off-shelf toast.
     */
    private boolean isBuy = false;
    private ProductReportDialog reportDialog;

    /**
     * Called after an order is created from this page; may be null.
     */
    private OnBackListener onBackListener;

    public interface OnBackListener {
        void onBack();
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    public ProductDetailsActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.icon_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ProductDetails", R.string.ProductDetails));
        ActionBarMenu menu = actionBar.createMenu();
        // Item id 10 is matched in the click handler below; the back button arrives as -1.
        report = menu.addItem(10, LocaleController.getString("Post", R.string.ReportChat), R.color.blue);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == 10) {
                    // report() reads info.item_id, so reporting is refused until the item has
                    // loaded.
                    if (info == null) {
                        ToastUtil.show(LocaleController.getString("GoodsIsOff", R.string.GoodsIsOff));
                        return;
                    }
                    reportDialog.show();
                } else if (id == -1) {
                    finishFragment();
                }
            }
        });
        swipeBackEnabled = true;

        FrameLayout frameLayout = (FrameLayout) (fragmentView = new FrameLayout(context));

        View view = LayoutInflater.from(context).inflate(R.layout.activity_shopping_mall_product_details, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);

        return fragmentView;
    }

    private void initView(View view) {
        // The item id must be passed under "id"; Bundle.getInt yields 0 when the key is absent.
        goodsInfo_id = getArguments().getInt("id");
        reportDialog = new ProductReportDialog(getParentActivity());
        reportDialog.setCurrentAccount(currentAccount);
        // The dialog hands the chosen report type and text to report().
        reportDialog.setOnReportListener(this::report);
        photos = view.findViewById(R.id.photos);
        buy = view.findViewById(R.id.buy);
        text = view.findViewById(R.id.text_op);
        ic = view.findViewById(R.id.ic_op);

        head = view.findViewById(R.id.head);
        name = view.findViewById(R.id.name);
        text_time = view.findViewById(R.id.time);
        price = view.findViewById(R.id.price);
        num = view.findViewById(R.id.num);
        desc = view.findViewById(R.id.desc);
        contact_seller = view.findViewById(R.id.contact_seller);
        edit = view.findViewById(R.id.edit);
        num_0 = view.findViewById(R.id.num_0);
        op = view.findViewById(R.id.op);

        dialog = new LoadingDialog(getParentActivity());
        dialog.setContent(LocaleController.getString("Loading", R.string.Loading));

        // A click counts only if more than 1000 ms have passed since the last accepted one, so
        // clicks at 0 ms and 600 ms send one wallet request. time starts at 0, so the first click
        // always passes. time is not updated when a self-buy is refused.
        buy.setOnClickListener(v -> {
            if (info == null) {
                ToastUtil.show(LocaleController.getString("GoodsIsOff", R.string.GoodsIsOff));
                return;
            }
            if ((System.currentTimeMillis() - time) > 1000) {
                if (isSelf) {
                    ToastUtil.show(LocaleController.getString("CannotBuySelfGoods", R.string.CannotBuySelfGoods));
                    return;
                }
                requestGoldCoin();
                time = System.currentTimeMillis();
            }
        });
        //联系
        contact_seller.setOnClickListener(v -> {
            if (info == null) {
                ToastUtil.show(LocaleController.getString("GoodsIsOff", R.string.GoodsIsOff));
                return;
            }
            // Opens a chat with the seller, found by the user id from the loaded item.
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", info.user_info.user_id);
            ChatActivity fragment = new ChatActivity(bundle);
            presentFragment(fragment);
        });
        //修改
        edit.setOnClickListener(v -> {
            //对应修改商品页
            presentFragment(new PostActivity(info));
        });
        // Runs last, so every view the callback fills is already bound.
        getGoodsInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the photo list on the first call, or again after saveSelfArgs set isKilled, and
     * otherwise only refreshes the existing adapter. A null or empty list returns early and leaves
     * the view untouched.
     */
    private void adapter(List<String> photos) {
        if (photos == null || photos.size() == 0) {
            return;
        }
        if (adapter == null || isKilled) {
            if (isKilled) {
                isKilled = false;
            }
            // This layout manager reports that it cannot scroll vertically, so the list itself
            // never scrolls.
            this.photos.setLayoutManager(new LinearLayoutManager(getParentActivity()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            this.photos.setItemAnimator(new DefaultItemAnimator());
            // Keeps a rebuilt list from stacking a second 4dp divider on the same RecyclerView.
            if (this.photos.getItemDecorationCount() == 0) {
                this.photos.addItemDecoration(new LineItemDecoration(AndroidUtilities.dp(4)));
            }
            this.adapter = new ImageAdapter(getParentActivity(), photos);
            this.photos.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //请求金币
    private void requestGoldCoin() {
        // Fetches the wallet only when the user buys. The callback compares the price times 100
        // with wallet.balance, so a price of 12.5 needs a balance of at least 1250.
        TLRPC.GetUserWalletRequest request = new TLRPC.GetUserWalletRequest();
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.GetUserWalletResponse wallet = (TLRPC.GetUserWalletResponse) response;
                // Any nonzero down_type is refused here, matching the DownOffed label that the
                // item search sets when down_type is above 0.
                if (info.down_type == 0) {
                    if (info.getMoney() * 100 <= wallet.balance) {
                        if (isBuy) {
                            ToastUtil.show(LocaleController.getString("GoodsIsOff", R.string.GoodsIsOff));
                            return;
                        }
                        BuyActivity buyActivity = new BuyActivity(info);
                        // Runs when the order is created: it marks the item bought, so a later buy
                        // attempt is refused, and it notifies onBackListener.
                        buyActivity.setOnOrderCreatedListener(() -> {
                            isBuy = true;
                            if (onBackListener != null) {
                                onBackListener.onBack();
                            }
                        });
                        presentFragment(buyActivity);
                    } else {
                        ToastUtil.show(LocaleController.getString("BalanceNotEnough", R.string.BalanceNotEnough));
                    }
                } else {
                    ToastUtil.show(LocaleController.getString("GoodsIsOff", R.string.GoodsIsOff));
                }
            } else {
                // A timeout gets its own message; every other error shares one.
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("GetBalanceTimeOut", R.string.GetBalanceTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("GetBalanceError", R.string.GetBalanceError));
                }
            }
        }));
    }

    //获取一条商品信息  搜索
    private void getGoodsInfo() {
        // Searches by item_id with a page size of one and uses only the first result.
        TLRPC.SearchItemRequest request = new TLRPC.SearchItemRequest();
        request.item_id = goodsInfo_id;
        request.per_page = 1;
        request.page = 1;
        requestId = ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            dialog.dismiss();
            requestId = -1;
            // On error nothing changes, and info stays null.
            if (error == null) {
                TLRPC.SearchItemResponse response1 = (TLRPC.SearchItemResponse) response;
                if (response1.item_list.size() > 0) {
                    info = response1.item_list.get(0);
                    // Compares the signed-in user id with the poster id to choose between the
                    // owner view and the visitor view.
                    isSelf = UserConfig.getInstance(currentAccount).getClientUserId() == info.user_info.user_id;
                    report.setVisibility(isSelf ? View.GONE : View.VISIBLE);
                    if (info.down_type > 0) {
                        text.setTextColor(getParentActivity().getResources().getColor(R.color.color_B2B2B2));
                        text.setText(LocaleController.getString("DownOffed", R.string.DownOffed));
                    }
                    // If the seller is not cached locally, getUser fetches and stores them; the
                    // header itself is drawn from info.user_info.
                    TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(info.user_info.user_id);
                    if (user == null) {
                        getUser(info.user_info.user_id);
                    }
                    // initInfo repeats and refines these settings, adding the zero-stock case.
                    if (isSelf) {
                        op.setVisibility(View.GONE);
                        num_0.setVisibility(View.GONE);
                        edit.setVisibility(View.VISIBLE);
                    } else {
                        op.setVisibility(View.VISIBLE);
                        num_0.setVisibility(View.GONE);
                        edit.setVisibility(View.GONE);
                    }
                    initInfo();
                    adapter(info.photos);
                } else {
                    ToastUtil.show(LocaleController.getString("GoodsIsOffOrDelete", R.string.GoodsIsOffOrDelete));
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.ShoppingMallUpdate);
                    AndroidUtilities.runOnUIThread(this::finishFragment, 500);
                }
            }
        }));
    }

    //获取用户数据
    private void getUser(int userId) {
        // Requests one user by id with access_hash 0. The callback puts each returned user into
        // the MessagesController cache and does nothing on error.
        TLRPC.TL_users_getUsers reqAddToGroup = new TLRPC.TL_users_getUsers();
        TLRPC.InputUser user = new TLRPC.TL_inputUser();
        user.user_id = userId;
        user.access_hash = 0;
        reqAddToGroup.id.add(user);
        ConnectionsManager.getInstance(currentAccount).sendRequest(reqAddToGroup, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.Vector res = (TLRPC.Vector) response;
                for (int i = 0; i < res.objects.size(); i++) {
                    TLRPC.User user1 = (TLRPC.User) res.objects.get(i);
                    MessagesController.getInstance(currentAccount).putUser(user1, false);
                }
            }
        }));
    }

    /**
     * Returns early if the fragment is no longer attached, since the head image needs the
     * activity's resources.
     */
    private void initInfo() {
        if (getParentActivity() == null) {
            return;
        }
        head.setImage(info.user_info.user_photo.photo_small, "50_50", getParentActivity().getResources().getDrawable(R.drawable.ic_head_default));
        name.setText(info.user_info.user_name);
        text_time.setText(info.created_at);
        price.setText(String.format("%s", info.getMoney()));
        num.setText(String.format("%s", info.leftNum));
        desc.setText(info.desc);
        // With no stock left, buy, contact and edit are all hidden and the sold-out view is shown,
        // even to the owner; otherwise isSelf picks between the two rows.
        if (info.leftNum == 0) {
            op.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            num_0.setVisibility(View.VISIBLE);
        } else {
            op.setVisibility(isSelf ? View.GONE : View.VISIBLE);
            num_0.setVisibility(View.GONE);
            edit.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sends the reason type and free text chosen in the dialog for the loaded item. Only a
     * TL_boolTrue response counts as success, and any other response shows the failure toast.
     */
    private void report(int oper_type, String desc) {
        TLRPC.TipItemRequest request = new TLRPC.TipItemRequest();
        request.oper_type = oper_type;
        request.other_desc = desc;
        request.item_id = info.item_id;

        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (TLObject response, TLRPC.TL_error error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                if (response instanceof TLRPC.TL_boolTrue) {
                    ToastUtil.show(LocaleController.getString("ReportSuccess", R.string.ReportSuccess));
                } else {
                    ToastUtil.show(LocaleController.getString("ReportFail", R.string.ReportFail));
                }
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("ReportTimeOut", R.string.ReportTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("ReportError", R.string.ReportError));
                }
            }
        }));
    }


    /**
     * Set when the fragment saves its state, so the next adapter() call rebuilds the layout
     * manager and the adapter instead of only refreshing them.
     */
    private boolean isKilled = false;

    @Override
    public void saveSelfArgs(Bundle args) {
        isKilled = true;
        super.saveSelfArgs(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // Registered here and removed in onFragmentDestroy, so the fragment gets closeChats only
        // while it lives.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.closeChats);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (requestId != -1) {
            ConnectionsManager.getInstance(currentAccount).cancelRequestsForGuid(requestId);
            requestId = -1;
        }
        // Dismisses any dialog that is still showing, so none is left open after the fragment is
        // gone.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (reportDialog.isShowing()) {
            reportDialog.dismiss();
        }
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeChats);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // closeChats removes this page from the navigation stack instead of finishing it with an
        // animation.
        if (id == NotificationCenter.closeChats) {
            removeSelfFromStack();
        }
    }
}
