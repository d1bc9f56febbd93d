/*
 * Shows the account's saved addresses fetched from the server and lets the user add, edit, delete,
 * mark as default or pick one, then reports the pick to an OnChooseListener. createView inflates
 * the layout and calls initView, which reads the preselected index, builds the add/edit and
 * delete-confirm dialogs and starts getAddress. Each successful fetch replaces the addresses field
 * and rebuilds the list adapter through adapter(). Delete and add/update requests refetch with
 * isRefresh true on success, while set-default only shows a toast. Every network callback is moved
 * to the UI thread before it touches fields or views.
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

import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.ReceiveAddressAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.AddAddressDialog;
import org.telegram.ui.Components.dialog.ChooseDialog;

public class AddressManagerActivity extends BaseFragment {

    /**
     * 地址列表
     */
    private RecyclerView addressList;

    /**
     * 地址Adapter
     */
    private ReceiveAddressAdapter addressAdapter;

    /**
     * Index reported to the listener; starts from the "ChooseIndex" argument, is reset to 0 after
     * a successful delete or save, and is overwritten from the adapter in callBack.
     */
    private int selectIndex = 0;

    /**
     * 当前删除item的索引
     */
    private int deleteIndex = -1;

    /**
     * Set by onSetDefault and used only to look up the addr_id that setDefaultRequest sends.
     */
    private int defaultIndex = -1;

    /**
     * True when no preselected index was passed (-1); then the adapter gets setFirst(true) and is
     * not told which row is chosen.
     */
    private boolean isFirst = true;

    /**
     * 添加按钮添加的时间
     */
    private long addTime = 0;

    /**
     * 添加地址的弹窗
     */
    private AddAddressDialog dialog;

    /**
     * 删除地址的弹窗
     */
    private ChooseDialog deleteAddressDialog;

    /**
     * Last list returned by the server, handed unchanged to the adapter; stays null until a fetch
     * succeeds, and callBack treats null like an empty list.
     */
    private List<TLRPC.Address> addresses;

    /**
     * Runs when the delete dialog is confirmed; deleteIndex of -1 means no row was picked, so no
     * request is sent.
     */
    private ChooseDialog.OnSureListener onSureListener = () -> {
        if (deleteIndex != -1){
            deleteRequest();
        }
    };

    /**
     * 保存地址的回调
     */
    private AddAddressDialog.OnSaveListener onSaveListener = address -> {
        //添加或更新地址
        addOrUpdateAddress(address);
    };

    /**
     * Optional receiver of the final choice; while null, callBack returns without doing anything.
     */
    private OnChooseListener onChooseListener;


    /**
     * Row actions from the adapter; each position indexes into addresses, the same list the
     * adapter was built from.
     */
    private ReceiveAddressAdapter.OnOptionListener onOptionListener = new ReceiveAddressAdapter.OnOptionListener() {
        @Override
        public void onDelete(int position) {
            deleteIndex = position;
            deleteAddressDialog.show();
        }

        @Override
        public void onSetDefault(int position) {
            defaultIndex = position;
            // No refetch follows this request, so the list keeps its current rows whatever the
            // server answers.
            setDefaultRequest(addresses.get(defaultIndex).addr_id);
        }

        @Override
        public void onEdit(int position) {
            //编辑，弹出编辑弹窗
            dialog.setAddressBean(addresses.get(position));
            // Edit reuses the shared add dialog filled with this address; saving goes through
            // onSaveListener to addOrUpdateAddress.
            dialog.show();
        }

        @Override
        public void onSelected(int position) {
            // Kept only locally; callBack takes the index from the adapter instead.
            selectIndex = position;
        }
    };


    public AddressManagerActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.icon_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ChooseAddress", R.string.ChooseAddress));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button; the choice is reported before the fragment closes.
                if (id == -1) {
                    callBack();
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_address_manager,null);
        frameLayout.addView(view, LayoutHelper.createFrame(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        initView(view);
        return fragmentView;
    }

    /**
     * Must be set before the user leaves the screen, or callBack delivers nothing.
     */
    void setOnChooseListener(OnChooseListener listener) {
        this.onChooseListener = listener;
    }

    private void initView(View view){
        if (arguments!=null){
            // Bundle.getInt returns 0 for a missing key, so a bundle without "ChooseIndex"
            // preselects the first row with isFirst false.
            selectIndex = arguments.getInt("ChooseIndex");
            //-1 表示没有传入选中项
            if (selectIndex == -1){
                selectIndex = 0;
                isFirst = true;
            } else {
                isFirst = false;
            }
        }
        addressList = view.findViewById(R.id.address_list);
        dialog = new AddAddressDialog(getParentActivity());
        dialog.setOnSaveListener(onSaveListener);
        deleteAddressDialog = new ChooseDialog(getParentActivity());
        deleteAddressDialog.setOnSureListener(onSureListener);
        // false keeps the selectIndex just read from the arguments instead of forcing 0.
        getAddress(false);
    }

    /**
     * 地址列表
     * @param mAddressList
     */
    private void adapter(List<TLRPC.Address> mAddressList){
        // Called after every successful fetch and builds a new adapter each time, so the chosen
        // row is reapplied from selectIndex rather than kept from the old adapter.
        addressList.setLayoutManager(new LinearLayoutManager(getParentActivity()));
        addressList.setItemAnimator(new DefaultItemAnimator());
        addressAdapter = new ReceiveAddressAdapter(getParentActivity(), mAddressList);
        addressList.setAdapter(addressAdapter);
        if (!isFirst){
            addressAdapter.setChooseItemIndex(selectIndex);
        }
        addressAdapter.setOnOptionListener(onOptionListener);
        addressAdapter.setFirst(isFirst);
        addressAdapter.setOnAddAddressListener(() -> {
            // Taps within 1.5 s of the last accepted one are dropped; a tap at 1000 ms and another
            // at 2000 ms opens once, because addTime only moves on an accepted tap.
            if (System.currentTimeMillis()-addTime < 1500){
                return;
            }
            addTime = System.currentTimeMillis();
            // At most 10 addresses: with 10 rows the dialog is not shown and a toast explains the
            // limit.
            if (mAddressList != null && mAddressList.size() >= 10){
                ToastUtil.show(LocaleController.getString("AddressCountMax", R.string.AddressCountMax));
                return;
            }
            dialog.show();
        });
    }

    /**
     * 请求地址
     * @param isRefresh 为true时将选中项重置为第一项
     */
    private void getAddress(boolean isRefresh){
        TLRPC.GetAddressRequest request = new TLRPC.GetAddressRequest();
        // The response arrives off the UI thread; everything below runs on it so views and fields
        // are touched from one thread.
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null){
                TLRPC.GetAddressResponse res = (TLRPC.GetAddressResponse) response;
                addresses = res.address_list;
                // Delete and save pass true so the chosen row goes back to the first item of the
                // new list.
                if (isRefresh){
                    selectIndex = 0;
                }
                adapter(addresses);
            } else {
                // On any error the old list and adapter stay as they were; only the toast differs
                // between a timeout and other errors.
                if (error.code == ConnectionsManager.ERROR_TIMEOUT){
                    ToastUtil.show(LocaleController.getString("GetAddressTimeOut", R.string.GetAddressTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("GetAddressError", R.string.GetAddressError));
                }
            }
        }));
    }

    @Override
    public boolean onBackPressed() {
        callBack();
        return true;
    }

    private void callBack(){
        if (onChooseListener == null){
            return;
        }
        // With no addresses the listener gets (null, 0).
        if (addresses == null || addresses.size() == 0){
            onChooseListener.onChoose(null,0);
        } else {
            selectIndex = addressAdapter.getChooseItemIndex();
            // The adapter reports -1 when no row is chosen, which is mapped to 0, so with three
            // addresses and none chosen the first address and index 0 are sent.
            selectIndex = selectIndex==-1?0:selectIndex;
            onChooseListener.onChoose(addresses.get(selectIndex),selectIndex);
        }
    }

    /**
     * Sends operation type 1 for the given address id; TL_boolTrue in the response counts as
     * success, any other response as a rejection.
     */
    private void setDefaultRequest(int addr_id){
        TLRPC.SetDelAddressRequest request = new TLRPC.SetDelAddressRequest();
        //1:设置默认；2:删除地址
        request.oper_type = 1;
        request.addr_id = addr_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null){
                if (response instanceof TLRPC.TL_boolTrue) {
                    ToastUtil.show(LocaleController.getString("SetDefaultAddressSuccess", R.string.SetDefaultAddressSuccess));
                } else {
                    ToastUtil.show(LocaleController.getString("SetDefaultAddressFail", R.string.SetDefaultAddressFail));
                }
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT){
                    ToastUtil.show(LocaleController.getString("SetDefaultAddressTimeOut", R.string.SetDefaultAddressTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("SetDefaultAddressError", R.string.SetDefaultAddressError));
                }
            }
        }));
    }

    private void deleteRequest(){
        TLRPC.SetDelAddressRequest request = new TLRPC.SetDelAddressRequest();
        //1:设置默认；2:删除地址
        request.oper_type = 2;
        // deleteIndex comes from onDelete and is not cleared afterwards, so it must still point
        // into addresses when the confirm dialog fires.
        request.addr_id = addresses.get(deleteIndex).addr_id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null){
                if (response instanceof TLRPC.TL_boolTrue) {
                    ToastUtil.show(LocaleController.getString("DeleteAddressSuccess", R.string.DeleteAddressSuccess));
                    // Successful delete refetches with isRefresh true, moving the choice back to
                    // index 0.
                    getAddress(true);
                } else {
                    ToastUtil.show(LocaleController.getString("DeleteAddressFail", R.string.DeleteAddressFail));
                }
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT){
                    ToastUtil.show(LocaleController.getString("DeleteAddressTimeOut", R.string.DeleteAddressTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("DeleteAddressError", R.string.DeleteAddressError));
                }
            }
        }));
    }

    /**
     * Sends the address fields from the dialog; addr_id 0 marks a new address, which picks the add
     * messages, any other id the update messages.
     */
    private void addOrUpdateAddress(TLRPC.Address address){
        TLRPC.AddOrUpdateAddressRequest request = new TLRPC.AddOrUpdateAddressRequest();
        request.addr = address.addr;
        request.addr_id = address.addr_id;
        request.name = address.name;
        request.phone = address.phone;
        request.zone = address.zone;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null){
                if (response instanceof TLRPC.TL_boolTrue) {
                    if (address.addr_id == 0){
                        ToastUtil.show(LocaleController.getString("AddAddressSuccess", R.string.AddAddressSuccess));
                    } else {
                        ToastUtil.show(LocaleController.getString("UpdateAddressSuccess", R.string.UpdateAddressSuccess));
                    }
                    selectIndex = 0;
                    // Refetch so the list shows the saved address.
                    getAddress(true);
                } else {
                    if (address.addr_id == 0){
                        ToastUtil.show(LocaleController.getString("AddAddressFail", R.string.AddAddressFail));
                    } else {
                        ToastUtil.show(LocaleController.getString("UpdateAddressFail", R.string.UpdateAddressFail));
                    }
                }
            } else {
                if (error.code == ConnectionsManager.ERROR_TIMEOUT){
                    if (address.addr_id == 0){
                        ToastUtil.show(LocaleController.getString("AddAddressTimeOut", R.string.AddAddressTimeOut));
                    } else {
                        ToastUtil.show(LocaleController.getString("UpdateAddressTimeOut", R.string.UpdateAddressTimeOut));
                    }
                } else {
                    if (address.addr_id == 0){
                        ToastUtil.show(LocaleController.getString("AddAddressError", R.string.AddAddressError));
                    } else {
                        ToastUtil.show(LocaleController.getString("UpdateAddressError", R.string.UpdateAddressError));
                    }
                }
            }
        }));
    }

    /**
     * index is the position of address in the fetched list, or 0 with a null address when the list
     * is empty.
     */
    public interface OnChooseListener {
        void onChoose(TLRPC.Address address, int index);
    }
}
