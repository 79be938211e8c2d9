/*
 * Shows a list of categories as rows inflated from item_category, each with its name and an image
 * that Glide loads, with thumb_placeholder shown until it arrives. A tap goes to the single
 * listener set through setOnItemClickListener. The listener gets the row's position at tap time
 * and the whole list, so it looks up the category itself. The adapter keeps the list it was given
 * and reads it on every bind and count.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gallerel.lyricalvideomaker.R;
import com.gallerel.lyricalvideomaker.model.CategoryImg;

import java.util.List;

/**
 * The horizontal category strip: each category's image and name.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position, List<CategoryImg> categories);
    }

    private final Context context;
    /**
     * Held by reference, not copied. Launch reads it by reflection under this exact name, so
     * renaming it breaks that helper.
     */
    private final List<CategoryImg> categories;
    /**
     * Null until set, and taps made while it is null are dropped.
     */
    private OnItemClickListener listener;

    public CategoryAdapter(Context context, List<CategoryImg> categories) {
        this.context = context;
        this.categories = categories;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CategoryImg category = categories.get(position);
        holder.name.setText(category.getCategory());
        Glide.with(holder.image).load(category.getImage_url()).placeholder(R.drawable.thumb_placeholder)
                .into(holder.image);
        // The listener is read when the tap happens, not at bind time, so a listener set after the
        // rows were bound still receives taps.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Uses getAdapterPosition rather than the bound position because rows can shift
                // after binding. It is NO_POSITION (-1) while the row is being removed.
                listener.onItemClick(holder.getAdapterPosition(), categories);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            // Both ids must exist in item_category, or these fields stay null and onBindViewHolder
            // fails on them.
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
        }
    }
}
