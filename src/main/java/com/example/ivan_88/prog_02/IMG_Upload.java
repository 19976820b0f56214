/*
 * Loads one image into an ImageView, taking it from a process-wide LruCache when present and
 * otherwise downloading it on a background thread, then hiding the optional ProgressBar and
 * setting the bitmap on the UI thread. All the work starts from the constructor, which builds the
 * shared cache on first use and calls CreateGetImageProcessing; that either posts the cached
 * bitmap or starts doGetImage. The download path goes doGetImage, ThreadGetImage,
 * getBitmapFromURL, and stores the scaled result in the cache when save_to_cach is set. Static
 * lastThread and currentThread let stacked loads wait on an earlier load thread. The context must
 * be an Activity.
 */
package com.example.ivan_88.prog_02;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class IMG_Upload {

    public ImageView iv;
    private String src;
    private ProgressBar bar;
    private Boolean rotate;
    private Boolean isStack;
    private Bitmap bitmap;
    /**
     * Shared by every instance: the load thread a stacked load waits on. doGetImage reads it when
     * this object is built and replaces it when its run starts.
     */
    private static Thread lastThread = null;
    /**
     * Latest load thread started by any instance; a stacked run copies it into lastThread.
     */
    private static Thread currentThread = null;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private Boolean save_to_cach = false;
    /**
     * Set by stopLoad_by_name. doGetImage checks it only before downloading, so a download already
     * under way still finishes and is shown.
     */
    private Boolean stop = false;
    private Context context;
    private String name;

    /**
     * Static, so one cache measured in bytes serves all instances; the first constructor sizes it
     * and later contexts reuse it.
     */
    private static LruCache<String, Bitmap> mMemoryCache;
    private Integer memClass;
    private Integer cacheSize;


    public IMG_Upload(String name,Context context,
                      String src, ImageView img,
                      ProgressBar bar,
                      Boolean rotate,
                      Boolean isStack,
                      Boolean save_to_cach) {

        this.src = src;
        this.iv = img;
        this.bar = bar;
        this.rotate = rotate;
        this.isStack = isStack;
        this.save_to_cach = save_to_cach;
        this.name = name;
        this.stop = false;

        this.context = context;

        if(mMemoryCache == null){
            ActivityManager am = ( ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
            memClass = am.getMemoryClass();
            // getMemoryClass is in megabytes, so this is one eighth of the app heap in bytes: a
            // class of 64 gives 1024*1024*64/8 = 8,388,608.
            cacheSize = 1024 * 1024 * memClass / 8;
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in bytes rather than number of items.
                    return bitmap.getByteCount();
                }
            };
        }

        try {
            CreateGetImageProcessing();
        }catch (Exception e){
            e.printStackTrace();
            Log.d("log1","ImageTaskError:"+e);
        }

    }

    public void stopLoad_by_name(String name){
        // The == test covers two nulls and the same String object; equals handles matching text
        // held in different objects.
        if(this.name == name || (this.name != null && this.name.equals(name))){
            stop = true;
        }
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public void removeBitmap(){
        if(bitmap != null){
           bitmap = null;
        }
    }

    /**
     * Runs on the constructor's thread. A cache hit is rotated and posted straight to the UI; a
     * miss starts a new thread running doGetImage and records it in currentThread.
     */
    private  void  CreateGetImageProcessing(){
        try{

            bitmap = check_for_getImage(src);
            if (bitmap == null) {

                currentThread = new Thread(null, doGetImage, "Load_image_thread");
                currentThread.start();

            } else {

                Log.i("log2","Картинка была взята из кэша");
                if (rotate) {
                    try {
                        if(bitmap != null){
                            bitmap = RotateBitmap(bitmap, -90);
                        }

                    } catch (Exception e) { e.printStackTrace();
                        Log.i("log3","error:"+e); }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    // Copies the bitmap when the runnable is made, so a later removeBitmap before
                    // it runs does not change what gets shown.
                    final Bitmap mBitmap = bitmap;
                    public void run() {
                        if(bar != null) {
                            bar.setVisibility(View.GONE);
                        }
                        iv.setImageBitmap(mBitmap);
                    }
                });

            }
        }catch (Exception e){

            e.printStackTrace();
            Log.d("log1","ERROR CreateGetImageProcessing Error:"+e);
        }
    }

    /**
     * Does nothing when the key is already cached, so the first bitmap stored for a URL stays.
     * LruCache counts bytes through sizeOf and drops least recently used entries once cacheSize is
     * passed.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            Log.d("log3", "size:" + mMemoryCache.size() + " maxSize200");
            if (mMemoryCache.size() == 200) {
                mMemoryCache.evictAll();
            }
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    private void addImage_to_Cache(String src,Bitmap bitmap){
        addBitmapToMemoryCache(src, bitmap);
    }

    private Bitmap check_for_getImage(String src){
        return getBitmapFromMemCache(src);
    }

    private Runnable doGetImage = new Runnable() {

        // Field initializers run before the constructor body, so this captures lastThread as it
        // stood before this object started its own thread.
        final Thread lastThreadSave = lastThread;

        public void run() {
            try {
            // Without isStack the load starts at once and leaves lastThread untouched.
            if (isStack) {
                lastThread = currentThread;
                if (lastThreadSave != null) {
                    lastThreadSave.join();
                }
            }

            if(!stop){
                ThreadGetImage();
            }

        } catch (Exception e) {e.getStackTrace(); Log.i("log3","Ошибка 4 e:"+e); }
        }
    };

    private void  ThreadGetImage(){

        try{
            // Runs on the load thread, which keeps the network call off the UI thread.
            bitmap = getBitmapFromURL(src);
                    // The cache receives the scaled image before rotation, and nothing if the
                    // download failed.
                    if (save_to_cach == true && bitmap != null) {
                        addImage_to_Cache(src, bitmap);
                    }
                    Log.i("log2","Картинка была скачана из сети");
                    if (rotate) {
                        try {
                            if(bitmap != null) {
                                bitmap = RotateBitmap(bitmap, -90);
                            }
                        } catch (Exception e) {}
                    }

                    ((Activity) context).runOnUiThread(new Runnable() {
                        // Reads the bitmap field when it runs, not when posted, so a removeBitmap
                        // in between shows an empty image; a failed download likewise sets null
                        // and only hides the bar.
                        public void run() {
                            if(bar != null) {
                                bar.setVisibility(View.GONE);
                            }
                            iv.setImageBitmap(bitmap);
                        }
                    });

        }catch (Exception e){e.printStackTrace();Log.i("log3","Ошибка 3 e:"+e);}
    }

    /**
     * A negative angle turns counterclockwise; at -90 a 400x320 bitmap becomes 320x400. The true
     * flag filters the resampled pixels.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Returns null on IO or out-of-memory errors, or when the image does not decode. The result
     * is scaled to 40% per side, so 1000x800 becomes 400x320.
     */
    public Bitmap getBitmapFromURL(String src) throws MalformedURLException {
        Bitmap bitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap new_btmp = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            // If the stream does not decode, new_btmp is null and so is the result.
            if (new_btmp != null) {
                // The int cast truncates, so a 999-pixel side becomes 399.
                bitmap = Bitmap.createScaledBitmap(new_btmp, (int) (new_btmp.getWidth()*0.4), (int) (new_btmp.getHeight()*0.4), true);
            }
        }catch (OutOfMemoryError e){e.printStackTrace();Log.i("log3","Ошибка 1 e:"+e);}
        catch (IOException e) {e.printStackTrace();Log.i("log3","Ошибка 2 e:"+e);}

        return bitmap;
    }

}
