/*
 * Shows image thumbnails with one of them outlined as selected. Tapping a thumbnail selects it and
 * reports the image, and tapping the close icon reports it for deletion. Glide loads each picture,
 * using a content Uri on Android 10 and later and a folder path on older versions. The selection
 * lives in expandState, keyed by position: add marks the first image, and selectedPosition moves
 * the mark and redraws.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.Image;
import com.evroro.dmsapollo.interfaces.ImageInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.utils.ImageUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ImageRecycleviewAdapter extends RecyclerView.Adapter<ImageRecycleviewAdapter.ViewHolder> {

    public Context context;
    private List<Image> list = new ArrayList<>();
    private Fragment fragment;
    private LayoutInflater layoutInflater;
    private ImageInterface imageInterface;
    /**
     * Maps a position to its selected flag, and a position with no entry reads as false.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();

    /**
     * Keeps the default empty list, so images are supplied later through add.
     */
    public ImageRecycleviewAdapter(Context context,ImageInterface imageInterface) {
        this.context = context;
        this.imageInterface = imageInterface;
    }
    /**
     * Uses the caller's list by reference, and add and clear change that list.
     */
    public ImageRecycleviewAdapter(Context context, List<Image> list, ImageInterface imageInterface) {
        this.context = context;
        this.list = list;
        this.imageInterface = imageInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Image image = getItem(position);
        holder.bindContent(image);

        // An empty path means there is no picture, so the row shows a placeholder and hides the
        // close icon. The path is only tested here, and the file is loaded by its name.
        if(!image.getImagePath().equalsIgnoreCase("")){
            // Q is API level 29, so Android 10 and later load through a Uri from ImageUtils and
            // older versions load from the folder path joined with the name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Glide.with(context).load(ImageUtils.getUriFromFile(image.getImageName(), context)).into(holder.imgImage);
            } else {
                Glide.with(context).load(ImageUtils.getFolderImages(false) + "/" + image.getImageName()).into(holder.imgImage);
            }
            // Both branches set visibility because a recycled holder still carries the previous
            // row's state.
            holder.imgClose.setVisibility(View.VISIBLE);
        }else {
            holder.imgClose.setVisibility(View.GONE);
            holder.imgImage.setImageResource(R.drawable.placeholder_error);
        }

        holder.viewChooseImage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Reads the holder's current adapter position at tap time rather than the position
                // captured at bind time, since positions can shift after binding.
                selectedPosition(holder.getAdapterPosition());
                imageInterface.onImageSelected(image);
            }
        });
        holder.imgClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                imageInterface.onImageDelete(image);
            }
        });

        // Outlines the row when its position is flagged in expandState.
        holder.itemView.setBackgroundDrawable(expandState.get(position) ? ContextCompat.getDrawable(context, R.drawable.border_group) : ContextCompat.getDrawable(context, R.drawable.border_group_not_select));

    }
    /**
     * Clears the first set flag among the list's positions, flags the new position, and redraws
     * every row. For example, with flags {0:true} and a tap on 2, the flags become {0:false,
     * 2:true}.
     */
    private void selectedPosition(int position) {
        for (int i = 0; i < list.size(); i++) {
            if (expandState.get(i)) {
                expandState.put(i, false);
                break;
            }
        }
        expandState.put(position, true);
        notifyDataSetChanged();
    }
    /**
     * Appends the images and redraws, but null or empty input only logs an error. The selection
     * flags below are reset either way.
     */
    public void add(List<Image> models) {
        if (models == null || models.isEmpty()) {
            Timber.e("Adding empty banner list.");
        } else {
            list.addAll(models);
            notifyDataSetChanged();
        }
        // Only the first image starts out selected
        for (int i = 0; i < list.size(); i++) {
            // append sets each flag, which moves the selection back to position 0. For example, if
            // image 2 was selected and add is called, image 0 is selected again.
            if (i == 0) {
                expandState.append(i, true);
            } else {
                expandState.append(i, false);
            }
        }
    }

    private Image getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Empties the list and notifies, without resetting expandState, so old selection flags stay
     * with their positions.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Treats a null list as empty.
     */
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    /**
     * Holds the image, close icon and tap area, looked up once per row view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private Image image;
        private ImageView imgImage,imgClose;
        private LinearLayout viewChooseImage;

        public ViewHolder(View itemView) {
            super(itemView);

            imgImage = itemView.findViewById(R.id.img_image);
            imgClose = itemView.findViewById(R.id.img_close);
            viewChooseImage = itemView.findViewById(R.id.view_choose_image);
        }

        public void bindContent(Image image) {
            this.image = image;
        }

    }
}
