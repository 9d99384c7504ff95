/*
 * Decodes an image file on the AsyncTask background thread, shrunk by a power of two toward the
 * activity's display size, and sets it on an ImageView when done. Execute it with the file path as
 * the first parameter. The activity and the view are held weakly, so a collected activity yields
 * no bitmap and a collected view drops the result.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class ImageLoadTask extends AsyncTask {
   private final WeakReference<ImageView> imageViewRef;
   private final WeakReference<Activity> activityRef;
   private String path;

   public ImageLoadTask(Activity activity, ImageView imageView) {
      this.imageViewRef = new WeakReference<>(imageView);
      this.activityRef = new WeakReference<>(activity);
   }

   /**
    * At least one path must be passed, since only element 0 is read.
    */
   protected Bitmap loadImage(String... images) {
      this.path = images[0];
      Activity activity = this.activityRef.get();
      if(activity == null) {
         return null;
      }
      return this.decodeSampledBitmap(activity, this.path);
   }

   protected void showBitmap(Bitmap bitmap) {
      if(this.imageViewRef != null && bitmap != null) {
         ImageView imageView = this.imageViewRef.get();
         if(imageView != null) {
            imageView.setImageBitmap(bitmap);
         }
      }

   }

   private Bitmap decodeSampledBitmap(Activity activity, String path) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // This first pass reads only the dimensions, without allocating pixels, so the sample size
      // is known before the real decode.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      DisplayMetrics displayMetrics = new DisplayMetrics();
      // Uses the activity's display size as the target; the caller passes a live activity.
      activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      options.inSampleSize = this.calculateInSampleSize(options, displayMetrics.widthPixels, displayMetrics.heightPixels);
      options.inJustDecodeBounds = false;
      Bitmap bitmap = BitmapFactory.decodeFile(path, options);
      return bitmap;
   }

   /**
    * For a 4000x6000 file and a 1080x1920 display, the halves are 2000 and 3000; both exceed the
    * target at size 1, so the size doubles to 2, where 1500 no longer exceeds 1920, and 2 is
    * returned.
    */
   private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
      int height = options.outHeight;
      int width = options.outWidth;
      int inSampleSize = 1;
      if(height > reqHeight || width > reqWidth) {
         int halfHeight = height / 2;

         for(int halfWidth = width / 2; halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth; inSampleSize *= 2) {
            ;
         }
      }

      return inSampleSize;
   }

   protected Object doInBackground(Object[] objects) {
      // AsyncTask hands over an Object array, copied here into a String array; a non-String
      // parameter makes the copy throw ArrayStoreException.
      return this.loadImage(Arrays.copyOf(objects, objects.length, String[].class));
   }

   protected void onPostExecute(Object o) {
      this.showBitmap((Bitmap)o);
   }
}
