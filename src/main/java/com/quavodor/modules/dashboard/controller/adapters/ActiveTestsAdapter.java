/*
 * Fills a RecyclerView with cards for active tests and opens the test launcher when a card is
 * tapped. onCreateViewHolder inflates one card layout, and ViewHolder caches its title, date,
 * thumbnail and card views. onBindViewHolder writes one TestListingData into those views and
 * attaches the click handler. Binding also writes a generated display name back into the list
 * item, so the name the launcher receives matches the one on screen. The context is cast to
 * BaseActivity on click, so it must be that activity type.
 */
package com.quavodor.modules.dashboard.controller.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;

public class ActiveTestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's list is held by reference, so changes to it show once the adapter is notified;
     * null entries are allowed.
     */
    private ArrayList<TestListingData> testList;

    public ActiveTestsAdapter(Context context, ArrayList<TestListingData> testList) {
        this.context = context;
        this.testList = testList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_dashboard_test_adapter_item, parent, false);
        return new ActiveTestsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ActiveTestsAdapter.ViewHolder viewHolder = (ActiveTestsAdapter.ViewHolder) holder;

        TestListingData testListingData = testList.get(position);
        // Null entries are shown as a blank row with no click action.
        if (testListingData == null) {
            viewHolder.tvTitle.setText("");
            viewHolder.tvStartDate.setText("");
            viewHolder.tvEndDate.setText("");
            viewHolder.cardView.setOnClickListener(null);
            return;
        }

        // The name comes from the row position, not from the data: position 0 shows "Test-1" and
        // position 4 shows "Test-5", so reordering the list renames the tests.
        String testName = "Test-" + (position + 1);
        viewHolder.tvTitle.setText(testName);
        testListingData.setTestDisplayName(testName);

        // Cleared first so a recycled row never keeps the previous test's date when this test has
        // none.
        viewHolder.tvStartDate.setText("");
        if (!TextUtils.isEmpty(testListingData.getTestStartDate())) {
            // Only the text before the first space is formatted, which drops any trailing time
            // part; a value with no space is formatted whole.
            String startDateArr[] = testListingData.getTestStartDate().split(" ");
            if (startDateArr != null && startDateArr.length > 0) {
                viewHolder.tvStartDate.setText(CommonUtils.getFormattedDate(startDateArr[0]));
            }
        }

        viewHolder.tvEndDate.setText("");
        if (!TextUtils.isEmpty(testListingData.getTestEndDate())) {
            String endDateArr[] = testListingData.getTestEndDate().split(" ");
            if (endDateArr != null && endDateArr.length > 0) {
                viewHolder.tvEndDate.setText(CommonUtils.getFormattedDate(endDateArr[0]));
            }
        }

        // No image URL is set, so every card shows the fallback background and the default test
        // icon.
        viewHolder.ivThumb.setBackgroundResource(R.drawable.fallback_gradeint_test_card_dashboard);
        viewHolder.ivThumb.setDefaultImageResId(R.drawable.test_icon);

        // The listener captures this row's data object, so a tap sends what the item holds at tap
        // time, including the display name set above.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                extras.putString("passedTestName", testListingData.getTestDisplayName());
                extras.putString("testId", testListingData.getTestId());
                extras.putString("testType", testListingData.getTestType());
                extras.putString("testFeature", testListingData.getTestFeature());
                // The category is always active tests, and the launcher is told to start on the
                // instruction screen.
                extras.putInt("testCategory", TestConstants.TEST_CATEGORY.ACTIVE_TESTS);
                extras.putInt("IS_PAUSE", testListingData.getIsPause());
                extras.putString("testScreenNavigation", "TestInstruction");

                ((BaseActivity) context).openActivity(TestLauncherActivity.class, extras);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        return (testList != null && !testList.isEmpty()) ? testList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public TextView tvStartDate;
        public TextView tvEndDate;
        public NetworkImageView ivThumb;
        public CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvStartDate = (TextView) itemView.findViewById(R.id.tvStartDate);
            tvEndDate = (TextView) itemView.findViewById(R.id.tvEndDate);
            ivThumb = (NetworkImageView) itemView.findViewById(R.id.ivThumb);
            cardView = (CardView) itemView.findViewById(R.id.container);
        }

    }
}
