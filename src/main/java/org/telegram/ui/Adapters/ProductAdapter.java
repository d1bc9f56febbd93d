/*
 * Shows goods entries, each as an inflated item_product row filled with the seller's avatar, the
 * seller's name, the price, the description and the first photo from a TLRPC.GoodsInfo.
 * onCreateViewHolder inflates the row, the ViewHolder caches its child views and acts as the row's
 * click handler, and onBindViewHolder copies the entry at the position into those views. A tap is
 * turned into an adapter position and passed to the listener set through setOnItemClickListener.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.legocity.longchat.R;

import java.util.List;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    private Context context;

    private List<TLRPC.GoodsInfo> goodsInfos;

    private LayoutInflater inflater;

    private OnItemClickListener onItemClickListener;

    private int type = -1;

    public interface OnItemClickListener{
        void onClick(int position);
    }
    public ProductAdapter(Context context, List<TLRPC.GoodsInfo> goodsInfos) {
        this.context = context;
        this.goodsInfos = goodsInfos;
        // The inflater is built once here and reused for every row, and it is only created when a
        // context is given.
        if(inflater == null && context != null){
            inflater = LayoutInflater.from(context);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_product,null);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TLRPC.GoodsInfo item = goodsInfos.get(position);

        // "50_50" is passed as the image filter, and the default head drawable is the placeholder.
        holder.headImage.setImage(item.user_info.user_photo.photo_small, "50_50", context.getResources().getDrawable(R.drawable.ic_head_default));
        holder.name.setText(item.user_info.user_name);
        // "%s" turns whatever getMoney returns into its string form.
        holder.price.setText(String.format("%s", item.getMoney()));
        holder.title.setText(item.desc);

        // An entry with no photos loads the gray placeholder drawable itself, so a recycled row
        // does not keep the previous entry's picture.
        if(item.photos.size() > 0){
            Glide.with(context).load(item.photos.get(0))
                    .apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(holder.photo);

        }else{
            Glide.with(context).load(R.drawable.shape_gray_d8d8d8_radius4)
                    .apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(holder.photo);
        }
    }

    @Override
    public int getItemCount() {
        return goodsInfos.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView photo;
        public BackupImageView headImage;
        public TextView title;
        public TextView name;
        public TextView price;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            photo = v.findViewById(R.id.photo);
            headImage = v.findViewById(R.id.head);
            title = v.findViewById(R.id.desc);
            name = v.findViewById(R.id.name);
            price = v.findViewById(R.id.price);
        }

        @Override
        public void onClick(View v) {
                // The position is read when the tap happens, so it reflects any inserts or
                // removals since binding. There is no null check, so a listener has to be set
                // before rows can be tapped.
                onItemClickListener.onClick(this.getAdapterPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
