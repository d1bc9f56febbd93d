/*
 * Lists delivery addresses and ends with one extra "add address" button row, tracking which
 * address is chosen and which one is the default. getItemCount adds one to the list size, the last
 * position gets view type 1, and onCreateViewHolder builds either an inflated address row or a
 * blue button. Taps on the row, edit, delete and the set-default checkbox reach the
 * OnOptionListener through the ViewHolder's onClick, while the button reaches
 * OnAddAddressListener. chooseItemIndex, defaultIndex and isFirst are shared by binding, view-type
 * lookup and click handling, and is_on 1 marks the default address.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.TLRPC;
import org.telegram.util.RegionHelper;

/**
 *
 * <b>Package:</b> org.telegram.ui.Adapters<br>
 * <b>收货地址适配器</b>
 *
 */
public class ReceiveAddressAdapter extends RecyclerView.Adapter<ReceiveAddressAdapter.ViewHolder> {

    private List<TLRPC.Address> addresses;

    private OnOptionListener onOptionListener;

    private OnAddAddressListener onAddAddressListener;

    /**
     * -1 means no address is chosen, so no row shows the choose mark.
     */
    private int chooseItemIndex = -1;//选择的地址下标

    /**
     * Set by getItemViewType when it meets an address with is_on 1, and by a set-default click.
     * The checkbox listener reads it to keep the default row checked.
     */
    private int defaultIndex = -1;//默认地址的下标

    /**
     * While this is true, binding the default address also makes it the chosen one. Tapping a
     * different row clears it, so later rebinds stop moving the choice back.
     */
    private boolean isFirst = false;//是否第一次选择地址

    private Context context;

    private LayoutInflater inflater;

    private WindowManager manager;

    public ReceiveAddressAdapter(Context context, List<TLRPC.Address> list) {
        if(inflater == null && context != null){
            inflater = LayoutInflater.from(context);
            manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        this.addresses = list;
        this.context = context;
    }


    public interface OnAddAddressListener{
        void onClick();
    }

    public interface OnOptionListener{
        //编辑
        void onEdit(int position);
        //删除
        void onDelete(int position);

        //设置默认地址
        void onSetDefault(int position);

        //选择地址
        void onSelected(int position);
    }

    public void setOnAddAddressListener(OnAddAddressListener onAddAddressListener){
        this.onAddAddressListener = onAddAddressListener;
    }

    public void setOnOptionListener(OnOptionListener onOptionListener){
        this.onOptionListener = onOptionListener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_address, null);

        // The view type is passed explicitly so the holder can wire the right listeners, either
        // for an address row or for the button.
        if(viewType == 0) {
            return new ViewHolder(view, 0);
        } else{
            TextView addButton = new TextView(context);
            addButton.setTextColor(context.getResources().getColor(R.color.white));
            addButton.setGravity(Gravity.CENTER);
            addButton.setBackground(context.getResources().getDrawable(R.drawable.shape_blue_radius2));
            // -1 is MATCH_PARENT, so the button spans the width minus 16dp side margins and is
            // 44dp tall.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, AndroidUtilities.dp(44));
            llp.leftMargin = AndroidUtilities.dp(16);
            llp.rightMargin = AndroidUtilities.dp(16);
            llp.topMargin = AndroidUtilities.dp(20);
            llp.bottomMargin = AndroidUtilities.dp(16);
            addButton.setLayoutParams(llp);
            addButton.setTextSize(16);
            addButton.setText(LocaleController.getString("AddAddress", R.string.AddAddress));
            return new ViewHolder(addButton, 1);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        if(viewHolder.getItemViewType() == 0) {
            TLRPC.Address address = addresses.get(i);
            // The default address gets a checked box, and while isFirst is true it also becomes
            // chosen before the choose mark is decided below.
            if(address.is_on == 1){
                viewHolder.setDefault.setChecked(true);
                if(isFirst){
                    chooseItemIndex = i;
                }
            }else{
                viewHolder.setDefault.setChecked(false);
            }

            if(chooseItemIndex != i) {
                viewHolder.choose.setVisibility(View.GONE);
            }else{
                viewHolder.choose.setVisibility(View.VISIBLE);
            }

            viewHolder.nameAndPhone.setText(address.name + " " + address.phone);

            RegionHelper.RegionInfo info = RegionHelper.getRegionInfo(address.zone,context);
            // The text runs, with no spaces, in this order: province, the localized Province
            // label, city, the localized City label, region, and then addr.
            viewHolder.address.setText(info.getCurrentProvince() + LocaleController.getString("Province", R.string.Province) + info.getCurrentCity() + LocaleController.getString("City", R.string.City) + info.getCurrentRegion() + address.addr);
        }
    }


    @Override
    public int getItemCount() {
        // One more than the list, for the trailing add button, so an empty list still shows the
        // button alone at position 0.
        return addresses.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The bounds check keeps the button position from indexing the list. Because defaultIndex
        // is recorded here, it is refreshed whenever RecyclerView asks for a view type.
        if(position < addresses.size()){
            TLRPC.Address address = addresses.get(position);
            if(address.is_on == 1){
                defaultIndex = position;
            }
        }
        if(position == addresses.size()){
            return 1;
        }
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView edit;
        public TextView delete;
        public CheckBox setDefault;
        public TextView nameAndPhone;
        public TextView address;
        public ImageView choose;

        public ViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            // Address rows get listeners on the row, edit, delete and the checkbox, while the
            // button row sends any tap to onAddAddressListener.
            if(viewType == 0) {
                itemView.setOnClickListener(this);
                edit = (TextView) itemView.findViewById(R.id.edit);
                edit.setOnClickListener(this);
                delete = (TextView) itemView.findViewById(R.id.delete);
                delete.setOnClickListener(this);
                setDefault = (CheckBox) itemView.findViewById(R.id.set_default);
                nameAndPhone = itemView.findViewById(R.id.name_phone);
                address = itemView.findViewById(R.id.address);
                choose = itemView.findViewById(R.id.choose);
                setDefault.setOnClickListener(this);
                setDefault.setOnCheckedChangeListener(onCheckedChangeListener);
            }else {
                itemView.setOnClickListener(v -> {
                    onAddAddressListener.onClick();
                });
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.edit:
                    onOptionListener.onEdit(getAdapterPosition());
                    break;
                case R.id.delete:
                    onOptionListener.onDelete(getAdapterPosition());
                    break;
                // A checkbox tap fires the checked-change listener first and then this branch.
                // Nothing happens for the current default or for a position that has left the
                // adapter. Otherwise initDefault clears every is_on before the tapped address gets
                // 1, which leaves exactly one default. Then all rows are redrawn and the listener
                // is told.
                case R.id.set_default:
                    if(getAdapterPosition() != RecyclerView.NO_POSITION && addresses.get(getAdapterPosition()).is_on == 0) {
                        defaultIndex = getAdapterPosition();
                        initDefault();
                        addresses.get(defaultIndex).is_on = 1;
                        notifyDataSetChanged();
                        onOptionListener.onSetDefault(defaultIndex);
                    }
                    break;
                // Any other tap on an address row chooses it. Clearing isFirst when the choice
                // moves stops onBindViewHolder from resetting chooseItemIndex to the default
                // during the redraw.
                default:
                    if(chooseItemIndex != getAdapterPosition() )
                        isFirst = false;

                    chooseItemIndex = getAdapterPosition();
                    notifyDataSetChanged();
                    onOptionListener.onSelected(chooseItemIndex);
            }
        }

        /**
         * Tapping the default row's checkbox unchecks it, and this listener checks it again, so
         * the default cannot be switched off. Other rows keep their new state.
         */
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (compoundButton, isChecked) -> {
            //防止全部取消
            if(defaultIndex == getAdapterPosition())
                compoundButton.setChecked(true);
            else
                compoundButton.setChecked(isChecked);
        };
    }

    public void setChooseItemIndex(int chooseItemIndex) {
        this.chooseItemIndex = chooseItemIndex;
    }

    public int getChooseItemIndex() {
        return chooseItemIndex;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * Marks every address as not default, and is called just before one address is set as the
     * default.
     */
    private void initDefault(){
        for (int i = 0; i < addresses.size(); i++) {
            addresses.get(i).is_on = 0;
        }
    }
}
