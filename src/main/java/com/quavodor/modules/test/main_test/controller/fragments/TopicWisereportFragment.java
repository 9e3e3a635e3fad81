/*
 * Shows one page of a topic-wise test report as a vertical list of per-chapter cards. create
 * stores a page number in the arguments, and onCreate reads it back. onCreateView then uses that
 * number to pick the page's list of TopicWiseReportData from the hosting TopicWiseReportActivity,
 * and the inner adapter binds the list row by row. The host must be a TopicWiseReportActivity,
 * because both the list and the subject colour are read from it by cast.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.test.main_test.controller.activities.TopicWiseReportActivity;
import com.quavodor.modules.test.main_test.model.data.TestResponseSummariesData;
import com.quavodor.modules.test.main_test.model.data.TopicWiseReportData;
import com.quavodor.modules.test.main_test.widget.CircleProgressBar;

import java.util.ArrayList;

public class TopicWisereportFragment extends Fragment {

    /**
     * Index of the report page this fragment shows. It is read from the "PageNumber" argument in
     * onCreate and used as the lookup key in onCreateView.
     */
    int pageNumber;
    private ArrayList<TestResponseSummariesData> testResponseSummariesDatas;


    /**
     * onCreate reads getArguments() with no null check, so this factory is the path that gives the
     * fragment a bundle. Keeping the page number in the arguments also restores it if the system
     * recreates the fragment.
     */
    public static TopicWisereportFragment create(int pageNumber) {
        TopicWisereportFragment fragment = new TopicWisereportFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("PageNumber", pageNumber);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt("PageNumber");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.test_topicwise_report_fragment, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);

        // Declares that adapter changes never resize the RecyclerView itself, so it can skip
        // re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The page's rows come from the activity's topic list, looked up with pageNumber as the
        // key; for example, page 2 shows the list stored at 2.
        TopicwiseRVAdapter adapter = new TopicwiseRVAdapter(getActivity(), ((TopicWiseReportActivity) getActivity()).getTopicList().get(new Integer(pageNumber)));
        recyclerView.setAdapter(adapter);

        return rootView;
    }



    /**
     * Binds each TopicWiseReportData in the given list to a row. It reads resources and the colour
     * through the outer fragment's activity, so it only works while the fragment is attached.
     */
    public class TopicwiseRVAdapter extends RecyclerView.Adapter<TopicwiseRVAdapter.RVViewHolder> {


        ArrayList<TopicWiseReportData> reportList;
        Context context;

        TopicwiseRVAdapter(Context context, ArrayList<TopicWiseReportData> reportList) {
            this.context = context;
            this.reportList = reportList;
        }

        @NonNull
        @Override
        public RVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topicwise_report_row, parent, false);
            RVViewHolder vh = new RVViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull RVViewHolder holder, int position) {


            TopicWiseReportData data = this.reportList.get(position);

            // Counts are shown after a fixed label, for example "Attempted:7". The same percentage
            // drives both the text, such as "64%", and the circular bar.
            holder.tv_no_of_question.setText("No. of Questions:" + data.getNoOfQuestion());
            holder.tv_attempted_ques.setText("Attempted:" + data.getAttempted());
            holder.tv_correct_ques.setText("Correct:" + data.getCorrect());
            holder.tv_text_view_progress.setText(data.getPercentage() + "%");
            holder.custom_progressBar.setC_progress(data.getPercentage());
            // The progress ring and the side bar both take one colour resource id from the
            // activity, so every row on the page shares the subject colour.
            holder.custom_progressBar.setColor(getResources().getColor((((TopicWiseReportActivity) getActivity()).getSubjectColorId())));
            holder.viewSubjectColorBar.setBackgroundColor(getResources().getColor((((TopicWiseReportActivity) getActivity()).getSubjectColorId())));
            holder.heading.setText(data.getChapterName());

        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

        }

        @Override
        public int getItemCount() {
            // The row count follows the page's list directly, so an empty list shows no rows.
            return reportList.size();
        }


        /**
         * Looks up the row's child views once, so binding does not repeat the findViewById calls.
         */
        class RVViewHolder extends RecyclerView.ViewHolder {
            CircleProgressBar custom_progressBar;
            TextView tv_text_view_progress, heading, tv_no_of_question, tv_attempted_ques, tv_correct_ques;
            View viewSubjectColorBar;

            RVViewHolder(View itemView) {
                super(itemView);

                heading = itemView.findViewById(R.id.heading);
                tv_no_of_question = itemView.findViewById(R.id.tv_no_of_question);
                tv_attempted_ques = itemView.findViewById(R.id.tv_attempted_ques);
                tv_correct_ques = itemView.findViewById(R.id.tv_correct_ques);
                tv_text_view_progress = itemView.findViewById(R.id.tv_text_view_progress);
                custom_progressBar = itemView.findViewById(R.id.custom_progressBar);
                viewSubjectColorBar = itemView.findViewById(R.id.viewSubjectColorBar);


            }
        }

    }
}
