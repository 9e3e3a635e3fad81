/*
 * Shows student testimonials as cards. Each card shows the feedback text, the student's first name
 * with their class, the school, a profile image loaded through the application's shared image
 * loader, and a header colour that alternates between two values by position. The list passed to
 * the constructor is used as given and read by position.
 */
package com.quavodor.modules.live_classes_free.controller.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.live_classes_free.model.data.TestimonialsData;

import java.util.ArrayList;

public class NewTestimonialAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<TestimonialsData> testimonialsDataArrayList = new ArrayList<>();
    private String[] color = {"#2B89EA", "#FF7E25"};
    private int colorCounter = -1;

    public NewTestimonialAdapter(ArrayList<TestimonialsData> testimonialsDataArrayList) {
        this.testimonialsDataArrayList = testimonialsDataArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout's root params are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_testimonial, null);
        return new TestimonialCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TestimonialCardViewHolder viewHolder = (TestimonialCardViewHolder) holder;
        // Throws IndexOutOfBoundsException for a position outside the list.
        final TestimonialsData testimonialsData = getItem(position);
        viewHolder.tvDescription.setText(testimonialsData.getFeedbackComment());
        NewProfileData newProfileData = testimonialsData.getUserProfileData();
        // Every profile field is cleared when there is no profile, because a recycled card would
        // otherwise keep showing the previous student.
        if(newProfileData != null){
            String fName = TextUtils.isEmpty(newProfileData.getFirstName()) ? "" : newProfileData.getFirstName();
            String lName = TextUtils.isEmpty(newProfileData.getLastName()) ? "" : newProfileData.getLastName();
            // Example: first name "A" and grade name "8" give "A, Class 8"; a missing first name
            // leaves the text starting with ", Class".
            viewHolder.tvName.setText(fName + ", Class " + newProfileData.getGradeName());
            viewHolder.tvSchool.setText(newProfileData.getSchoolName());
            // A null URL in the else branch clears the image instead of leaving a recycled
            // picture.
            viewHolder.profilePic.setImageUrl(newProfileData.getUserImageUrlOriginal(), QuavodorApplication.getInstance().getImageLoader());
        } else {
            viewHolder.tvName.setText("");
            viewHolder.tvSchool.setText("");
            viewHolder.profilePic.setImageUrl(null, QuavodorApplication.getInstance().getImageLoader());
        }

        // The colour follows the position, so a card rebound after scrolling keeps its colour.
        colorCounter = position % color.length;
        if (colorCounter >= color.length) {
            colorCounter = 0;
        }
        // Example: positions 0, 1, 2 and 3 pick colour indexes 0, 1, 0 and 1.
        viewHolder.lltop.setBackgroundColor(Color.parseColor(color[colorCounter]));


    }

    @Override
    public int getItemCount() {
        return testimonialsDataArrayList.size();
    }

    private TestimonialsData getItem(int position) {
        return testimonialsDataArrayList.get(position);
    }

    /**
     * Looks up the card's views once, so each bind only sets values.
     */
    public static class TestimonialCardViewHolder extends RecyclerView.ViewHolder {
        public CardView cvTestimonial;
        public NetworkImageView profilePic;
        public TextView tvDescription, tvName, tvSchool;
        public RelativeLayout lltop;

        public TestimonialCardViewHolder(View view) {
            super(view);
            cvTestimonial = (CardView) view.findViewById(R.id.cvTestimonial);
            profilePic = (NetworkImageView) view.findViewById(R.id.profilePic);
            tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvSchool = (TextView) view.findViewById(R.id.tvSchool);
            lltop = (RelativeLayout) view.findViewById(R.id.lltop);
        }
    }
}
