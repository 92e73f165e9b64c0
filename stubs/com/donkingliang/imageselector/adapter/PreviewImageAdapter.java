// Stand-in for the ImageSelector fork (com.donkingliang.imageselector, not served here): the pages of the preview, one
// image each, filling the list; a tap on a page is reported.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Each page is a full-size ImageView on black, loaded by Glide from the content uri, or from the
 * file path when there is no uri; a tap passes this adapter, the page view and its current adapter
 * position to the listener.
 */
public class PreviewImageAdapter extends RecyclerView.Adapter<PreviewImageAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<Image> images;
    private OnItemClcikLitener listener;

    public PreviewImageAdapter(Context context, ArrayList<Image> images) {
        this.context = context;
        this.images = images;
    }

    public List<Image> getData() {
        return images;
    }

    public void setOnItemClcikLitener(OnItemClcikLitener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setBackgroundColor(Color.BLACK);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Image image = images.get(position);
        Glide.with(context).load(image.getUri() != null ? image.getUri() : image.getPath()).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnItemClcik(PreviewImageAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    public interface OnItemClcikLitener {
        void OnItemClcik(PreviewImageAdapter adapter, View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
