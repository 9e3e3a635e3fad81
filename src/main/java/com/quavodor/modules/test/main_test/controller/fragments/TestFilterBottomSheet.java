/*
 * Bottom sheet that lets the user pick test filters as chips. setFilterData builds one chip per
 * entry of the "filterDataMap" argument, preceded by an "All" chip with id allFilterItemId, and
 * setPreselectedFilter then checks the chips listed in "appliedFilterList", or the All chip when
 * none are listed. Each chip's listener keeps All apart from the specific filters. Apply gathers
 * the ids of the checked chips, hands them to the callback listener and closes the sheet; Cancel
 * just closes it.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.quavodor.R;
import com.quavodor.modules.test.main_test.model.data.LtsTestFilterData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class TestFilterBottomSheet extends BottomSheetDialogFragment {

    private ProgressBar progressBar;
    private ChipGroup chipGroupFilter;
    private TextView tvApplyFilter, tvCancel;
    /**
     * Chips in display order, index 0 being the All chip; filled in step with filterDataList, so
     * both share indexes.
     */
    private ArrayList<Chip> chipsList = new ArrayList<>();
    private ArrayList<LtsTestFilterData> filterDataList = new ArrayList<>();
    private TestFilterBottomSheetCallbackListener callbackListener;
    private String allFilterItemCaption = " All ";
    /**
     * Id given to the All chip; the chip listener compares against it and against a literal 0 to
     * tell All apart.
     */
    public static  int allFilterItemId = 0;

    public static TestFilterBottomSheet newInstance(Bundle bundle) {
        TestFilterBottomSheet fragment = new TestFilterBottomSheet();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallbackListener(TestFilterBottomSheetCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Dims the screen behind the sheet to 80 percent, on top of the theme set in onCreate.
            float dimAmount = 0.8f; //0.0 for no dim to 1.0 for complete dim;
            windowParams.dimAmount = dimAmount;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_filter_bottom_sheet, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        chipGroupFilter = view.findViewById(R.id.chipGroupFilter);
        tvApplyFilter = view.findViewById(R.id.tvApplyFilter);
        tvCancel = view.findViewById(R.id.tvCancel);

        //expand full height
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(view.getMeasuredHeight());

            }
        });

        setFilterData();
        setPreselectedFilter();

        tvCancel.setOnClickListener(v -> dismiss());
        tvApplyFilter.setOnClickListener(v -> applyFilters());

        return view;
    }

    /**
     * Without a listener the click does nothing and the sheet stays open. The list holds chip ids,
     * which equal filter ids, so All alone yields a list holding allFilterItemId; duplicate ids
     * are skipped.
     */
    private void applyFilters() {
        if (callbackListener != null) {
            ArrayList<Integer> selectedFilterList = new ArrayList<>();
            for (Chip chip : chipsList) {
                if (chip.isChecked()) {
                    Log.d("Selected id,", " " + chip.getId() + " "+chip.isChecked());
                    if(!selectedFilterList.contains(chip.getId())) {
                        selectedFilterList.add(chip.getId());
                    }
                }
            }
            callbackListener.applyFilters(selectedFilterList);
            dismiss();
        }
    }

    private Chip getChip(int filterId, String filterName) {
        Chip chip = (Chip) View.inflate(getActivity(), R.layout.view_test_chipt_filter_item, null);

        // Id and tag both carry the filter id, which applyFilters and setPreselectedFilter read
        // back.
        chip.setId(filterId);
        chip.setTag(filterId);
        chip.setText(filterName);
        chip.setCheckable(true);

        chip.setOnCheckedChangeListener((compoundButton, checked) -> {
            int tag = (Integer) compoundButton.getTag();
            int id = compoundButton.getId();
            // Unchecking needs no action. Checking All clears every chip and then rechecks index
            // 0, which setFilterData fills with All; checking any other filter clears only the All
            // chip, so All and a specific filter are not left checked together.
            if (checked) {
                if(id == allFilterItemId){
                    for (int i = 0; i < chipsList.size(); i++) {
                        chipsList.get(i).setChecked(false);
                    }
                    chipsList.get(0).setChecked(true);
                }else {
                    for (int i = 0; i < chipsList.size(); i++) {
                        if (chipsList.get(i).getId() ==0) {
                            //set all option off
                                chipsList.get(i).setChecked(false);
                        }
                    }

                }
            }
        });
        return chip;
    }

    private void setFilterData() {
        Bundle bundle = getArguments();
        if(bundle == null) return;
        // The All item is added first, so its chip lands at index 0.
        LtsTestFilterData firstItem = new LtsTestFilterData(allFilterItemId,allFilterItemCaption);
        filterDataList.add(firstItem);
        // Requires the map argument; entries follow the map's own iteration order.
        Map<Integer, String> testFilterMap = (Map<Integer, String>) bundle.getSerializable("filterDataMap");
        for (Map.Entry entry : testFilterMap.entrySet()) {
            LtsTestFilterData testFilterData = new LtsTestFilterData((Integer) entry.getKey(), (String) entry.getValue());
            filterDataList.add(testFilterData);
        }

        for (int i = 0; i < filterDataList.size(); i++) {
            LtsTestFilterData certificateFileterData = filterDataList.get(i);
            Chip chip = getChip(certificateFileterData.getFilterId(), certificateFileterData.getFilterName());
            chipGroupFilter.addView(chip);
            chipsList.add(chip);
        }
        chipGroupFilter.invalidate();
        // The buttons appear and the spinner hides only once the chips exist.
        tvApplyFilter.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void setPreselectedFilter() {
        Bundle bundle = getArguments();
        if(bundle == null) return;
        ArrayList<Integer> appliedFilterList = (ArrayList<Integer>) bundle.getSerializable("appliedFilterList");
        if(appliedFilterList == null || appliedFilterList.isEmpty()){
            // With no saved selection All is checked, which through its listener also clears the
            // rest.
            if (chipsList != null && !chipsList.isEmpty()){
                chipsList.get(0).setChecked(true);
            }
            return;
        }

        // Indexes chipsList by filterDataList positions, relying on both lists being filled
        // together in setFilterData.
        for (int i = 0; i < filterDataList.size(); i++) {
            Chip chip = chipsList.get(i);
            if (chip != null && appliedFilterList.contains(chip.getId())) {
                chip.setChecked(true);
            }
        }
    }

    public interface TestFilterBottomSheetCallbackListener {
        void applyFilters(ArrayList<Integer> selectedFilterList);
    }
}
