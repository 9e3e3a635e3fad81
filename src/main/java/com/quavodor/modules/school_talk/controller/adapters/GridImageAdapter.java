/*
 * Shows picked images as a grid of up to four thumbnails followed by an add tile. The Uri list is
 * held by reference, so the caller's list and getGridImagePaths see every add and removal.
 * addImageUri reads only an image's bounds and appends its Uri when both sides exceed 300 pixels.
 * Binding decodes each Uri at a reduced sample size and rotates it through AnAUtils, with a delete
 * icon that removes that entry. After each add or removal the optional callback learns whether
 * picking options should hide, and tapping the add tile asks it to open the gallery.
 */
package com.quavodor.modules.school_talk.controller.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.ana.utils.AnAUtils;

import java.io.InputStream;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Sample size from the most recent bind; each bind overwrites it before decoding.
     */
    private int sampleSize;
    private Context context;
    private List<Uri> gridImagePaths;
    /**
     * Null when the two-argument constructor is used, which makes showHideImagePickingOptions
     * return at once.
     */
    private GridImageAdapterCallBack gridImageAdapterCallBack;

    /**
     * onOpenImageGallery fires from the add tile; hideImagePickingOptions receives true once four
     * images are held and false below that.
     */
    public interface GridImageAdapterCallBack {
        void onOpenImageGallery();

        void hideImagePickingOptions(boolean isHideOptions);
    }

    public GridImageAdapter(Context context, List<Uri> gridImagePaths, GridImageAdapterCallBack gridImageAdapterCallBack) {
        this.context = context;
        this.gridImagePaths = gridImagePaths;
        this.gridImageAdapterCallBack = gridImageAdapterCallBack;
    }

    public GridImageAdapter(Context context, List<Uri> gridImagePaths) {
        this.context = context;
        this.gridImagePaths = gridImagePaths;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_staggered_grid_item, null);
        @SuppressWarnings("UnnecessaryLocalVariable") ViewHolderForGridImage viewHolderForGridImage = new ViewHolderForGridImage(view);
        return viewHolderForGridImage;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillDataInFeedCard((ViewHolderForGridImage) holder, position);
    }

    @Override
    public int getItemCount() {
        // One extra slot is reserved for the add tile, capped at four and dropped when the list is
        // empty. For example, 0 images give 0 slots, 2 give 3 (two thumbnails plus the add tile),
        // 3 give 4, and 4 or more give 4 with no add tile, since position size is then never
        // bound.
        if (gridImagePaths.size() + 1 > 4) {
            return 4;
        } else {
            if (gridImagePaths.size() > 0) {
                return gridImagePaths.size() + 1;
            } else {
                return 0;
            }
        }
    }

    public void addImageUri(Uri uri) {
        try {
            // The stream is opened only to read dimensions: inJustDecodeBounds makes decodeStream
            // fill outWidth and outHeight without allocating pixels.
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            // Only the bounds are decoded, with no sample size, so outWidth and outHeight give the
            // file's size. An image is refused when either side is at most 300.
            // A 1200x1200 image is kept; a 1000x200 image is refused.
            if (options.outHeight <= 300 || options.outWidth <= 300) {
                ((BaseActivity) context).showLongToast("Image should be of minimum 300 pixel width and height");
            } else {
                gridImagePaths.add(uri);
                notifyDataSetChanged();
            }
            // Runs for refused images too, so the picking options always match the current count.
            showHideImagePickingOptions();
        } catch (Exception e) {
            // Any failure, such as an unreadable Uri or a context that is not a BaseActivity, is
            // only printed.
            e.printStackTrace();
        }
    }

    private void showHideImagePickingOptions() {
        if (gridImageAdapterCallBack == null) {
            return;
        }
        // Four matches the slot cap in getItemCount, so the options hide once no add tile can be
        // shown.
        if (gridImagePaths.size() < 4) {
            gridImageAdapterCallBack.hideImagePickingOptions(false);
        } else {
            gridImageAdapterCallBack.hideImagePickingOptions(true);
        }
    }

    public List<Uri> getGridImagePaths(){
        return gridImagePaths;
    }
    class ViewHolderForGridImage extends RecyclerView.ViewHolder {
        public ImageView gridImage, closeGridImage;

        public ViewHolderForGridImage(View itemView) {
            super(itemView);
            gridImage = (ImageView) itemView.findViewById(R.id.imgGridImage);
            closeGridImage = (ImageView) itemView.findViewById(R.id.imgDeleteFromGird);
        }
    }

    private void fillDataInFeedCard(ViewHolderForGridImage viewHolderForGridImage, final int position) {
        // Position equal to the list size is the trailing add tile; getItemCount only yields that
        // position while one to three images are held.
        if (position == gridImagePaths.size()) {
            if (gridImagePaths.size() < 4) {
                viewHolderForGridImage.gridImage.setImageResource(R.drawable.ic_add_circle_black_24dp);
                viewHolderForGridImage.closeGridImage.setVisibility(View.GONE);

                viewHolderForGridImage.gridImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gridImageAdapterCallBack.onOpenImageGallery();
                    }
                });
            }

        } else {
            Uri path = gridImagePaths.get(position);
            try {
                // The sample size is applied through inSampleSize, so the grid holds a downscaled
                // bitmap rather than the full image.
                sampleSize = AnAUtils.calculateBitmapSampleSize(context, path);
                InputStream inputStream = context.getContentResolver().openInputStream(path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                Bitmap scaledImage = AnAUtils.getRotatedBitmap(bitmap, path);
                inputStream.close();
                viewHolderForGridImage.gridImage.setImageBitmap(scaledImage);
                viewHolderForGridImage.closeGridImage.setVisibility(View.VISIBLE);
                // Clears a gallery listener left over from when this recycled holder showed the
                // add tile.
                viewHolderForGridImage.gridImage.setOnClickListener(null);
                viewHolderForGridImage.closeGridImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the index at bind time; notifyDataSetChanged rebinds every
                        // holder, so the remaining listeners capture the shifted indices.
                        gridImagePaths.remove(position);
                        notifyDataSetChanged();
                        showHideImagePickingOptions();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the entry at position after a 500 ms delay, posted through a new View, then
     * refreshes the grid.
     */
    private void removeSmallImage(final int position) {
        View view = new View(context);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {

                gridImagePaths.remove(position);
                notifyDataSetChanged();
            }
        }, 500);
    }
}
