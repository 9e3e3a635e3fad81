/*
 * Shows testimonial cards, each with a quote, a name, a school and a profile picture loaded over
 * the network through the application's image loader. The constructor's list is kept by reference
 * and indexed directly on each bind, so its order is the display order.
 */
package com.quavodor.modules.content.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.content.model.data.TestimonialData;

import java.util.ArrayList;

public class TestimonialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this empty initial list with its argument.
     */
    private ArrayList<TestimonialData> TestimonialArrayList = new ArrayList<>();



    public static class TestimonialCardViewHolder extends RecyclerView.ViewHolder {

        public CardView cvChatwithus;
        public NetworkImageView profilePic;
        public TextView tvDescription, tvName, tvSchool;

        public TestimonialCardViewHolder(View view) {
            super(view);
            cvChatwithus = (CardView) view.findViewById(R.id.cvChatwithus);
            profilePic = (NetworkImageView) view.findViewById(R.id.profilePic);
            tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvSchool = (TextView) view.findViewById(R.id.tvSchool);
        }
    }

    public TestimonialAdapter(ArrayList<TestimonialData> TestimonialArrayList) {
        this.TestimonialArrayList = TestimonialArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.e_testimonial, null);


        return new TestimonialCardViewHolder(itemView);
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TestimonialAdapter.TestimonialCardViewHolder testimonialCardViewHolder = (TestimonialAdapter.TestimonialCardViewHolder) holder;
        TestimonialData testimonialData = getItem(position);
        testimonialCardViewHolder.tvDescription.setText(testimonialData.getDesc());
        testimonialCardViewHolder.tvName.setText(testimonialData.getName());
        testimonialCardViewHolder.tvSchool.setText(testimonialData.getSchool());
        // When given a new URL, NetworkImageView cancels the view's earlier request, so a recycled
        // card does not end up with the previous person's picture.
        testimonialCardViewHolder.profilePic.setImageUrl(testimonialData.getProfilePic(), QuavodorApplication.getInstance().getImageLoader());
    }

    @Override
    public int getItemCount() {
        // The count is read live from the list, so items added to it appear after the caller
        // notifies the adapter.
        return TestimonialArrayList.size();
    }

    private TestimonialData getItem(int position) {
        return TestimonialArrayList.get(position);
    }
}
