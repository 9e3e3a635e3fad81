/*
 * Shows a ten-key pad of digits 0 to 9 for one digit place of an answer, where each key's position
 * is also its digit. The constructor builds one DigitTypeData per key and highlights the key at
 * row_index in advance when it is 0 to 9. A tap makes that key the only highlighted one, or clears
 * it. The tap then stores the digit text under digitPlace in digitMap, reports it through
 * CallBackListener and redraws the changed keys. clearResponse clears every highlight and resets
 * row_index to -1.
 */
package com.quavodor.modules.test.main_test.controller.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.test.main_test.model.data.DigitTypeData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;

import java.util.ArrayList;
import java.util.HashMap;

public class Question0To9TypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only ever holds one entry, keyed by this adapter's digitPlace and overwritten on each tap.
     */
    HashMap<Integer, String> digitMap = new HashMap<>();
    private ArrayList<DigitTypeData> digitTypeDataArrayList = new ArrayList<>();
    int itemCount = 10;
    /**
     * -1 means no key is chosen; otherwise it names the one key that unselectAllItems leaves
     * alone.
     */
    private int row_index = -1;
    private int digitPlace;
    private TestQuestionData testQuestionData;
    private Context context;
    private Bundle bundle;
    private CallBackListener callBackListener;


    public Question0To9TypeAdapter(Context context, Bundle bundle, CallBackListener callBackListener, int digitPlace, int row_index) {
        this.context = context;
        this.bundle = bundle;
        this.callBackListener = callBackListener;
        this.row_index = row_index;
        this.digitPlace = digitPlace;
        for (int index = 0; index < itemCount; index++) {
            DigitTypeData dataItem = new DigitTypeData();
            dataItem.setIndex(index);
            digitTypeDataArrayList.add(dataItem);
            // Example: row_index 4 starts with key "4" highlighted, while -1 or any value past 9
            // highlights none.
            if (row_index >= 0) {
                if (index == row_index) {
                    digitTypeDataArrayList.get(index).setSlected(true);
                }
            }
        }
    }

    @Override
    public QuestionPartViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.view_input_type_keyboard_adapter_item, viewGroup, false);
        return new QuestionPartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        QuestionPartViewHolder holder = (QuestionPartViewHolder) viewHolder;

        // The look is derived from the selection flag on every bind, because recycled holders keep
        // the previous key's background.
        if (digitTypeDataArrayList.get(position).isSlected()) {
            holder.btn.setBackgroundResource(R.drawable.gradient_next_question_btn1);
            holder.btn.setTextColor(Color.WHITE);
        } else {
            holder.btn.setBackgroundResource(R.drawable.shape_round_rect_hollow_with_gray_border_1);
            holder.btn.setTextColor(Color.BLACK);
        }

        holder.btn.setText((position) + "");
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // row_index is set before clearing so the tapped key is skipped, then its state is
                // toggled. Tapping a highlighted key clears its highlight, and its place is then
                // stored and reported as empty.
                row_index = position;
                unselectAllItems();
                DigitTypeData data = digitTypeDataArrayList.get(position);
                boolean selected = data.isSlected();
                data.setSlected(selected ? false : true);

                // Example: tapping an unhighlighted 7 sends "7"; tapping it again sends "" for
                // this place.
                String answerString = data.isSlected() ? position + "" : "";
                digitMap.put(digitPlace, answerString);

                if (callBackListener != null) {
                    // The last argument is true on every tap, including a tap that clears the key.
                    callBackListener.onClickDigitPlace(data, answerString, digitPlace, true);
                }
                notifyItemChanged(position);
            }
        });
    }

    public ArrayList<DigitTypeData> getDigitTypeDataArrayList() {
        return digitTypeDataArrayList;
    }

    /**
     * When called outside a tap, the key at row_index keeps its highlight.
     */
    public void unselectAllItems() {

        if (digitTypeDataArrayList != null) {
            for (int index = 0; index < digitTypeDataArrayList.size(); index++) {
                if (index != row_index) {
                    digitTypeDataArrayList.get(index).setSlected(false);
                    notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (null != digitTypeDataArrayList && !digitTypeDataArrayList.isEmpty()) {
            return digitTypeDataArrayList.size();
        } else {
            return 0;
        }
    }

    /**
     * Clears highlights only: digitMap keeps its last entry and the listener is not called.
     */
    public void clearResponse() {
        for (int index = 0; index < digitTypeDataArrayList.size(); index++){
            digitTypeDataArrayList.get(index).setSlected(false);
            notifyItemChanged(index);
        }

        // With row_index back at -1, a later unselectAllItems call clears every key.
        row_index = -1;
    }

    class QuestionPartViewHolder extends RecyclerView.ViewHolder {
        private TextView btn;

        QuestionPartViewHolder(View itemView) {
            super(itemView);
            btn = itemView.findViewById(R.id.btn);
        }
    }

    public interface CallBackListener {
        void onClickDigitPlace(DigitTypeData data, String answerString, int digitPlace, boolean isResponseChanged);
    }

}
