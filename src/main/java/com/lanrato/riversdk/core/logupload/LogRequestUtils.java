/*
 * Static helpers for the log upload protocol. buildCommonParams collects the fields every request
 * shares. postRequest sends them synchronously and returns the parsed JSON or null. createUpload
 * and resumeUpload turn that JSON into an upload result or a count of stored parts.
 * calculatePartCount sizes uploads in parts of MAX_PART_SIZE, which LogUploadHandler also uses as
 * its chunk size. Each request method returns only after the reply has arrived or the request has
 * failed.
 */
package com.lanrato.riversdk.core.logupload;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.ApiPath;
import com.lanrato.riversdk.core.logupload.model.CreateUploadResult;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.net.RequestManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRequestUtils {
    private static final String LOG_TAG = "LogRequestUtils";
    /**
     * 5 MiB, which is 5,242,880 bytes. The part count here and the chunk and offset arithmetic in
     * LogUploadHandler both depend on it.
     */
    public static final int MAX_PART_SIZE = 5 * 1024 * 1024;

    /**
     * 创建文件上传请求
     *
     * @return
     */
    public static CreateUploadResult createUpload(String token) {
        Bundle para = buildCommonParams();
        para.putString("uploadId", token);

        RequestEntity requestEntity = new RequestEntity(para);
        String url = ApiPath.getSdkInitUrl();
        url += "createUpload";

        return parseCreateUploadResult(postRequest(url, requestEntity));
    }

    /**
     * 解析创建上传请求的返回结果
     */
    private static CreateUploadResult parseCreateUploadResult(JSONObject resultJson) {
        LogHelper.i(LOG_TAG, " handleCreateUploadInfoSucc result = " + StringUtils.toJsonString(resultJson));

        // Starts as code -1 with a network error message, and that is what the caller gets back
        // when postRequest returned null.
        CreateUploadResult result = new CreateUploadResult();
        result.setMsg("network error!!");
        result.setCode(-1);

        if (null == resultJson) {
            return result;
        }
        int code = resultJson.optInt("code");
        result.setCode(code);
        result.setMsg(resultJson.optString("msg"));
        result.setResult(resultJson.optInt("result"));
        // Token and uploadId are filled only when both code and isAllowed are 1. With code 1 and
        // isAllowed not 1, the server's msg is replaced by a permission message.
        if (code == 1) {
            JSONObject json = resultJson.optJSONObject("data");
            int isAllowed = json.optInt("isAllowed");
            result.setAllowed(isAllowed);
            if (isAllowed == 1) {
                result.setToken(json.optString("token"));
                result.setUploadId(json.optString("uploadId"));
            } else {
                result.setMsg("permission denied!!");
            }
        }

        return result;
    }


    /**
     * 恢复上传
     *
     * @param uploadId
     * @return
     */
    public static int resumeUpload(String uploadId) {
        Bundle para = buildCommonParams();
        para.putString("uploadId", uploadId);

        RequestEntity requestEntity = new RequestEntity(para);
        String url = "https://logcenter.example/sdkLog/resumeUpload";
        return parseUploadProgress(postRequest(url, requestEntity));
    }

    /**
     * Returns -1 when there is no usable response, 0 when no parts are listed, and otherwise the
     * last comma-separated entry of "parts" as a number. For example, "1,2,3" gives 3 and
     * "9,10,11" gives 11.
     */
    private static int parseUploadProgress(JSONObject resultJson) {
        LogHelper.i(LOG_TAG, " handleGetUploadProgressSucc result = " + StringUtils.toJsonString(resultJson));

        int progress = -1;
        if (null != resultJson) {
            int code = resultJson.optInt("code");
            if (code == 1) {
                JSONObject json = resultJson.optJSONObject("data");
                String parts = json.optString("parts");
                if (TextUtils.isEmpty(parts)) {
                    progress = 0;
                } else {
                    // Only the text after the last comma is parsed. With no comma, lastIndexOf
                    // gives -1, so the whole string is parsed; for example, "4" gives 4.
                    progress = Integer.parseInt(parts.substring(parts.lastIndexOf(',') + 1).trim());
                }
            }
        }

        return progress;
    }

    public static int calculatePartCount(long length) {

        // This is the ceiling of length / MAX_PART_SIZE, but at least 1. For example, 0 bytes and
        // exactly 5,242,880 both give 1, 5,242,881 gives 2, and 10,485,760 gives 2.
        return length <= MAX_PART_SIZE ? 1 : (int) (length % MAX_PART_SIZE == 0 ? length / MAX_PART_SIZE : (length /
                MAX_PART_SIZE) + 1);
    }

    /**
     * Builds a new Bundle with a fresh timestamp on each call, so every request, including each
     * part upload, gets its own timeStamp.
     */
    public static Bundle buildCommonParams() {
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String ptCode = SdkState.getInstance().getConfigMap().getStringData("PTCODE");
        String productId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String deviceId = SdkState.getInstance().getUniqueId();
        // Falls back to DeviceUtils only when SdkState has no unique id and the Application is
        // available; otherwise deviceId keeps the SdkState value.
        if (StringUtils.isEmpty(deviceId) && RiverSDKApplicationProxy.getApplication() != null) {
            deviceId = DeviceUtils.getDeviceId(RiverSDKApplicationProxy.getApplication());
        }
        Bundle para = new Bundle();

        para.putString("timeStamp", timestamp);
        para.putString("gameCode", gameCode);
        para.putString("gameId", productId);
        para.putString("ptCode", ptCode);
        para.putString("deviceId", deviceId);

        return para;
    }

    /**
     * Returns null for an unsuccessful HTTP status, a missing body, an IOException or a body that
     * is not a JSON object. The parse methods turn that null into code -1 or progress -1.
     */
    private static JSONObject postRequest(String baseUrl, Map<String, String> commomParams) {
        JSONObject result = null;
        try {
            //Sync方式提交post请求
            Response response = RequestManager.getInstance().doPostRequestSync(baseUrl, commomParams);
            if (response.isSuccessful() && response.body() != null) {
                String resultStr = response.body().string();
                result = new JSONObject(resultStr);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
