/*
 * Lets the user pick a board and a grade from chip-style buttons in two flexbox containers and
 * sends the choice to the server as a profile update. On creation it reads cached board and grade
 * data for board id 45 through AuthManager, and it either builds the grade chips at once or first
 * requests grades from the server. Every reply comes back through the OnAPIResponseListener
 * callbacks, which branch on the request tag. Board and grade replies rebuild the chips, and load
 * failures fall back to bundled asset data. A confirmed update copies the pending values into the
 * shared NewProfileData and navigates onward. Selection is held twice: in the isSelected flags of
 * BoardData and GradeData, and in the selected* fields that the save button reads.
 */
package com.quavodor.modules.user_profile.profile.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.AuthConstant;
import com.quavodor.modules.app_init_auth.model.data.BoardData;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChangeBoardGradeFragment extends Fragment implements OnAPIResponseListener {
    public static final String TAG = ChangeBoardGradeFragment.class.getSimpleName();

    /**
     * Index into currentboardsList of the board whose grades the adapter shows in grade mode. It
     * defaults to 0 and changes only in setPreslectedFlex and onClickBoard.
     */
    private int selectedBoardPos;
    private int selectedTestypePos;

    private String selectedBoardName, selectedGradeName;
    /**
     * -1 means nothing is chosen. On save, a -1 id falls back to the id already stored in the
     * profile.
     */
    private int selectedBoardId = -1, selectedGradeId = -1;

    /**
     * Holds the submitted choice until the server confirms it. Only the UPDATE_USER_PROFILE_TAG
     * success branch copies these values into the shared profile.
     */
    private String pendingBoardName, pendingGradeName;
    private int pendingBoardId, pendingGradeId;

    private FlexboxLayout flexboxBoard, flexboxGrade;
    private Button saveButton;

    private ProgressBar progressBar;

    private TextView tvSelectBoard, tvSelectGrade;

    /**
     * Index i holds the chip button built for item i. getView fills both arrays so that a tap can
     * restyle every chip through setData, and each array must be sized before its chips are built.
     */
    private View[] boardViews, gradeViews;

    /**
     * The adapter holds this same list by reference. setBoardGradeData clears and refills it in
     * place rather than replacing it, so the adapter sees the new data.
     */
    List<BoardData> currentboardsList = new ArrayList<>();

    public static Fragment newInstance() {
        return new ChangeBoardGradeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation and initView must run before the rest of this method, which uses progressBar
        // and saveButton.
        View view = inflater.inflate(R.layout.activity_board_grade, container, false);
        initView(view);
        ArrayList<BoardData> currentboardList = new ArrayList<>();
        BoardData boardData = new BoardData();

        // The cached list for id 45 may be null or empty.
        ArrayList<BoardData> boardlist = (ArrayList) new AuthManager().getNeetPgBoardGradeData(45);

        // An empty cache still needs a board id to request grades for. A placeholder board with id
        // 45 and AuthConstant.BOARD_NAME is used instead, so the request below is sent with the
        // ids string "45".
        if (boardlist != null && !boardlist.isEmpty()) {
            boardData = boardlist.get(0);
            currentboardList.add(boardData);
        } else {
            boardData.setBoardId(45);
            boardData.setBoardName(AuthConstant.BOARD_NAME);
            currentboardList.add(boardData);
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgressBar(progressBar);
        }

        // With no grades cached for the first board, grades are requested under tag "YOUR_GRADE".
        // The grade chips are built when that response arrives.
        if (boardData.getGradeList() == null || boardData.getGradeList().isEmpty()) {
            new AuthManager(new AuthParser(currentboardList), this)
                    .pullGradeFromServer("YOUR_GRADE", getCommaSepCurrIds(currentboardList));
        } else {

            // Scans the cached list for the first board with id 1 and appends it after the first
            // board. currentboardList therefore holds at most two boards.
            for (int i=0; i<boardlist.size(); i++) {
                if(boardlist.get(i).getBoardId() == 1) {
                    currentboardList.add(boardlist.get(i));
                    break;
                }
            }

            // Copies the boards into currentboardsList, restores the profile's selection and
            // builds the grade chips.
            setBoardGradeData(currentboardList);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                // Without a connection, the click only shows a toast and leaves all fields as they
                // were.
                if (!AppUtils.isInternetConnected(getActivity())) {
                    ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
                    return;
                }
                // Both names are set only after a tap or by setPreslectedFlex. onClickBoard clears
                // them, so picking a board means a grade must be picked again before saving.
                if (selectedBoardName != null && selectedGradeName != null) {
                    NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                    // The trimmed selection is compared with the stored profile names. When both
                    // match, no request is sent.
                    if (selectedBoardName.trim().equals(profileData.getBoardName())
                            && selectedGradeName.trim().equals(profileData.getGradeName())) {
                        ((BaseActivity) getActivity()).showShortToast("No changes to save");
                        return;
                    }

                    // The shared profile is changed only after the server confirms the update.
                    pendingBoardName = selectedBoardName;
                    pendingGradeName = selectedGradeName;

                    // Example: selectedBoardId 45 and selectedGradeId -1 give pendingBoardId 45,
                    // with pendingGradeId taken from the profile's grade id.
                    pendingBoardId = selectedBoardId != -1 ? selectedBoardId : profileData.getBoardId();
                    pendingGradeId = selectedGradeId != -1 ? selectedGradeId : profileData.getGradeId();
                    setUpdateProfileData();
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).showProgressDialog();
                    }

                    // A zero id is left out of the request. For example, pendingGradeId 0 with
                    // pendingBoardId 45 sends only curriculum_id=45.
                    Map<String, String> params = new HashMap<>();
                    if (pendingGradeId != 0) {
                        params.put("grade_id", Integer.toString(pendingGradeId));
                    }

                    if (pendingBoardId != 0) {
                        params.put("curriculum_id", Integer.toString(pendingBoardId));
                    }

                    // The fragment is the listener, so the result arrives in onAPIResponse under
                    // UPDATE_USER_PROFILE_TAG.
                    AuthManager authManager = new AuthManager(new AuthParser(), ChangeBoardGradeFragment.this);
                    authManager.updateProfile("UPDATE_USER_PROFILE_TAG", params, QuavodorApplication.getInstance().getLoggedInUserId());
                } else {
                    Toast.makeText(getActivity(), "Please select board and grade first !!", Toast.LENGTH_SHORT).show();

                }
            }
        });

        return view;

    }

    /**
     * Forces board 45 as the selection and takes the grade id and name from the stored profile. It
     * flags the matching board and grade and records the board's index. It returns at the first
     * grade match. If no board has id 45, selectedBoardPos keeps its earlier value and gradeViews
     * is not resized.
     */
    private void setPreslectedFlex() {
        boardViews = new View[currentboardsList.size()];
        selectedBoardId = 45;
        selectedBoardName = AuthConstant.BOARD_NAME;
        selectedGradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
        selectedGradeName = QuavodorApplication.getInstance().getNewProfileData().getGradeName();
        for (int i = 0; i < currentboardsList.size(); i++) {

            if (currentboardsList.get(i).getBoardId() == selectedBoardId) {
                currentboardsList.get(i).setSelected(true);
                selectedBoardPos = i;
                // setGradeAdapter(false) does not resize gradeViews, so it is sized here to fit
                // the grades of the preselected board.
                gradeViews = new View[currentboardsList.get(selectedBoardPos).getGradeList().size()];
                List<GradeData> gradeList = currentboardsList.get(selectedBoardPos).getGradeList();
                for (int j = 0; j < gradeList.size(); j++) {
                    if (gradeList.get(j).getGradeId() == selectedGradeId) {
                        gradeList.get(j).setSelected(true);
                        return;
                    }
                }
            }
        }
    }

    FlexBoxViewAdapter gradeViewAdapter;

    /**
     * Builds only the grade chips and keeps the preselected flags. Nothing here adds chips to
     * flexboxBoard.
     */
    private void setFlexBoxItems() {

        setGradeAdapter(false);
    }

    /**
     * Removes any earlier chips, then inflates one chip per grade of the board at
     * selectedBoardPos. With removeSelection true it also resizes gradeViews and clears every
     * grade flag before that grade's chip is styled.
     */
    private void setGradeAdapter(boolean removeSelection) {
        if (gradeViewAdapter != null) {
            gradeViewAdapter = null;
            if (flexboxGrade.getChildCount() > 0) {
                flexboxGrade.removeAllViews();
            }
        }
        if (removeSelection) {
            gradeViews = new View[currentboardsList.get(selectedBoardPos).getGradeList().size()];
        }

        gradeViewAdapter = new FlexBoxViewAdapter(getActivity(), flexboxGrade, currentboardsList);
        for (int i = 0; i < currentboardsList.get(selectedBoardPos).getGradeList().size(); i++) {
            if (removeSelection) {
                currentboardsList.get(selectedBoardPos).getGradeList().get(i).setSelected(false);
            }
            // A null convertView means a new chip is inflated each time. getView also stores the
            // button in gradeViews[i], so the array must hold at least as many slots as there are
            // grades.
            View view = gradeViewAdapter.getView(i, null, null);
            flexboxGrade.addView(view);
            gradeViewAdapter.notifyDataSetChanged();

        }

    }

    /**
     * The save button and both labels stay hidden until setBoardGradeData has chips to show.
     */
    private void initView(View view) {
        flexboxBoard = (FlexboxLayout) view.findViewById(R.id.flexboxBoard);
        flexboxGrade = (FlexboxLayout) view.findViewById(R.id.flexboxGrade);
        saveButton = (Button) view.findViewById(R.id.btn_save);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(getActivity(), progressBar);

        saveButton.setVisibility(View.GONE);
        tvSelectBoard = (TextView) view.findViewById(R.id.tvSelectBoard);
        tvSelectGrade = (TextView) view.findViewById(R.id.tvSelectGrade);
        tvSelectBoard.setVisibility(View.GONE);
        tvSelectGrade.setVisibility(View.GONE);
    }

    /**
     * Progress indicators are hidden first for every tag, including a null reply.
     */
    @Override
    public void onAPIResponse(AppData appData, final String tag) {

        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressBar(progressBar);
            ((BaseActivity) getActivity()).hideProgressDialog();
        }
        if (appData == null) return;
        if (appData.isSucceeded()) {
            switch (tag) {
                // A board list reply is chained straight into a grade request for the comma-joined
                // ids of those boards.
                case "YOUR_BOARD": {
                    ArrayList<BoardData> boardList = (ArrayList<BoardData>) appData.getData();

                    ((BaseActivity) getActivity()).showProgressBar(progressBar);
                    new AuthManager(new AuthParser(boardList), this).pullGradeFromServer(
                            "YOUR_GRADE", getCommaSepCurrIds(boardList));
                }
                break;
                case "YOUR_GRADE": {
                    // The chips are rebuilt from the cached data for id 45 rather than from
                    // appData.
                    ArrayList<BoardData> boardlist = (ArrayList) new AuthManager().getNeetPgBoardGradeData(45);
                    setBoardGradeData(boardlist);
                }
                break;

                // This is the only place where the shared profile takes the new board and grade.
                case "UPDATE_USER_PROFILE_TAG": {
                    NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                    profileData.setBoardName(pendingBoardName);
                    profileData.setGradeName(pendingGradeName);
                    profileData.setBoardId(pendingBoardId);
                    profileData.setGradeId(pendingGradeId);
                    onEditProfileAPIResponse();
                    break;
                }
            }
        } else {
            // Only board and grade load failures fall back to the bundled assets. A failed update
            // just ends with progress hidden.
            if (tag == "YOUR_BOARD" || tag == "YOUR_GRADE") {
               fetchBoardGradeDataFromAssetFile();
            }
        }
    }


    /**
     * Load tags fall back to the asset data. For every tag, the progress indicators are hidden and
     * the server message is shown as a toast.
     */
    @Override
    public void onInternalServerError(String msg, final String tag) {
        if (tag == "YOUR_BOARD" || tag == "YOUR_GRADE") {
            fetchBoardGradeDataFromAssetFile();
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressDialog();
            ((BaseActivity) getActivity()).hideProgressBar(progressBar);
            ((BaseActivity) getActivity()).showShortToast(msg);
        }
    }

    /**
     * Follows the same path as a server error, with the parser exception's message shown as the
     * toast text.
     */
    @Override
    public void onAPIParsingException(JSONException je, final String tag) {

        if (tag == "YOUR_BOARD" || tag == "YOUR_GRADE") {
            fetchBoardGradeDataFromAssetFile();
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressDialog();

            ((BaseActivity) getActivity()).showShortToast(je.getMessage());
            ((BaseActivity) getActivity()).hideProgressBar(progressBar);
        }
    }

    /**
     * Serves board chips or grade chips depending on whether the given FlexboxLayout is the same
     * object as flexboxBoard. In grade mode it reads the grades of boardsList at the outer
     * selectedBoardPos. It is used only through direct getView calls.
     */
    public class FlexBoxViewAdapter extends BaseAdapter {
        Context context;
        FlexboxLayout flexbox;
        LayoutInflater inflter;
        List<BoardData> boardsList = new ArrayList<>();

        public FlexBoxViewAdapter(Context context, FlexboxLayout flexbox, List<BoardData> boardsList) {
            this.context = context;
            this.inflter = LayoutInflater.from(context);
            this.flexbox = flexbox;
            this.boardsList = boardsList;
        }

        @Override
        public int getCount() {
            if (flexbox == flexboxBoard) {
                if (boardsList != null) {
                    return boardsList.size();
                } else {
                    return 0;
                }
            } else {
                // Grade mode requires boardsList to have an entry at selectedBoardPos.
                if (boardsList.get(selectedBoardPos).getGradeList() != null) {
                    return boardsList.get(selectedBoardPos).getGradeList().size();
                } else {
                    return 0;
                }
            }
        }

        @Override
        public AppData getItem(int position) {
            if (flexbox == flexboxBoard) {
                return boardsList != null ? boardsList.get(position) : null;
            } else {
                // Grades are returned as AppData, so setData tells the two kinds apart with
                // instanceof.
                return boardsList.get(selectedBoardPos).getGradeList() != null ?
                        (AppData) boardsList.get(selectedBoardPos).getGradeList().get(position) : null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            view = inflter.inflate(R.layout.view_flexbox_item, null);
            final Button button = (Button) view.findViewById(R.id.btnFlexBox);

            if (flexbox == flexboxBoard) {
                // Stored by position so that onClickBoard and onClickGrade can restyle every chip
                // after a tap.
                boardViews[position] = button;
            } else {
                gradeViews[position] = button;
            }

            setData(position, button);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (flexbox == flexboxBoard) {
                        onClickBoard(position);
                    } else {
                        onClickGrade(position);
                    }
                }
            });
            return view;
        }

        /**
         * Clears both selections, toggles the tapped board and deselects the others, then restyles
         * all board chips and rebuilds the grades with their selection cleared. Example: tapping
         * the board that is already selected turns it off, which leaves selectedBoardId at -1 and
         * the name null, so save then asks for a selection.
         */
        private void onClickBoard(int position) {
            selectedBoardId = -1;
            selectedGradeId = -1;
            selectedBoardName = null;
            selectedGradeName = null;
            selectedBoardPos = position;
            AppData appData = getItem(position);
            if (appData != null) {
                BoardData boardData = new BoardData();

                for (int i = 0; i < boardsList.size(); i++) {
                    if (i != position) {
                        boardsList.get(i).setSelected(false);
                    } else {
                        boardData = boardsList.get(i);
                        boardsList.get(i).setSelected(!boardData.isSelected());
                    }
                }
                selectedBoardId = boardData.isSelected() ? boardData.getBoardId() : -1;
                selectedBoardName = boardData.isSelected() ? boardData.getBoardName() : null;
                for (int i = 0; i < boardsList.size(); i++) {
                    // Every board chip must already be in boardViews, or this cast is applied to a
                    // missing entry.
                    setData(i, (Button) boardViews[i]);
                }
            }
            setGradeAdapter(true);

        }

        /**
         * Example: grades A (selected) and B. Tapping B clears A and selects B, so selectedGradeId
         * becomes B's id. Tapping B again deselects it, setting the id to -1 and the name to null.
         */
        private void onClickGrade(int position) {
            selectedTestypePos = position;
            AppData appData = getItem(position);
            if (appData != null) {
                for (int i = 0; i < boardsList.get(selectedBoardPos).getGradeList().size(); i++) {
                    if (i != position) {
                        boardsList.get(selectedBoardPos).getGradeList().get(i).setSelected(false);
                    }
                }
                GradeData gradeData = (GradeData) appData;
                gradeData.setSelected(!gradeData.isSelected());

                selectedGradeId = gradeData.isSelected() ? gradeData.getGradeId() : -1;
                selectedGradeName = gradeData.isSelected() ? gradeData.getGradeName() : null;

                for (int i = 0; i < boardsList.get(selectedBoardPos).getGradeList().size(); i++) {
                    setData(i, (Button) gradeViews[i]);
                }

            }

        }

        /**
         * Sets the chip label and style from the item's runtime type. An item that is neither a
         * board nor a grade leaves the button as inflated.
         */
        private void setData(int position, Button button) {
            AppData appData = getItem(position);
            if (appData == null) {
                return;
            }
            if (appData instanceof BoardData) {
                BoardData boardData = (BoardData) appData;
                if (boardData != null) {
                    button.setText(boardData.getBoardName());
                    setView(boardData.isSelected(), button);
                }

            } else if (appData instanceof GradeData) {
                GradeData gradeData = (GradeData) appData;
                if (gradeData != null) {
                    button.setText(gradeData.getGradeName());
                    setView(gradeData.isSelected(), button);
                }

            }
        }

        /**
         * A selected chip gets white text on the green-filled shape. An unselected chip gets
         * primary-colour text on the rounded outline.
         */
        private void setView(boolean isSelected, Button button) {
            if (isSelected) {
                button.setTextColor(ContextCompat.getColor(context, R.color.white));
                button.setBackgroundResource(R.drawable.shape_flex_box_item_with_green_bg);
            } else {
                button.setTextColor(ContextCompat.getColor(context, R.color.color_primary));
                button.setBackgroundResource(R.drawable.rounded_corner_green);
            }
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, with a custom card layout, stretched to full
     * width. Close only dismisses it, and Update calls UpdateSubscription before dismissing.
     */
    private AlertDialog editSubscribedClass() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.edit_subscribed_class_aler_card);

        // Starting from the window's current attributes means only width and height change.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);

        TextView tvUpdate = (TextView) dialog.findViewById(R.id.tvUpdate);
        TextView tvClose = (TextView) dialog.findViewById(R.id.tvClose);

        tvClose.setVisibility(View.VISIBLE);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateSubscription();
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    private void UpdateSubscription() {
    }

    private void getBoardGradeData() {
    }

    /**
     * A null or empty list ends with an error toast and leaves the old chips in place. Otherwise
     * every board and grade flag is reset before the profile's choice is reapplied, the grade
     * chips are built, and the save button and grade label are shown.
     */
    private void setBoardGradeData(ArrayList<BoardData> boardGradeArrayList) {

        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).hideProgressBar(progressBar);
        if (boardGradeArrayList == null || boardGradeArrayList.isEmpty()) {
            ((BaseActivity) getActivity()).showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        } else {
            currentboardsList.clear();
            currentboardsList.addAll(boardGradeArrayList);

            for(int i =0; i< currentboardsList.size(); i++){
                currentboardsList.get(i).setSelected(false);

                // Each board here is expected to have a non-null grade list.
                for(int j =0; j< currentboardsList.get(i).getGradeList().size(); j++){
                    currentboardsList.get(i).getGradeList().get(j).setSelected(false);
                }
            }

            setPreslectedFlex();
            setFlexBoxItems();
            saveButton.setVisibility(View.VISIBLE);
            tvSelectBoard.setVisibility(View.GONE);
            tvSelectGrade.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).hideProgressBar(progressBar);
            }

        }
    }

    /**
     * Parses the bundled board list and then the bundled grades, with AuthParser given the parsed
     * boards. The chips are then rebuilt from the cached data for id 45, just as on the server
     * path. JSON errors are only logged, which leaves the screen as it was.
     */
    private void fetchBoardGradeDataFromAssetFile() {
        try {
            String boardsJsonStr = CommonUtils.getBoardList(getActivity());
            if (!TextUtils.isEmpty(boardsJsonStr)) {
                AppData appData = new AuthParser().parseApiResponse("", boardsJsonStr, "YOUR_BOARD");
                if (appData != null) { // parsed successfully
                    ArrayList<BoardData> boardList = (ArrayList<BoardData>) appData.getData();
                    if (boardList != null && boardList.size() > 0) { // board list is not null
                        // fetch grades from asset file
                        String jsonString = CommonUtils.getModifiedGradeList(getActivity());
                        appData = new AuthParser(boardList).parseApiResponse("", jsonString, "YOUR_GRADE");
                        ArrayList<BoardData> gradeList = (ArrayList<BoardData>) appData.getData();
                        if (gradeList != null) {
                            gradeList.size();
                        }
                    }
                    // Runs whenever the board parse returned non-null data, even if the board list
                    // was empty and the grade step was skipped.
                    ArrayList<BoardData> boardlist = (ArrayList) new AuthManager().getNeetPgBoardGradeData(45);
                    setBoardGradeData(boardlist);
                }

            }
        } catch (JSONException e) {
            MLog.d(TAG, e.getMessage());
        }
    }

    /**
     * Runs only when the host is a BaseActivity. It marks the profile detail and data fetch status
     * as not fetched, persists the profile and resets the course id to -1. It then clears the test
     * listing table and navigates using the updated profile.
     */
    private void onEditProfileAPIResponse() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLongToast("Profile updated successfully");

            NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
            profileData.setProfileDetailFetched(false);

            SharedPrefUtils.setDataFetchStatus(false);
            new AuthManager().updateUserProfile(profileData);
            QuavodorApplication.getInstance().setCourseId(-1);
            QuavodorApplication.getInstance().getHelper().clearTestListingTable();

            AppNavigationManager appNavigationManager = new AppNavigationManager();
            appNavigationManager.navigate((BaseActivity) getActivity(), QuavodorApplication.getInstance().getNewProfileData());
        }
    }

    private boolean setUpdateProfileData() {
        return true;
    }

    /**
     * Joins the board ids with commas and no trailing separator. For example, ids 45 and 1 give
     * "45,1", a single board gives "45", and an empty list gives "".
     */
    public String getCommaSepCurrIds(ArrayList<BoardData> boardDataList){
        String ids = "";
        for (int i =0; i< boardDataList.size(); i++){
            if(i!=boardDataList.size()-1)
                ids += boardDataList.get(i).getBoardId() +",";
            else
                ids += boardDataList.get(i).getBoardId();
        }
        return ids;
    }
}
