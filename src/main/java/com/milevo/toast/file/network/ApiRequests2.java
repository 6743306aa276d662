/*
 * Sends blocking Volley calls to the account and billing servers. Each static method builds a URL
 * from an ApiConfig entry and, for POSTs, a JSON body, then wraps them in an ApiJsonRequest and
 * queues it on the shared VolleyManager queue. It then waits on a RequestFuture that serves as
 * both the success and the error listener. get() therefore returns the parsed JSONObject or throws
 * ExecutionException carrying the Volley error, so callers must run these methods off the thread
 * Volley delivers responses on.
 */
package com.milevo.toast.file.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: every method is static and independent, and each call queues one request.
 */
public class ApiRequests2 {

    /**
     * 인증 서버 RSA 세션 키 요청
     *
     * @return JSONObject
     * @throws InterruptedException 예외
     * @throws ExecutionException 예외
     */
    public static JSONObject requestRsaSessionKey( boolean apply ) throws InterruptedException, ExecutionException {
        // apply is concatenated as its Java text, so the query ends in default=true or
        // default=false; encoding=BASE64 is the same encoding the signUp body declares.
        String urlTest = ApiConfig.VIRTUAL_USER_URL.GET_RSA_SESSION_KEY.getURL() +
                "?encoding=BASE64" +
                "&default=" + apply;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest( Request.Method.GET, urlTest, null, false, null, future, future );
        VolleyManager.getInstance().addRequest( request );

        // get() is called without a timeout, so the caller waits for as long as the request's
        // retry policy keeps it alive.
        return future.get();
    }

    public static JSONObject requestProducts( String productCategoryId ) throws InterruptedException, ExecutionException {

        // productCategoryId goes into the query as given, with no URL encoding; a null id becomes
        // the text null.
        String urlTest = ApiConfig.BILL_URL.GET_PRODUCTS.getURL() +
                "?supportPaymentType=GOOGLE" +
                "&productCategoryId=" + productCategoryId;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest( Request.Method.GET, urlTest, null, false, future, future );
        VolleyManager.getInstance().addRequest( request );

        return future.get();
    }

    /**
     * 인앱 구매 아이템 변경 신청
     *
     * @param currentContractId
     * @param changeProductId
     * @throws InterruptedException
     * @throws ExecutionException
     */
    public static JSONObject applyChangeInAppPurchase(String currentContractId, String changeProductId)
            throws InterruptedException, ExecutionException {

        String urlTest = ApiConfig.BILL_IN_APP_PAYMENTS.POST_APPLY_CHANGE_IN_APP_PURCHASE.getURL();

        JSONObject requestObj = new JSONObject();
        // Android's JSONObject.put drops the key when the value is null, so a null id is absent
        // from the body rather than sent as JSON null.
        try {
            requestObj.put("currentContractId", currentContractId);
            requestObj.put("changeProductId", changeProductId);
        } catch (JSONException e) {
            // A failure to build the body is only logged; the request below is still sent with
            // whatever fields were added before the exception.
            BaseLog.d(e);
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, urlTest, requestObj, false, null, future, future);
        VolleyManager.getInstance().addRequest(request);

        return future.get();
    }

    /**
     * 인앱 구매 신청
     *
     * @param productId
     * @throws InterruptedException
     * @throws ExecutionException
     */
    public static JSONObject applyInAppPurchase(String productId) throws InterruptedException, ExecutionException {

        String urlTest = ApiConfig.BILL_IN_APP_PAYMENTS.POST_APPLY_IN_APP_PURCHASE.getURL();

        JSONObject requestObj = new JSONObject();
        try {
            // applicationType is fixed to AOS_APP in each purchase call here that sends it.
            requestObj.put("applicationType", "AOS_APP");
            requestObj.put("productId", productId);
        } catch (JSONException e) {
            BaseLog.d(e);
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest( Request.Method.POST, urlTest, requestObj, false, null, future, future );
        VolleyManager.getInstance().addRequest( request );

        return future.get();
    }


    /**
     * Reports a finished purchase against an existing contract, with the contract id, purchase
     * token, order id, item, price and currency in the body. It is sent as a single attempt with a
     * long timeout, set below, in place of the request's own policy.
     */
    public static JSONObject applyCompleteInAppPurchase(String contractId,
                                                        String purchaseToken, String orderId, long purchaseDate,
                                                        String itemId, String price, String currency)
            throws InterruptedException, ExecutionException {

        String urlTest = ApiConfig.BILL_IN_APP_PAYMENTS.POST_APPLY_COMPLETE_IN_APP_PURCHASE.getURL();

        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("applicationType", "AOS_APP");
            requestObj.put("contractId", contractId);
            requestObj.put("purchaseToken", purchaseToken);
            requestObj.put("orderId", orderId);
            // purchaseDate arrives as a long and is turned into text by
            // DateTimeFormats.formatIsoDateTime before it goes into the body.
            requestObj.put("purchaseDate", DateTimeFormats.formatIsoDateTime(purchaseDate));
            requestObj.put("itemId", itemId);
            requestObj.put("price", price);
            requestObj.put("currency", currency);
        } catch (JSONException e) {
            BaseLog.d(e);
        }

        // DefaultRetryPolicy takes milliseconds, so 300 * 1000 = 300000 ms gives the server five
        // minutes to answer.
        final int APPLY_COMPLETE_IN_APP_PURCHASE_TIME_OUT = 300 * 1000; // 300 seconds
        // Zero retries means a timeout or network error fails the future after the first attempt
        // instead of posting the completion again.
        final int APPLY_COMPLETE_IN_APP_PURCHASE_NUM_RETIRES = 0;

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        Request<JSONObject> request = new ApiJsonRequest(Request.Method.POST, urlTest, requestObj, false, null, future, future);
        VolleyManager.getInstance().addRequest(request);
        // DEFAULT_BACKOFF_MULT only scales the timeout between retries, and there are none here.
        request.setRetryPolicy(
                new DefaultRetryPolicy(APPLY_COMPLETE_IN_APP_PURCHASE_TIME_OUT,
                        APPLY_COMPLETE_IN_APP_PURCHASE_NUM_RETIRES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return future.get();
    }

    /**
     * 인앱 거래 신청
     * @param productId
     * @param purchaseToken
     * @param orderId
     * @param purchaseDate
     * @param itemId
     * @param price
     * @param currency
     * @throws InterruptedException
     * @throws ExecutionException
     */
    public static JSONObject requestInAppPurchase(String productId,
                                                  String purchaseToken, String orderId, long purchaseDate,
                                                  String itemId, String price, String currency)
            throws InterruptedException, ExecutionException {

        // The body matches applyCompleteInAppPurchase except that productId takes the place of
        // contractId, and no retry policy is set here.
        String urlTest = ApiConfig.BILL_IN_APP_PAYMENTS.POST_IN_APP_PURCHASE.getURL();

        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("applicationType", "AOS_APP");
            requestObj.put("productId", productId);
            requestObj.put("purchaseToken", purchaseToken);
            requestObj.put("orderId", orderId);
            requestObj.put("purchaseDate", DateTimeFormats.formatIsoDateTime(purchaseDate));
            requestObj.put("itemId", itemId);
            requestObj.put("price", price);
            requestObj.put("currency", currency);
        } catch (JSONException e) {
            BaseLog.d(e);
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest( Request.Method.POST, urlTest, requestObj, false, null, future, future );
        VolleyManager.getInstance().addRequest( request );

        return future.get();
    }

    /**
     * 회원 가입 요청
     *
     * @param pubKeyIdx
     * @param encryptedDek
     * @param encryptedData
     * @return JSONObject
     * @throws InterruptedException 예외
     * @throws ExecutionException 예외
     */
    public static JSONObject signUp( String pubKeyIdx, String encryptedDek, String encryptedData ) throws InterruptedException, ExecutionException {
        String urlTest = ApiConfig.VIRTUAL_USER_URL.SIGN_UP.getURL();
        JSONObject requestObj = new JSONObject();
        try {
            // Tells the server that the key and data fields are BASE64 text; they are passed
            // through as given, with no encoding done in this method.
            requestObj.put( "dataEncodingMode", "BASE64" );
            requestObj.put( "pubKeyIdx", pubKeyIdx );
            requestObj.put( "encryptedDek", encryptedDek );
            requestObj.put( "encryptedData", encryptedData );
        } catch( JSONException e ) {
            BaseLog.d( e );
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest( Request.Method.POST, urlTest, requestObj, false, null, future, future );
        VolleyManager.getInstance().addRequest( request );

        return future.get();
    }


}
