/*
 * Shows a list of grades. Each row has the grade name and a colored marker chosen by grade id, and
 * every row except the last has a divider under it. A tap passes that row's GradeData back to the
 * hosting SelectGradeActivity, so the adapter must be created with that activity as its context.
 * The list is held by reference and read again on each bind.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.app_init_auth.AuthConstant;
import com.quavodor.modules.app_init_auth.model.data.GradeData;

import java.util.ArrayList;

class GradeAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ArrayList<GradeData> gradeDataArrayList;
    private Context context;
    public GradeAdapter(Context context, ArrayList<GradeData> gradeDataArrayList) {
        this.gradeDataArrayList = gradeDataArrayList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.e_select_grade, parent, false);
        return new GradeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        GradeViewHolder gradeViewHolder=(GradeViewHolder)holder;

        final GradeData gradeData=getItem(position);

        gradeViewHolder.tvGradeName.setText(gradeData.getGradeName());
        setGradeColor(gradeViewHolder.ivShadow,gradeData);

        // Only the last row hides the divider. The else branch restores it because a recycled
        // holder may come from the last position.
        if((getItemCount()-1)==position){
            gradeViewHolder.line.setVisibility(View.GONE);
        }else {
            gradeViewHolder.line.setVisibility(View.VISIBLE);
        }

        // gradeData is final, so the listener captures this row's item. The cast in the listener
        // throws ClassCastException if the context is any other activity.
        gradeViewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SelectGradeActivity)context).gradeSelected(gradeData);
            }
        });
    }

    /**
     * Looks up a color resource id by grade id and falls back to the entry for key 0. It then
     * tints the marker's background if that background is a ShapeDrawable, GradientDrawable or
     * ColorDrawable; any other type is left alone. Any exception is swallowed, such as unboxing
     * null when both lookups miss, and the background keeps its previous color.
     */
    private void setGradeColor(ImageView ivShadow, GradeData gradeData){

        try{
            Drawable background = ivShadow.getBackground();
            Integer color = AuthConstant.gradeColorMap.get(gradeData.getGradeId());

            if(color==null) {
                color = AuthConstant.gradeColorMap.get(0);
            }

            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor(context.getResources().getColor(color));
            }else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(context.getResources().getColor(color));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor(context.getResources().getColor(color));
            }
        }catch(Exception e){}

    }

    class GradeViewHolder extends RecyclerView.ViewHolder {


        public ImageView ivShadow;
        public TextView tvGradeName;
        public View line;
        public View item;


        public GradeViewHolder(View v) {
            super(v);

            ivShadow = (ImageView) v.findViewById(R.id.ivShadow);
            tvGradeName=(TextView) v.findViewById(R.id.tvGradeName);
            line = v.findViewById(R.id.line);
            item = v.findViewById(R.id.gradeContainer);
        }




    }


    /**
     * Throws IndexOutOfBoundsException for a position outside the list. RecyclerView only binds
     * positions below getItemCount.
     */
    private GradeData getItem(int position) {
        return gradeDataArrayList.get(position);
    }

    @Override
    public int getItemCount() {
        return gradeDataArrayList.size();
    }
}
