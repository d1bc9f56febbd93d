/*
 * Lists goods the user has taken off sale, each row showing the description, price and first
 * photo, with delete and repost buttons. Each holder wires both buttons to itself once, when it is
 * created, and forwards taps to the OnClickListener given to setOnClickListener, passing the
 * holder's position at tap time; while no listener is set, taps do nothing.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.RoundImageView;

public class MyOffAdapter extends RecyclerView.Adapter<MyOffAdapter.ViewHolder> {

    public void setOnClickListener(MyOffAdapter.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private OnClickListener onClickListener;
    private Context context;
    private List<TLRPC.GoodsInfo> infos;
    private LayoutInflater inflater;

    /**
     * Keeps the list by reference; the inflater is only created for a non-null context.
     */
    public MyOffAdapter(Context context, List<TLRPC.GoodsInfo> infos) {
        this.context = context;
        this.infos = infos;
        if (inflater == null) {
            if (context != null) {
                inflater = LayoutInflater.from(context);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null parent means item_my_off gets no layout params from the RecyclerView.
        View view = inflater.inflate(R.layout.item_my_off, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyOffAdapter.ViewHolder holder, int position) {
        TLRPC.GoodsInfo goodsInfo = infos.get(position);
        holder.title.setText(goodsInfo.desc);
        // Prints the getMoney value followed directly by the localized currency text.
        holder.price.setText(String.format("%s%s", goodsInfo.getMoney(), LocaleController.getString("CNY", R.string.CNY)));
        // Goods with an empty photo list load a null model, so only the placeholder is shown.
        Glide.with(context).load(goodsInfo.photos.isEmpty() ? null : goodsInfo.photos.get(0)).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public RoundImageView imageView;
        public TextView title;
        public TextView price;
        public TextView delete;
        public TextView rePost;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            title = itemView.findViewById(R.id.title);
            price = itemView.findViewById(R.id.price);
            delete = itemView.findViewById(R.id.delete);
            rePost = itemView.findViewById(R.id.repost);
            // The listeners are attached once per holder rather than on every bind, so the row
            // position is read with getAdapterPosition when the tap happens instead of being
            // captured.
            delete.setOnClickListener(this);
            rePost.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onClickListener==null){
                return;
            }
            // Dispatches by view id: tapping repost on the third row calls onRePost(2); if the row
            // is being removed, getAdapterPosition yields NO_POSITION (-1) and that value is
            // passed on unchanged.
            switch (view.getId()){
                case R.id.delete:
                    onClickListener.onDelete(getAdapterPosition());
                    break;
                case R.id.repost:
                    onClickListener.onRePost(getAdapterPosition());
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnClickListener{
        void onDelete(int pos); //删除

        void onRePost(int pos); //重新发布
    }
}
