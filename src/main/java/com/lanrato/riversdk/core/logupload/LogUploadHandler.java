/*
 * Uploads one file to the log server in parts of MAX_PART_SIZE, keeping an UploadInfo record in
 * DownloadEnv so that a later run can continue. openFile() finds the record by file path or
 * creates a new upload. It discards the record when it is invalid or finished or when the file
 * length has changed, and it may ask the server how many parts it already holds. partIndex is then
 * the 1-based number of the next part. Each uploadChunk() sends one part and parses the reply into
 * partResult. supportsResume() uses that result to record the confirmed part and advance
 * partIndex, and supportsChunkedUpload() uses it to delete the record once the upload is finished.
 */
package com.lanrato.riversdk.core.logupload;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.core.logupload.db.DownloadEnv;
import com.lanrato.riversdk.core.logupload.db.UploadInfo;
import com.lanrato.riversdk.core.logupload.model.CreateUploadResult;
import com.lanrato.riversdk.core.logupload.model.UploadPartResult;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.upload.HttpUploadHandler;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadHandler extends HttpUploadHandler {
    private static final String LOG_TAG = "LogUploadHttpHandler";
    private UploadInfo uploadInfo;
    private int partIndex = 0;
    /**
     * Result of the latest part upload; null when the reply was empty or not JSON.
     */
    private UploadPartResult partResult;

    @Override
    protected int getChunkSize2() {
        return LogRequestUtils.MAX_PART_SIZE;
    }

    /**
     * 分片上传成功时, 记录已上传的分片并指向下一个分片
     *
     * @return
     */
    @Override
    protected boolean supportsResume() {
        if (null != partResult && partResult.isSuccess()) {
            // partIndex takes the part number the server confirmed, is saved, and then moves one
            // further. For example, a confirmed part 3 stores 3 and makes partIndex 4.
            this.partIndex = partResult.getPart();
            uploadInfo.setUploadedPart(partIndex);
            DownloadEnv.getInstance().updateUploadedPart(uploadInfo.getUploadId(), partIndex);
            this.partIndex += 1;
            return true;
        }

        return false;
    }

    /**
     * Clears partResult if the body is empty or is not JSON. A missing "data" object
     * throws partway through, leaving a partially filled result.
     */
    private void parseResponse() {
        // Reset first so that a failed parse never leaves the previous part's result in place.
        this.partResult = null;
        try {
            if (!TextUtils.isEmpty(this.responseBody)) {
                JSONObject jsonObject = new JSONObject(this.responseBody);
                this.partResult = new UploadPartResult();
                this.partResult.setCode(jsonObject.optInt("code"));
                this.partResult.setResult(jsonObject.optInt("result"));
                JSONObject json = jsonObject.getJSONObject("data");
                this.partResult.setPart(json.optInt("part"));
                this.partResult.setMsg(jsonObject.optString("msg"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void openFile(DownloadTask task) throws Exception {
        File file = new File(uploadTask.getFilePath());
        // An empty file is rejected the same way as a missing one.
        if (!file.exists() || file.length() == 0) {
            throw new BaseTaskHandler.FileNotExistsException();
        }

        // A record already set through setUploadInfo, as LogZipHandler does, is used instead of
        // the lookup by path.
        if (null == uploadInfo) {
            uploadInfo = DownloadEnv.getInstance().findByFilePath(task.getFilePath());
        }

        if (null == uploadInfo) {
            createUploadInfo();
            // A new record starts at 0 uploaded parts, so the first part sent is 1.
            partIndex = uploadInfo.getUploadedPart() + 1;
            super.openFile(task);
        } else {
            //验证文件完整性，当上传的文件被修改过或者记录已失效，只能重新创建上传任务.
            if (!uploadInfo.isValid() || uploadInfo.getFileLength() != file.length() || uploadInfo.isFinished()) {
                DownloadEnv.getInstance().delete(uploadInfo.getUploadId());
                uploadInfo = null;
                // With uploadInfo now null and the stale record deleted, the recursive call looks
                // up again and, if no other record matches the path, creates a new upload.
                openFile(task);
            } else {
                // When ext is unset or false, the server's part count replaces the local one.
                // LogZipHandler sets true for a file it has just registered, which has no parts
                // yet.
                if (task.getExt() == null || (Boolean) task.getExt() == false)
                    syncUploadProgress(uploadInfo);

                partIndex = uploadInfo.getUploadedPart() + 1;
                super.openFile(task);
            }
        }
    }

    private void createUploadInfo() throws Exception {
        // Passing "" creates a new upload. A network failure throws NetException, and a refusal or
        // disallowed upload throws ServerReturnException.
        CreateUploadResult result = LogRequestUtils.createUpload("");
        if (result.isNetworkError()) {
            // 网络请求错误
            throw new BaseTaskHandler.NetException(result.getMsg());
        }

        if (!result.isSuccess() || !result.isAllowed()) {
            throw new BaseTaskHandler.ServerReturnException(result.getMsg());
        }
        String token = result.getToken();
        String uploadId = result.getUploadId();

        File file = new File(uploadTask.getFilePath());
        uploadInfo = new UploadInfo(uploadId, token, 0, LogRequestUtils.calculatePartCount(file.length()), file.getName
                (), file.getAbsolutePath(), file.length());
        DownloadEnv.getInstance().insert(uploadInfo);
    }

    /**
     * 同步上传进度
     *
     * @param uploadInfo
     */
    private void syncUploadProgress(UploadInfo uploadInfo) throws Exception {
        int uploadedPartNum = LogRequestUtils.resumeUpload(uploadInfo.getUploadId());
        // -1 means no usable reply, so opening fails rather than guessing the progress.
        if (uploadedPartNum == -1) {
            throw new BaseTaskHandler.NetException();
        }

        if (uploadInfo.getUploadedPart() != uploadedPartNum) {
            uploadInfo.setUploadedPart(uploadedPartNum);
            DownloadEnv.getInstance().updateUploadedPart(uploadInfo.getUploadId(), uploadedPartNum);
        }
        // Byte offset where the next part starts. For example, 2 stored parts give 10,485,760,
        // which is set on the task as bytes already done.
        long offset = uploadedPartNum * LogRequestUtils.MAX_PART_SIZE;
        uploadTask.setDownloadedBytes(offset);
        uploadTask.setEndTime(offset);
    }

    @Override
    protected void uploadChunk(byte[] chunk, DownloadTask task) throws Exception {
        // isLast is 1 only for the part whose number equals the total. For example, a 12 MiB file
        // has 3 parts, and only part 3 sends 1.
        int isLast = (partIndex == uploadInfo.getTotalPart()) ? 1 : 0;
        task.setRequestParams(buildPartParams(uploadInfo.getUploadId(), uploadInfo.getToken(), isLast, partIndex,
                this.getTotalLength()));
        super.uploadChunk(chunk, task);
        parseResponse();
        if (partResult != null) {
            // A rejected token goes to urlEncode, which always throws. Any other unsuccessful part
            // throws ServerReturnException, while a null partResult throws nothing here.
            if (partResult.isTokenInvalid()) {
                // token失效
                urlEncode(uploadInfo.getUploadId());
            } else if (!partResult.isSuccess()) {// 分片上传失败
                throw new BaseTaskHandler.ServerReturnException(partResult.getMsg());
            }
        }
    }

    /**
     * Requests a new token for the same uploadId, saves it to the record and to DownloadEnv, then
     * throws so that the current chunk still counts as failed. A network error or a refusal throws
     * ServerReturnException instead.
     */
    private void urlEncode(String uploadId) throws Exception {
        CreateUploadResult uploadResult = LogRequestUtils.createUpload(uploadId);
        if (uploadResult.isNetworkError()) {
            throw new BaseTaskHandler.ServerReturnException(uploadResult.getMsg());
        }

        if (uploadResult.isSuccess() && uploadResult.isAllowed()) {
            String token = uploadResult.getToken();
            uploadInfo.setToken(token);
            DownloadEnv.getInstance().updateToken(uploadId, token);
            throw new Exception("Invalid token!!");
        } else {
            throw new BaseTaskHandler.ServerReturnException(uploadResult.getMsg());
        }
    }


    /**
     * 全部分片上传完成时删除上传记录
     *
     * @return
     */
    @Override
    protected boolean supportsChunkedUpload() {
        // The record is deleted only after a successful part when uploadInfo reports finished;
        // otherwise it stays for resuming.
        if (null != partResult && partResult.isSuccess() && uploadInfo.isFinished()) {

            DownloadEnv.getInstance().delete(uploadInfo.getUploadId());
            return true;
        }

        return false;
    }

    /**
     * 网络请求公参信息
     *
     * @param uploadId
     * @param token
     * @param index
     * @param totalLength
     * @return
     */
    private Map<String, String> buildPartParams(String uploadId, String token, int isLast, int index, long
            totalLength) {
        Bundle params = LogRequestUtils.buildCommonParams();
        params.putString("uploadId", uploadId);
        params.putString("token", token);
        params.putString("partNumber", String.valueOf(index));
        params.putString("isLast", String.valueOf(isLast));
        // size is the whole file's length from getTotalLength, not the length of this part.
        params.putString("size", String.valueOf(totalLength));
        RequestEntity requestEntity = new RequestEntity(params);
        return requestEntity;
    }

    @Override
    protected void release() {
        super.release();
        uploadInfo = null;
        partIndex = 0;
        partResult = null;
        // DownloadEnv is closed after the fields are cleared; the next openFile goes through
        // DownloadEnv.getInstance() again for its lookups.
        DownloadEnv.getInstance().close();
    }

    public UploadInfo getUploadInfo() {
        return uploadInfo;
    }

    public void setUploadInfo(UploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }
}
