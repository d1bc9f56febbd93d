/*
 * Bottom sheet that lets the user choose one of eight bill categories. index remembers the last
 * choice across shows. initView, called by BaseBottomDialog.show(), inflates the layout once and
 * calls reset(). reset() draws every category as unselected, then highlights the one that index
 * names. A tap records the new index and a localized category name, reports both, and closes the
 * sheet.
 */
package org.telegram.ui.Components.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;

public class BillTypeDialog extends BaseBottomDialog implements View.OnClickListener {

    private onChooseTypeListener onChooseTypeListener;

    /**
     * Inflated once and reused on every show, so wheel-free state such as highlights must be
     * reapplied by reset().
     */
    private View root, all, red_packets, transfer, withdrawal, refund, xf, xtcz, ewmzf;

    /**
     * -1 means nothing has been chosen yet; reset() treats it like 0, so "all" is highlighted on
     * the first show.
     */
    private int index = -1;

    public void setOnChooseTypeListener(BillTypeDialog.onChooseTypeListener onChooseTypeListener) {
        this.onChooseTypeListener = onChooseTypeListener;
    }


    public BillTypeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View initView() {
        // The layout is built only on the first show; later shows reuse root.
        if (root == null) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wallet_bill_tpye, null);
            all = root.findViewById(R.id.all);
            all.setOnClickListener(this);
            red_packets = root.findViewById(R.id.red_packets);
            red_packets.setOnClickListener(this);
            transfer = root.findViewById(R.id.transfer);
            transfer.setOnClickListener(this);
            withdrawal = root.findViewById(R.id.withdrawal);
            withdrawal.setOnClickListener(this);
            refund = root.findViewById(R.id.refund);
            refund.setOnClickListener(this);
            xf = root.findViewById(R.id.xf);
            xf.setOnClickListener(this);
            xtcz = root.findViewById(R.id.system);
            xtcz.setOnClickListener(this);
            ewmzf = root.findViewById(R.id.qrcode_pay);
            ewmzf.setOnClickListener(this);
        }
        // Runs on every show, so the highlight follows the last choice; a click does not repaint,
        // and the new highlight appears at the next show.
        reset();
        return root;
    }


    /**
     * Two passes: first all eight icons and labels are set to the unselected drawable and
     * color_666666, then the switch below marks one.
     */
    private void reset() {
        ((ImageView) (root.findViewById(R.id.ic_all))).setImageResource(R.drawable.pic_bill_type_all01_n);
        ((TextView) (root.findViewById(R.id.text_all))).setTextColor(getContext().getResources().getColor(R.color.color_666666));
        ((ImageView) (root.findViewById(R.id.ic_packet))).setImageResource(R.drawable.pic_bill_type_hb02_n);
        ((TextView) (root.findViewById(R.id.text_packet))).setTextColor(getContext().getResources().getColor(R.color.color_666666));
        ((ImageView) (root.findViewById(R.id.ic_transfer))).setImageResource(R.drawable.pic_bill_type_zz03_n);
        ((TextView) (root.findViewById(R.id.text_transfer))).setTextColor(getContext().getResources().getColor(R.color.color_666666));
        ((ImageView) (root.findViewById(R.id.ic_withdrawal))).setImageResource(R.drawable.pic_bill_type_cztx04_n);
        ((TextView) (root.findViewById(R.id.text_withdrawal))).setTextColor(getContext().getResources().getColor(R.color.color_666666));
        ((ImageView) (root.findViewById(R.id.ic_refund))).setImageResource(R.drawable.pic_bill_type_ytk05_n);
        ((TextView) (root.findViewById(R.id.text_refund))).setTextColor(getContext().getResources().getColor(R.color.color_666666));
        ((ImageView) (root.findViewById(R.id.ic_buy))).setImageResource(R.drawable.pic_bill_type_scxf06_n);
        ((TextView) (root.findViewById(R.id.text_buy))).setTextColor(getContext().getResources().getColor(R.color.color_666666));
        ((ImageView) (root.findViewById(R.id.ic_system))).setImageResource(R.drawable.pic_bill_type_xttk06_n);
        ((TextView) (root.findViewById(R.id.text_system))).setTextColor(getContext().getResources().getColor(R.color.color_666666));
        ((ImageView) (root.findViewById(R.id.ic_qrcode))).setImageResource(R.drawable.pic_bill_type_ewm07_n);
        ((TextView) (root.findViewById(R.id.text_qrcode))).setTextColor(getContext().getResources().getColor(R.color.color_666666));
        // Maps index to a category in layout order. Example: after Transfer is tapped, index is 2,
        // and the next show uses the _s transfer icon and color_2e78f5. A value outside -1..7
        // would leave nothing highlighted, but onClick only assigns 0..7.
        switch (index) {
            case -1:
            case 0:
                ((ImageView) (root.findViewById(R.id.ic_all))).setImageResource(R.drawable.pic_bill_type_all01_s);
                ((TextView) (root.findViewById(R.id.text_all))).setTextColor(getContext().getResources().getColor(R.color.color_2e78f5));
                break;
            case 1:
                ((ImageView) (root.findViewById(R.id.ic_packet))).setImageResource(R.drawable.pic_bill_type_hb02_s);
                ((TextView) (root.findViewById(R.id.text_packet))).setTextColor(getContext().getResources().getColor(R.color.color_2e78f5));
                break;
            case 2:
                ((ImageView) (root.findViewById(R.id.ic_transfer))).setImageResource(R.drawable.pic_bill_type_zz03_s);
                ((TextView) (root.findViewById(R.id.text_transfer))).setTextColor(getContext().getResources().getColor(R.color.color_2e78f5));
                break;
            case 3:
                ((ImageView) (root.findViewById(R.id.ic_withdrawal))).setImageResource(R.drawable.pic_bill_type_cztx04_s);
                ((TextView) (root.findViewById(R.id.text_withdrawal))).setTextColor(getContext().getResources().getColor(R.color.color_2e78f5));
                break;
            case 4:
                ((ImageView) (root.findViewById(R.id.ic_refund))).setImageResource(R.drawable.pic_bill_type_ytk05_s);
                ((TextView) (root.findViewById(R.id.text_refund))).setTextColor(getContext().getResources().getColor(R.color.color_2e78f5));
                break;
            // Cases 5 to 7 use the _p drawables for their selected look, while cases 0 to 4 use
            // _s.
            case 5:
                ((ImageView) (root.findViewById(R.id.ic_buy))).setImageResource(R.drawable.pic_bill_type_scxf06_p);
                ((TextView) (root.findViewById(R.id.text_buy))).setTextColor(getContext().getResources().getColor(R.color.color_2e78f5));
                break;
            case 6:
                ((ImageView) (root.findViewById(R.id.ic_system))).setImageResource(R.drawable.pic_bill_type_xttk06_p);
                ((TextView) (root.findViewById(R.id.text_system))).setTextColor(getContext().getResources().getColor(R.color.color_2e78f5));
                break;
            case 7:
                ((ImageView) (root.findViewById(R.id.ic_qrcode))).setImageResource(R.drawable.pic_bill_type_ewm07_p);
                ((TextView) (root.findViewById(R.id.text_qrcode))).setTextColor(getContext().getResources().getColor(R.color.color_2e78f5));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap changes nothing: index keeps its old value and the sheet
        // stays open.
        if (this.onChooseTypeListener == null) {
            return;
        }
        // This default stays only if the tapped view id matches no case, and then index also keeps
        // its previous value.
        String type = LocaleController.getString("AllType",R.string.AllType);
        switch (v.getId()) {
            case R.id.all:
                this.index = 0;
                type =  LocaleController.getString("AllType",R.string.AllType);
                break;
            case R.id.red_packets:
                this.index = 1;
                type = LocaleController.getString("BillType_HB",R.string.BillType_HB);
                break;
            case R.id.transfer:
                this.index = 2;
                type = LocaleController.getString("BillType_ZZ",R.string.BillType_ZZ);
                break;
            case R.id.withdrawal:
                this.index = 3;
                type = LocaleController.getString("BillType_TX",R.string.BillType_TX);
                break;
            case R.id.refund:
                this.index = 4;
                type = LocaleController.getString("BillType_TK",R.string.BillType_TK);
                break;
            case R.id.xf:
                this.index = 5;
                // The key and the resource name match; LocaleController receives both.
                type = LocaleController.getString("BillType_SCXF",R.string.BillType_SCXF);
                break;
            case R.id.system:
                this.index = 6;
                type = LocaleController.getString("BillType_XTCZ",R.string.BillType_XTCZ);
                break;
            case R.id.qrcode_pay:
                this.index = 7;
                type = LocaleController.getString("BillType_EWMZF",R.string.BillType_EWMZF);
                break;
        }
        // index runs 0..7 in order: all, red packets, transfer, withdrawal, refund, xf, system, QR
        // code pay.
        this.onChooseTypeListener.onChoose(this.index, type);
        dismiss();
    }

    public interface onChooseTypeListener {
        void onChoose(int index, String typeName);
    }
}
