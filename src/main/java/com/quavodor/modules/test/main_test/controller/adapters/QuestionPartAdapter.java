/*
 * Shows a test's question parts in a RecyclerView, mixing section header rows with numbered
 * question buttons. Each row's kind comes from its item's card type. At construction, the bundle's
 * currentQuestionIndex picks one question part to flag as selected. That flag later gives the
 * part's button a gradient background, while the other buttons get a border that depends on
 * attempt status. Tapping a button sends the question id and row position with result code 1,
 * through the ResultReceiver stored in the same bundle under "receiver".
 */
package com.quavodor.modules.test.main_test.controller.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.test.main_test.controller.fragments.TestMetaDataInfoBottomSheet;
import com.quavodor.modules.test.main_test.model.data.QuestionPartData;

import java.util.ArrayList;
import java.util.List;

public class QuestionPartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<QuestionPartData> questionPartDataList;
    /**
     * Supplies both the starting question index and the ResultReceiver that button taps report to.
     */
    private Bundle bundle = null;
    private TestMetaDataInfoBottomSheet.MetaDataInfoBottomSheetCallbackListener callBackListener;
    private int noOfSection;
    public QuestionPartAdapter(List<QuestionPartData> questionPartDataList, Context context, Bundle bundle, TestMetaDataInfoBottomSheet.MetaDataInfoBottomSheetCallbackListener callBackListener,int noOfSection) {
        this.context = context;
        this.questionPartDataList = questionPartDataList;
        this.bundle = bundle;
        // The bundle must be non-null here, because its currentQuestionIndex is read directly;
        // selection runs before the listener and section count are assigned, so it may use only
        // the list.
        setBtnSelecttion(bundle.getInt("currentQuestionIndex", 0));
        this.callBackListener = callBackListener;
        this.noOfSection = noOfSection;

    }


    // View type 3 is a question part card, 2 is a section header
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == 3) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_question_part_adapter_item, viewGroup, false);
            return new QuestionPartViewHolder(v);
        }

        if (viewType == 2) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.test_question_part_header_row , viewGroup, false);
            return new QuestionPartSectionViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 2) {
            QuestionPartSectionViewHolder contentHolder = (QuestionPartSectionViewHolder) holder;
            QuestionPartData questionPartData = getItem(position);
            contentHolder.tvSection.setText(questionPartData.getSectionName());
            // The header label shows only when more than one section exists; with a single section
            // the header row still takes its position but appears empty.
            if(noOfSection > 1)
                contentHolder.tvSection.setVisibility(View.VISIBLE);
            else
                contentHolder.tvSection.setVisibility(View.GONE);
        } else if (type == 3) {
            setPartCardData(holder, position);
        }
    }

    private void setPartCardData(RecyclerView.ViewHolder holder, int position) {
        // The position counts header rows too, so with one header before it, the first part
        // reports index 1 rather than 0.
        final int index = position;
        final QuestionPartData testQuestionData = questionPartDataList.get(position);
        QuestionPartViewHolder contentHolder = (QuestionPartViewHolder) holder;
        int value;
        // The selected flag outranks attempt status, so a selected part never shows its status
        // border.
        if (testQuestionData.isSelected()){
            value = R.drawable.gradient_next_question_btn1;
            contentHolder.btn.setBackgroundResource(value);
        }else {
            value = getViewBgDrawable(testQuestionData);
            contentHolder.btn.setBackgroundResource(value);
        }
        // Concatenating with an empty string turns the int flow number into button text.
        contentHolder.btn.setText(testQuestionData.getQuestionFlow() + "");
        contentHolder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bundle == null) {
                    ((BaseActivity) context).showShortToast("Sorry! Something went wrong. Please try again later.");
                    return;
                } else {
                    ResultReceiver mReceiver = bundle.getParcelable("receiver");
                    // This local bundle shadows the field; the receiver was already read from the
                    // field, and the outgoing bundle carries only the question id and part index.
                    Bundle bundle = new Bundle();
                    bundle.putInt("TestQuestionId", testQuestionData.getQuestionId());
                    bundle.putInt("currentQuestionPartIndex", index);
                    mReceiver.send(1,bundle);
                }
            }
        });

    }

    /**
     * Flags one question part as selected, going by the given index; header rows are skipped, and
     * the adapter is not notified.
     */
    public void setBtnSelecttion(int selectedIndex) {
        if (questionPartDataList == null || questionPartDataList.isEmpty())
            return;
        List<QuestionPartData> questionPartList = new ArrayList<>();

        for (int i = 0; i < questionPartDataList.size(); i++) {
            if (getItemViewType(i) == 3) {
                questionPartList.add(questionPartDataList.get(i));
            }
        }
        QuestionPartData item = null;
        if (!questionPartList.isEmpty()) {
            // The index is remapped only when it lies between the first part's flow number and the
            // part count; with flows 1, 2, 3, 4 and index 2, flow 2 is found at i = 1, so the
            // index becomes 2 and the part with flow 3 is picked.
            if (selectedIndex < questionPartList.size() && selectedIndex > questionPartList.get(0).getQuestionFlow()) {
                for (int i = 0; i < questionPartList.size(); i++) {
                    if (selectedIndex == questionPartList.get(i).getQuestionFlow()) {
                        selectedIndex = i + 1;
                        break;
                    }
                }
            } else if (selectedIndex >= questionPartList.size()) {
                selectedIndex = 0;
            }
            // When no part's flow matches, the index is used unchanged as a position in the
            // parts-only list.
            item = questionPartList.get(selectedIndex);
        }

        for (int i = 0; i < questionPartDataList.size(); i++) {
            if (getItemViewType(i) == 3) {
                QuestionPartData mnCardData = questionPartDataList.get(i);
                // Parts are compared by question id, and the flag is set on the picked item
                // itself.
                if (item != null && item.getQuestionId() == mnCardData.getQuestionId()) {
                    item.setSelected(true);
                }
            }
        }
        MLog.d("selectedIndex", "" + selectedIndex);
    }

    // Maps the attempt status to the button's border drawable
    private int getViewBgDrawable(QuestionPartData testQuestionData) {
        switch (testQuestionData.getAttemptStatus()) {
            case 0:
                return R.drawable.shape_rounded_rectangle_hollow_with_white_border;
            case 1:
                return R.drawable.shape_rounded_rectangle_hollow_with_blue_border;
            case 2:
                return R.drawable.shape_rounded_rectangle_hollow_with_not_attempted_border;
            case 3:
                return R.drawable.shape_rounded_rectangle_hollow_with_orange_border;
            case 4:
                return R.drawable.shape_rounded_rectangle_hollow_with_red_border;
            // Any status outside 0 to 4 gets the same white border as status 0.
            default:
                return R.drawable.shape_rounded_rectangle_hollow_with_white_border;
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no binding or type lookup happens.
        return questionPartDataList == null ? 0 : questionPartDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's card type is used directly as the view type, so only the values 2 and 3
        // produce rows.
        return questionPartDataList.get(position).getMnCardType();
    }

    public QuestionPartData getItem(int position) {
        // Returns null for a null or empty list; otherwise the position must lie within the list.
        if (questionPartDataList != null && questionPartDataList.size() > 0) {
            return questionPartDataList.get(position);
        } else
            return null;
    }


    /**
     * Holds the single button that shows a part's flow number and takes taps.
     */
    class QuestionPartViewHolder extends RecyclerView.ViewHolder {
        private Button btn;

        QuestionPartViewHolder(View view) {
            super(view);
            btn = view.findViewById(R.id.btn);
        }
    }

    class QuestionPartSectionViewHolder extends RecyclerView.ViewHolder {
        TextView tvSection;
        QuestionPartSectionViewHolder(View view) {
            super(view);
            tvSection = (TextView)view.findViewById(R.id.tvSection);
        }
    }
}
