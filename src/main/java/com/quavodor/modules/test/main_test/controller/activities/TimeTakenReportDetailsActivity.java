/*
 * Lists the questions of one time-report category, one row per question. onCreate reads the
 * subject color, the title and the question list passed under "slowandfast", then builds the
 * toolbar and a RecyclerView backed by the inner QuestionDetailsAdapter. The adapter holds the
 * same list and binds each entry's question number, question HTML, chapter name, time taken and
 * average time.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.test.main_test.model.data.TestTimeReportData;
import com.quavodor.modules.test.main_test.widget.GridSpaceItemDecoration;

import java.util.ArrayList;

public class TimeTakenReportDetailsActivity  extends BaseActivity{
    private ArrayList<TestTimeReportData> slowandFast;
    private RecyclerView rv_questionDetails;
    private int subjectColorId;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceState);
        // The -1 default names no color resource, so getColor in setupToolbar would throw; the
        // caller must supply this extra.
        subjectColorId = getIntent().getIntExtra("subjectColorId",-1);
        // Required extra: with no extras, getExtras() returns null and this line throws
        // NullPointerException, and a null list would fail later in getItemCount.
        // TimeTakenReportActivity starts this screen only with a non-empty list.
        slowandFast= (ArrayList<TestTimeReportData>) getIntent().getExtras().getSerializable("slowandfast");
        setContentView(R.layout.test_activity_time_taken_report_details);
        setupToolbar();
        initlizeUi();


    }

    private void initlizeUi() {
        rv_questionDetails=findViewById(R.id.rv_questionDetails);

        // Ten-inch tablets get a two-column grid with a spacing decoration, and other devices get
        // a single vertical list.
        if(checkIsTablet10Inch()){
            GridLayoutManager linearLayout = new GridLayoutManager(this, 2);
            rv_questionDetails.setLayoutManager(linearLayout);
            rv_questionDetails.addItemDecoration(new GridSpaceItemDecoration(10));
        }else{
            LinearLayoutManager linearLayout = new LinearLayoutManager(this);
            rv_questionDetails.setLayoutManager(linearLayout);
        }

        rv_questionDetails.setAdapter(new QuestionDetailsAdapter(this,slowandFast));
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(subjectColorId));

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

// Enable the Up button
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The Up arrow finishes this screen and returns to the report.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Adapter over a list that is assigned only in the constructor and never replaced, so there
     * are no change notifications.
     */
    class QuestionDetailsAdapter extends RecyclerView.Adapter<QuestionDetailsAdapter.RVViewHolder> {
        private String TAG = "QuestionDetailsAdapter";

        private Context context;
        private ArrayList<TestTimeReportData> slowandfastList;

        public QuestionDetailsAdapter(Context context, ArrayList<TestTimeReportData> slowandfastList) {
            this.context = context;
            this.slowandfastList = slowandfastList;
        }

        @Override
        public RVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.test_adapter_time_report_details, parent, false);
            RVViewHolder pvh = new RVViewHolder(view);
            return pvh;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(final RVViewHolder holder, final int position) {
            TestTimeReportData data = slowandfastList.get(position);
            MLog.e(TAG," actuall time details"+holder.tv_question_number);
            // Shows getFlow as the question number; for example, 7 gives "Question No. 7".
            holder.tv_question_number.setText("Question No. " + data.getFlow());
            // The question and chapter text are HTML, rendered as styled text through
            // Html.fromHtml.
            holder.tv_questionhtml.setText(Html.fromHtml(data.getQueHtml()));
            holder.tv_topic_name.setText(Html.fromHtml(data.getChapterName()));
            // Times are appended with no space and no unit conversion, so 12 becomes "12Sec"; the
            // average time uses the same format.
            holder.tv_time_taken.setText(data.getTimeTaken()+"Sec");
            holder.tv_time_avg_taken.setText(data.getAvgTimeTaken()+"Sec");

        }


        @Override
        public int getItemCount() {
            return slowandfastList.size();
        }


        /**
         * Holds the five TextViews of one row, looked up once when the row is inflated so that
         * binding does no view lookups.
         */
        class RVViewHolder extends RecyclerView.ViewHolder {

            TextView tv_question_number;
            TextView tv_questionhtml;
            TextView tv_topic_name;
            TextView tv_time_taken;
            TextView tv_time_avg_taken;

            public RVViewHolder(View itemView) {
                super(itemView);
                tv_question_number = itemView.findViewById(R.id.tv_question_number);
                tv_questionhtml = itemView.findViewById(R.id.tv_questionhtml);
                tv_topic_name = itemView.findViewById(R.id.tv_topic_name);
                tv_time_taken = itemView.findViewById(R.id.tv_time_taken);
                tv_time_avg_taken = itemView.findViewById(R.id.tv_time_avg_taken);

            }
        }
    }
}
