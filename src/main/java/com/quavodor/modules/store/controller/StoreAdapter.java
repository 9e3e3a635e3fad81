/*
 * Drives the store screen's list, where each AppData item's card type picks one of four rows: a
 * top header with an auto-advancing banner pager and back button, a text row header, a selectable
 * subject product, or a shimmering placeholder. getItemViewType reads that type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it, casting the item
 * to SectionCard or MicroProduct. Product selection is kept on each MicroProduct, mirrored in the
 * card's checkbox and styling, and reported through OnProductSelectionChangeListener. The banner
 * timer is created once and held in the public countDownTimer field, so the owner can cancel it.
 */
package com.quavodor.modules.store.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.dashboard.model.data.SectionCard;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Public so the hosting screen can cancel it; it is created on the first header bind and not
     * replaced while non-null.
     */
    public CountDownTimer countDownTimer;
    /**
     * While true, ticks advance the banner; once false, the next tick cancels the timer.
     */
    private boolean autoSwipe = true;
    private List<AppData> storeItems;
    /**
     * Adapter position of the first product row. setGradient subtracts it so the colour cycle
     * starts at entry 0 on the first product, whatever headers come before it.
     */
    private final int PRODUCT_START_INDEX;

    /**
     * Must be non-null, since every user toggle calls it without a check.
     */
    private OnProductSelectionChangeListener onProductSelectionChangeListener;

    public StoreAdapter(Context context, List<AppData> storeItems, int PRODUCT_START_INDEX, OnProductSelectionChangeListener onProductSelectionChangeListener) {
        this.context = context;
        this.storeItems = storeItems;
        this.PRODUCT_START_INDEX = PRODUCT_START_INDEX;
        this.onProductSelectionChangeListener = onProductSelectionChangeListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // view types: 1 top header, 2 row header, 3 product, 4 product placeholder
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(this.context).inflate(R.layout.view_store_top_header, parent, false);
                viewHolder = new TopHeaderViewHolder(view);
                break;
            case 2:
                View viewHeader = LayoutInflater.from(this.context).inflate(R.layout.view_text_header, parent, false);
                viewHolder = new RowHeaderViewHolder(viewHeader);
                break;
            case 3:
                View viewProduct = LayoutInflater.from(this.context).inflate(R.layout.view_store_product, parent, false);
                viewHolder = new ProductViewHolder(viewProduct);
                break;
            case 4:
                View vPlaceHolder = LayoutInflater.from(this.context).inflate(R.layout.view_product_place_holder, parent, false);
                viewHolder = new ProductPlaceHolder(vPlaceHolder);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the item rather than taken from the holder, so holder and
        // item must agree or the casts below throw ClassCastException.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                TopHeaderViewHolder topHeaderViewHolder = (TopHeaderViewHolder) holder;
                // Assumes the adapter's context is a BaseActivity; the back arrow closes that
                // activity.
                topHeaderViewHolder.iv_back.setOnClickListener(view -> ((BaseActivity) context).finish());

                SectionCard sectionCard = (SectionCard) getItem(position);
                if (null != sectionCard) {
                    topHeaderViewHolder.view_pager_banner.setAdapter(new ViewPager2Adapter(context, sectionCard.getSectionItems()));
                    topHeaderViewHolder.dots_indicator.setViewPager2(topHeaderViewHolder.view_pager_banner);
                    // Starting on the last banner means the next advance wraps to 0: with three
                    // banners the pager shows 2, then 0, 1, 2, 0 on later ticks. getSectionItems
                    // must be non-null here.
                    topHeaderViewHolder.view_pager_banner.setCurrentItem(sectionCard.getSectionItems().size() - 1);
                    // Only one timer is ever started, and its callback keeps the header holder
                    // from that first bind, so a later rebind with a different holder is not
                    // animated by it.
                    if (countDownTimer == null) {
                        // Ticks every 3000 ms for at most 3600000 ms, one hour; onFinish does
                        // nothing, so auto-advance stops after that.
                        countDownTimer = new CountDownTimer(3600000, 3000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    // A missing view or adapter, or an empty pager, cancels the
                                    // timer, and nothing in this adapter restarts it.
                                    if (autoSwipe && null != topHeaderViewHolder && null != topHeaderViewHolder.view_pager_banner && null != topHeaderViewHolder.view_pager_banner.getAdapter() && topHeaderViewHolder.view_pager_banner.getAdapter().getItemCount() > 0) {
                                        // At or past the last page the pager wraps to 0; otherwise
                                        // it moves one page forward.
                                        if (topHeaderViewHolder.view_pager_banner.getCurrentItem() >= topHeaderViewHolder.view_pager_banner.getAdapter().getItemCount() - 1) {
                                            topHeaderViewHolder.view_pager_banner.setCurrentItem(0);
                                        } else {
                                            topHeaderViewHolder.view_pager_banner.setCurrentItem(topHeaderViewHolder.view_pager_banner.getCurrentItem() + 1);
                                        }
                                    } else {
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Exceptions in a tick are printed and swallowed, so one
                                    // failure does not stop the timer.
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onFinish() {
                            }
                        }.start();
                    }
                }
                break;
            case 2:
                RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
                rowHeaderViewHolder.rowHeaderTv.setText("Select subjects you want to subscribe");
                break;

            case 3:
                ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                MicroProduct microProduct = (MicroProduct) getItem(position);
                if (microProduct != null) {
                    // The gradient becomes the icon view's background while setSubjectIcon sets
                    // its image, so the icon draws over the coloured tile.
                    setGradient(position, productViewHolder.productIcon);
                    setSubjectIcon(microProduct.getIconId(), productViewHolder.productIcon);
                    productViewHolder.tv_product_name.setText(microProduct.getProductName());
                    productViewHolder.tv_product_price.setText("\u20B9 " + microProduct.getPrice());
                    // Both the add label and the container forward taps to the checkbox, so every
                    // selection change goes through its single listener below.
                    productViewHolder.tv_add.setOnClickListener(view -> productViewHolder.addRemoveCheckBox.performClick());
                    productViewHolder.rl_container.setOnClickListener(view -> productViewHolder.addRemoveCheckBox.performClick());
                    // Cleared before the checked state is restored and set again afterwards. A
                    // recycled holder therefore loses the previous product's listener first, and
                    // restoring the state fires no selection callback during bind.
                    productViewHolder.addRemoveCheckBox.setOnCheckedChangeListener(null);
                    if (microProduct.isSelected()) {
                        selectProductUIChange(microProduct, productViewHolder);
                    } else {
                        deSelectProductUIChange(microProduct, productViewHolder);
                    }
                    // Registered only after the state is restored. User toggles then update the
                    // styling, the MicroProduct and the listener, in that order.
                    productViewHolder.addRemoveCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> {
                        if (checked) {
                            addProductToCart(microProduct, productViewHolder);
                        } else {
                            removeProductFromCart(microProduct, productViewHolder);
                        }
                    });
                }
                break;

            case 4:
                ProductPlaceHolder productPlaceHolder = (ProductPlaceHolder) holder;
                // Placeholders start shimmering on bind; nothing in this adapter stops the
                // animation.
                productPlaceHolder.shimmer_view_container.startShimmerAnimation();
                break;
        }
    }

    /**
     * Called from the checkbox listener, setChecked(true) on an already checked box fires no
     * second callback, so this does not re-enter.
     */
    private void selectProductUIChange(MicroProduct microProduct, ProductViewHolder productViewHolder) {
        productViewHolder.tv_add.setVisibility(View.GONE);
        productViewHolder.addRemoveCheckBox.setChecked(true);
        productViewHolder.rl_container.setBackgroundResource(R.drawable.selection_bg);
        productViewHolder.cardViewRoot.setCardElevation(context.getResources().getDimension(R.dimen.mn_6dp));
    }

    private void deSelectProductUIChange(MicroProduct microProduct, ProductViewHolder productViewHolder) {
        productViewHolder.tv_add.setVisibility(View.VISIBLE);
        productViewHolder.addRemoveCheckBox.setChecked(false);
        productViewHolder.rl_container.setBackgroundResource(android.R.color.transparent);
        productViewHolder.cardViewRoot.setCardElevation(context.getResources().getDimension(R.dimen.mn_4dp));
    }

    /**
     * The model is updated after the UI, so the listener already sees isSelected as true.
     */
    private void addProductToCart(MicroProduct microProduct, ProductViewHolder productViewHolder) {
        selectProductUIChange(microProduct, productViewHolder);
        microProduct.setSelected(true);
        onProductSelectionChangeListener.onProductSelectionChange(microProduct, microProduct.isSelected());
    }

    private void removeProductFromCart(MicroProduct microProduct, ProductViewHolder productViewHolder) {
        deSelectProductUIChange(microProduct, productViewHolder);
        microProduct.setSelected(false);
        onProductSelectionChangeListener.onProductSelectionChange(microProduct, microProduct.isSelected());
    }

    /**
     * Unknown subject ids fall back to the map's entry for id 0, so the map must contain key 0 for
     * every product to get an icon.
     */
    private void setSubjectIcon(int subjectId, ImageView subjectIconIv) {
        if (SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.containsKey(subjectId)) {
            subjectIconIv.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(subjectId));
        } else {
            subjectIconIv.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(0));
        }
    }

    private void setGradient(int index, ImageView layoutIv) {
        // Cycles through eight gradients by distance from the first product. For example, with
        // PRODUCT_START_INDEX 2, position 11 gives (11 - 2) % 8 = 1. A position before the start
        // index gives a negative remainder such as -1, which gets a gradient only if the map has
        // that key.
        int gradientIndex = (index - PRODUCT_START_INDEX) % 8;
        // A key missing from the first map leaves the background unchanged. The second map must
        // hold every key of the first, since its value goes straight to Color.parseColor.
        if (SubjectDesignConstants.SUBJECT_ID_GRADIENT_1.containsKey(gradientIndex)) {
            int color1 = Color.parseColor(SubjectDesignConstants.SUBJECT_ID_GRADIENT_1.get(gradientIndex));
            int color2 = Color.parseColor(SubjectDesignConstants.SUBJECT_ID_GRADIENT_2.get(gradientIndex));
            // Listing color1 twice keeps the first colour over the first two thirds of the
            // bottom-left to top-right sweep before it blends into color2.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{color1, color1, color2});
            gradientDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.mn_20dp));
            layoutIv.setBackgroundDrawable(gradientDrawable);
        }
    }

    @Override
    public int getItemCount() {
        return null == storeItems ? 0 : storeItems.size();
    }

    private AppData getItem(int position) {
        // A null list yields null, which the binds treat as nothing to show; an out-of-range
        // position still throws.
        return null == storeItems ? null : storeItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a bad position is caught, printed and reported as type -1, which matches
        // none of the four view types.
        try {
            return storeItems.get(position).getMnCardType();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    private static class TopHeaderViewHolder extends RecyclerView.ViewHolder {
        private final ViewPager2 view_pager_banner;
        private final WormDotsIndicator dots_indicator;
        private final ImageView iv_back;

        public TopHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            this.view_pager_banner = itemView.findViewById(R.id.view_pager_banner);
            this.dots_indicator = itemView.findViewById(R.id.dots_indicator);
            this.iv_back = itemView.findViewById(R.id.iv_back);
        }
    }

    private static class RowHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView rowHeaderTv;

        public RowHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rowHeaderTv = itemView.findViewById(R.id.rowHeaderTv);
        }
    }

    private static class ProductViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_product_name;
        private final TextView tv_product_price;
        private final TextView tv_add;
        private final CheckBox addRemoveCheckBox;
        private final ImageView productIcon;
        private final RelativeLayout rl_container;
        private final CardView cardViewRoot;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tv_product_name = itemView.findViewById(R.id.tv_product_name);
            this.tv_product_price = itemView.findViewById(R.id.tv_product_price);
            this.tv_add = itemView.findViewById(R.id.tv_add);
            this.addRemoveCheckBox = itemView.findViewById(R.id.addRemoveCheckBox);
            this.productIcon = itemView.findViewById(R.id.productIcon);
            this.rl_container = itemView.findViewById(R.id.rl_container);
            this.cardViewRoot = itemView.findViewById(R.id.cardViewRoot);
        }
    }

    public static class ProductPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container;

        public ProductPlaceHolder(@NonNull View itemView) {
            super(itemView);
            this.shimmer_view_container = itemView.findViewById(R.id.shimmer_view_container);
        }
    }

    /**
     * Notified once per user toggle, after the MicroProduct's selected flag has been updated.
     */
    public interface OnProductSelectionChangeListener {
        void onProductSelectionChange(MicroProduct microProduct, boolean isSelected);
    }
}
