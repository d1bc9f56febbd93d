/*
 * Shows a list of nearby place items as rows of a RecyclerView. Each row has the place's title,
 * then a line with the distance and the address, and only the selected row shows its check mark.
 * The adapter keeps the selected index: setList resets it to 0, and a row click moves it, redraws
 * every row and reports the new position to the listener. Distances appear only after setPoint;
 * until then rows show the address alone.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.DPoint;
import com.amap.api.services.core.PoiItem;
import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;

import java.util.ArrayList;

/**
 * The places near a point to pick one from: name, distance from the point and address; the
 * picked one (the first at start) carries a check mark.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.Holder> {

    private final Context context;
    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private ArrayList<PoiItem> list;
    /**
     * With an empty list no row exists, so no check mark shows.
     */
    private int selectPosition;
    /**
     * Null until setPoint, which does not redraw rows; distances show from the next bind on.
     */
    private DPoint point;
    private OnItemClickLisenter listener;

    public AddressAdapter(Context context, ArrayList<PoiItem> list) {
        this.context = context;
        this.list = list;
    }

    /** The picked row. */
    public int getSelectPositon() {
        return selectPosition;
    }

    /** The point distances are measured from (the user's fix). */
    public void setPoint(DPoint point) {
        this.point = point;
    }

    /** Shows a new list; its first place is the picked one. */
    public void setList(ArrayList<PoiItem> list) {
        this.list = list;
        selectPosition = 0;
        notifyDataSetChanged();
    }

    /** Told the position of a row the user picked. */
    public void setOnItemClickLisenter(OnItemClickLisenter listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_location_address, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PoiItem item = list.get(position);
        holder.title.setText(item.getTitle());
        // Area name followed by snippet, each null taken as empty; if both are null the address is
        // "".
        String address = (item.getAdName() == null ? "" : item.getAdName()) + (item.getSnippet() == null ? "" : item.getSnippet());
        if (point != null && item.getLatLonPoint() != null) {
            // distanceBetween writes the distance in metres into meters[0].
            float[] meters = new float[1];
            Location.distanceBetween(point.getLatitude(), point.getLongitude(), item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), meters);
            // Below 1000 m the metres are truncated to an int, so 850.7 shows as 850. At 1000 m
            // and above the value is passed in kilometres as a float, so 1530 becomes 1.53, and
            // the LocationKilometers string sets its format.
            String distance = meters[0] < 1000 ? LocaleController.formatString("LocationMeters", R.string.LocationMeters, (int) meters[0])
                    : LocaleController.formatString("LocationKilometers", R.string.LocationKilometers, meters[0] / 1000f);
            // The " | " separator is added only when there is an address to follow the distance.
            address = TextUtils.isEmpty(address) ? distance : distance + " | " + address;
        }
        holder.address.setText(address);
        // INVISIBLE rather than GONE keeps the space of the mark, so rows line up.
        holder.check.setVisibility(position == selectPosition ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position when the click happens, not the bound one, since rows may have
            // moved since binding; it is NO_POSITION while the row is being removed or laid out.
            int picked = holder.getAdapterPosition();
            if (picked == RecyclerView.NO_POSITION) {
                return;
            }
            selectPosition = picked;
            // Redraws every row, so the mark on the previously selected row is hidden.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick(picked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the row's three views once by id, so binding does not search the layout again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView address;
        final ImageView check;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            address = itemView.findViewById(R.id.tv_address);
            check = itemView.findViewById(R.id.iv_check);
        }
    }
}
