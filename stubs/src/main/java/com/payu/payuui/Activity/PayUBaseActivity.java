// Stand-in for the PayU checkout UI (com.payu.payuui.Activity.PayUBaseActivity), which is not
// available to this build: it takes no payment and always answers with a failed, unpaid
// transaction.
package com.payu.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payu.india.Model.PaymentParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started with the "payuConfig", "payment_params" and "payu_hashes" extras. Finishes at once
 * with RESULT_CANCELED and, under "payu_response", a JSON description of the
 * transaction with status "failure". No payment is ever made.
 */
public class PayUBaseActivity extends Activity {

    private static final String STATUS_FAILURE = "failure";
    private static final String FAILURE_REASON = "Online payment is not available in this build";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentParams paymentParams = getIntent().getParcelableExtra("payment_params");
        String response = failedTransaction(paymentParams).toString();

        Intent result = new Intent();
        result.putExtra("payu_response", response);
        setResult(RESULT_CANCELED, result);
        finish();
    }

    private JSONObject failedTransaction(PaymentParams paymentParams) {
        JSONObject transaction = new JSONObject();
        try {
            transaction.put("status", STATUS_FAILURE);
            transaction.put("error_Message", FAILURE_REASON);
            if (paymentParams != null) {
                transaction.put("key", paymentParams.getKey());
                transaction.put("txnid", paymentParams.getTxnId());
                transaction.put("amount", paymentParams.getAmount());
                transaction.put("productinfo", paymentParams.getProductInfo());
                transaction.put("firstname", paymentParams.getFirstName());
                transaction.put("email", paymentParams.getEmail());
                transaction.put("phone", paymentParams.getPhone());
            }
        } catch (JSONException e) {
            // put only throws for non-finite numbers, and every value here is a String.
            throw new IllegalStateException(e);
        }
        return transaction;
    }
}
