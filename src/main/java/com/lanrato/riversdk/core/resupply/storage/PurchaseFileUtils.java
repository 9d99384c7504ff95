/*
 * Stores purchase info as encrypted files in one cache subdirectory, one file per purchase named
 * by its getFileName. saveInfo serializes with a lenient Gson, encrypts with AesWrapper and writes
 * on a background thread. loadInfo, loadInfoFromFile and loadAllInfos reverse those steps, and
 * deleteInfo removes a file by name. Empty content and decrypt or parse exceptions give null
 * instead of an exception, so callers treat such files like absent ones.
 */
package com.lanrato.riversdk.core.resupply.storage;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.util.AesWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PurchaseFileUtils {

    public static final String TAG = "PurchaseFileUtils";
    public static final String DIR_NAME = "resupply_purchase";

    private static String getDirPath(Context context){
        File parentDir = FileUtil.getCacheDirectory(context, DIR_NAME);
        // The trailing slash lets callers append a bare file name.
        return parentDir.getAbsolutePath() + "/" ;
    }

    public static void saveInfo(Context context, ResupplyPurchaseInfo purchaseInfo){
        if (purchaseInfo == null){
            return;
        }
        // Stays empty if serialization or encryption throws, and then nothing is written.
        String encryptData = "";
        try {
            Gson gson = new GsonBuilder().setLenient().create();
            String data = gson.toJson(purchaseInfo);
            LogHelper.i(TAG, "saveDataInFile data=" + data);
            encryptData = AesWrapper.getInstance().encrypt(data);
            LogHelper.i(TAG, "saveDataInFile encryptData=" + encryptData);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "saveDataInFile error:" + e);
        }
        if (StringUtils.isNotEmpty(encryptData)){
            // The write runs later on a background thread, so the file may not exist yet when
            // saveInfo returns, and an immediate loadAllInfos can miss it.
            writeFileAsync(getDirPath(context) + purchaseInfo.getFileName(), encryptData);
        }
    }

    private static void writeFileAsync(final String filePath, final String data){
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                FileUtil.saveToFile(filePath, data);
            }
        });
    }

    /**
     * Takes a full path, while deleteInfo takes a name inside the cache directory.
     */
    public static ResupplyPurchaseInfo loadInfo(String filePath){
        String data = FileUtil.readFileToString(filePath);
        if (StringUtils.isEmpty(data)){
            return null;
        }
        ResupplyPurchaseInfo info = null;
        try {
            String decryptData = AesWrapper.getInstance().decrypt(data);
            Gson gson = new GsonBuilder().setLenient().create();
            info = gson.fromJson(decryptData, ResupplyPurchaseInfo.class);
            if (info == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getPurchaseInfo error:" + e);
        }
        return info;
    }

    /**
     * Decodes the same way as loadInfo, but from a File, and logs the raw and decrypted text.
     */
    public static ResupplyPurchaseInfo loadInfoFromFile(File file){
        LogHelper.i(TAG, "getPurchaseInfo");
        ResupplyPurchaseInfo info = null;
        String data = FileUtil.readFileToString(file);
        LogHelper.i(TAG, "getPurchaseInfo data=" + data);
        if (StringUtils.isEmpty(data)){
            return null;
        }
        try {
            String decryptData = AesWrapper.getInstance().decrypt(data);
            LogHelper.i(TAG, "getPurchaseInfo decryptData=" + decryptData);
            Gson gson = new GsonBuilder().setLenient().create();
            info = gson.fromJson(decryptData, ResupplyPurchaseInfo.class);
            if (info == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getPurchaseInfo error:" + e);
        }
        return info;
    }

    /**
     * Returns an empty list when the directory is absent. Empty or undecodable files are skipped,
     * so the list can be shorter than the file count, and its order follows listFiles.
     */
    public static List<ResupplyPurchaseInfo> loadAllInfos(Context context) {
        LogHelper.i(TAG, "getAllPurchaseInfo");
        List<ResupplyPurchaseInfo> list = new ArrayList<ResupplyPurchaseInfo>();
        File dir = new File(getDirPath(context));
        ResourceUtils.getString(context, "riversdk_key");
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    ResupplyPurchaseInfo info = loadInfoFromFile(file);
                    if (info != null) {
                        list.add(info);
                    }
                }
            }
        }
        return list;
    }

    public static void deleteInfo(Context context, String fileName){
        // The name is appended to the directory path as given, with no check for null or empty.
        String filePath = getDirPath(context) + fileName;
        LogHelper.i(TAG, "deleteFile filePath = " + filePath);
        FileUtil.deleteFile(filePath);
    }
}
