/*
 * Runs the purchase of one goods item. It shows the item and a delivery address, then takes the
 * buyer through wallet checks, password entry, order creation and payment to the order details
 * screen. Control passes along a chain of requests, each answered on the UI thread. The sure
 * button calls getWalletInfo, whose last branch opens the pay dialog; the entered password goes to
 * checkPassword. Success there calls requestBuy(true), which creates the order and calls
 * requestPay, and a paid order goes to toOrderDetails. currentAddress is shared along the chain
 * and comes from requestAddress at start or from AddressManagerActivity. Dialogs are built once in
 * initView and dismissed in onFragmentDestroy.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.PasswordEditView;
import org.telegram.ui.Components.dialog.MessageDialog;
import org.telegram.ui.Components.dialog.PayDialog;
import org.telegram.ui.Components.dialog.WalletAuthDialog;
import org.telegram.util.RegionHelper;

public class BuyActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private TextView title;
    private TextView name;
    private TextView phone;
    private TextView address_detail;
    private View address;
    private View address_info;
    private View no_address;
    private TextView price;
    private TextView pay_amount;
    private View sure;
    private ImageView imageView;

    /**
     * Password entry dialog, reused for every attempt; its input is cleared after each check and
     * on close.
     */
    private PayDialog dialog;
    /**
     * Shown when the password check returns error_code -1; its two buttons are handled by
     * onClickListener.
     */
    private MessageDialog messageDialog;
    /**
     * Shown when the password check returns error_code -2; it has only a confirm button, which
     * leads to SetPasswordActivity.
     */
    private MessageDialog pwdErrorTooManyDialog;
    private WalletAuthDialog authDialog;

    private AddressManagerActivity addressManagerActivity;
    /**
     * Order returned by requestBuy; requestPay updates its state, and toOrderDetails attaches the
     * address before passing the order on.
     */
    private TLRPC.OrderInfo orderInfo;
    private OnOrderCreatedListener onOrderCreatedListener;
    private TLRPC.GoodsInfo info;

    private boolean hasAddress = false;
    /**
     * Set to 0 once the payment password has been accepted.
     */
    private int state = -1;
    /**
     * Wallet state from getWalletInfo: 0 opens the auth dialog, 1 opens password setup, and any
     * other value opens the pay dialog.
     */
    private int walletState = 0;
    private String pwd = "";

    /**
     * Address the order is placed for; while null, the sure button stops at a toast.
     */
    private TLRPC.Address currentAddress;
    /**
     * Index last picked in AddressManagerActivity, passed back to it as ChooseIndex on the next
     * visit; -1 before any pick.
     */
    private int chooseIndex = -1;

    /**
     * initView reads info.desc, info.photos and info.getMoney() without null checks, so info and
     * its photos list must be non-null.
     */
    public BuyActivity(TLRPC.GoodsInfo info) {
        this.info = info;
    }

    public void setOnOrderCreatedListener(OnOrderCreatedListener onOrderCreatedListener) {
        this.onOrderCreatedListener = onOrderCreatedListener;
    }

    /**
     * Buttons of the wrong-password dialog: true reopens the pay dialog for another attempt, and
     * false opens PayVerificationCodeActivity.
     */
    private MessageDialog.OnClickListener onClickListener = new MessageDialog.OnClickListener() {
        @Override
        public void onClick(boolean payButton) {
            if (payButton) {
                dialog.show();
            } else {
                presentFragment(new PayVerificationCodeActivity());
            }
        }
    };

    private WalletAuthDialog.OnSureListener onSureListener = () -> presentFragment(new RealNameAuthActivity());

    /**
     * Fires once the pay dialog's password input is complete; the password is kept in pwd and sent
     * to checkPassword.
     */
    private PasswordEditView.OnInputFinishListener onInputFinishListener = pass -> {
        pwd = pass;
        checkPassword(pwd);
    };

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.icon_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ConfirmPurchase", R.string.ConfirmPurchase));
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
        View rootView = LayoutInflater.from(context).inflate(R.layout.activity_shopping_mall_buy, null);
        frameLayout.addView(rootView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(rootView);
        return fragmentView;
    }

    private void initView(View view) {
        dialog = new PayDialog(getParentActivity());
        dialog.setOnInputFinishListener(onInputFinishListener);
        // Closing without finishing clears the typed input, so the next show starts empty.
        dialog.setOnCloseListener(() -> {
            dialog.clear();
        });
        messageDialog = new MessageDialog(getParentActivity());
        messageDialog.setMessageContent(LocaleController.getString("PwdError", R.string.PwdError));
        messageDialog.setCancleText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
        messageDialog.setConfirmText(LocaleController.getString("Retry", R.string.Retry));
        messageDialog.setBottonClickListener(onClickListener);
        pwdErrorTooManyDialog = new MessageDialog(getParentActivity());
        pwdErrorTooManyDialog.setMessageContent(LocaleController.getString("PwdErrorTooMany", R.string.PwdErrorTooMany));
        pwdErrorTooManyDialog.hiddenCancleBotton();
        pwdErrorTooManyDialog.setConfirmText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
        pwdErrorTooManyDialog.setBottonClickListener(confirm -> presentFragment(new SetPasswordActivity()));

        address = view.findViewById(R.id.address);
        sure = view.findViewById(R.id.sure);
        title = view.findViewById(R.id.title);
        title.setText(info.desc);
        name = view.findViewById(R.id.address_name);
        phone = view.findViewById(R.id.address_phone);
        address_detail = view.findViewById(R.id.address_detail);
        pay_amount = view.findViewById(R.id.pay_amount);
        // Price and payable amount show the same info.getMoney() value followed by the CNY label.
        pay_amount.setText(String.format("%s%s",info.getMoney(),LocaleController.getString("CNY", R.string.CNY)));
        price = view.findViewById(R.id.price);
        price.setText(String.format("%s%s",info.getMoney(),LocaleController.getString("CNY", R.string.CNY)));
        address_info = view.findViewById(R.id.address_info);
        no_address = view.findViewById(R.id.no_address);
        imageView = view.findViewById(R.id.img);
        // With no photos, the placeholder drawable itself is loaded, so the image view still shows
        // the gray shape.
        if (info.photos.size() > 0) {
            Glide.with(getParentActivity()).load(info.photos.get(0)).apply(new RequestOptions()
                    .placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(imageView);
        } else {
            Glide.with(getParentActivity()).load(Integer.valueOf(R.drawable.shape_gray_d8d8d8_radius4)).apply(new RequestOptions()
                    .placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(imageView);
        }
        authDialog = new WalletAuthDialog(getParentActivity());
        authDialog.setOnSureListener(onSureListener);
        // Each tap builds a new AddressManagerActivity seeded with chooseIndex. Its callback
        // stores the pick and switches between the address card and the no-address prompt; a null
        // address shows the prompt.
        address.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("ChooseIndex", chooseIndex);
            addressManagerActivity = new AddressManagerActivity(bundle);
            addressManagerActivity.setOnChooseListener((address, index) -> {
                currentAddress = address;
                chooseIndex = index;
                if (address != null) {
                    no_address.setVisibility(View.GONE);
                    address_info.setVisibility(View.VISIBLE);
                    initAddress(currentAddress);
                } else {
                    no_address.setVisibility(View.VISIBLE);
                    address_info.setVisibility(View.GONE);
                }
            });
            presentFragment(addressManagerActivity);
        });
        // An address is required first; the wallet check starts only once one is set.
        sure.setOnClickListener(v -> {
            if (currentAddress == null) {
                ToastUtil.show(LocaleController.getString("SelectAddress", R.string.SelectAddress));
                return;
            }
            getWalletInfo();
        });
        // Loads the saved addresses so one can be preselected without the user opening the address
        // manager.
        requestAddress();
    }

    /**
     * Verifies the payment password with the server. The dialog is cleared on every outcome.
     * error_code 0 dismisses it and starts the purchase with immediate payment, -1 and -2 replace
     * it with the matching message dialog, and any other code leaves it open with empty input.
     * Network errors dismiss it and show a timeout or generic toast.
     */
    private void checkPassword(String password) {
        TLRPC.WalletCheckPayPasswordRequest request = new TLRPC.WalletCheckPayPasswordRequest();
        request.password = password;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                dialog.clear();
                if (error == null) {
                    int error_code = ((TLRPC.WalletCommonResponse) response).error_code;
                    if (error_code == 0) {
                        state = 0;
                        dialog.dismiss();
                        requestBuy(true);
                    } else if (error_code == -1) {
                        dialog.dismiss();
                        messageDialog.show();
                    } else if (error_code == -2) {
                        dialog.dismiss();
                        pwdErrorTooManyDialog.show();
                    }
                } else {
                    dialog.dismiss();
                    if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                        ToastUtil.show(LocaleController.getString("CheckPasswordTimeOut", R.string.CheckPasswordTimeOut));
                    } else {
                        ToastUtil.show(LocaleController.getString("CheckPasswordError", R.string.CheckPasswordError));
                    }
                    Log.e("Error", "ErrorCode:" + error.code + " ErrorMsg:" + error.text);
                }
            });
        });
    }

    /**
     * Creates the order for info.item_id at currentAddress, which must be non-null here. With
     * payNow, the new order goes straight to requestPay. Otherwise a toast is shown, closeChats
     * and ShoppingMallUpdate are posted, and the fragment finishes.
     */
    private void requestBuy(boolean payNow) {
        TLRPC.BuyItemReq req = new TLRPC.BuyItemReq();
        req.item_id = info.item_id;
        req.addr_id = currentAddress.addr_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                if (error == null) {
                    orderInfo = ((TLRPC.BuyItemRsp) response).order_info;
                    if (payNow) {
                        requestPay(orderInfo.order_id);
                    } else {
                        ToastUtil.show("未付款");
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.ShoppingMallUpdate);
                        finishFragment();
                    }
                } else {
                    // A timeout keeps this screen open for a retry. Code 400 posts closeChats and
                    // ShoppingMallUpdate and leaves, and any other error posts only
                    // ShoppingMallUpdate before leaving.
                    if(error.code == ConnectionsManager.ERROR_TIMEOUT){
                        ToastUtil.show(LocaleController.getString("BuyTimeOut", R.string.BuyTimeOut));
                    }else if(error.code == 400){
                        ToastUtil.show("库存不足");
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.ShoppingMallUpdate);
                        finishFragment();
                    }else{
                        ToastUtil.show(LocaleController.getString("GoodsIsOffOrDelete", R.string.GoodsIsOffOrDelete));
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.ShoppingMallUpdate);
                        finishFragment();
                    }
                }
            });
        });
    }

    /**
     * Pays an existing order by id. Response state 0 sets the local order to state 10 and opens
     * its details. State 1003 is answered with the BalanceNotEnough message, posts closeChats and
     * ShoppingMallUpdate, and closes this screen. Other states change nothing visible, and network
     * errors only show a toast.
     */
    private void requestPay(long order_id) {
        TLRPC.OrderPayRequest request = new TLRPC.OrderPayRequest();
        request.order_id = order_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                if (error == null) {
                    int state = ((TLRPC.ShopUnifyResponse) response).state;
                    if (state == 0) {
                        orderInfo.state = 10;
                        toOrderDetails();
                    } else if (state == 1003) {
                        ToastUtil.show(LocaleController.getString("BalanceNotEnough", R.string.BalanceNotEnough));
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.ShoppingMallUpdate);
                        finishFragment();
                    }
                } else {
                    if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                        ToastUtil.show(LocaleController.getString("PayTimeOut", R.string.PayTimeOut));
                    } else {
                        ToastUtil.show(LocaleController.getString("PayError", R.string.PayError));
                    }
                }
            });
        });
    }

    /**
     * Hands the paid order to OrderDetailsActivity as the buyer, with currentAddress attached. The
     * seller is fetched only when MessagesController has no cached user. That fetch is not
     * awaited, so the details screen can open before the user record arrives.
     */
    private void toOrderDetails() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBuyer", true);
        orderInfo.address_info = currentAddress;
        if (MessagesController.getInstance(currentAccount).getUser(orderInfo.seller.user_id) == null) {
            getUser(orderInfo.seller.user_id);
        }
        OrderDetailsActivity activity = new OrderDetailsActivity(bundle, orderInfo);
        // The details screen's delegate is forwarded to onOrderCreatedListener, which may be null
        // if the opener never set one.
        activity.setDelegate(() -> {
            if (onOrderCreatedListener != null) {
                onOrderCreatedListener.onOrderCreated();
            }
        });
        // Observers of closeChats are told to close before the details screen is presented.
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);
        presentFragment(activity, true);
    }

    /**
     * Fetches one user by id with a zero access hash and stores every returned user in
     * MessagesController, where the seller lookup in toOrderDetails reads it. Errors are ignored.
     */
    private void getUser(int user_id) {
        TLRPC.TL_users_getUsers request = new TLRPC.TL_users_getUsers();
        TLRPC.InputUser inputUser = new TLRPC.TL_inputUser();
        inputUser.user_id = user_id;
        inputUser.access_hash = 0L;
        request.id.add(inputUser);
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                if (error == null) {
                    TLRPC.Vector vector = (TLRPC.Vector) response;
                    for (int i = 0; i < vector.objects.size(); i++) {
                        MessagesController.getInstance(currentAccount).putUser((TLRPC.User) vector.objects.get(i), false);
                    }
                }
            });
        });
    }

    /**
     * Fills the address card. The detail line joins the province, the Province label, the city,
     * the City label, the region and the street text with no separators; for example, province P,
     * city C, region R and addr X give P, Province, C, City, R, X run together.
     */
    private void initAddress(TLRPC.Address address) {
        currentAddress = address;
        name.setText(address.name);
        phone.setText(address.phone);
        RegionHelper.RegionInfo info = RegionHelper.getRegionInfo(address.zone, getParentActivity());
        String s = info.getCurrentProvince() + LocaleController.getString("Province", R.string.Province) + info.getCurrentCity() + LocaleController.getString("City", R.string.City) + info.getCurrentRegion() + address.addr;
        address_detail.setText(s);
    }

    /**
     * Preselects the first saved address whose is_on equals 1. If addresses exist but none has
     * is_on 1, nothing is selected and the views keep their layout state. An empty list shows the
     * no-address prompt, and request errors are ignored.
     */
    private void requestAddress() {
        TLRPC.GetAddressRequest getAddressRequest = new TLRPC.GetAddressRequest();
        ConnectionsManager.getInstance(currentAccount).sendRequest(getAddressRequest, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                if (error == null) {
                    TLRPC.GetAddressResponse addressResponse = (TLRPC.GetAddressResponse) response;
                    if (addressResponse.address_list.size() > 0) {
                        hasAddress = true;
                        for (int i = 0; i < addressResponse.address_list.size(); i++) {
                            TLRPC.Address address = addressResponse.address_list.get(i);
                            if (address.is_on == 1) {
                                initAddress(address);
                                no_address.setVisibility(View.GONE);
                                address_info.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    } else {
                        hasAddress = false;
                        no_address.setVisibility(View.VISIBLE);
                        address_info.setVisibility(View.GONE);
                    }
                }
            });
        });
    }

    /**
     * Checks the wallet before payment. walletState is written on the callback thread, and only
     * the branch on it is posted to the UI thread. The last branch loads the goods price and the
     * CommodityAmount title into the pay dialog before showing it.
     */
    private void getWalletInfo() {
        TLRPC.GetUserWalletRequest request = new TLRPC.GetUserWalletRequest();
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> {
            if (error == null) {
                TLRPC.GetUserWalletResponse walletResponse = ((TLRPC.GetUserWalletResponse) response);
                walletState = walletResponse.state;
                AndroidUtilities.runOnUIThread(() -> {
                    if (walletState == 0) {
                        ToastUtil.show(LocaleController.getString("NoAuth", R.string.NoAuth));
                        authDialog.show();
                    } else if (walletState == 1) {
                        ToastUtil.show(LocaleController.getString("PSetPaymentPassword", R.string.PSetPaymentPassword));
                        presentFragment(new SetPasswordActivity());
                    } else {
                        dialog.setAmount(info.getMoney());
                        dialog.setTitle(LocaleController.getString("CommodityAmount", R.string.CommodityAmount));
                        dialog.isHide(true);
                        dialog.show();
                    }
                });
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT) {
                    ToastUtil.show(LocaleController.getString("GetWalletInfoTimeOut", R.string.GetWalletInfoTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("GetWalletInfoError", R.string.GetWalletInfoError));
                }
                Log.e("Error", "ErrorCode:" + error.code + "  ErrorText:" + error.text);
            }
        }, 10);
    }

    /**
     * Dismisses any dialog that is still showing so that none outlives the fragment, and removes
     * the closeChats observer added in onFragmentCreate.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        if (authDialog.isShowing()) {
            authDialog.dismiss();
        }
        if (pwdErrorTooManyDialog.isShowing()) {
            pwdErrorTooManyDialog.dismiss();
        }
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeChats);
    }

    @Override
    public boolean onFragmentCreate() {
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.closeChats);
        return super.onFragmentCreate();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

    }

    /**
     * Called when the order details screen opened after a successful payment fires its delegate.
     */
    public interface OnOrderCreatedListener {
        void onOrderCreated();
    }
}
