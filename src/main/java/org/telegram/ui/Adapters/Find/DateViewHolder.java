/*
 * Wraps the plain view of a month label row in the media list and adds nothing to the base holder.
 */
package org.telegram.ui.Adapters.Find;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DateViewHolder extends RecyclerView.ViewHolder {

    public DateViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
