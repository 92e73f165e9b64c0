// Stand-in for the ImageSelector fork (com.donkingliang.imageselector, not served here): the strip of chosen images under
// the preview; the current one is framed, and a tap on one is reported.
package com.donkingliang.imageselector.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.entry.Image;

import java.util.List;

/**
 * Keeps the list it is given rather than a copy, so referesh swaps in a new list without
 * notifying, and setCurrentItem writes the checked flag into the shared Image objects, where other
 * holders of the same images also see it. A tap reports the holder's current adapter position
 * together with its image.
 */
public class BottomPreviewAdapter extends RecyclerView.Adapter<BottomPreviewAdapter.ViewHolder> {
    private final Context context;
    private List<Image> images;
    private OnItemClcikLitener listener;

    public BottomPreviewAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    public void referesh(List<Image> images) {
        this.images = images;
    }

    /** Makes image the current one of the strip. */
    public void setCurrentItem(Image image) {
        for (Image each : images) {
            each.setChecked(each == image);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClcikLitener(OnItemClcikLitener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        ImageView view = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) (56 * density), (int) (56 * density));
        params.setMargins((int) (4 * density), (int) (8 * density), (int) (4 * density), (int) (8 * density));
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setPadding((int) (2 * density), (int) (2 * density), (int) (2 * density), (int) (2 * density));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Image image = images.get(position);
        holder.itemView.setBackgroundColor(image.isChecked() ? Color.rgb(0x43, 0xA0, 0x47) : Color.TRANSPARENT);
        Glide.with(context).load(image.getUri() != null ? image.getUri() : image.getPath()).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnItemClcik(holder.getAdapterPosition(), image);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    public interface OnItemClcikLitener {
        void OnItemClcik(int position, Image image);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
