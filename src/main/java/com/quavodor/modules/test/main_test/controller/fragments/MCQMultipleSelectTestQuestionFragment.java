/*
 * Shows one multiple-select test question with four options, each drawn in a WebView inside a row
 * that also holds a checkbox, plus the question text, the question number, a hidden solution and
 * buttons to mark for review or clear the answer. onCreateView inflates the layout, and
 * onViewCreated then binds the views, attaches listeners and fills everything from the
 * "questionData" argument, restoring any saved selection. A tap on a row, its checkbox or its
 * option WebView reaches onOptionViewClicked, which flips the row between selected and unselected.
 * setUserAnswerMultipleChoice then rewrites the comma-separated selection, sets the attempt
 * status, saves the question and logs the choice. Each row's tag holds the shared selection state
 * that these methods read and write.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import org.json.JSONException;

public class MCQMultipleSelectTestQuestionFragment extends TestBaseFragment implements View.OnClickListener, View.OnTouchListener,
		OnAPIResponseListener {

	private CountDownTimer countDownTimer;

	private ProgressBar progressBar;
	private TextView tvQuestionNumber;

	private RelativeLayout llMarkQuestionForReview;
	private TextView btnMarkQuestionForReview;
	private TextView btnClearResponse;

	private WebView wvQuestion;
	private WebView wvSolution;

	private CheckBox rbtnOptionA;
	private CheckBox rbtnOptionB;
	private CheckBox rbtnOptionC;
	private CheckBox rbtnOptionD;

	/**
	 * Each row's tag is null until first touched, then "Selected" or "UnSelected"; null is treated
	 * as unselected.
	 */
	private RelativeLayout rlOptionA;
	private RelativeLayout rlOptionB;
	private RelativeLayout rlOptionC;
	private RelativeLayout rlOptionD;

	private WebView wvOption1;
	private WebView wvOption2;
	private WebView wvOption3;
	private WebView wvOption4;
	
	/**
	 * Holds the MathJax file text, read again on every onCreateView.
	 */
	private String mathJx;
	/**
	 * Position of the last ACTION_DOWN on an option WebView, compared with the ACTION_UP position
	 * in onTouch.
	 */
	private float touchDownX;
	private float touchDownY;

	public MCQMultipleSelectTestQuestionFragment() {
	}

	/**
	 * The bundle should carry a TestQuestionData under "questionData"; without it setQuestionData
	 * shows a toast and leaves the question empty.
	 */
	public static MCQMultipleSelectTestQuestionFragment newInstance(
			Bundle bundle) {
		MCQMultipleSelectTestQuestionFragment nsHtmpLoggerFragment = new MCQMultipleSelectTestQuestionFragment();
		nsHtmpLoggerFragment.setArguments(bundle);
		return nsHtmpLoggerFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Read before inflating, so it is set before any WebView content is loaded in
		// onViewCreated.
		mathJx = FileUtils.getMathJaxFile(getActivity());
		
		return inflater.inflate(
				R.layout.fragment_test_question_mcq_multiple_select, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUi(view);
		setClickListener();
		setQuestionData();
	}

	private void initUi(View view) {
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		llMarkQuestionForReview = (RelativeLayout) view
				.findViewById(R.id.llMarkQuestionForReview);
		btnMarkQuestionForReview = (TextView) view
				.findViewById(R.id.btnMarkQuestionForReview);
		btnClearResponse = (TextView) view.findViewById(R.id.btnClearResponse);
		// The progress bar stays visible until setQuestionData finishes loading all the HTML.
		showProgressBar(progressBar);
		tvQuestionNumber = (TextView) view.findViewById(R.id.tvQuestionNumber);
		wvQuestion = (WebView) view.findViewById(R.id.wvQuestion);
		initWebView(wvQuestion);
		wvSolution = (WebView) view.findViewById(R.id.wvSolution);
		// The solution is loaded into this view later but stays hidden.
		wvSolution.setVisibility(View.GONE);

		rbtnOptionA = (CheckBox) view.findViewById(R.id.btnOptionA);
		rbtnOptionB = (CheckBox) view.findViewById(R.id.btnOptionB);
		rbtnOptionC = (CheckBox) view.findViewById(R.id.btnOptionC);
		rbtnOptionD = (CheckBox) view.findViewById(R.id.btnOptionD);

		rlOptionA = (RelativeLayout) view.findViewById(R.id.rlOptionA);
		rlOptionB = (RelativeLayout) view.findViewById(R.id.rlOptionB);
		rlOptionC = (RelativeLayout) view.findViewById(R.id.rlOptionC);
		rlOptionD = (RelativeLayout) view.findViewById(R.id.rlOptionD);

		wvOption1 = (WebView) view.findViewById(R.id.wvOption1);
		wvOption2 = (WebView) view.findViewById(R.id.wvOption2);
		wvOption3 = (WebView) view.findViewById(R.id.wvOption3);
		wvOption4 = (WebView) view.findViewById(R.id.wvOption4);

		initWebView(wvOption1);
		initWebView(wvOption2);
		initWebView(wvOption3);
		initWebView(wvOption4);
	}

	/**
	 * For each option the row and the checkbox take click listeners, while the WebView takes a
	 * touch listener; all three lead to the same onClick case.
	 */
	private void setClickListener() {
		rlOptionA.setOnClickListener(this);
		rbtnOptionA.setOnClickListener(this);
		wvOption1.setOnTouchListener(this);

		rlOptionB.setOnClickListener(this);
		rbtnOptionB.setOnClickListener(this);
		wvOption2.setOnTouchListener(this);

		rlOptionC.setOnClickListener(this);
		rbtnOptionC.setOnClickListener(this);
		wvOption3.setOnTouchListener(this);

		rlOptionD.setOnClickListener(this);
		rbtnOptionD.setOnClickListener(this);
		wvOption4.setOnTouchListener(this);

		btnMarkQuestionForReview.setOnClickListener(this);
		btnClearResponse.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClearResponse:
			clearResponse();
			break;
		case R.id.btnMarkQuestionForReview:
			// The question is read again from the arguments on each press; if it is missing,
			// nothing is marked and a toast is shown.
			TestQuestionData testQuestionData = (TestQuestionData) getArguments()
					.get("questionData");
			if (testQuestionData == null) {
				showShortToast("Sorry! Something went wrong. Please try again later.");
				return;
			}
			markQuestionForReview(testQuestionData);
			setQuestionForReviewBtnUi(btnMarkQuestionForReview,
					testQuestionData);
			break;
		case R.id.rlOptionA:
		case R.id.wvOption1:
		case R.id.btnOptionA:
			onOptionViewClicked(rlOptionA, rbtnOptionA,
					OptionNo.Option1);
			break;
		case R.id.rlOptionB:
		case R.id.wvOption2:
		case R.id.btnOptionB:
			onOptionViewClicked(rlOptionB, rbtnOptionB,
					OptionNo.Option2);
			break;
		case R.id.rlOptionC:
		case R.id.wvOption3:
		case R.id.btnOptionC:
			onOptionViewClicked(rlOptionC, rbtnOptionC,
					OptionNo.Option3);
			break;
		case R.id.rlOptionD:
		case R.id.wvOption4:
		case R.id.btnOptionD:
			onOptionViewClicked(rlOptionD, rbtnOptionD,
					OptionNo.Option4);
			break;
		}
	}

	/**
	 * These values 1 to 4 are also the digits written into the saved selection string.
	 */
	public static interface OptionNo {
		public static final int Option1 = 1;
		public static final int Option2 = 2;
		public static final int Option3 = 3;
		public static final int Option4 = 4;
	}

	private void onOptionViewClicked(RelativeLayout rlViewOption,
			CheckBox rbtnOption, int optionNo) {
		// Any tag other than null or "UnSelected" means the row is selected now, so this tap
		// clears it. The tag is read again after the change, so setUserAnswerMultipleChoice gets
		// the row's new state, "UnSelected" or "Selected". The answer status is false on removal
		// and comes from checkUserAnswer for the option just picked.
		Object optionViewTag = rlViewOption.getTag();
		if (optionViewTag != null
				&& optionViewTag.equals("UnSelected") == false) {
			unSelectOptionView(rlViewOption, rbtnOption);
			setUserAnswerMultipleChoice(false, optionNo,
					rlViewOption.getTag());
		} else {
			selectOptionView(rlViewOption, rbtnOption);
			setUserAnswerMultipleChoice(checkUserAnswer(optionNo),
					optionNo, rlViewOption.getTag());
		}
	}

	/**
	 * Sets the tag, the blue border and the checkbox together so the stored state and what is
	 * drawn agree.
	 */
	private void selectOptionView(RelativeLayout rlViewOption,
			CheckBox rbtnOption) {
		rlViewOption.setTag("Selected");
		rlViewOption
				.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_blue_border);
		rbtnOption.setChecked(true);
	}

	private void unSelectOptionView(RelativeLayout rlViewOption,
			CheckBox rbtnOption) {
		rlViewOption.setTag("UnSelected");
		rlViewOption
				.setBackgroundResource(R.drawable.shape_round_rect_hollow_with_gray_border_1);
		rbtnOption.setChecked(false);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only an ACTION_UP that has not moved past the touch slop calls onClick, so one tap
		// toggles once and a scroll toggles nothing. onClick routes by the WebView's id through the
		// wvOption cases. Returning false passes the event on to the WebView.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			touchDownX = event.getX();
			touchDownY = event.getY();
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - touchDownX) <= touchSlop
					&& Math.abs(event.getY() - touchDownY) <= touchSlop) {
				onClick(view);
			}
		}
		return false;
	}

	private void setQuestionData() {
		TestQuestionData testQuestionData = (TestQuestionData) getArguments()
				.get("questionData");
		if (testQuestionData == null) {
			showShortToast("Sorry! Something went wrong. Please try again later.");
			return;
		}
		markQuestionAttemptStatus(testQuestionData);
		// The stored index starts at zero, so index 0 is shown as "1".
		int questionNumber = ((testQuestionData.getQuestionIndex() + 1));
		tvQuestionNumber.setText(("" + questionNumber));

		String question = testQuestionData.getQuestion();
		loadHtmlInWebView(wvQuestion, question, null);

		String option1 = testQuestionData.getOption1();
		String option2 = testQuestionData.getOption2();
		String option3 = testQuestionData.getOption3();
		String option4 = testQuestionData.getOption4();

		loadHtmlInWebView(wvOption1, option1, rlOptionA);
		loadHtmlInWebView(wvOption2, option2, rlOptionB);
		loadHtmlInWebView(wvOption3, option3, rlOptionC);
		loadHtmlInWebView(wvOption4, option4, rlOptionD);
   // The solution is loaded even though its view was hidden in initUi.
   String solution = testQuestionData.getSolution();
		loadHtmlInWebView(wvSolution, solution, null);
		hideProgressBar(progressBar);

		llMarkQuestionForReview.setVisibility(View.VISIBLE);
		setQuestionForReviewBtnUi(btnMarkQuestionForReview,
				testQuestionData);

		hideProgressBar(progressBar);
		// Saved options are restored only after all option HTML is loaded and the review button is
		// set.
		makePreSelectedOptionsEnabled(testQuestionData);
		resetObjectState(testQuestionData);
	}

	/**
	 * An empty or null saved selection returns at once, leaving the rows in their untagged default
	 * look.
	 */
	private void makePreSelectedOptionsEnabled(
			TestQuestionData testQuestionData) {
		String userSelectedOptions = testQuestionData
				.getUserSelectedOptions();
		if (TextUtils.isEmpty(userSelectedOptions)) {
			return;
		}
		// All four rows are reset to "UnSelected" first, so only the saved options are drawn
		// selected.
		unSelectOptionView(rlOptionA, rbtnOptionA);
		unSelectOptionView(rlOptionB, rbtnOptionB);
		unSelectOptionView(rlOptionC, rbtnOptionC);
		unSelectOptionView(rlOptionD, rbtnOptionD);

		// For example, "2,4" selects B and D. A token other than "1" to "4" leaves result at -1
		// and is skipped. Each saved option is only drawn selected; the question is not saved
		// again and no event is logged.
		String[] optionSplit = userSelectedOptions.split(",");
		if (optionSplit == null || optionSplit.length <= 0) {
			return;
		}
		for (String optionStr : optionSplit) {
			int result = -1;
			switch (optionStr) {
			case "1":
				result = 0;
				break;
			case "2":
				result = 1;
				break;
			case "3":
				result = 2;
				break;
			case "4":
				result = 3;
				break;
			}

			switch (result) {
			case 0:
				selectOptionView(rlOptionA, rbtnOptionA);
				break;
			case 1:
				selectOptionView(rlOptionB, rbtnOptionB);
				break;
			case 2:
				selectOptionView(rlOptionC, rbtnOptionC);
				break;
			case 3:
				selectOptionView(rlOptionD, rbtnOptionD);
				break;
			}
		}
	}

	private void setUserAnswerMultipleChoice(boolean userAnswerStatus,
			int optionNo, Object optionViewTag) {
		// Works on the question returned by getQuestionData; if that is null, nothing is changed,
		// saved or logged.
		TestQuestionData testQuestionData = getQuestionData();
		if (testQuestionData == null) {
			return;
		}
		testQuestionData.setUserAnswerStatus(userAnswerStatus);

		String userSelectedOptions = testQuestionData
				.getUserSelectedOptions();
		// A tag of "Selected" adds the option. For example, starting from an empty string,
		// selecting 2 gives "2", then selecting 4 gives "2,4". The contains check keeps an option
		// from being added twice.
		if (optionViewTag != null
				&& optionViewTag.equals("UnSelected") == false) {
			if (TextUtils.isEmpty(userSelectedOptions)) {
				userSelectedOptions = "" + optionNo;
			} else {
				if (userSelectedOptions.contains("" + optionNo) == false) {
					userSelectedOptions += "," + optionNo;
				}
			}
			testQuestionData.setUserSelectedOptions(userSelectedOptions);
		} else {
			if (TextUtils.isEmpty(userSelectedOptions) == false) {
				// Deletes the option's digit and then any doubled, leading or trailing comma. For
				// example, "1,3" minus option 1 gives ",3", which becomes "3".
				if (userSelectedOptions.contains("" + optionNo)) {
					userSelectedOptions = userSelectedOptions.replace(
							"" + optionNo, "");
				}
				userSelectedOptions = userSelectedOptions.replaceAll(",+", ",");
				if (userSelectedOptions.startsWith(",")) {
					userSelectedOptions = userSelectedOptions
							.replaceFirst(",", "");
				}
				if (userSelectedOptions.endsWith(",")) {
					userSelectedOptions = userSelectedOptions.substring(0,
							userSelectedOptions.length() - 1);
				}
			}
			testQuestionData.setUserSelectedOptions(userSelectedOptions);
		}
		// The status comes from the review mark and from whether any option is left. For example,
		// a marked question with an empty selection becomes NOT_ATTEMPTED_AND_MARKED, and an
		// unmarked one with "2,4" becomes ATTEMPTED.
		if (testQuestionData.isMarkQuestionStatus()) {
			if (TextUtils.isEmpty(userSelectedOptions)) {
				testQuestionData
						.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED_AND_MARKED);
			} else {
				testQuestionData
						.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED);
			}
		} else {
			if (TextUtils.isEmpty(userSelectedOptions)) {
				testQuestionData
						.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED);
			} else {
				testQuestionData
						.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED);
			}
		}
		// The question is saved on every toggle. OPTION_CHOOSEN carries the whole remaining selection and
		// is logged only when something is still selected.
		saveTestQuestion(testQuestionData);
		if (TextUtils.isEmpty(userSelectedOptions) == false) {
			TestManager testManager = new TestManager();
			testManager.addUserEvent(
					TestConstants.UserEvents.OPTION_CHOOSEN, userSelectedOptions);
		}
	}

	/**
	 * The rows are reset first, then each of the four options goes through the removal path. Each
	 * of those calls saves the question, so there are four saves in all. With only the digits 1 to
	 * 4 stored, the selection ends empty, the status becomes NOT_ATTEMPTED or
	 * NOT_ATTEMPTED_AND_MARKED, and no OPTION_CHOOSEN event is logged.
	 */
	protected void clearResponse() {
		unSelectOptionView(rlOptionA, rbtnOptionA);
		unSelectOptionView(rlOptionB, rbtnOptionB);
		unSelectOptionView(rlOptionC, rbtnOptionC);
		unSelectOptionView(rlOptionD, rbtnOptionD);
		setUserAnswerMultipleChoice(false, 1, "UnSelected");
		setUserAnswerMultipleChoice(false, 2, "UnSelected");
		setUserAnswerMultipleChoice(false, 3, "UnSelected");
		setUserAnswerMultipleChoice(false, 4, "UnSelected");
		
		// One CLEAR_ALL_OPTION event with an empty value is logged after all four removals.
		TestManager testManager = new TestManager();
		testManager.addUserEvent(
				TestConstants.UserEvents.CLEAR_ALL_OPTION, "");
	}

	/**
	 * The API listener callbacks have empty bodies, so no response, server error or parsing error
	 * is handled here.
	 */
	@Override
	public void onInternalServerError(String reqData, String responseMsg) {
	}

	@Override
	public void onAPIParsingException(JSONException jsonexP, String responseMsg) {

	}

	@Override
	public void onAPIResponse(AppData data, String responseMsg) {

	}
}
