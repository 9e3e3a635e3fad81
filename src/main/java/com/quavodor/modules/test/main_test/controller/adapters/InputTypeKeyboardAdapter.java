/*
 * Shows a fixed twelve-key numeric keypad and reports each tap to a CallBackListener as a string.
 * Digit and decimal keys send their caption, while the sign key flips an operator that all of its
 * taps share and sends the new sign.
 */
package com.quavodor.modules.test.main_test.controller.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.test.main_test.model.data.QuestionPartData;

import java.util.List;

public class InputTypeKeyboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Captions in display order; position 9 is the sign key, which the click handler checks by
     * index, so reordering this array changes which key toggles the sign.
     */
    private String[] keyboardCaption = { "7", "8", "9", "4", "5", "6","1","2", "3","-/+","0", "." };
    private Context context;
    private List<QuestionPartData> questionPartDataList;
    private Bundle bundle;
    private CallBackListener callBackListener;
    /**
     * Shared by every bound key and starts at "+", so the first sign-key tap sends "-", the next
     * "+", and so on.
     */
    String selectedOperator ="+";

    public InputTypeKeyboardAdapter(List<QuestionPartData> questionPartDataList, Context context, Bundle bundle, CallBackListener callBackListener) {
        this.context = context;
        this.questionPartDataList = questionPartDataList;
        this.bundle = bundle;
        this.callBackListener = callBackListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_input_type_keyboard_adapter_item, parent, false);
        return new QuestionPartViewHolder(convertView);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        QuestionPartViewHolder questionPartViewHolder = (QuestionPartViewHolder) holder;



        // Every key gets the same hollow bordered background; only the caption differs by
        // position.
        questionPartViewHolder.btn.setBackgroundResource(R.drawable.shape_round_rect_hollow_with_gray_border_1);
        questionPartViewHolder.btn.setText(keyboardCaption[position]);

        questionPartViewHolder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedValue = keyboardCaption[position];
                // the "-/+" key toggles the sign instead of entering its caption
                if(position == 9){
                    if(selectedOperator.equals("+")){
                        selectedOperator ="-";
                    }else{
                        selectedOperator="+";
                    }
                    // The sign key sends the new sign, not its "-/+" caption.
                    selectedValue=selectedOperator;
                }


                // Taps are silently dropped when no listener was passed in.
                if(callBackListener != null){
                    callBackListener.onClickKeyBoardItem(selectedValue);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // Always twelve keys, independent of the question part list.
        return keyboardCaption.length;
    }


    class QuestionPartViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSection;
        private RelativeLayout rlRow;
        private View viewOption;
        private TextView btn;
        private TextView tvQuesNo;

        QuestionPartViewHolder(View v) {
            super(v);
            btn = v.findViewById(R.id.btn);
        }
    }

    public interface CallBackListener {
        public void onClickKeyBoardItem(String value);
    }
}
