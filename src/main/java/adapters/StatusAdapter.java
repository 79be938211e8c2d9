/*
 * Adds taps to the video grid. A tap reports the row's current position, the entry at that
 * position and the tapped view to one optional listener.
 */
package adapters;

import android.content.Context;
import android.view.View;

import com.gallerel.lyricalvideomaker.videostatus.model.VideoStatus;

import java.util.List;

import adapter.VideoAdapter;

/**
 * The thumbnail grid of status videos, each opening on a tap.
 */
public class StatusAdapter extends VideoAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, VideoStatus video, View view);
    }

    private OnItemClickListener listener;

    public StatusAdapter(Context context, List<VideoStatus> items) {
        super(context, items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Position and entry are read at tap time, so they match the list as it is then, not as it
        // was when the row was bound.
        holder.itemView.setOnClickListener(v -> {
            int tapped = holder.getAdapterPosition();
            if (listener != null) {
                // An ad slot's entry is null and is passed on as null, so the listener must allow
                // for it.
                listener.onItemClick(tapped, items.get(tapped), v);
            }
        });
    }
}
