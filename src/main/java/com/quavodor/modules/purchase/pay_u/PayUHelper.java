/*
 * Turns server-supplied or locally computed checksum values into the PayU SDK's PayuHashes object,
 * and cleans email addresses before they go to PayU. initialisePacUHashes copies hashes from a
 * MerchantServerPayUHash. generatePayUHashesForTesting computes them on the device, with one
 * calculateHash call per SDK command. Each call combines the merchant key, a command name, one
 * variable and a salt through PayUChecksum. Both paths write into the PayuHashes instance the
 * caller passes in, so the caller owns that object and reads the results from it afterwards.
 */
package com.quavodor.modules.purchase.pay_u;

import android.text.TextUtils;

import com.payu.india.Extras.PayUChecksum;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuHashes;
import com.payu.paymentparamhelper.PostData;

public class PayUHelper {

    /**
     * Copies each hash from the server response into the caller's PayuHashes. TextUtils.isEmpty
     * treats null and "" alike, so an empty server field leaves whatever value the target already
     * held instead of blanking it.
     */
    public static void initialisePacUHashes(PayuHashes payuHashes, MerchantServerPayUHash merchantServerPayUHash){

        // The payment hash is copied with no emptiness check, so a null or empty value from the
        // server overwrites the target's payment hash.
        payuHashes.setPaymentHash(merchantServerPayUHash.getPaymentHash());
        if(!TextUtils.isEmpty(merchantServerPayUHash.getPayment_related_details_for_mobile_sdk_hash())){
            payuHashes.setPaymentRelatedDetailsForMobileSdkHash(merchantServerPayUHash.getPayment_related_details_for_mobile_sdk_hash());
        }

        if(!TextUtils.isEmpty(merchantServerPayUHash.getVas_for_mobile_sdk_hash())){
            payuHashes.setVasForMobileSdkHash(merchantServerPayUHash.getVas_for_mobile_sdk_hash());
        }

        if(!TextUtils.isEmpty(merchantServerPayUHash.getIbiboCodesHash())){
            payuHashes.setMerchantIbiboCodesHash(merchantServerPayUHash.getIbiboCodesHash());
        }

        if(!TextUtils.isEmpty(merchantServerPayUHash.getDelete_user_card_hash())){
            payuHashes.setDeleteCardHash(merchantServerPayUHash.getDelete_user_card_hash());
        }

        if(!TextUtils.isEmpty(merchantServerPayUHash.getFetch_user_cards_hash())){
            payuHashes.setStoredCardsHash(merchantServerPayUHash.getFetch_user_cards_hash());
        }

        if(!TextUtils.isEmpty(merchantServerPayUHash.getEdit_user_card_hash())){
            payuHashes.setEditCardHash(merchantServerPayUHash.getEdit_user_card_hash());
        }

        if(!TextUtils.isEmpty(merchantServerPayUHash.getSave_user_card_hash())){
            payuHashes.setSaveCardHash(merchantServerPayUHash.getSave_user_card_hash());
        }
    }

    /**
     * Computes the SDK hashes on the device with the key from paymentParams. The general hashes
     * are always attempted; the four card hashes are attempted only when user credentials exist. A
     * hash whose PostData is null or has a non-zero code is skipped, leaving that PayuHashes field
     * unchanged.
     */
    public static void generatePayUHashesForTesting(PaymentParams paymentParams, final PayuHashes payuHashes){

        // A null credential becomes the literal "default"; the card-hash guard below compares
        // against this same text, so a user whose credentials are literally "default" also gets no
        // card hashes.
        String userCredentials = paymentParams.getUserCredentials() == null ? "default" : paymentParams.getUserCredentials();
        String key = paymentParams.getKey();
        String merchantSalt = "MERCHANT_SALT_PLACEHOLDER";

        PostData postData = new PostData();
        // payment related details for mobile sdk hash
        {
            // This command takes the user credentials as its variable, while the next two always
            // pass "default".
            postData = calculateHash(key, "payment_related_details_for_mobile_sdk", userCredentials, merchantSalt);

            // Code 0 is the only result treated as success; postData is reassigned by every block,
            // so each check reads only its own command's result.
            if (postData != null && postData.getCode() == 0) {
                payuHashes.setPaymentRelatedDetailsForMobileSdkHash(postData.getResult());
            }
        }

        // vas for mobile sdk hash
        {
            postData = calculateHash(key, "vas_for_mobile_sdk", "default", merchantSalt);

            if (postData != null && postData.getCode() == 0) {
                payuHashes.setVasForMobileSdkHash(postData.getResult());
            }
        }

        // get merchant ibibo codes
        {
            postData = calculateHash(key, "get_merchant_ibibo_codes", "default", merchantSalt);

            if (postData != null && postData.getCode() == 0) {
                payuHashes.setMerchantIbiboCodesHash(postData.getResult());
            }
        }


        // card hashes are only generated when user credentials are available
        if (!userCredentials.contentEquals("default")) {

            // get user cards
            {
                postData = calculateHash(key, "get_user_cards", userCredentials, merchantSalt);

                if (postData != null && postData.getCode() == 0) {
                    payuHashes.setStoredCardsHash(postData.getResult());
                }
            }

            // save user card
            {
                postData = calculateHash(key, "save_user_card", userCredentials, merchantSalt);

                if (postData != null && postData.getCode() == 0) {
                    payuHashes.setSaveCardHash(postData.getResult());
                }
            }

            // delete user card
            {
                postData = calculateHash(key, "delete_user_card", userCredentials, merchantSalt);

                if (postData != null && postData.getCode() == 0) {
                    payuHashes.setDeleteCardHash(postData.getResult());
                }
            }

            // edit user card
            {
                postData = calculateHash(key, "edit_user_card", userCredentials, merchantSalt);

                if (postData != null && postData.getCode() == 0) {
                    payuHashes.setEditCardHash(postData.getResult());
                }
            }
        }
    }

    /**
     * Builds one checksum for a single SDK command, with the given variable as var1. The returned
     * PostData carries a code, where 0 is success for the callers above, and the hash string in
     * getResult.
     */
    private static PostData calculateHash(String key, String command, String variable, String salt) {
        PayUChecksum checksum = new PayUChecksum();
        checksum.setKey(key);
        checksum.setCommand(command);
        checksum.setVar1(variable);
        checksum.setSalt(salt);
        PostData result = checksum.getHash();
        return result;
    }

    public static String sanitiseEmailForPayU(String email) {
        String playEmail = null;

        // The guard needs both characters and a '+' before the '@'; for "a@b+c" it fails and only
        // the replaceAll below runs, giving "a@bc".
        if(email.contains("+") && email.contains("@") && email.indexOf('+') < email.indexOf('@')) { // drop the "+tag" part of the local name
            String subString = email.substring(email.indexOf('+'), email.indexOf('@'));
            // String.replace removes every occurrence of the cut text, not only the one in the
            // local part.
            email = email.replace(subString, "");
        }

        // replaceAll takes a regex, so the '+' must be escaped; any '+' left after the tag
        // removal, such as one in the domain, is dropped here.
        playEmail =  email.replaceAll("\\+","");
        return playEmail;
    }
}
