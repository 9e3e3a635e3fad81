/*
 * Shows a bottom sheet of five payment choices and turns a tap into a gateway code for the caller.
 * newInstance stores the product in the arguments bundle, and setupDialog reads it back and fills
 * productType from it when no nonzero type was set earlier. A tap is sent to the registered
 * callback and the sheet is then dismissed; without a callback, taps do nothing and the sheet
 * stays open. After the first layout pass the peek height is set to the content's measured height,
 * so the collapsed sheet shows every option.
 */
package com.quavodor.modules.purchase.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.modules.purchase.model.data.MicroProduct;

public class ShowPaymentOptionBottomSheet extends BottomSheetDialogFragment {

    /**
     * Checked on each tap; while null, clicks are ignored and the sheet is not dismissed.
     */
    private PaymentOptionCallback paymentOptionCallback;
    /**
     * Zero means not yet chosen; setupDialog then takes the product's type, so a nonzero value
     * must be set before the dialog is built to win.
     */
    private int productType;
    /**
     * Read from the arguments in setupDialog, not from newInstance directly, so it is null until
     * the dialog is set up or when no product was passed.
     */
    private MicroProduct product;
    /**
     * Kept so the layout listener can reach the behavior after setupDialog has returned.
     */
    private BottomSheetBehavior mBottomSheetBehavior;

    public interface PaymentOptionCallback {
        void onPaymentOptionSelection(int pgType);
    }

    public void setPaymentOptionCallback(PaymentOptionCallback paymentOptionCallback) {
        this.paymentOptionCallback = paymentOptionCallback;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    /**
     * A null product leaves the "product" key out of the bundle, so setupDialog later reads null
     * and keeps productType as set.
     */
    public static ShowPaymentOptionBottomSheet newInstance(MicroProduct product) {

        Bundle args = new Bundle();
        if (product != null) {
            args.putParcelable("product", product);
        }
        ShowPaymentOptionBottomSheet fragment = new ShowPaymentOptionBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View view = View.inflate(getContext(), R.layout.e_payment_option, null);
        dialog.setContentView(view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            product = bundle.getParcelable("product");
            // Only a zero productType is replaced; for example, setProductType(2) followed by a
            // product of type 5 keeps 2.
            if (product != null && productType == 0) {
                productType = product.getProductType();
            }
        }

        TextView tvCreditCard = view.findViewById(R.id.tvCreditCard);
        TextView tvDebitCard = view.findViewById(R.id.tvDebitCard);
        TextView tvNetBanking = view.findViewById(R.id.tvNetBanking);
        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvPaytm = view.findViewById(R.id.tvPaytm);

        tvCreditCard.setOnClickListener(itemSelectListener);
        tvDebitCard.setOnClickListener(itemSelectListener);
        tvNetBanking.setOnClickListener(itemSelectListener);
        tvWallet.setOnClickListener(itemSelectListener);
        tvPaytm.setOnClickListener(itemSelectListener);

        /**
         * Once laid out, set the peek height to the full sheet height
         */
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        // The inflated view's parent is the sheet container inside the dialog's CoordinatorLayout,
        // and its layout params carry the sheet behavior.
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // If the container has some other behavior, the peek height is left at its default.
        if (behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes it run once, so later layout passes do not
                    // reset the peek height.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener((this));
                    // The measured height is known only after layout; if the content measures 600
                    // px, the peek becomes 600 px and the whole list shows when collapsed.
                    int peakHeight = view.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(peakHeight);
                }
            });
        }
    }

    /**
     * One listener serves all five options; the clicked view's id picks the code.
     */
    private View.OnClickListener itemSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (paymentOptionCallback != null) {
                // An id outside the switch keeps 0 and is still passed to the callback.
                int pgType = 0;
                switch (v.getId()) {
                    // Credit card, debit card, net banking and wallet all produce 4; only the
                    // Paytm option produces 1.
                    case R.id.tvCreditCard: {
                        if (product != null && product.getSubscriptionType().equals("1")) {
                            pgType = 4;
                        } else {
                            pgType = 4;
                        }
                        break;
                    }
                    case R.id.tvDebitCard: {
                        pgType = 4;
                        break;
                    }
                    case R.id.tvNetBanking: {
                        pgType = 4;
                        break;
                    }
                    case R.id.tvWallet: {
                        pgType = 4;
                        break;
                    }
                    case R.id.tvPaytm: {
                        pgType = 1;
                        break;
                    }

                }
                // The callback runs before dismiss, so it can still use the fragment's state.
                paymentOptionCallback.onPaymentOptionSelection(pgType);
                dismiss();
            }
        }
    };
}
