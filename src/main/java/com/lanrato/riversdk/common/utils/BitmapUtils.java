/*
 * Decodes, downsamples, rotates, re-encodes and writes image files and bitmaps. compressImageFile
 * and compressImage shrink a file in place: they decode it, lower JPEG quality until the encoded
 * bytes fall under a size limit, decode those bytes back and overwrite the file as PNG.
 * compressBitmap chains readPictureDegree, decodeSampledBitmap, saveBitmapToFile and rotateBitmap
 * to produce a small, upright copy at a new path. rotateBitmap and saveBitmapToFile recycle the
 * bitmap they are given, so callers must not use it afterwards.
 */
package com.lanrato.riversdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap工具类
 */
public class BitmapUtils {

    public static final String TAG = "BitmapUtil";

    /**
     * 压缩图片
     *
     * @param filePath 路径
     */
    public static void compressImageFile(String filePath) {
        // 产生缩放后的Bitmap对象
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight without allocating pixels; the flag is
        // cleared before the real decode.
        opts.inJustDecodeBounds = true;// 设置成了true,不占用内存，只获取bitmap宽高
        // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
        BitmapFactory.decodeFile(filePath, opts);
        opts.inJustDecodeBounds = false;


        // 缩放图片的尺寸
        int width = opts.outWidth;
        int height = opts.outHeight;

        // Landscape images wider than 720 are sampled by width and portrait images taller than
        // 1280 by height, with truncation: 2000x1000 gives 2000/720 = 2.77, so 2; 1000x3000 gives
        // 3000/1280 = 2.34, so 2. Square images take 1.
        if (width > height && width > 720f) {
            // 压缩到一个固定宽度
            opts.inSampleSize = (int) (opts.outWidth / 720f);
        } else if (width < height && height > 1280f) {
            // 压缩到一个固定高度
            opts.inSampleSize = (int) (opts.outHeight / 1280f);
        } else {
            opts.inSampleSize = 1;
        }
        // Keeps the sample size at least 1.
        if (opts.inSampleSize <= 0) {
            opts.inSampleSize = 1;
        }

        //获取缩放后图片
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        // Overwrites the source file with the re-encoded result.
        saveCompressedBitmap(bitmap, filePath);
    }


    /**
     * 根据压缩算法，对Bitmap进行压缩，并写到指定文件中
     *
     * @param desBitmap 压缩bitmap
     * @param filePath  输出文件路径
     * @return 压缩后的bitmap
     */
    public static Bitmap saveCompressedBitmap(Bitmap desBitmap, String filePath) {
        int quality = 100;
        Bitmap bitmap = desBitmap;// 首先保存图片

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Encodes in memory to measure the size. The loop below re-encodes while the result
        // exceeds 1024 KB, using integer division, so at least 1025*1024 bytes. Quality is lowered
        // after each encode, so the first loop pass repeats quality 100 and the next uses 90.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);

        // 保存大小
        while (output.toByteArray().length / 1024 > 1024) {
            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            quality -= 10;
        }

        ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
        // The JPEG bytes are decoded back, so the saved image carries the JPEG loss, and are then
        // written as PNG, where the quality argument of 90 has no effect because PNG is lossless.
        Bitmap compressedBitmap = BitmapFactory.decodeStream(input, null, null);

        try {
            FileOutputStream out = new FileOutputStream(filePath);
            compressedBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the in-memory pixel size of the decoded bitmap, not the file size.
        LogHelper.e(TAG, "bitmap size=" + getBitmapSize(compressedBitmap));
        return compressedBitmap;
    }


    /**
     * Works like saveCompressedBitmap applied to the decoded file, but with a 1000 KB limit and
     * quality lowered before each re-encode (90, 80, ...). Returns false only when writing the
     * file throws.
     */
    public static boolean compressImage(String fileName) {
        LogHelper.i(TAG, "compressImage");
        int quality = 100;
        // 保存图片
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

        // 保存大小
        while (output.toByteArray().length / 1024 > 1000) {
            output.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
        Bitmap result = BitmapFactory.decodeStream(input, null, null);
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            result.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * 获取Bitmap字节长度
     *
     * @param bitmap 位图
     * @return 字节长度
     */
    public static long getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // From API 12 getByteCount is used, otherwise row bytes times height; a 100x100 ARGB_8888
        // bitmap gives 400 * 100 = 40000 bytes either way.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getByteCount()
                : bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 压缩图片
     *
     * @param oldPath 压缩前文件路径
     * @param newPath 结果文件路径
     * @return 压缩后的文件
     */
    public static File compressBitmap(String oldPath, String newPath) {
        // Orientation must be read from oldPath first, because two steps later that file is
        // rewritten as a PNG that no longer carries the original EXIF orientation.
        LogHelper.e(TAG, "compressBitmap oldPath = " + oldPath + " newPath="+newPath);
        //读取图片角度
        int degree = readPictureDegree(oldPath);
        LogHelper.e(TAG, "compressBitmap degree = " + degree);
        Bitmap tempBitmap = decodeSampledBitmap(oldPath);
        // Overwrites oldPath with the downsampled PNG and recycles tempBitmap; if saving fails,
        // destFile is null and the next line throws.
        File destFile = saveBitmapToFile(tempBitmap, oldPath);
        // Decodes the rewritten file again, rotates it and writes the upright result to newPath;
        // the return value is null if that last write fails.
        tempBitmap = decodeSampledBitmap(destFile.getAbsolutePath());
        Bitmap loadedBitmap = rotateBitmap(tempBitmap,degree);
        File compressFile = saveBitmapToFile(loadedBitmap, newPath);
        return compressFile;
    }

    /**
     * 返回已旋转的图片
     *
     * @param picturePath 图片路径
     */
    private static Bitmap loadRotatedBitmap(String picturePath) {
        // Decodes a downsampled bitmap and rotates it by the file's EXIF orientation, recycling
        // the unrotated copy when a rotation is applied.
        Bitmap loadedBitmap = decodeSampledBitmap(picturePath);
        //读取图片角度
        int degree = readPictureDegree(picturePath);
        return rotateBitmap(loadedBitmap, degree);
    }

    /**
     * 按照一定的角度旋转图片
     *
     * @param loadedBitmap 待调整的图片
     * @param degree       旋转角度
     * @return 已旋转的图片
     */
    public static Bitmap rotateBitmap(Bitmap loadedBitmap, int degree) {
        Bitmap returnBitmap = loadedBitmap;
        // A zero angle or a null bitmap returns the input itself. Otherwise a filtered, rotated
        // copy is built and the original is recycled; for example, 90 degrees turns 400x300 into
        // 300x400.
        if (degree != 0 && loadedBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            returnBitmap = Bitmap.createBitmap(loadedBitmap, 0, 0, loadedBitmap.getWidth(),
                                               loadedBitmap.getHeight(), matrix, true);
            if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
                loadedBitmap.recycle();
            }
        }
        return returnBitmap;
    }

    /**
     * 图片旋转角度
     *
     * @param filePath 文件路径
     * @return 旋转角度
     */
    private static int readPictureDegree(String filePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                     ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped; normal, missing and mirrored orientations
            // yield 0, as does a read error.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "readPictureDegree error:" + e.getMessage());
        }
        return degree;
    }

    /**
     * 调整图片大小
     *
     * @param filePath 待调整图片
     * @return 调整后的图片
     */
    public static Bitmap decodeSampledBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        BitmapFactory.decodeFile(filePath, options);
        // Target box for downsampling, 200 by 200 pixels.
        int width = 200;
        int height = 200;
        // 采样率取宽高缩放比例中较小的一个
        int sampleSize = 1;
        // Each ratio is rounded and the smaller one wins: 1000x600 gives a width ratio of 5 and a
        // height ratio of 3, so sampling by 3 decodes about 333x200. A thin 1000x50 image rounds
        // the height ratio to 0, which BitmapFactory treats as 1.
        if (options.outHeight > height || options.outWidth > width) {
            int caculateHeight = Math.round((float) options.outHeight / (float) height);
            int caculateWidth = Math.round((float) options.outWidth / (float) width);
            sampleSize = caculateHeight < caculateWidth ? caculateHeight : caculateWidth;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // Returns an immutable ARGB_8888 copy of the decoded bitmap; the call throws if the file
        // could not be decoded.
        Bitmap sampleBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        return sampleBitmap;
    }

    /**
     * 保存位图文件到指定的路径
     *
     * @param bm       位图文件
     * @param filePath 输出文件路径
     * @return 结果文件
     */
    public static File saveBitmapToFile(Bitmap bm, String filePath) {
        File myCaptureFile = null;
        try {
            myCaptureFile = new File(filePath);
            // An existing file is deleted first, so the path receives a fresh PNG encoded at
            // quality 100.
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
            FileOutputStream out = new FileOutputStream(myCaptureFile);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The bitmap is recycled right after encoding, so the caller's reference is unusable
            // afterwards.
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // On an IO error the method returns null instead of the File.
            myCaptureFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            myCaptureFile = null;
        }
        return myCaptureFile;
    }

    /**
     * 根据路径获取图片
     *
     * @param filePath 路径
     * @return 位图
     */
    public static Bitmap getBitmap(String filePath) {
        LogHelper.i(TAG, "getBitmap filePath = " + filePath);
        Bitmap tempBitmap = null;
        // An empty path and a decode exception both give null; BitmapFactory also returns null for
        // files it cannot decode.
        if (!StringUtils.isEmpty(filePath)) {
            try {
                tempBitmap = BitmapFactory.decodeFile(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getBitmap error e = " + e);
            }
        }
        return tempBitmap;

    }

    /**
     * 缩放bitmap
     *
     * @param bitmap 待缩放的元图
     * @param scaleFactor 缩放比例
     * @return 缩放后的图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleFactor) {
        // 计算缩放比例
        Matrix matrix = new Matrix();
        // Applies the same factor to both axes with filtering: 0.5 on 400x200 gives 200x100, and
        // the input bitmap is left as is.
        float scale = scaleFactor;
        matrix.postScale(scale, scale);

        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                                   true);
    }

}
