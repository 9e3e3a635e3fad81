/*
 * Renders the answer choices for one numeric question as ten option rows, labelled 0 to 9, for a
 * plain list view. In answer mode, tapping a row or its button saves that digit as the chosen
 * option in the question's last resumed history. The tapped row is drawn filled, and the row
 * chosen before it is cleared through a simulated click on it. In solutions mode, each row is only
 * coloured by whether its digit matches the stored answer, and no click handlers are attached. The
 * field selected_view, shared by all rows, keeps track of which view holds the current choice.
 */
package com.quavodor.modules.test.main_test.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.test.main_test.model.data.QuestionHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;

public class TestScreenFragmentRVAdapter extends BaseAdapter {

    TestQuestionData testQuestionData;
    private String[] options_array = new String[4];
    final Context context;
    boolean viewSolutions;
    /**
     * Last option view that was tapped or shown as chosen, or null when nothing is chosen; it may
     * be either a button or a row container, and its tag holds that row's position.
     */
    private View selected_view;

    public TestScreenFragmentRVAdapter(TestQuestionData testQuestionData,
                                       Context context, boolean viewSolutions) {
        this.testQuestionData = testQuestionData;
        this.context = context;
        this.options_array[0] = testQuestionData.getOption1();
        this.viewSolutions = viewSolutions;
    }

    @Override
    public int getCount() {
        // The row count is fixed at ten, so positions run 0 to 9 and each position is also the
        // digit that row offers.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // this will do the work of RV adapter onCreateViewHolder and onBindViewHolder
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so every row gets
        // fresh views and fresh listeners each time it is shown.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_radio_options_decimal_layout, parent, false);
        final RVViewHolder holder = new RVViewHolder(v);

        // The label is the position itself, so row 4 shows "4", and the same string form is what
        // gets stored as the chosen option.
        holder.tvOption.setText("" + position);
        if (!viewSolutions) {
            // The chosen option is kept as the string of a position, so it is compared with "" +
            // position; a choice of "3" marks only row 3 as filled.
            if (testQuestionData.getLastresumedQuestionHistory() != null && testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("" + position)) {
                holder.btnOption.setBackground(context.getResources()
                        .getDrawable(R.drawable.circle_with_black_filled));
                holder.rlOption.setBackground(context.getResources().
                        getDrawable(R.drawable.blackborderrectangleshape));

                // The tag lets a later click on another row tell, through tag comparison, that
                // this view belongs to a different position.
                holder.btnOption.setTag(position);
                selected_view = holder.btnOption;

            } else {
                holder.btnOption.setBackground(context.getResources()
                        .getDrawable(R.drawable.notattempted_option));
                holder.rlOption.setBackground(context.getResources().
                        getDrawable(R.drawable.rectangleshape));
            }

            holder.btnOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already chosen clears it: the stored option becomes
                    // an empty string, which matches no row, and the row returns to the
                    // unattempted look.
                    if (testQuestionData.getLastresumedQuestionHistory() != null && testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("" + position)) {
                        selected_view = null;
                        testQuestionData.getLastresumedQuestionHistory().setChoosenOption("");
                        holder.btnOption.setBackground(context.getResources()
                                .getDrawable(R.drawable.notattempted_option));
                        holder.rlOption.setBackground(context.getResources().
                                getDrawable(R.drawable.rectangleshape));

                    } else {
                        v.setTag(position);
                        // The old row is cleared by clicking it in code, and this has to happen
                        // before the new history is saved. The old row's listener then still sees
                        // its own digit as chosen and takes its clearing branch. For example, with
                        // 3 chosen and row 7 tapped, row 3's listener sets the choice to "" and
                        // selected_view to null, and only then does row 7 record "7". Saving first
                        // would send row 3 into this select branch as well.
                        if (selected_view != null && !v.getTag().equals(selected_view.getTag())) {
                            selected_view.performClick();
                        }
                        selected_view = v;

                        QuestionHistoryData questionHistoryData = new QuestionHistoryData();
                        questionHistoryData.setChoosenOption("" + position);
                        // A new history object replaces the previous one, so only the option field
                        // is set on what becomes the question's last resumed history.
                        testQuestionData.setLastresumedQuestionHistory(questionHistoryData);

                        holder.btnOption.setBackground(context.getResources()
                                .getDrawable(R.drawable.circle_with_black_filled));
                        holder.rlOption.setBackground(context.getResources().
                                getDrawable(R.drawable.blackborderrectangleshape));
                    }
                }
            });

            // The row container behaves exactly like the button above, so tapping anywhere on the
            // row selects or clears the same digit.
            holder.rlOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (testQuestionData.getLastresumedQuestionHistory() != null && testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("" + position)) {
                        selected_view = null;
                        testQuestionData.getLastresumedQuestionHistory().setChoosenOption("");
                        holder.btnOption.setBackground(context.getResources()
                                .getDrawable(R.drawable.notattempted_option));
                        holder.rlOption.setBackground(context.getResources().
                                getDrawable(R.drawable.rectangleshape));

                    } else {
                        v.setTag(position);
                        if (selected_view != null && !v.getTag().equals(selected_view.getTag())) {
                            selected_view.performClick();
                        }
                        selected_view = v;

                        QuestionHistoryData questionHistoryData = new QuestionHistoryData();
                        questionHistoryData.setChoosenOption("" + position);
                        testQuestionData.setLastresumedQuestionHistory(questionHistoryData);

                        holder.btnOption.setBackground(context.getResources()
                                .getDrawable(R.drawable.circle_with_black_filled));
                        holder.rlOption.setBackground(context.getResources().
                                getDrawable(R.drawable.blackborderrectangleshape));
                    }
                }
            });
        } else {
            // The stored answer is compared as a string with the position, so an answer of "5"
            // marks row 5 as correct and shows every other row as incorrect.
            if (testQuestionData.getAnswer().equals("" + position)) {
                holder.btnOption.setBackground(context.getResources()
                        .getDrawable(R.drawable.correct_option));
            } else {
                holder.btnOption.setBackground(context.getResources()
                        .getDrawable(R.drawable.incorrect_option));
            }
        }

        return v;
    }

     /**
      * Holds the button, label and container found in one inflated row. It extends the
      * RecyclerView holder type but is used here only to look up views for getView.
      */
     class RVViewHolder extends RecyclerView.ViewHolder {

        Button btnOption;
        TextView tvOption;
        RelativeLayout rlOption;

        RVViewHolder(View itemView) {
            super(itemView);
            btnOption = (Button) itemView.findViewById(R.id.btnOption);
            tvOption = (TextView) itemView.findViewById(R.id.tvOption);
            rlOption = (RelativeLayout) itemView.findViewById(R.id.rlOption);
        }

    }

}
