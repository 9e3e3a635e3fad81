/*
 * Binds promotional cards to a RecyclerView, each card an image loaded with Glide into a banner
 * view, using one view type backed by a single layout. Tapping a card records its campaign name
 * through WebEngage and Firebase analytics. It then opens the card's URL, preferring Chrome and
 * falling back to any app that handles the view intent. A progress bar on each card stays until
 * Glide reports the image loaded or failed.
 */
package com.quavodor.modules.store.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.dashboard.model.data.PromotionalData;

import java.util.List;

public class DashboardPremiumCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * May be null; getItemCount then reports zero, so no binding happens.
     */
    private List<PromotionalData> cards;

    public DashboardPremiumCardsAdapter(Context context, List<PromotionalData> cards) {
        this.context = context;
        this.cards = cards;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dashboard_store_card, parent, false);
        return new PremiumStoreCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PremiumStoreCardViewHolder premiumStoreCardViewHolder = (PremiumStoreCardViewHolder) holder;

        // The list is typed to PromotionalData, so this check only rules out null entries, which
        // are left unbound.
        if (cards.get(position) instanceof PromotionalData) {
            PromotionalData promotionalData = cards.get(position);

            premiumStoreCardViewHolder.itemView.setOnClickListener(view -> {
                // The click does nothing unless the context is a BaseActivity, which is needed for
                // the Firebase call below.
                if (context instanceof BaseActivity) {
                    // Cards without a campaign name are still opened, just not tracked.
                    if (!TextUtils.isEmpty(promotionalData.getCampaign_name())) {
                        AppUtils.trackWebEngageEvent(promotionalData.getCampaign_name() + "");
                        ((BaseActivity) context).sendFireBaseAnalyticsEvent(promotionalData.getCampaign_name() + "");
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promotionalData.getUrl()));
                    // Pinning the package makes Chrome open the link. If Chrome is not installed,
                    // startActivity throws ActivityNotFoundException, and the catch clears the
                    // package so the system picks any app that handles the URL.
                    intent.setPackage("com.android.chrome");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        intent.setPackage(null);
                        context.startActivity(intent);
                    }
                }
            });
            Glide.with(context).load(promotionalData.getImg()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    ((PremiumStoreCardViewHolder) holder).progressBar.setVisibility(View.GONE);
                    // Returning false lets Glide carry on with its normal handling of the loaded
                    // image or the failure; both callbacks only hide the spinner.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    ((PremiumStoreCardViewHolder) holder).progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(premiumStoreCardViewHolder.imageViewPromotionalBanner);
        }
    }


    @Override
    public int getItemCount() {
        return cards != null ? cards.size() : 0;
    }


    private class PremiumStoreCardViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageViewPromotionalBanner;
        private ProgressBar progressBar;

        public PremiumStoreCardViewHolder(View itemView) {
            super(itemView);
            imageViewPromotionalBanner = itemView.findViewById(R.id.imageViewPromotionalBanner);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
