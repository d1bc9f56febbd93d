/*
 * Groups messages by the calendar month of their send time. The result is a vertical list that
 * alternates a month label row with a nested four-column grid of that month's media. The
 * constructor builds the grouping once, walking the given list in order, so months appear in order
 * of first occurrence and later changes to the list are not picked up. Each grid row gets its own
 * PicVideoAdapter that shares this adapter's click listener. That listener must be set before a
 * grid row is first bound for the row to receive it.
 */
package org.telegram.ui.Adapters.Find;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.telegram.messenger.MessageObject;

public class PicVideoListAdapter extends RecyclerView.Adapter {

    /**
     * Maps each month label to its message list. The same list objects are also placed in arrays,
     * so adding a message here also fills the row data.
     */
    private HashMap<String, List<MessageObject>> objectHashMap = new HashMap<>();
    // alternating entries: a month label followed by the list of that month's messages
    private List arrays = new ArrayList<>();
    private List<MessageObject> messageObjects;
    private Context context;
    private LayoutInflater inflater;
    private PicVideoAdapter.OnItemClickListener onItemClickListener;

    public PicVideoListAdapter(Context context, List<MessageObject> messageObjects) {
        this.messageObjects = messageObjects;
        this.context = context;
        initData();
        if (context != null && inflater == null) {
            inflater = LayoutInflater.from(context);
        }
    }

    public void setOnItemClickListener(PicVideoAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void initData() {
        for (int i = 0; i < messageObjects.size(); i++) {
            MessageObject messageObject = messageObjects.get(i);
            // The message date is in seconds and is scaled to milliseconds for Calendar, which
            // uses the device's default time zone.
            long dateMills = (long) messageObject.messageOwner.date * 1000;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateMills);
            // The label is the year with the 年 suffix, then the month with the 月 suffix. Calendar
            // months count from 0, so the +1 makes January read 1月.
            String year = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
            if (objectHashMap.containsKey(year)) {
                objectHashMap.get(year).add(messageObject);
            } else {
                // A new month appends its label and then its list to arrays, so each label sits
                // right before its grid. The list is put in the map before its first message is
                // added.
                objectHashMap.put(year, new ArrayList<MessageObject>());
                arrays.add(year);
                arrays.add(objectHashMap.get(year));
                objectHashMap.get(year).add(messageObject);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 is a label row backed by a bare TextView. Any other type gets a nested
        // RecyclerView stretched to full width.
        if (viewType == 0) {
            TextView view = new TextView(context);
            holder = new DateViewHolder(view);
        } else {
            RecyclerView view = new RecyclerView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new PicVideoViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holder types follow getItemViewType, so a DateViewHolder's position always holds a
        // String label.
        if (holder instanceof DateViewHolder) {
            ((TextView) holder.itemView).setText(arrays.get(position).toString());
        } else {
            // A grid holder with no adapter gets a new one over the month list at this position
            // and a four-span grid layout. Otherwise the existing adapter is only refreshed.
            RecyclerView.Adapter adapter = ((PicVideoViewHolder) holder).adapter;
            if (adapter == null) {
                PicVideoAdapter picVideoAdapter = new PicVideoAdapter(context, (List<MessageObject>) arrays.get(position));
                picVideoAdapter.setOnItemClickListener(onItemClickListener);
                ((RecyclerView) holder.itemView).setLayoutManager(new GridLayoutManager(context, 4));
                ((RecyclerView) holder.itemView).setAdapter(picVideoAdapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return arrays.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Label strings become type 0, and the month lists become type 1.
        if (arrays.get(position) instanceof String) {
            return 0;
        }
        return 1;
    }

    class PicVideoViewHolder extends RecyclerView.ViewHolder {

        RecyclerView view;
        RecyclerView.Adapter adapter;

        public PicVideoViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
