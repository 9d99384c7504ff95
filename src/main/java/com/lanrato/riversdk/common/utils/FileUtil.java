/*
 * Static helpers for reading, writing, copying and deleting files and for finding an app cache
 * directory on Android. Most failures are caught and printed, not thrown, so callers see them only
 * as a null, an empty string, a false result or unchanged disk contents. Deleting and copying
 * branch on whether the path is a directory: deleteFile routes to deleteDirectory or
 * deleteRegularFile, and copyPath routes to copyDirectoryContents or moveFile, both of which
 * stream bytes through copyStream. getCacheDirectory tries external storage first and falls back
 * to internal storage, creating the directory when it is missing.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {
	public static final String TAG = "FileUtil";

	/**
	 * Deletes any existing file first, so even though the stream opens in append mode the content
	 * replaces what was there. Text is encoded with the platform default charset, and the whole
	 * content is logged.
	 */
	public static void saveToFile(String path, String content) {
		LogHelper.i(TAG, "---save2File---:"+content);
		FileOutputStream fos;
		try {
			File file = new File(path);
			if(file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(path, true);
			fos.write(content.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//读取文件，并返回文件内容的字符串
	public static String readFileToString(String path){
		// The File overload returns null for a missing file; here that becomes "", so a missing
		// file and an unreadable file both give "".
		String result = readFileToString(new File(path));
		return result == null ? "" : result;
	}
	
	//读取文件，并返回文件内容的字符串
	public static String readFileToString(File file){
		// Stays null when the file does not exist; an IOException instead gives "", which lets
		// callers tell the two cases apart.
		String result = null;
		if(file.exists()) {
			try {
				StringBuffer s = new StringBuffer();
				FileInputStream  fin = new FileInputStream(file);
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(fin, "UTF-8"));
					String line;
					// readLine strips line terminators and nothing is added back, so lines are
					// joined with no separator: "a\nb" reads as "ab".
					while((line = reader.readLine()) != null){                        
						s.append(line);
					}
					result = s.toString();
				} finally {
					fin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = "";
			}
		}
		return result;
	}
	
	/**
	 * Loads the whole file into memory in 1 KB chunks; returns null when the file is missing or
	 * reading fails.
	 */
	public static byte[] readFileBytes(String path){
		byte[] result = null;
		try {
			
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			result = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 	创建目录
	 * @param path
	 */
	public static void createDirectory(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 	通过路径获得文件名
	 * @param path
	 * @return
	 */
	public static String getFileName(String path) {
		// Returns the text after the last '/', or null when there is no '/'. For example
		// "/a/b.txt" gives "b.txt", "b.txt" gives null and "/a/" gives "".
		String fileName = null;
		int start = path.lastIndexOf("/");
		if (start != -1) {
			fileName = path.substring(start + 1, path.length());
		}
		return fileName;
	}

	/**
	 * This method deletes the file or directory specified by the path
	 * parameter.
	 * Directories are deleted together with all of their children.
	 *
	 * @param path
	 *      The path of a file or directory to delete.
	 *
	 */
	public static void deleteFile(final String path) {
		// A null or empty path, or a path that does not exist, is ignored without any result.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (!file.exists()) {
				return;
			}
			deleteFile(file);
		}
	}

	/**
	 * Returns true on success and false for a null file.
	 */
	public static boolean deleteFile(final File file) {
		if (null == file) {
			return false;
		}
		if (file.isDirectory()) {
			return deleteDirectory(file);
		} else {
			return deleteRegularFile(file);
		}
	}

	/**
	 * Depth-first removal that returns true when the directory is already gone and false when the
	 * path is a regular file. It stops at the first child that fails, leaving the remaining items
	 * in place.
	 */
	private static boolean deleteDirectory(final File directory) {
		boolean success = false;
		if (null != directory) {
			if (!directory.exists()) {
				success = true;
			} else if (directory.isDirectory()) {
				File[] items = directory.listFiles();
				// A null listing is treated like an empty folder, so only the folder itself is
				// deleted.
				if (items == null || items.length == 0) { //allow empty folder
					return directory.delete();
				}
				boolean br = true;
				for (File file : items) {
					if (file.isFile()) {
						br = file.delete();
					} else if (file.isDirectory()) {
						br = deleteDirectory(file);
					}
					if (!br) {
						break;
					}
				}
				// The directory itself is removed only after every child was deleted, because a
				// non-empty directory cannot be deleted.
				success = br && directory.delete();
			}
		}
		return success;
	}

	private static boolean deleteRegularFile(final File file) {
		boolean success = false;
		if (null != file) {
			// True when the file is already missing; false when the path is a directory.
			success = !file.exists() || file.isFile() && file.delete();
		}
		return success;
	}

	/**
	 * 将二进制码流转换为文件
	 * @param path
	 * @param bateContent
	 */
	public static File writeBytesToFile(byte[] bateContent, String path){
		// Truncates any existing file. The File is returned even when writing failed, so a
		// non-null result does not prove the bytes were written.
		BufferedOutputStream stream = null;
		File file = null;
		try {
			file = new File(path);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(bateContent);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					// Closing the buffered stream flushes the buffered bytes to disk.
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}



	/**
	 * 获得缓存目录
	 * @param context
	 * @param appName 项目名称
	 * @return
	 */
	public static File getCacheDirectory(Context context, String appName) {
		//创建缓存目录
		File appDir = getExternalDirectory(context, appName);
		// Internal storage is used only when the external lookup gave null, which
		// getExternalDirectory does only when storage is not mounted.
		if (appDir == null) {
			appDir = getInternalDirectory(context, appName);
		}
		if (appDir == null) {
			LogHelper.e(TAG, "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
		} else {
			// A failed mkdirs is only logged; the directory is still returned.
			if (!appDir.exists()) {
				if (!appDir.mkdirs()) {
					LogHelper.e(TAG, "getCacheDirectory fail ,the reason is make directory fail !");
				}
			}
		}
		return appDir;
	}
	/**
	 * 获得SDCard存储路径上的第三方的缓存目录，可借助Context.getExternalCacheDir()获得
	 * @param context
	 * @param appName
	 * @return
	 */
	public static File getExternalDirectory(Context context, String appName){
		File appDir = null;
		// Returns null only when external storage is not mounted. An empty appName selects the
		// external cache dir; otherwise a subdirectory named appName under the external files dir
		// is used.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			if(TextUtils.isEmpty(appName)){
				appDir = context.getExternalCacheDir();
			}else{
				appDir = context.getExternalFilesDir(appName);
			}
			if(appDir == null){
				// Fallback path under the storage root. With an empty appName it ends in
				// "/cache/".
				appDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/" + appName);
			}
			if (appDir == null) {
				LogHelper.e(TAG, "getExternalDirectory fail ,the reason is sdCard unknown exception !");
			} else {
				if (!appDir.exists()) {
					if (!appDir.mkdirs()) {
						LogHelper.e(TAG, "getExternalDiretory fail ,the reason is make directory fail !");
					}
				}
			}
		}else{
			LogHelper.e(TAG, "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
		}
		return appDir;
	}

	public static File getInternalDirectory(Context context, String appName) {
		File appDir = null;
		// An empty appName selects the cache dir; otherwise a subdirectory named appName is used
		// inside the files dir, not the cache dir.
		if (TextUtils.isEmpty(appName)) {
			appDir = context.getCacheDir();
		} else {
			appDir = new File(context.getFilesDir(), appName);
		}
		if(!appDir.exists()){
			if (!appDir.mkdirs()) {
				LogHelper.e(TAG, "getInternalDirectory fail ,the reason is make directory fail !");
			}
		}
		return appDir;
	}

	/**
	 * Null arguments make this do nothing. The target is truncated, and the caller keeps ownership
	 * of inputStream, which is not closed here.
	 */
	public static void writeStreamToFile(InputStream inputStream, String targetPath){
		if(inputStream != null && targetPath != null){
			File targetFile = new File(targetPath);
			byte[] b = new byte[1024];
			int len = 0;
			OutputStream outputStream = null;
			try{
				if(!targetFile.exists()){
					targetFile.createNewFile();
				}
				outputStream = new FileOutputStream(targetFile);
				// Copies in 1 KB chunks and flushes after each one.
				while((len = inputStream.read(b)) != -1){
					outputStream.write(b, 0, len);
					outputStream.flush();
				}
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				try {
					if(outputStream != null){
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies a single file or a whole directory tree and keeps the source. Returns false on any
	 * failure.
	 */
	public static boolean copyFile(String srcPath, String desPath){
		return copyPath(new File(srcPath), new File(desPath));
	}

	/**
	 * 拷贝文件或目录
	 * @param srcPath
	 * @param targetPath
	 * @return
	 */
	public static boolean copyPath(File srcPath, File targetPath) {
		if (srcPath == null) {
			return false;
		}
		// A source that does not exist is not a directory, so it goes to copyFileSimple, which
		// then returns false.
		if (srcPath.isDirectory()) {
			return copyDirectory(srcPath, targetPath);
		} else {
			return copyFileSimple(srcPath, targetPath);
		}
	}

	/**
	 * 拷贝目录
	 * @param srcDirectory
	 * @param desDirectory
	 * @return
	 */
	private static boolean copyDirectory(File srcDirectory, File desDirectory) {
		boolean success = copyDirectoryContents(srcDirectory, desDirectory, false);
		return success;
	}

	/**
	 * 拷贝单个文件
	 * @param srcFile
	 * @param desFile
	 * @return
	 */
	private static boolean copyFileSimple(File srcFile, File desFile) {
		boolean success = moveFile(srcFile, desFile, false);
		return success;
	}

	/**
	 * 拷贝目录的所有内容（文件和目录树）
	 * @param srcDirectory
	 * @param desDirectory
	 * @param move
	 * @return
	 */
	private static boolean copyDirectoryContents(
		File srcDirectory, File desDirectory, boolean move) {
		boolean success = true;
		if (srcDirectory == null
			|| desDirectory == null) {
			success = false;
			return success;
		}
		// The trailing separators make the containment check match whole path parts, so "/a/b" is
		// not confused with "/a/bc".
		String sourcePath = srcDirectory.getPath() + File.separator;
		String targetPath = desDirectory.getPath() + File.separator;
		// Refuses a target equal to or inside the source, which would otherwise recurse into its
		// own copies. For example, source "/d/x" with target "/d/x/y" gives "/d/x/y/", which
		// contains "/d/x/", so the result is false. Because this uses contains, the match can also
		// fall in the middle of the target path.
		if (targetPath.contains(sourcePath)) {
			success = false;
			return success;
		}
		if (srcDirectory.exists()) {
			if (srcDirectory.isDirectory()) {
				if (!ensureDirectory(desDirectory)) {
					success = false;
					return success;
				}
				File[] files = srcDirectory.listFiles();
				for (File file : files) {
					File childFile = new File(targetPath + file.getName());
					boolean br = true;
					if (file.isFile()) {
						br = moveFile(file, childFile, move);
					} else if (file.isDirectory()) {
						br = copyDirectoryContents(file, childFile, move);
					}
					// The first failing child aborts the copy and leaves the partial copy in
					// place.
					if (!br) {
						success = false;
						return success;
					}
				}
				// With move set, the source tree is deleted only after every child was copied.
				if (move && !deleteDirectory(srcDirectory)) {
					success = false;
				}
			} else {
				success = false;
			}
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * 拷贝文件
	 * @param srcFile
	 * @param desFile
	 * @param move
	 * @return
	 */
	private static boolean moveFile(
		File srcFile, File desFile, boolean move) {
		boolean success = true;
		if (srcFile == null || desFile == null) {
			success = false;
			return success;
		}
		// Copying a file onto itself is refused, since the destination is deleted before the copy
		// starts.
		if (srcFile.equals(desFile)) {
			success = false;
			return success;
		}
		if (srcFile.exists()) {
			if (srcFile.isFile()) {
				// An existing destination is deleted, and its parent directories are created. A
				// bare relative name has no parent, so ensureDirectory gets null and the copy
				// fails.
				if (desFile.exists()) {
					if (!desFile.delete()) {
						success = false;
						return success;
					}
				}
				if (!ensureDirectory(desFile.getParentFile())) {
					success = false;
					return success;
				}

				InputStream inputStream;
				try {
					inputStream = new FileInputStream(srcFile);

					// copyStream closes inputStream whatever the result.
					if (!copyStream(desFile, inputStream)) {
						success = false;
						return success;
					}
					// With move set, the source is deleted only after a successful copy.
					if(move){
						// 拷贝成功,清空源文件
						if (!deleteFile(srcFile)) {
							success = false;
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					success = false;
				}
			} else {
				success = false;
			}
		} else {
			success = false;
		}
		return success;
	}

	public static boolean ensureDirectory(String path) {
		return ensureDirectory(new File(path));
	}

	/**
	 * True when the path already is a directory or mkdirs created it along with its parents. False
	 * for null or for an existing non-directory.
	 */
	public static boolean ensureDirectory(File file) {
		boolean success = true;
		if (file == null) {
			success = false;
		} else {
			if (file.exists()) {
				success = file.isDirectory();
			} else {
				success = file.mkdirs();
			}
		}
		return success;
	}

	/**
	 * Takes ownership of inputStream and closes it in the finally block, truncates desFile and
	 * copies in 8 KB chunks. Returns true only when the read loop ends without an IOException.
	 */
	private static boolean copyStream(
		File desFile, InputStream inputStream) {
		boolean success = false;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = inputStream;
			out = new BufferedOutputStream(new FileOutputStream(desFile));
			byte[] buffer = new byte[8192];
			int bytesRead = 0;
			while ((bytesRead = in.read(buffer, 0, 8192)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
			success = true;
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}
}
