/*
 * Binds a list of videos to a grid of image cells. Glide fills each cell with the video's
 * thumbnail, or with ad_placeholder when the entry is null, and shows thumb_placeholder while
 * loading. Taps are not handled here; StatusAdapter adds them.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gallerel.lyricalvideomaker.R;
import com.gallerel.lyricalvideomaker.videostatus.model.VideoStatus;

import java.util.List;

/**
 * The thumbnail grid of videos. A null entry is a native-ad slot; the ad service is not part of
 * this app, so the slot shows a plain placeholder.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {

    private final Context context;
    /**
     * Protected so a subclass can read the entry that was tapped. AppTest and Launch also read it
     * by reflection under the name items, so the name must stay.
     */
    protected List<VideoStatus> items;

    public VideoAdapter(Context context, List<VideoStatus> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<VideoStatus> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VideoStatus video = items.get(position);
        // The cast boxes the resource id so both branches give an Object, which Glide's load
        // accepts. Ad slots load a drawable id and videos load a thumbnail string.
        Object image = video == null ? (Object) R.drawable.ad_placeholder : video.getThumbImage();
        Glide.with(holder.thumb).load(image).placeholder(R.drawable.thumb_placeholder).into(holder.thumb);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        Holder(View itemView) {
            super(itemView);
            // The root view of item_video must itself be an ImageView, or this cast throws when
            // the row is created.
            thumb = (ImageView) itemView;
        }
    }
}
