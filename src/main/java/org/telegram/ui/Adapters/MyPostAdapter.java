/*
 * Lists goods the user has posted, each row showing the description, price and first photo, a
 * status label shown only when down_type is 5, and delete, take-down and edit buttons. The holder
 * forwards button taps to OnClickListener with the position read at tap time. onBindViewHolder
 * attaches a whole-row listener that reports to the separate OnItemClickListener with the
 * bind-time position, and a tap whose listener is unset is ignored.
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

public class MyPostAdapter extends RecyclerView.Adapter<MyPostAdapter.ViewHolder> {

    private Context context;
    private List<TLRPC.GoodsInfo> infos;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener = null;
    private OnClickListener onClickListener;

    /**
     * Returns the instance given to setOnClickListener, or null before one is set.
     */
    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Keeps the list by reference; the inflater is only created for a non-null context.
     */
    public MyPostAdapter(Context context, List<TLRPC.GoodsInfo> infos) {
        this.context = context;
        this.infos = infos;
        if (inflater == null) {
            if (context != null) {
                inflater = LayoutInflater.from(context);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null parent means item_my_post gets no layout params from the RecyclerView.
        View view = inflater.inflate(R.layout.item_my_post, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyPostAdapter.ViewHolder holder, final int position) {
        // An empty photo list loads nothing, so the placeholder is shown.
        TLRPC.GoodsInfo goodsInfo = infos.get(position);
        holder.title.setText(goodsInfo.desc);
        // Prints the getMoney value followed directly by the localized currency text.
        holder.price.setText(String.format("%s%s", goodsInfo.getMoney(), LocaleController.getString("CNY", R.string.CNY)));
        Glide.with(context).load(goodsInfo.photos.isEmpty() ? null : goodsInfo.photos.get(0)).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(holder.imageView);
        // Sets the label both ways so that a recycled holder does not keep it from another row.
        holder.state.setVisibility(goodsInfo.down_type == 5 ? View.VISIBLE: View.GONE);
        // Replaces the listener that the holder's constructor put on itemView, so once a row is
        // bound, a tap on it goes to onItemClickListener with the bind-time position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener .onItemClick(view, position);
                }
            }
        });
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
        public TextView down;
        public TextView edit;
        public TextView state;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            title = itemView.findViewById(R.id.title);
            price = itemView.findViewById(R.id.price);
            delete = itemView.findViewById(R.id.delete);
            down = itemView.findViewById(R.id.down_shelf);
            edit = itemView.findViewById(R.id.edit);
            state = itemView.findViewById(R.id.state);

            // The buttons are wired once per holder, so their taps use the position at tap time
            // rather than at bind time.
            delete.setOnClickListener(this);
            down.setOnClickListener(this);
            edit.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onClickListener==null){
                return;
            }
            // Dispatches by view id: tapping edit on the first row calls onEdit(0), and any id
            // other than the three buttons goes to onItemClick; NO_POSITION (-1) is passed on
            // unchanged if the row is being removed.
            switch (view.getId()){
                case R.id.delete:
                    onClickListener.onDelete(getAdapterPosition());
                    break;
                case R.id.down_shelf:
                    onClickListener.onDownShelf(getAdapterPosition());
                    break;
                case R.id.edit:
                    onClickListener.onEdit(getAdapterPosition());
                    break;
                default:
                    onClickListener.onItemClick(getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * The optional whole-row tap callback, given the tapped view and the bind-time position.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Button callbacks, each receiving the adapter position at tap time.
     */
    public interface OnClickListener{
        void onDelete(int pos); //删除

        void onDownShelf(int pos); // 下架

        void onEdit(int pos); //编辑

        void onItemClick(int pos); //点击item
    }
}
