/*
 * A dialog that creates or edits one TLRPC.Address shipping record. Callers pass a record to
 * setAddressBean before show() to edit it, or leave it null to start a new one, and show() fills
 * the fields to match. A RegionDialog, built on first use, reports the chosen region back through
 * onSelectListener into regionInfo. Save checks the four inputs, copies them into the record and
 * passes it to OnSaveListener. Save, close and cancel all null the record, so the next show()
 * starts blank unless setAddressBean is called again.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.TLRPC;
import org.telegram.util.RegionHelper;

public class AddAddressDialog extends Dialog {

    /**
     * This is the record being edited. When it is null, the next show() creates a fresh one.
     */
    private TLRPC.Address addressBean;
    private TextView title;
    private EditText info;
    private EditText name;
    private EditText phone_num;
    private TextView save;
    private ImageView close;
    private View root;
    private TextView address;
    private View region_choose;
    private OnSaveListener onSaveListener;
    private String region;
    private RegionDialog dialog;
    /**
     * This holds the last region that was picked or loaded from an existing record. Its index
     * becomes the record's zone on save.
     */
    private RegionHelper.RegionInfo regionInfo;
    /**
     * RegionDialog calls this when a region is picked. It keeps the choice and builds the address
     * label from the province, city and region names with suffixes appended.
     */
    private RegionDialog.OnSelectListener onSelectListener = new RegionDialog.OnSelectListener() {
        @Override
        public void onSelected(RegionHelper.RegionInfo regionInfo) {
            AddAddressDialog.this.regionInfo = regionInfo;
            AddAddressDialog.this.address.setText(regionInfo.getCurrentProvince() + "省 " + regionInfo.getCurrentCity() + "市 " + regionInfo.getCurrentRegion());
        }
    };

    public AddAddressDialog(@NonNull Context context) {
        super(context);
    }

    public AddAddressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setAddressBean(TLRPC.Address address) {
        addressBean = address;
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    @Override
    public void show() {
        // The views are inflated and their listeners wired only on the first show(). Later calls
        // reuse them and only refill the field contents.
        if (root == null) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_address, null);
            name = root.findViewById(R.id.name);
            phone_num = root.findViewById(R.id.phone_num);
            info = root.findViewById(R.id.info);
            address = root.findViewById(R.id.address);
            title = root.findViewById(R.id.title);
            region_choose = root.findViewById(R.id.region);
            region_choose.setOnClickListener(v -> {
                // The region data is loaded and the RegionDialog built only on the first tap.
                // Later taps reuse the same dialog and its listener.
                if (dialog == null) {
                    RegionHelper.loadData(getContext());
                    dialog = new RegionDialog(getContext(), RegionHelper.region);
                    dialog.setOnSelectListener(onSelectListener);
                }
                dialog.show();
            });
            save = root.findViewById(R.id.save);
            close = root.findViewById(R.id.close);
            save.setOnClickListener(v -> {
                String address=this.address.getText().toString();
                String phone=phone_num.getText().toString();
                String name=this.name.getText().toString();
                String extra=info.getText().toString();
                // The fields are checked in the order name, phone, region label, detail. The first
                // one that is blank after trimming shows a toast and aborts the save, leaving the
                // dialog open.
                if(TextUtils.isEmpty(name.trim())){
                    ToastUtil.show("请输入收货人姓名");
                    return;
                }
                if(TextUtils.isEmpty(phone.trim())){
                    ToastUtil.show("请输入收货人手机号");
                    return;
                }
                if(TextUtils.isEmpty(address.trim())){
                    ToastUtil.show("请选择收获地址");
                    return;
                }
                if(TextUtils.isEmpty(extra.trim())){
                    ToastUtil.show("请输入详细地址");
                    return;
                }
                // The values are stored untrimmed. zone comes from regionInfo, which is set either
                // by the region listener or by show() when editing an existing record.
                addressBean.phone = phone_num.getText().toString();
                addressBean.addr = info.getText().toString();
                addressBean.zone = regionInfo.getCurrentRegionIndex();
                addressBean.name = this.name.getText().toString();
                onSaveListener.onSave(addressBean);
                // Clearing the reference before dismiss makes the next show() create a new record.
                // The listener still holds the saved object.
                addressBean=null;
                dismiss();
            });
            close.setOnClickListener(v -> {
                addressBean=null;
                dismiss();
            });
        }
        // With no record set, this creates an empty one and blanks every field. Otherwise it fills
        // the fields from the record and rebuilds regionInfo from its zone, so saving without
        // picking a region again keeps the old zone.
        if (addressBean == null) {
            addressBean = new TLRPC.Address();
            title.setText(LocaleController.getString("AddAddress", R.string.AddAddress));
            name.setText("");
            phone_num.setText("");
            info.setText("");
            address.setText("");
        } else {
            name.setText(addressBean.name);
            phone_num.setText(addressBean.phone);
            info.setText(addressBean.addr);
            regionInfo=RegionHelper.getRegionInfo(addressBean.zone,getContext());
            address.setText(regionInfo.getCurrentProvince() + "省 " + regionInfo.getCurrentCity() + "市 " + regionInfo.getCurrentRegion());
            title.setText(LocaleController.getString("UpdateAddress", R.string.UpdateAddress));
        }

        // The same root view is set as content on every show.
        setContentView(root);
        super.show();
    }

    @Override
    public void cancel() {
        // Back presses and outside taps come through here, so they drop the record too, just as
        // close does.
        addressBean = null;
        super.cancel();
    }

    public void clear(){
    }

    /**
     * This receives the filled record on save. When editing, it is the same object that was passed
     * to setAddressBean.
     */
    public interface OnSaveListener {
        void onSave(TLRPC.Address address);
    }
}
