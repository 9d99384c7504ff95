/*
 * Collects web-page operation records, stores them in SQLite and reports them grouped by type as
 * CUSTOM_SDK_UI events. addOperation parses each JSON record and queues it. The first call starts
 * a background loop that drains the queue into WebOperationsDao. Typed records also go into an
 * in-memory map, to which interceptUrl adds outside hosts. reportThirdPartPayResult reports and
 * drops a single type. reportOperations reports every type and then reset clears the map and the
 * older rows. reportExistedOperations reads back rows saved before the current time and reports
 * them the same way.
 */
package com.lanrato.riversdk.core.monitor;

import android.net.Uri;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.monitor.constants.EventName;
import com.lanrato.riversdk.core.monitor.constants.ReportParams;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class WebOperationTrackManager {

    public static final String TAG = "WebOperationTrackManager";

    private static volatile WebOperationTrackManager instance;

    private static final String TYPE = "type";
    private static final String EVENT = "event";
    private static final String EXTENTPARAM = "extentParam";

    private static final String MESSAGE = "message";
    private static final String RESULT = "result";
    private static final String CODE = "code";

    /**
     * Maps each operation type to its entries in arrival order: "operation|extentParam" strings
     * from addOperation, plus hosts added by interceptUrl.
     */
    private Map<String, List<String>> mOperationMap = new HashMap<>();
    /**
     * Filled by addOperation for every parsed record, typed or not, and emptied one node at a time
     * by the worker started in startRecordOprations.
     */
    private BlockingDeque<WebOperationNode> mOperationQueue = new LinkedBlockingDeque<>();
    /**
     * Type of the latest record that had a non-empty type. interceptUrl adds hosts to this type's
     * list, and a completed payment report or reset sets it back to null.
     */
    private String mCurrentOperationType;
    /**
     * Set to true only after the worker has been handed to the executor, so later calls that see
     * true do not start another drain loop.
     */
    private AtomicBoolean mIsStartOperate = new AtomicBoolean(false);

    private WebOperationTrackManager() {

    }

    public static WebOperationTrackManager getInstance() {
        if (instance == null) {
            synchronized (WebOperationTrackManager.class) {
                if (instance == null) {
                    instance = new WebOperationTrackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the drain loop when it is not yet running. The loop blocks in take() until a node
     * arrives and inserts each node into the database. It has no exit, and an InterruptedException
     * is printed and the loop continues.
     */
    public void startRecordOprations() {
        if (!mIsStartOperate.get()) {
            LogHelper.i(TAG, "startRecordOprations");
            // Persists queued operations to the database on a background worker
            TaskExecutor.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            WebOperationNode node = mOperationQueue.take();
                            WebOperationsDao.getInstance().insert(node);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mIsStartOperate.set(true);
        }
    }

    /**
     * Groups every row with a createTime earlier than now by type, using the same entry format as
     * live records, and reports them. An empty result returns without reporting or clearing.
     * Otherwise reportOperations ends in reset, which also clears the live map.
     */
    public void reportExistedOperations() {
        LogHelper.i(TAG, "reportExistedOperations");
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                long maxTime = System.currentTimeMillis();
                List<WebOperationNode> exitedOperations = WebOperationsDao.getInstance()
                        .queryListBefore(maxTime);
                if (exitedOperations.size() == 0) {
                    return;
                }
                LogHelper.i(TAG, "existedOperations size=" + exitedOperations.size());
                Map<String, List<String>> existedOperationMap = new HashMap<>();
                for (WebOperationNode node : exitedOperations) {
                    addOperation(node, existedOperationMap);
                }
                reportOperations(existedOperationMap);
            }
        });
    }

    /**
     * Missing keys read as "" through optString. The node is queued for storage even when type is
     * empty, but only typed nodes enter the map and change the current type. Calling
     * startRecordOprations here starts the worker on the first record. Invalid JSON fails before
     * anything is queued.
     */
    public void addOperation(String operation) {
        LogHelper.i(TAG, "addOperation");
        try {
            JSONObject jsonObject = new JSONObject(operation);
            String type = jsonObject.optString(TYPE);
            String event = jsonObject.optString(EVENT);
            String extentParam = jsonObject.optString(EXTENTPARAM);

            WebOperationNode node = new WebOperationNode(type, event, extentParam, TimeUtils.getCurrentTime());
            mOperationQueue.add(node);

            startRecordOprations();

            if (!TextUtils.isEmpty(type)) {
                mCurrentOperationType = type;
                addOperation(node, mOperationMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the list for a type on first use and appends one entry. With operation "click_buy"
     * and extentParam "p1" the entry is "click_buy|p1". With an empty extentParam it is just
     * "click_buy". Untyped nodes are skipped.
     */
    private void addOperation(WebOperationNode node, Map<String, List<String>> operations) {
        if (!TextUtils.isEmpty(node.getType())) {
            List<String> list = operations.get(node.getType());
            if (list == null) {
                list = new ArrayList<>();
                operations.put(node.getType(), list);
            }
            StringBuilder operationBuilder = new StringBuilder(node.getOperation());
            if (!node.getExtentParam().isEmpty()) {
                operationBuilder.append("|").append(node.getExtentParam());
            }
            list.add(operationBuilder.toString());
        }
    }

    /**
     * Parses the JSON with Gson into a map and reads its "type". If the type is non-empty, it
     * sends one event with that type's collected list and all the given params. It then removes
     * the type from the map, clears the current type and deletes that type's rows in the
     * background. A missing type, or any other exception, ends in the catch block and nothing is
     * reported.
     */
    public void reportThirdPartPayResult(String thirdPartPayParams) {
        LogHelper.i(TAG, "reportThirdPartPayResult");
        try {
            Map<String, Object> params = GsonHelper.getGson().fromJson(thirdPartPayParams, Map.class);
            final String type = (String) params.get("type");
            if (!type.isEmpty()) {
                List<String> list = mOperationMap.get(type);

                Map<String, Object> trackData = new HashMap<>();
                trackData.put(ReportParams.OPEATIONS, list);
                // Added after the operations entry, so a param named "operations" would replace
                // the collected list.
                trackData.putAll(params);
                RiverDataMonitor.getInstance().trackEvent(EventName.CUSTOM_SDK_UI, type, trackData);

                mOperationMap.remove(type);
                mCurrentOperationType = null;

                TaskExecutor.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        WebOperationsDao.getInstance().deleteBy(type);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the background thread at the end of reportOperations. It removes rows created before
     * this moment, so rows inserted after the report started but before now are also deleted.
     */
    private void reset() {
        mOperationMap.clear();
        mCurrentOperationType = null;

        long maxTime = System.currentTimeMillis();
        WebOperationsDao.getInstance().deleteBefore(maxTime);
    }

    /**
     * True when at least one type has been collected since the last reset or payment report.
     */
    public boolean existOperations() {
        int size = mOperationMap.size();
        return size > 0;
    }

    public void reportOperations() {
        reportOperations(mOperationMap);
    }

    /**
     * Sends one event per type, with the type as the event's second argument and its list under
     * OPEATIONS. reset then clears the live map even when an existing-operations map was the one
     * reported.
     */
    private void reportOperations(final Map<String, List<String>> operationMap) {
        LogHelper.i(TAG, "reportOperations");
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                for (String key : operationMap.keySet()) {
                    Map<String, Object> trackData = new HashMap<>();
                    trackData.put(ReportParams.OPEATIONS, operationMap.get(key));
                    RiverDataMonitor.getInstance().trackEvent(EventName.CUSTOM_SDK_UI, key, trackData);
                }
                reset();
            }
        });
    }

    /**
     * Host fragment that marks SDK pages. setSDKBaseUrl must be called before interceptUrl, which
     * passes this value to contains.
     */
    private String mBaseUrl;

    public void setSDKBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * Takes the host of the URL, ignoring empty URLs and URLs without a host. A host whose text
     * does not contain the base URL is added once to the current type's list. Nothing is added
     * when no list exists for the current type.
     */
    public void interceptUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Hosts outside the SDK's base url are recorded under the current operation type
        Uri uri = Uri.parse(url);
        String currentUrl = uri.getHost();
        if (currentUrl == null) {
            return;
        }
        if (!currentUrl.contains(mBaseUrl)) {
            List<String> loadUrlList = mOperationMap.get(mCurrentOperationType);
            if (loadUrlList != null && !loadUrlList.contains(currentUrl)) {
                loadUrlList.add(currentUrl);
            }
        }
    }
}
