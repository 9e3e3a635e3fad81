/*
 * Turns the JSON bodies of purchase-related API responses into AppData results, with
 * parseApiResponse picking one private parser per API name. Each parser builds a fresh AppData, or
 * an OrderResponse or MerchantServerPayUHash, and reads a status or error field to fill either the
 * data or an error code and message. Some parsers also write to storage: product lists go through
 * PurchaseManager, and access rows are saved through ProductManager or cleared from the access
 * table. The constructor's countryId and stateId are read only by the state and city list parsers,
 * so those two APIs need the two-argument constructor.
 */
package com.quavodor.modules.purchase.model.parser;

import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.product.model.data.ProductAccessData;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.purchase.model.data.CityData;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.data.OrderResponse;
import com.quavodor.modules.purchase.model.data.StateData;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.modules.purchase.pay_u.MerchantServerPayUHash;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseParser implements ApiParser {
	
	/**
	 * Country id stamped on every StateData built from the state list; it stays 0 when the
	 * no-argument constructor is used.
	 */
	private int countryId;
	/**
	 * State id whose entry is looked up inside the city list's data object and stamped on every
	 * CityData; with the no-argument constructor it is 0, so the city lookup uses the key "0".
	 */
	private int stateId;
	
	public PurchaseParser(int countryId, int stateId){
		this.countryId = countryId;
		this.stateId = stateId;
	}
	
	/**
	 * Leaves both ids at 0, which only matters for the state and city list APIs.
	 */
	public PurchaseParser() {  }

	/**
	 * Only responseString is handed to the parsers; jsonString is not read here. A JSONException
	 * from any parser except parseAddressID propagates to the caller.
	 */
	@Override
	public AppData parseApiResponse(String jsonString, String responseString,
									String apiName) throws JSONException {
		
		// String switch matching is exact and case-sensitive, so "post_address" must arrive in
		// lower case while most other names are upper case.
		switch (apiName) {
			case "GET_SINGLE_CHAPTER_PRODUCT":
				return parseMicroProductApiResponse(responseString);
				
				
			// Both names share one parser, which later uses apiName to decide whether products are
			// added or added-or-updated in storage.
			case "GET_ALL_MICRO_PRODUCTS":
			case "GET_PRODUCT_DETAIL":
				return parseProductAPIResponse(responseString,apiName);
				

			case "post_address":
				return parseAddressID(responseString);
				
			case "CREATE_PURCHASE_ORDER":
				return parseCreateOrderResponse(responseString);
				
			case "VERIFY_PAYMENT_TAG":
				return parsePaymentVerificationResponse(responseString);
				
			case "VERIFY_PAY_U_PAYMENT":
				return parsePayUPaymentVerificationResponse(responseString);
				
			case "UNSUBSCRIBE_PAYTM_RECURRING_PAYMENT":
				return parseUnSubscribeResponse(responseString);		

			case "GET_SUBSCRIPTION_ID":
				return parseRazorpaySubscription(responseString);
				
			case "CANCEL_RAZORPAY_SUBSCRIPTION":
				return parseCancelSubscribeResponse(responseString);
				
			case "GET_STATES_LIST":
				return parseStateListResponse(responseString);
				
			case "GET_CITIES_LIST":
				return parseCityListResponse(responseString);
				
			case "ORDER_SEARCH_PAID_INFO":
				return parseOrderSearchPaidInfoResponse(responseString);
				
				
			case "get_purchase_product_list":
				return getProductPurchaseList(responseString);
				
			case "validate_pincode":
				return parsePinCodeValidation(responseString);
				
			case "GET_PAU_U_HASH":
				return parsePayUHashResponse(responseString);
			default:
		}
		// Reached for any name with no case, so unknown APIs yield null rather than an AppData.
		return null;
	}

	/**
	 * Reads data only when status is 1, and getString throws if checksum is absent. Optional hash
	 * fields come through optString, so a missing one becomes an empty string before
	 * AppUtils.parseString.
	 */
	private AppData parsePayUHashResponse(String jsonData) throws JSONException {
		MerchantServerPayUHash response = new  MerchantServerPayUHash();
		JSONObject jObject = new JSONObject(jsonData);

		//response status 1 means that success response received.
		if(jObject.getInt("status") == 1){
			JSONObject jData = jObject.getJSONObject("data");
			String hash = AppUtils.parseString(jData.getString("checksum"));
			if (!TextUtils.isEmpty(hash)) {
				response.setPaymentHash(hash);

				String ibiboCodesHash = jData.optString("get_merchant_ibibo_codes_hash");
				String vasMobileSdkHash = jData.optString("vas_for_mobile_sdk_hash");
				String paymentDetailsMobileSdkHash = jData.optString("payment_related_details_for_mobile_sdk_hash");
				String deleteCardHash = jData.optString("delete_user_card_hash");
				String getUserCardsHash = jData.optString("get_user_cards_hash");
				String editUserCardHash = jData.optString("edit_user_card_hash");
				String saveCardHash = jData.optString("save_user_card_hash");

				response.setIbiboCodesHash(AppUtils.parseString(ibiboCodesHash));
				response.setVas_for_mobile_sdk_hash(AppUtils.parseString(vasMobileSdkHash));
				response.setPayment_related_details_for_mobile_sdk_hash( AppUtils.parseString(paymentDetailsMobileSdkHash));
				response.setDelete_user_card_hash(AppUtils.parseString(deleteCardHash));
				response.setFetch_user_cards_hash(AppUtils.parseString(getUserCardsHash));
				response.setEdit_user_card_hash(AppUtils.parseString(editUserCardHash));
				response.setSave_user_card_hash(AppUtils.parseString(saveCardHash));

				// The transactionDetails object and its four keys are required; a missing one
				// throws JSONException out of parseApiResponse even though the hashes are already
				// set.
				JSONObject jTransactionDetails = jData.getJSONObject("transactionDetails");
				response.setSUrl(AppUtils.parseString(jTransactionDetails.getString("returnUrl")));
				response.setFUrl(AppUtils.parseString(jTransactionDetails.getString("cancelUrl")));
				response.setOrderId(AppUtils.parseString(jTransactionDetails.getString("txnid")));
				response.setProductInfo(AppUtils.parseString(jTransactionDetails.getString("productinfo")));
			} else {
				response.setErrorCode(5);
				response.setErrorMessage("PAY_U # Error: Sorry! Something went wrong. Please try again later.");
			}
		} else {
			// A non-1 status without an error object returns the response with no hash and no
			// error code set.
			JSONObject jError = jObject.optJSONObject("error");
			if (jError != null) {
				response.setErrorCode(5);
				response.setErrorMessage("PAY_U # Error:" + jError.optString("message"));
			}
		}
		return response;
	}

	/**
	 * getBoolean accepts a JSON boolean or the strings "true" and "false", and throws on anything
	 * else or on a missing key.
	 */
	private AppData parsePinCodeValidation(String response) throws JSONException {
		AppData appData=new AppData();
		JSONObject jObject = new JSONObject(response);
		if(jObject.getInt("status") == 1){
			JSONObject jData = jObject.getJSONObject("data");
			appData.setData(jData.getBoolean("is_valid"));
		}else{
			appData.setErrorCode(2);
			appData.setErrorMessage("Sorry! Something went wrong. Please try again later.");
		}
		return appData;
	}

	private AppData getProductPurchaseList(String response) {
		AppData appData=new AppData();
		
		return appData;
	}

	/**
	 * Success needs status_code 200 and a data key; anything else sets error code 2. A missing or
	 * non-array orders value leaves storage untouched and returns no error.
	 */
	private AppData parseOrderSearchPaidInfoResponse(String response) throws JSONException {
		AppData appData=new AppData();
		JSONObject jObject = new JSONObject(response);
		if(jObject.has("status_code")&&jObject.getInt("status_code") == 200&&jObject.has("data")){
			JSONObject jData = jObject.getJSONObject("data");
			if(jData.has("orders")&&jData.get("orders") instanceof JSONArray){
				JSONArray jOrderArr=jData.getJSONArray("orders");
				List<ProductAccessData> items = new ArrayList<>();
				if(jOrderArr.length()>0){
					// Flattens every order's access array into one list, so 2 orders with 3 and 1
					// access entries give 4 rows. Each order must have an access array, or
					// getJSONArray throws.
					for(int i=0;i<jOrderArr.length();i++){
						JSONArray jAccessArr=jOrderArr.getJSONObject(i).getJSONArray("access");
						for(int j=0;j<jAccessArr.length();j++){
							JSONObject jAccess=jAccessArr.getJSONObject(j);
							ProductAccessData data = new ProductAccessData();
							// The user id is set only for a logged-in id above 0; otherwise the
							// row keeps ProductAccessData's own value.
							if(QuavodorApplication.getInstance().getLoggedInUserId() > 0) {
								data.setUserId(QuavodorApplication.getInstance().getLoggedInUserId());
							}
							// optString yields an empty string for absent keys, which
							// Utils.parseInt receives with 0 as its fallback.
							data.setBoardId(Utils.parseInt(jAccess.optString("curriculum_id"), 0));
							data.setCourseId(Utils.parseInt(jAccess.optString("course_id"), 0));
							data.setSubjectId(Utils.parseInt(jAccess.optString("subject_id"), 0));
							data.setIsLive(Utils.parseInt(jAccess.optString("is_live"), 0));
							data.setIsDoubtsOnChat(Utils.parseInt(jAccess.optString("is_doubt_on_chat"), 0));
							items.add(data);
						}
					}
					// Runs whenever orders is non-empty, even if every access array was empty and
					// items has no rows.
					new ProductManager().saveAccessList(items);
				}else{
					// An empty orders array clears the stored access rows instead of saving a
					// list.
					QuavodorApplication.getInstance().getHelper().clearAccessTable();
				}
			}
		}else{
			appData.setErrorCode(2);
		}
		return appData;
	}

	/**
	 * data.states is an object whose keys are state ids and whose values are names. Keys that
	 * Utils.parseInt cannot turn into a number fall back to -1 and are skipped, so
	 * {"12":"A","abc":"B"} yields one StateData with id 12.
	 */
	private AppData parseStateListResponse(String jsonString) throws JSONException{
		AppData appData = new AppData();
		List<StateData> stateList = new ArrayList<StateData>();
		JSONObject jObject = new JSONObject(jsonString);

		// optInt gives 0 for a missing status, so a response without status takes the error
		// branch.
		if(jObject.has("data") && jObject.optInt("status") == 1){
			JSONObject jData = jObject.getJSONObject("data");
			JSONObject jStateObject = jData.getJSONObject("states");
			Iterator<String> keys = jStateObject.keys();
			
			while(keys.hasNext()){
				String key = keys.next();
				int stateId = Utils.parseInt(key, -1);
				
				if(stateId == -1)
					continue;
				String stateName = jStateObject.getString(key);
				
				StateData stateData = new StateData(countryId);
				stateData.setStateId(stateId)
						 .setStateName(stateName);
				
				stateList.add(stateData);
			}
			appData.setData(stateList);
		} 	else {
			appData.setErrorCode(5);
			appData.setErrorMessage("STATE API : Sorry! Something went wrong. Please try again later.");
		}
		return appData;
	}

	private AppData parseCityListResponse(String jsonString) throws JSONException{
		AppData appData = new AppData();
		List<CityData> cityList = new ArrayList<CityData>();
		JSONObject jObject = new JSONObject(jsonString);

		if(jObject.has("data") && jObject.optInt("status") == 1){
			JSONObject jData = jObject.getJSONObject("data");
			// For stateId 7 the cities must sit under data["7"]; getJSONObject throws if that key
			// is absent.
			JSONObject jCityObject = jData.getJSONObject("" + stateId);
			Iterator<String> keys = jCityObject.keys();
			
			while(keys.hasNext()){
				String key = keys.next();
				int cityId = Utils.parseInt(key, -1);
				
				// Same skip rule as the state list: non-numeric keys give -1 and produce no
				// CityData.
				if(cityId == -1)
					continue;
				String stateName = jCityObject.getString(key);
				
				CityData cityData = new CityData(stateId);
				cityData.setCityId(cityId)
						 .setCityName(stateName);

				cityList.add(cityData);
			}
			appData.setData(cityList);
		}else {
			appData.setErrorCode(5);
			appData.setErrorMessage("CITY API : Sorry! Something went wrong. Please try again later.");
		}
		return appData;
	}

	/**
	 * An error object wins over any other content, and its code and message are both required.
	 * Without an error, a status_code other than 200 or a missing data key returns an AppData with
	 * neither data nor error set.
	 */
	private AppData parseUnSubscribeResponse(String jsonData) throws JSONException {
		AppData appData = new AppData();
		JSONObject jObject = new JSONObject(jsonData);

		if(jObject.has("error")){
			// err case
			JSONObject jError = jObject.getJSONObject("error");

			int code = jError.getInt("code");
			String message = jError.getString("message");

			appData.setErrorCode(code);
			appData.setErrorMessage(message);

		}else {
			// getInt throws JSONException when status_code is absent, because this branch only
			// runs when there is no error key.
			if(jObject.getInt("status_code") == 200 && jObject.has("data")){

				JSONObject jData = jObject.getJSONObject("data");
				String message = jData.optString("message");
				appData.setData(message);

			}
		}
		return appData;
	}

	/**
	 * On success the subscription id comes from data.id, alongside the booking, order and payment
	 * ids; optString makes any missing one an empty string.
	 */
	private AppData parseRazorpaySubscription(String response) throws JSONException {
		OrderResponse orderResponse = new OrderResponse();
		JSONObject jObject = new JSONObject(response);

		if(jObject.has("error")){
			// err case
			JSONObject jError = jObject.getJSONObject("error");

			int code = jError.getInt("code");
			String message = jError.getString("message");

			orderResponse.setErrorCode(code);
			orderResponse.setErrorMessage(message);
			
		}else {
			// Checks status equal to 1 rather than status_code 200, so a response carrying only
			// status_code throws here.
			if(jObject.getInt("status") == 1 && jObject.has("data")){

				JSONObject jData = jObject.getJSONObject("data");
				String subId = jData.optString("id");

				orderResponse.setBookingId(jData.optString("booking_id"));
				orderResponse.setOrderId(jData.optString("order_id"));
				orderResponse.setPaymentId(jData.optString("payment_id"));
				orderResponse.setOrderPaymentId(jData.optString("order_payment_id"));
				orderResponse.setRazorPaySubscriptionId(subId);
			}
		}

		return orderResponse;
	}

	/**
	 * Same shape as the unsubscribe parser, but success is status 1 and the data holds data.status
	 * as a string.
	 */
	private AppData parseCancelSubscribeResponse(String jsonData) throws JSONException {
		AppData appData = new AppData();
		JSONObject jObject = new JSONObject(jsonData);

		if(jObject.has("error")){
			// err case
			JSONObject jError = jObject.getJSONObject("error");

			int code = jError.getInt("code");
			String message = jError.getString("message");

			appData.setErrorCode(code);
			appData.setErrorMessage(message);

		}else {
			if(jObject.getInt("status") == 1 && jObject.has("data")){

				JSONObject jData = jObject.getJSONObject("data");
				String status = jData.optString("status");
				appData.setData(status);

			}
		}
		return appData;
	}

	/**
	 * Data is true only when payment_status equals 1, so 0 or 2 both give false. On failure the
	 * error object is required, its code defaults to 0 through optInt, and a fixed fallback
	 * message is used when it has none.
	 */
	private AppData parsePaymentVerificationResponse(String jsonData) throws JSONException{
		AppData appData = new AppData();
		JSONObject jObject = new JSONObject(jsonData);

		if(jObject.getInt("status") == 1){
			JSONObject jData = jObject.getJSONObject("data");
			appData.setData(jData.getInt("payment_status") == 1);
		}	else {
			JSONObject jError = jObject.getJSONObject("error");
			appData.setErrorCode(jError.optInt("code"));
			appData.setErrorMessage(jError.optString("message", "Sorry! Something went wrong. Please try again later."));
		}
		return appData;
	}

	/**
	 * Matches the payment verification parser except that the error code is always 5 instead of
	 * being read from the response.
	 */
	private AppData parsePayUPaymentVerificationResponse(String jsonData) throws JSONException{
		AppData appData = new AppData();
		JSONObject jObject = new JSONObject(jsonData);

		if(jObject.getInt("status") == 1){
			JSONObject jData = jObject.getJSONObject("data");
			appData.setData(jData.getInt("payment_status") == 1);
		}	else {
			JSONObject jError = jObject.getJSONObject("error");
			appData.setErrorCode(5);
			appData.setErrorMessage(jError.optString("message", "Sorry! Something went wrong. Please try again later."));
		}
		return appData;
	}

	/**
	 * Any status_code other than 200 requires an error object, or getJSONObject throws. The error
	 * code is fixed at 5.
	 */
	private AppData parseCreateOrderResponse(String response) throws JSONException {
		OrderResponse orderResponse = new OrderResponse();
		JSONObject jObject = new JSONObject(response);

		if(jObject.getInt("status_code") == 200){
			JSONObject jData = jObject.getJSONObject("data");
			
			orderResponse.setBookingId(jData.optString("booking_id"));
			orderResponse.setOrderId(jData.optString("order_id"));
			orderResponse.setPaymentId(jData.optString("payment_id"));
			orderResponse.setOrderPaymentId(jData.optString("order_payment_id"));
			
		} else {
			JSONObject jError = jObject.getJSONObject("error");

			orderResponse.setErrorCode(5);
			orderResponse.setErrorMessage(jError.optString("message", "Sorry! Something went wrong. Please try again later."));
		}
		return orderResponse;
	}

	/**
	 * This is the only parser that catches exceptions. Malformed JSON, a missing data.id, or a
	 * missing top-level message on a non-200 reply all end as error 5 with the generic message, so
	 * it never throws.
	 */
	private AppData parseAddressID(String jsonData) {
		AppData appData=new AppData();
		try {
			JSONObject jObject = new JSONObject(jsonData);
			if(jObject.getInt("status_code") == 200) {
				JSONObject jData=jObject.getJSONObject("data");
				appData.setData(jData.getString("id"));
			}else{
				appData.setErrorCode(5);
				appData.setErrorMessage(jObject.getString("message"));
			}
		}catch (Exception e){
			appData.setErrorCode(5);
			appData.setErrorMessage("Sorry! Something went wrong. Please try again later.");
		}
		return appData;
	}

	/**
	 * Builds MicroProducts from data.products and stores them with addORUpdateMicroProducts. The
	 * list is not put on the returned AppData, which on success carries no data.
	 */
	private AppData parseMicroProductApiResponse(String jsonData) throws JSONException {
		AppData appData = new AppData();

		List<MicroProduct> products;
		JSONObject jObject = new JSONObject(jsonData);

		if(jObject.getInt("status_code") == 200 && jObject.has("data")){
			JSONObject jData = jObject.getJSONObject("data");
			JSONArray jArr = jData.getJSONArray("products");
			products = new ArrayList<MicroProduct>();

			for(int i=0; i< jArr.length(); i++){
				JSONObject obj = jArr.getJSONObject(i);
				MicroProduct product = new MicroProduct();

				// The product_id, product_name, curriculum_id, grade_id, category_id and
				// price_with_tax keys are read with getString and must exist. Original price and
				// days till expiry default to "0" when absent.
				product.setProductId(Utils.parseInt(obj.getString("product_id"), 0));
				product.setProductName(Utils.parseString(obj.getString("product_name")));
				product.setBoardId(Utils.parseInt(obj.getString("curriculum_id"), 0));
				product.setGradeId(Utils.parseInt(obj.getString("grade_id"), 0));
				product.setCategoryId(Utils.parseInt(obj.getString("category_id"), 0));
				product.setPrice(Utils.parseInt(obj.getString("price_with_tax"), 0));
				product.setStrikeThroughPrice(Utils.parseInt(obj.optString("original_price", "0"), 0));
				product.setOfferMessage(Utils.parseString(obj.optString("offer_message")));
				// Offer end and product end dates are always written as 0 here rather than read
				// from the response.
				product.setOfferEndDate(0L);
				product.setProductEndInDays(Utils.parseInt(obj.optString("days_till_expiry", "0"), 0));
				product.setProductEndDate(0L);

				// Only this exact product id gets product type 3; no other product is given a type
				// by this parser.
				if(product.getProductId() == 4655)
					product.setProductType(3);
				
				products.add(product);
			}

			// Storage is skipped for an empty products array.
			if (products.size() > 0) {
				PurchaseManager purchaseManager = new PurchaseManager();
				purchaseManager.addORUpdateMicroProducts(products);
			}

		}else{
			// The error object is required on the failure path; its code defaults to 0 and its
			// message falls back to the generic text.
			JSONObject jError = jObject.getJSONObject("error");
			appData.setErrorCode(jError.optInt("code", 0));
			appData.setErrorMessage(jError.optString("message", "Sorry! Something went wrong. Please try again later."));
		}

		return appData;
	}

	/**
	 * An error object is handled first, taking its code and message. Otherwise status_code 200
	 * with data builds the product list, sets it as the data, and persists it in a way that
	 * depends on apiName.
	 */
	private AppData parseProductAPIResponse(String jsonData, String apiName) throws JSONException {
		AppData appData = new AppData();

		List<MicroProduct> products = new ArrayList<>();
		JSONObject jObject = new JSONObject(jsonData);
		
		if(jObject.has("error")){
			
			JSONObject jError = jObject.getJSONObject("error");
			int code = jError.getInt("code");
			String message = jError.getString("message");
			appData.setErrorCode(code);
			appData.setErrorMessage(message);
			
		}else{
			
			if(jObject.getInt("status_code") == 200 && jObject.has("data")){
				
				JSONObject jData = jObject.getJSONObject("data");
				JSONArray jArr = jData.getJSONArray("products");
				
				for(int i=0; i< jArr.length(); i++){
					
					JSONObject obj = jArr.getJSONObject(i);
					MicroProduct product = new MicroProduct();
					
					// optInt gives 0 for missing id or price and also converts numeric strings, so
					// "499" becomes 499.
					int productId = obj.optInt("id");
					int price = obj.optInt("price_with_tax");
					String productName = obj.optString("product_name");
					
					product.setSubjectIds(AppUtils.parseString(obj.optString("subject_ids"),null));
					String featureSummary = obj.optString("feature_summary");
					String description = obj.optString("description");
					product.setProductShortDesc(description);
					String tags = obj.optString("tags");
					// contains is a substring test, so any tag text that includes PG_PLUS marks
					// the product as type 1.
					if(!TextUtils.isEmpty(tags) && tags.contains("PG_PLUS")){
						product.setProductType(1);
					}
					
					product.setProductName(productName);
					product.setSubscriptionType(obj.optString("subscription_type"));
					product.setStrikeThroughPrice(Utils.parseInt(obj.optString("original_price"), 0));
					product.setProductId(productId);
					product.setPrice(price);
					product.setProductDesc(featureSummary);
					
					products.add(product);
				}
				appData.setData(products);	
			}
			
			PurchaseManager purchaseManager;
			// Products are only filled on the success path, so failures and empty arrays never
			// reach storage. An apiName outside the two cases would store nothing.
			if(products.size() != 0){
				switch (apiName) {
				
					// Adds the listed products to storage without the update path that
					// GET_PRODUCT_DETAIL uses.
					case "GET_ALL_MICRO_PRODUCTS":
						purchaseManager = new PurchaseManager();
						purchaseManager.addMicroProducts(products);
						break;
						
					case "GET_PRODUCT_DETAIL":
						purchaseManager = new PurchaseManager();
						purchaseManager.addORUpdateMicroProducts(products);
						break;
						
				}
				
			}
		}
		
		return appData;

	}

}
