/*
 * Shows a small attachment grid in a RecyclerView, laid out by the item type of the first entry:
 * picked images plus a trailing add tile, or PDF rows. The list belongs to the caller, and this
 * class changes it in place when a remove icon is tapped. Each removal is followed by a full
 * refresh and by showHideImagePickingOptions, which tells the callback whether the image and PDF
 * pickers should stay visible. Callers that add entries from outside call onImageAdded or
 * onPdfAdded so the callback learns the new state.
 */
package com.quavodor.modules.medtalk.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.ana.utils.AnAUtils;
import com.quavodor.modules.medtalk.model.data.ModelImagePdf;

import java.io.InputStream;
import java.util.List;

public class ImagePdfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ModelImagePdf> imagePdfList;
    private ImagePdfAdapterCallBack gridImageAdapterCallBack;
    /**
     * Decode subsampling factor, recomputed just before each image tile is decoded.
     */
    private int sampleSize;

    /**
     * Implemented by the host screen: hideImageOption and hidePdfOption receive true to hide a
     * picker and false to show it, and onOpenImageGallery runs when the add tile is tapped.
     */
    public interface ImagePdfAdapterCallBack {
        void onOpenImageGallery();
        void hideImageOption(boolean hideOption);
        void hidePdfOption(boolean hideOption);

    }

    public ImagePdfAdapter(Context context, List<ModelImagePdf> gridImageList, ImagePdfAdapterCallBack gridImageAdapterCallBack) {
        this.context = context;
        this.imagePdfList = gridImageList;
        this.gridImageAdapterCallBack = gridImageAdapterCallBack;
    }

    public ImagePdfAdapter(Context context, List<ModelImagePdf> gridImageList) {
        this.context = context;
        this.imagePdfList = gridImageList;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // Type 0 is an image tile, and the add tile uses it too; type 1 is a PDF row.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, null);
            viewHolder = new ViewHolderForImage(v);
        } else if (viewType == 1) {
            View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_item, null);
            viewHolder = new ViewHolderForPdf(v2);
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                ViewHolderForImage imageHolder = (ViewHolderForImage) holder;
                fillDataInFeedCard(imageHolder, position);

                break;

            case 1:
                ViewHolderForPdf pdfHolder = (ViewHolderForPdf) holder;
                pdfHolder.fileName.setText(imagePdfList.get(position).getFileName());

                pdfHolder.iconRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position captured at bind time picks the entry to drop, and
                        // notifyDataSetChanged rebinds every row so the remaining rows get fresh
                        // positions and listeners.
                        imagePdfList.remove(position);
                        notifyDataSetChanged();
                        showHideImagePickingOptions();

                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A PDF list shows exactly its entries, while an image list adds one add tile, capped at
        // four rows. For example, 2 images give 3 rows (two pictures and the add tile), 4 images
        // give 4 rows with no add tile, and an empty list gives 0 rows.
        if (imagePdfList.size() > 0 && imagePdfList.get(0).getItemType() == 1) {
            return imagePdfList.size();
        } else {
            if ((imagePdfList.size()+1) > 4)
                return 4;
            else if (imagePdfList.size() > 0)
                return imagePdfList.size() + 1;
            else
                return 0;
        }
    }

    /**
     * The image picker stays available below four entries, and the PDF picker is shown only while
     * the list is empty.
     */
    private void showHideImagePickingOptions() {
        if (imagePdfList.size() < 4)
            gridImageAdapterCallBack.hideImageOption(false);
        else
            gridImageAdapterCallBack.hideImageOption(true);

        if (imagePdfList.size() < 1)
            gridImageAdapterCallBack.hidePdfOption(false);
        else
            gridImageAdapterCallBack.hidePdfOption(true);

    }

    private void fillDataInFeedCard(final ViewHolderForImage holder, final int position) {
        // The row one past the last entry is the add tile, which getItemCount creates only while
        // there are fewer than four images.
        if (position == imagePdfList.size()) {
            if (imagePdfList.size() < 4) {
                holder.gridImage.setImageResource(R.drawable.ic_add_circle_black_24dp);
                holder.closeGridImage.setVisibility(View.GONE);

                holder.gridImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gridImageAdapterCallBack.onOpenImageGallery();
                    }
                });
            }
        } else {
            Uri image = imagePdfList.get(position).getUri();
            holder.closeGridImage.setVisibility(View.VISIBLE);

            // Clears any add-tile click listener a recycled holder may still carry.
            holder.gridImage.setOnClickListener(null);
            holder.closeGridImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imagePdfList.remove(position);
                    notifyDataSetChanged();
                    showHideImagePickingOptions();
                }
            });
            try {
                // An inSampleSize above 1 makes BitmapFactory decode a reduced image; a factor of
                // 2 halves each side, which keeps tile bitmaps small.
                sampleSize = AnAUtils.calculateBitmapSampleSize(context, image);

                Bitmap b;
                // try-with-resources closes the content stream whether or not decoding succeeds.
                try (InputStream is = context.getContentResolver().openInputStream(image)) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    b = BitmapFactory.decodeStream(is, null, options);

                    // The decoded bitmap passes through AnAUtils.getRotatedBitmap, using the same
                    // Uri, before it is shown.
                    b = AnAUtils.getRotatedBitmap(b, image);
                }


                holder.gridImage.setImageBitmap(b);


            } catch (Exception e) {
                // If opening or decoding fails, the error is logged and the tile shows no picture.
                e.printStackTrace();
                holder.gridImage.setImageDrawable(null);
            }

        }
    }

    /**
     * Removes the entry at position after a 500 ms delay posted through a new View, then refreshes
     * the rows without updating the picker options.
     */
    private void removeSmallImage(final int position) {
        View view = new View(context);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                imagePdfList.remove(position);
                notifyDataSetChanged();
            }
        }, 500);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the list are the add tile and report type 0, so onCreateViewHolder builds
        // an image holder for them.
        if (position < imagePdfList.size())
            return imagePdfList.get(position).getItemType();
        else
            return 0;
    }

    /**
     * Called after the host adds an image, so the picker options follow the new count.
     */
    public void onImageAdded(){
        showHideImagePickingOptions();
    }

    /**
     * After a PDF is added, both pickers are hidden whatever the list size.
     */
    public void onPdfAdded(){
        gridImageAdapterCallBack.hideImageOption(true);
        gridImageAdapterCallBack.hidePdfOption(true);
    }

    class ViewHolderForImage extends RecyclerView.ViewHolder {
        public ImageView gridImage , closeGridImage ;

        public ViewHolderForImage(View itemView) {
            super(itemView);
            gridImage = (ImageView) itemView.findViewById(R.id.imgGridImage);
            closeGridImage = (ImageView) itemView.findViewById(R.id.imgDeleteFromGird);
        }
    }

    class ViewHolderForPdf extends RecyclerView.ViewHolder {
        public TextView fileName;
        public ImageView iconRemove;

        public ViewHolderForPdf(View itemView) {
            super(itemView);
            fileName = (TextView) itemView.findViewById(R.id.fileName);
            iconRemove = (ImageView) itemView.findViewById(R.id.iconRemove);

        }
    }
}
