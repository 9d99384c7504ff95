/*
 * Chooses the file that the log upload sends, then hands it to LogUploadHandler. A task with
 * completed bytes continues as it is. Otherwise the first unfinished stored record is resumed.
 * Otherwise the log directory is zipped into a "log_upload" folder beside it, falling back to
 * zipping one chosen log file and then to a plain copy of it. A new upload is then registered and
 * stored, and the task is pointed at the resulting file. Every branch that does not throw ends in
 * super.openFile(task).
 */
package com.lanrato.riversdk.core.logupload;

import android.util.Log;

import com.lanrato.riversdk.common.log.file.FileLogger;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ZipUtils;
import com.lanrato.riversdk.core.logupload.db.DownloadEnv;
import com.lanrato.riversdk.core.logupload.db.UploadInfo;
import com.lanrato.riversdk.core.logupload.model.CreateUploadResult;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogZipHandler extends LogUploadHandler {
    private static final String LOG_TAG = "LogZipHandler";
    private static final String ZIP_SUFFIX = ".zip";
    /**
     * Shared by all instances and created on first use by getDateFormat().
     */
    private static SimpleDateFormat dateFormat;

    @Override
    protected void openFile(DownloadTask task) throws Exception {
        // Completed bytes mean this task is already partway through an upload, so no new file is
        // chosen.
        if (getCompletedSize() > 0) {
            // 当前是断点续传
            super.openFile(task);
        } else if (resumeUnfinishedUpload(task)) {
            // 如果有尚未上传完成的日志文件, 接着上次未完成的文件上传
            super.openFile(task);
        } else {
            // 获取日志目录
            String logDirPath = parseResponse();
            if (StringUtils.isEmpty(logDirPath)) {
                throw new BaseTaskHandler.FileNotExistsException("log dir does not exist!!");
            }
            CreateUploadResult result = LogRequestUtils.createUpload("");
            // A refused request stops here before any zipping. Its uploadId and token are the ones
            // later stored for the new file.
            if (!result.isSuccess() || !result.isAllowed()) {
                throw new BaseTaskHandler.ServerReturnException(result.getMsg());
            }
            String folder = createUploadInfo() + File.separator;
            // 压缩日志文件
            String zipFilepath = zipLogs(logDirPath, folder + getDateFormat().format(new Date()) +
                            "_riversdklog" + ZIP_SUFFIX);

            String targetFilepath = zipFilepath;

            if (StringUtils.isEmpty(zipFilepath)) {
                // 压缩失败,使用日志文件的副本作为目标文件
                File file = urlEncode(logDirPath);
                if (file == null) {
                    throw new BaseTaskHandler.FileNotExistsException("zip file failed!!");
                }

                String filename = file.getName();
                String suffix = "_copy.log";
                // Keeps the name up to its last dot and adds "_copy.log"; for example, "app.log"
                // becomes "app_copy.log".
                String fn = filename.substring(0, filename.lastIndexOf(".")) + suffix;
                targetFilepath = folder + fn;

                boolean b = FileUtil.copyFile(file.getAbsolutePath(), targetFilepath);
                if (!b) {
                    // An empty path gives a File that does not exist, so the check below throws
                    // FileNotExistsException.
                    targetFilepath = "";
                }

            }
            File targetFile = new File(targetFilepath);
            if (!targetFile.exists()) {
                // 文件不存在 跳过本次上传操作
                throw new BaseTaskHandler.FileNotExistsException();
            }
            // 保存uploadInfo任务信息
            enqueueUploadInfo(result.getUploadId(), result.getToken(), targetFile);

            // 将当前日志文件作为上传目标文件 添加至DownloadTask的相关字段中
            task.setFileName(targetFile.getName());
            task.setFilePath(targetFilepath);
            // true tells LogUploadHandler not to ask the server for progress, because this upload
            // was only just created.
            task.setExt(true);
            // The record set by enqueueUploadInfo is used directly, so super.openFile starts at
            // part 1 without creating another upload.
            super.openFile(task);
        }
    }

    /**
     * 获取日志目录路径
     */
    private String parseResponse() {
        String logDirPath = FileLogger.getLogDir();
        if (StringUtils.isEmpty(logDirPath)) {
            return "";
        }

        File fileDir = new File(logDirPath);
        // A path that names a regular file or nothing at all counts as no log directory.
        if (!fileDir.exists() || fileDir.isFile()) {
            return "";
        }

        return logDirPath;
    }

    private void enqueueUploadInfo(String uploadId, String token, File targetFile) {
        // 保存uploadInfo任务信息
        UploadInfo uploadInfo = new UploadInfo(uploadId, token, 0, LogRequestUtils.calculatePartCount
                (targetFile.length()), targetFile.getName(), targetFile.getAbsolutePath(), targetFile.length());
        setUploadInfo(uploadInfo);
        DownloadEnv.getInstance().insert(uploadInfo);
    }

    /**
     * 压缩日志文件夹
     *
     * @param logDirPath 日志文件夹
     * @param zipFile    zip日志文件
     */
    private String zipLogs(String logDirPath, String zipFile) {
        String filePath = zipFile;
        boolean result = zipDirectory(logDirPath, zipFile);

        if (!result) {
            // 如果文件夹压缩失败, 则只压缩选出的单个日志文件
            File file = urlEncode(logDirPath);
            if (file == null) {
                return "";
            }
            File outputfile = new File(zipFile);
            String filename = file.getName();
            filename = filename.replace(".", "_");
            // The fallback zip goes beside the intended zip and is named after the chosen file
            // with its dots turned into underscores; for example, "app.log" becomes "app_log.zip".
            filePath = outputfile.getParentFile().getAbsolutePath() + "/" + filename + ZIP_SUFFIX;
            result = zipDirectory(file.getAbsolutePath(), filePath);
            if (!result) {
                filePath = "";
            }
        }
        return filePath;
    }

    /**
     * 压缩文件夹
     *
     * @param logDirPath 日志文件夹
     * @param zipFile    zip日志文件
     */
    private boolean zipDirectory(String logDirPath, String zipFile) {
        boolean result;
        try {
            result = ZipUtils.zip(logDirPath, zipFile);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Starting from the first listed entry, each later non-directory whose name is not below the
     * first entry's name, ignoring case, replaces the result, so the last such file wins. For
     * example, a listing of a.log, c.log, b.log yields b.log. Returns null when the path is not a
     * directory or has no entries.
     */
    private File urlEncode(String logDirPath) {
        File resultFile = null;

        //1.判断目录是否存在
        File file = new File(logDirPath);
        if (!file.exists() || !file.isDirectory()) {
            return null;
        }

        //2.获取目录所有文件
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        //3.按文件名选出目标文件
        resultFile = files[0];
        String first = resultFile.getName();
        for (int i = 1; i < files.length; i++) {
            File f = files[i];
            if (f.isDirectory()) {
                continue;
            }
            //3.1 文件名不小于第一个文件名的, 记为结果
            String s = f.getName();
            if (first.compareToIgnoreCase(s) > 0) {
                continue;
            }

            resultFile = f;
        }

        return resultFile;
    }

    /**
     * Creates the log_upload directory beside the log directory when it is missing, and returns
     * its absolute path.
     */
    private String createUploadInfo() {
        String logDirPath = FileLogger.getLogDir();

        File logDir = new File(logDirPath);
        File dir = new File(logDir.getParentFile(), "log_upload");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir.getAbsolutePath();
    }

    private SimpleDateFormat getDateFormat() {
        if (null == dateFormat)
            dateFormat = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.getDefault());
        return dateFormat;
    }

    private boolean resumeUnfinishedUpload(DownloadTask task) {
        // 查询缓存中的上传记录
        List<UploadInfo> list = DownloadEnv.getInstance().queryAll();
        if (list == null || list.size() == 0) {
            return false;
        }

        for (UploadInfo uploadInfo : list) {
            // Finished or invalid records are deleted as the loop passes them. The first usable
            // one is resumed, and later records are left untouched.
            if (uploadInfo.isFinished() || !uploadInfo.isValid()) {
                DownloadEnv.getInstance().delete(uploadInfo.getUploadId());
            } else {
                // 获取尚未完成的日志文件, 接着上次未完成的文件上传
                Log.e(LOG_TAG, "start resumeUpload uploadInfo=" + uploadInfo.toString());
                setUploadInfo(uploadInfo);

                task.setFileName(uploadInfo.getFileName());// 本地文件名
                task.setFilePath(uploadInfo.getFilePath());// 本地文件地址
                // false makes LogUploadHandler ask the server how many parts it already holds
                // before continuing.
                task.setExt(false);
                return true;
            }
        }

        return false;
    }

}
