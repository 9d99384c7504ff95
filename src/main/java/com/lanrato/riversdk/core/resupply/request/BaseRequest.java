/*
 * Builds and posts one resupply request synchronously. execute validates the service and record,
 * counts the attempt, and merges the service's order parameters with any extra parameters. It then
 * uses the platform key as the URL, and postRequest turns the HTTP response into a ResupplyResult.
 * Errors are returned rather than thrown, as CODE_INVALID_PARAMS or CODE_REQUEST_FAILED without
 * data. A successful response gives CODE_SUCCESS with its body parsed as JSON.
 */
package com.lanrato.riversdk.core.resupply.request;

import android.text.TextUtils;

import com.lanrato.riversdk.core.net.RequestManager;
import com.lanrato.riversdk.core.purchase.PurchaseService;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyRecord;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest implements Request2 {
    private ResupplyRecord record;
    private int attemptCount = 0;
    /**
     * Starts true; RetryRequest sets it false in its constructor, and this class only stores it
     * for callers.
     */
    private boolean enabled = true;
    /**
     * Filled through addParam; adding a key again keeps only the last value.
     */
    private Map<String,String> extraParams;
    private ResupplyCallback<JSONObject> callback;

    public BaseRequest(ResupplyRecord record){
        this.record = record;
        extraParams = new HashMap<>();
    }

    public ResupplyRecord getRecord() {
        return record;
    }

    public void addParam(String key, String value){
        extraParams.put(key, value);
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public void setCallback(ResupplyCallback<JSONObject> callback) {
        this.callback = callback;
    }

    public void disable(){
        this.enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ResupplyCallback<JSONObject> getCallback() {
        return callback;
    }

    @Override
    public ResupplyResult execute(PurchaseService service) {
        ResupplyResult result;
        if(service == null){
            return new ResupplyResult(ResupplyResult.CODE_INVALID_PARAMS, "UNKNOWN ERROR");
        }
        if(record == null || record.getStoreData() == null){
            return new ResupplyResult(ResupplyResult.CODE_INVALID_PARAMS, "Empty parameters");
        }

        // Incremented only after both checks pass, so rejected calls leave the count unchanged.
        attemptCount++;

        Map<String, String> params = service.buildOrderParams(record.getPurchase(), record.getStoreData());
        if(extraParams != null && extraParams.size() > 0){
            // Because putAll runs after buildOrderParams, an extra key replaces an order parameter
            // with the same name.
            params.putAll(extraParams);
        }
        // The platform key is used directly as the request URL; an empty key is rejected in
        // postRequest.
        String url = service.getPlatformKey(record.getStoreData().getPlatform());
        result = postRequest(url, params);
        return result;
    }

    private ResupplyResult postRequest(String url, Map<String,String> paramMap) {
        ResupplyResult result;
        if (TextUtils.isEmpty(url) || paramMap == null) {
            result = new ResupplyResult(ResupplyResult.CODE_INVALID_PARAMS, "Empty parameters");
            return result;
        }
        try {
            Response response = RequestManager.getInstance().doPostRequestSync(url, paramMap);
            // Success needs an OkHttp 2xx status and a body. The body is read once as a string,
            // and it must be a JSON object, or the JSONException branch reports
            // CODE_REQUEST_FAILED.
            if (response.isSuccessful() && response.body() != null) {
                String responseString = response.body().string();
                result = new ResupplyResult(ResupplyResult.CODE_SUCCESS, "SUCCESS");
                result.setData(new JSONObject(responseString));
            } else {
                // The message joins the body object's string form and the HTTP status message with
                // a colon.
                String msg = response.body() + ":" + response.message();
                result = new ResupplyResult(ResupplyResult.CODE_REQUEST_FAILED, msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = new ResupplyResult(ResupplyResult.CODE_REQUEST_FAILED, e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            result = new ResupplyResult(ResupplyResult.CODE_REQUEST_FAILED, e.toString());
        }
        return result;
    }
}
