package com.quavodor.application.controller;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;

import java.util.ArrayList;

/**
 * Full-screen viewer for question, answer, chat and feed images. Callers pass the image URLs as
 * the "imageUrls" string list and may pass "position", the index to open at (0 when absent).
 * The images are swiped through one per page, with an "n/total" counter below them.
 */
public class ImageViewerActivity extends BaseActivity {

    private TextView tvImageCount;
    private ArrayList<String> imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        imageUrls = getIntent().getStringArrayListExtra("imageUrls");
        tvImageCount = findViewById(R.id.tvImageCount);
        ViewPager viewPager = findViewById(R.id.imageViewerPager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showImageCount(position);
            }
        });
        // The pager clamps a position past the last image to the last one.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
        showImageCount(viewPager.getCurrentItem());
        findViewById(R.id.ivClose).setOnClickListener(v -> finish());
    }

    /**
     * The counter is hidden when there is a single image.
     */
    private void showImageCount(int position) {
        tvImageCount.setVisibility(imageUrls.size() > 1 ? View.VISIBLE : View.GONE);
        tvImageCount.setText((position + 1) + "/" + imageUrls.size());
    }

    /**
     * One NetworkImageView per URL, loaded through the application's shared image loader.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            NetworkImageView imageView = new NetworkImageView(ImageViewerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageUrl(imageUrls.get(position), QuavodorApplication.getInstance().getImageLoader());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
