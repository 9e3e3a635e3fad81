/*
 * Supplies banner pages from a list of StoreBanner items, using each item's bannerType as the view
 * type. Types 1, 2 and 3 share one layout and differ only in the title and image bound to it. Type
 * 4 uses a discount layout whose tap opens the phone dialer through the hosting activity.
 */
package com.quavodor.modules.store.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.store.model.data.StoreBanner;

import java.util.List;

public class ViewPager2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Stored as given, not copied, and a null list gives zero items.
     */
    private final List<StoreBanner> storeBannerList;

    public ViewPager2Adapter(Context context, List<StoreBanner> storeBannerList) {
        this.context = context;
        this.storeBannerList = storeBannerList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 to 3 fall through to the same holder. Any other value, including the -1 from
        // getItemViewType, returns null.
        switch (viewType) {
            case 2:
            case 3:
            case 1:
                View view_pager = LayoutInflater.from(context).inflate(R.layout.view_banner, parent, false);
                return new ViewPagerViewHolder(view_pager);

            case 4:
                View view_pager_discount = LayoutInflater.from(context).inflate(R.layout.view_banner_discount, parent, false);
                return new ViewPagerDiscountViewHolder(view_pager_discount);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is looked up again from the position, so each cast relies on onCreateViewHolder
        // having built the matching holder class for that type.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 2:
                ViewPagerViewHolder holder_mocks = (ViewPagerViewHolder) holder;
                holder_mocks.tv_title.setText("Mock tests");
                holder_mocks.iv_banner.setImageResource(R.drawable.slider_1);
                break;
            case 1:
                ViewPagerViewHolder holder_vedio = (ViewPagerViewHolder) holder;
                holder_vedio.tv_title.setText("High quality videos");
                holder_vedio.iv_banner.setImageResource(R.drawable.slider_3);
                break;
            case 3:
                ViewPagerViewHolder holder_revison = (ViewPagerViewHolder) holder;
                holder_revison.tv_title.setText("Revision Notes");
                holder_revison.iv_banner.setImageResource(R.drawable.slider_2);
                break;
            case 4:
                ViewPagerDiscountViewHolder holder_discount = (ViewPagerDiscountViewHolder) holder;
                // Dialing goes through BaseActivity.openActivity, and with any other context the
                // tap does nothing. ACTION_DIAL only fills in the dialer and does not place the
                // call.
                holder_discount.root_layout.setOnClickListener(v->{
                    if (context instanceof BaseActivity) {
                        Intent intentPhone = new Intent(Intent.ACTION_DIAL);
                        intentPhone.setData(Uri.parse("tel:011-00000000"));
                        ((BaseActivity)context).openActivity(intentPhone);
                    }
                });
        }
    }

    @Override
    public int getItemCount() {
        return storeBannerList!=null?storeBannerList.size():0;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Any failure, such as a null list or a bad position, is printed and gives -1.
            return storeBannerList.get(position).bannerType;
        }catch (Exception e){e.printStackTrace();}
        return -1;
    }

    /**
     * Holder for banner types 1 to 3. The root is forced to MATCH_PARENT on both axes, so the page
     * fills its parent.
     */
    private static class ViewPagerViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout root_layout;
        private final TextView tv_title;
        private final ImageView iv_banner;

        public ViewPagerViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            iv_banner = view.findViewById(R.id.iv_banner);
            root_layout = view.findViewById(R.id.root_layout);
            root_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Does the same lookups as the banner holder, but on the discount layout. Binding uses only
     * root_layout.
     */
    private static class ViewPagerDiscountViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout root_layout;
        private final TextView tv_title;
        private final ImageView iv_banner;

        public ViewPagerDiscountViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            iv_banner = view.findViewById(R.id.iv_banner);
            root_layout = view.findViewById(R.id.root_layout);
            root_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
