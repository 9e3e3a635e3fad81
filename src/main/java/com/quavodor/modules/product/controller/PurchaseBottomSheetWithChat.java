/*
 * Shows a bottom sheet dialog with a title, subtitle and description passed in through fragment
 * arguments, plus a button that opens StoreActivity and then dismisses the sheet. newInstance
 * stores the texts in a Bundle, and setupDialog inflates the layout, binds the views, wires the
 * click listener and, after the first layout, sets the peek height to three quarters of the
 * content height. Cancelling the sheet notifies an optional dismiss listener. API-response and
 * permission callbacks hand their work to the host activity, which is cast to BaseActivity
 * everywhere it is used. A granted call permission leads to a direct call intent, and a refusal
 * leads to a dial intent.
 */
package com.quavodor.modules.product.controller;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.BaseActivity.PermissionRequestCode;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.store.controller.StoreActivity;

import org.json.JSONException;

public class PurchaseBottomSheetWithChat extends BottomSheetDialogFragment implements View.OnClickListener , OnAPIResponseListener, BaseActivity.PermissionListener {

    /**
     * Set in setupDialog only when the sheet's parent behavior is a BottomSheetBehavior, and read
     * later by the one-time layout listener.
     */
    BottomSheetBehavior mBottomSheetBehavior;
    private ImageView imageView;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvDescription;
    private Button bChat;
    /**
     * Optional; while it is null, a cancel is not reported to anyone.
     */
    private PurchaseBottomSheetDismissListener purchaseBottomSheetDismissListener;

    /**
     * Null or empty texts are left out of the bundle, so setCustomisedText reads null for them and
     * the layout's own text stays in place.
     */
    public static PurchaseBottomSheetWithChat newInstance(String title, String subTitle, String description) {
        Bundle bundle = new Bundle();
        PurchaseBottomSheetWithChat bottomSheetFragment = new PurchaseBottomSheetWithChat();

        if (!TextUtils.isEmpty(title))
            bundle.putString("title", title);

        if (!TextUtils.isEmpty(subTitle))
            bundle.putString("subTitle", subTitle);

        if (!TextUtils.isEmpty(description))
            bundle.putString("description", description);

        bottomSheetFragment.setArguments(bundle);
        return bottomSheetFragment;
    }

    public void setPurchaseBottomSheetDismissListener(PurchaseBottomSheetDismissListener purchaseBottomSheetDismissListener) {
        this.purchaseBottomSheetDismissListener = purchaseBottomSheetDismissListener;
    }

    /**
     * Runs only when the dialog is cancelled, such as by back press or an outside tap; the
     * dismiss() in onChatWithUs does not pass through here, so it does not notify the listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (purchaseBottomSheetDismissListener != null) {
            purchaseBottomSheetDismissListener.onPurchaseScreenHide();
        }
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        final View view = View.inflate(getContext(), R.layout.fragment_paid_content_with_chat, null);
        dialog.setContentView(view);
        initUi(view);
        setListeners();
        // The view only has a parent inside the bottom sheet's CoordinatorLayout after
        // setContentView has placed it there, so this lookup must come after that call.
        final CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        final CoordinatorLayout.Behavior<View> behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            // The measured height is not known until layout, so the peek height is set from the
            // first global layout pass.
            view.getViewTreeObserver().addOnGlobalLayoutListener
                    (new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            // Removing the listener first makes the adjustment run once; otherwise
                            // every later relayout would reset the peek height.
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int peekHeight = view.getMeasuredHeight();

                            // Multiplying before dividing keeps integer precision, e.g. a measured
                            // height of 801 gives 2403 / 4 = 600 px.
                            int desiredHeight = 3 * peekHeight / 4; //75% of bottomSheet view
                            mBottomSheetBehavior.setPeekHeight(desiredHeight);
                        }
                    });
        }
    }

    private void initUi(View view)
    {
        tvDescription = view.findViewById(R.id.tvDescription);
        imageView = view.findViewById(R.id.imageView);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvSubTitle = view.findViewById(R.id.tvSubTitle);
        bChat = (Button) view.findViewById(R.id.bChat);

        // Both paths bind the same button, and it is made visible whether or not a paid text is
        // stored.
        if(SharedPrefUtils.getUserPaidText() != null)
        {
            bChat = (Button) view.findViewById(R.id.bChat);

        }
        bChat.setVisibility(View.VISIBLE);

        // Runs last because it writes into the views bound above.
        setCustomisedText();
    }

    private void setCustomisedText() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString("title");
            // A title also swaps in the lock icon and turns off all caps on the title view.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
                tvTitle.setAllCaps(false);
                imageView.setImageResource(R.drawable.ic_lock_gray_18dp);
            }

            String subTitle = bundle.getString("subTitle");
            // A subtitle made only of whitespace trims to empty and hides the subtitle view; a
            // missing subtitle leaves the view as laid out.
            if (!TextUtils.isEmpty(subTitle)) {
                subTitle = subTitle.trim();
                if(!TextUtils.isEmpty(subTitle)){
                    tvSubTitle.setText(subTitle);
                }else{
                    tvSubTitle.setVisibility(View.GONE);
                }
            }

            String description = bundle.getString("description");
            if (!TextUtils.isEmpty(description)) {
                tvDescription.setText(description);
            }
        }
    }

    private void setListeners()
    {
        bChat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The handlers below all need the host activity, so clicks on a detached fragment are
        // ignored.
        if(getActivity() == null)
            return;

        switch (v.getId())
        {
            // bChat is the only view given this fragment as its click listener.
            case R.id.bChat:
                onChatWithUs();
                break;
        }

    }

    private void onChatWithUs() {
        if(getActivity() != null )
        {
            ((BaseActivity)getActivity()).openActivity(StoreActivity.class);
            // The activity is opened before the sheet is dismissed, because dismissal does not go
            // through onCancel and so the dismiss listener is not called.
            dismiss();
        }
    }

    /**
     * The message is shown with the request.
     */
    private void onClickCallUs() {
        // Without the permission, the request goes through BaseActivity and the user's answer
        // comes back through the permission callbacks below.
        if (!((BaseActivity)getActivity()).checkPermission(Manifest.permission.CALL_PHONE)) {
            ((BaseActivity)getActivity()).requestPermission(this, Manifest.permission.CALL_PHONE, PermissionRequestCode.CALL_PHONE_CODE,
                    "Allow app to access call ?\nGo to permission setting");
        }else {
            makeCallOnCare(true);
        }
    }

    /**
     * true sends ACTION_CALL, which places the call at once and needs CALL_PHONE; false sends
     * ACTION_DIAL, which only opens the dialer with the number filled in and needs no permission.
     */
    private void makeCallOnCare(boolean isDirectIntent) {
        QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus();
        if(isDirectIntent){
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + "+910000000000"));
            ((BaseActivity)getActivity()).openActivity(intent);
        }else {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + "+910000000000"));
            ((BaseActivity)getActivity()).openActivity(intent);
        }
    }


    /**
     * The progress dialog is hidden first; a null appData stops there, and a failed one is handed
     * to the activity's common error handling.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        ((BaseActivity)getActivity()).hideProgressDialog();

        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (tag) {

                }
            } else {
                ((BaseActivity) getActivity()).handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String displayMessage, String techMessage) {
        // Shows the user-facing message; the technical message is not displayed.
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).hideProgressDialog();
            ((BaseActivity)getActivity()).showLongToast(displayMessage);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // Shows the exception's own text as the toast message.
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).hideProgressDialog();
            ((BaseActivity)getActivity()).showLongToast(e.toString());
        }
    }

    @Override
    public void permissionGranted(int requestCode) {
        switch (requestCode) {
            // Only the call-permission code is handled; any other request code is ignored.
            case PermissionRequestCode.CALL_PHONE_CODE: {
                makeCallOnCare(true);
                break;
            }
        }
    }

    @Override
    public void permissionDenied(int requestCode) {
        switch (requestCode) {
            case PermissionRequestCode.CALL_PHONE_CODE: {
                // Denial falls back to the dialer intent, which needs no permission.
                makeCallOnCare(false);
                break;
            }
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        switch (requestCode) {
            case PermissionRequestCode.CALL_PHONE_CODE: {
                // Same fallback as a plain denial, so the user can still reach the number by hand.
                makeCallOnCare(false);
                break;
            }
        }

    }

    /**
     * Called with no arguments when the sheet is cancelled; set through
     * setPurchaseBottomSheetDismissListener.
     */
    public interface PurchaseBottomSheetDismissListener {
        void onPurchaseScreenHide();
    }
}
