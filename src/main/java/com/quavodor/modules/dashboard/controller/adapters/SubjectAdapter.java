/*
 * Shows the course's subjects as tiles with a name, an icon and a gradient background, and opens
 * the subject's detail screen on tap. onBindViewHolder fills each tile: setGradient picks colours
 * by position, setSubjectIcon picks the image by subject id, and handleSubjectClick builds the
 * navigation intent. When a subject is flagged for it, binding also shows a
 * MaterialTapTargetPrompt on the tile. Dismissing that prompt clears the flag on the first subject
 * in the list. The context is cast to BaseActivity for both navigation and the prompt, so it must
 * be one.
 */
package com.quavodor.modules.dashboard.controller.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.model.data.Subject;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class SubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Subject> subjectsList;

    public SubjectAdapter(Context context, ArrayList<Subject> subjectsList) {
        this.context = context;
        this.subjectsList = subjectsList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_subject_item, parent, false);
        return new SubjectAdapter.SubjectItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SubjectItemViewHolder viewHolder = (SubjectItemViewHolder) holder;

        // This listener is set before the null check, so even a null item's tile opens
        // ChapterDetailActivity; taps inside llSubject go to the listener set further down
        // instead.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) context).openActivity(ChapterDetailActivity.class);
            }
        });

        final Subject subject = getItem(position);
        // A null subject stops binding here, so the name, icon, gradient and subject click are not
        // set for this pass.
        if (subject == null) return;

        viewHolder.tvSubjectName.setText(subject.getSubjectName());

        // The gradient follows the position while the icon follows the subject id, so the same
        // subject gets different colours if the list order changes.
        setGradient(position, viewHolder.ivSubjectIcon);

        setSubjectIcon(subject, viewHolder.ivSubjectIcon);

        viewHolder.llSubject.setOnClickListener(handleSubjectClick(position));

        // The flag is read on every bind, so the prompt shows again each time this row is rebound
        // until the flag is cleared.
        if (subject.isShowMaterialTapTargetPromptAnimation()) {
            showMaterialTapTargetPromptAnimation(viewHolder.itemView);
        }
    }

    public Subject getItem(int position) {
        // Returns null for a null or empty list; otherwise it reads the list directly, so a
        // position past its size throws.
        return (subjectsList != null && !subjectsList.isEmpty()) ? subjectsList.get(position) : null;
    }


    private void setSubjectIcon(Subject subject, ImageView imageView) {
        // Ids missing from the map fall back to the image stored under key 0, which the map must
        // contain.
        if (SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.containsKey(subject.getSubjectId())) {
            imageView.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(subject.getSubjectId()));
        } else {
            imageView.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(0));
        }
    }

    /**
     * Colours repeat every eight positions, so position 10 uses slot 2. A slot absent from the
     * first map leaves the background as it was.
     */
    private void setGradient(int position, ImageView ivSubjectIcon) {
        // Position Counter for Gradient
        int pos = position % 8;
        // Apply the gradient background if one is defined for this slot
        if (SubjectDesignConstants.SUBJECT_ID_GRADIENT_1.containsKey(pos)) {

            String colorCode1String = SubjectDesignConstants.SUBJECT_ID_GRADIENT_1.get(pos);
            int colorCode1 = Color.parseColor(colorCode1String);

            // The second map is read for the same slot without its own check, so both maps need
            // matching keys.
            String colorCode2String = SubjectDesignConstants.SUBJECT_ID_GRADIENT_2.get(pos);
            int colorCode2 = Color.parseColor(colorCode2String);


            // With three evenly spaced stops and the first colour given twice, the lower-left half
            // stays solid and the upper-right half blends into the second colour.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                    new int[]{colorCode1, colorCode1, colorCode2});
            drawable.setCornerRadius(context.getResources().getDimension(R.dimen.mn_28dp));
            ivSubjectIcon.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public int getItemCount() {
        return (subjectsList != null && !subjectsList.isEmpty()) ? subjectsList.size() : 0;
    }

    public static class SubjectItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivSubjectIcon;
        private TextView tvSubjectName;
        private LinearLayout llSubjectIconParent;
        private LinearLayout llSubject;

        public SubjectItemViewHolder(View itemView) {
            super(itemView);
            ivSubjectIcon = (ImageView) itemView.findViewById(R.id.ivSubjectIcon);
            tvSubjectName = (TextView) itemView.findViewById(R.id.tvSubjectName);
            llSubject = (LinearLayout) itemView.findViewById(R.id.llSubject);
        }
    }

    /**
     * The subject is looked up again at tap time, by the position captured during binding. The ids
     * go in as strings built by concatenation, so a course id of 5 becomes "5". The intent uses
     * the application context and FLAG_ACTIVITY_NEW_TASK, and BaseActivity.openActivity starts it.
     */
    private View.OnClickListener handleSubjectClick(final int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Subject subject = getItem(position);
                if (subject == null) return;
                Intent intent = new Intent(context.getApplicationContext(), SubjectDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("passedSubject", subject);
                bundle.putString("courseId", "" + QuavodorApplication.getInstance().getCourseId());
                bundle.putString("subjectId", "" + subject.getSubjectId());
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ((BaseActivity) context).openActivity(intent);
            }
        };
    }

    private void showMaterialTapTargetPromptAnimation(View view) {
        // Falls back to "User" when there is no profile or its first name is empty, giving "Hey
        // User,".
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        String name = "User";
        if (newProfileData != null && (!TextUtils.isEmpty(newProfileData.getFirstName())))
            name = newProfileData.getFirstName();

        // The HTML text is run through fromHtml and then toString, so only its plain text reaches
        // the prompt and any styling is dropped. Touches outside the prompt are captured by it.
        new MaterialTapTargetPrompt.Builder((BaseActivity) context)
                .setTarget(view)
                .setPrimaryText("Hey " + name + ",")
                .setSecondaryText(Html.fromHtml(getColoredSpannedText()).toString())
                .setBackgroundColour(ContextCompat.getColor(context, R.color.color_primary))
                .setCaptureTouchEventOutsidePrompt(true)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        // On dismissal only the first subject's flag is cleared, whichever tile
                        // showed the prompt.
                        if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                            if (subjectsList != null && !subjectsList.isEmpty()) {
                                subjectsList.get(0).setShowMaterialTapTargetPromptAnimation(false);
                            }
                        }
                    }
                })
                .show();
    }

    private String getColoredSpannedText() {
        return "Start your learning from here and explore free content in every subject.";
    }
}
