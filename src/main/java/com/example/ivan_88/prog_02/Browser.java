/*
 * Hosts a WebView that opens the address given in the starting intent's "URL" extra, after copying
 * in the cookies held by POST_Query's cookie store. Pages ask for downloads through JavaScript
 * alerts of the form "download#<path>". The alert handler starts a worker thread that checks the
 * storage permission. With the permission it downloads at once; without it, it keeps the path in
 * last_file_url so that onRequestPermissionsResult can start the download after a grant.
 * doDownload fetches the R.string.url base plus that path into memory and saves it as
 * <page>_<sid>.png in a Download folder, reporting progress through update_download_info
 * notifications keyed by an id taken from global_did.
 */
package com.example.ivan_88.prog_02;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class Browser extends AppCompatActivity {
    /**
     * Path from the latest download alert, stored before the permission check so the grant
     * callback can resume that download.
     */
    private String last_file_url = null;
    /**
     * Request code used by both permission requests and matched again in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 0;

    /**
     * Next download id; each doDownload takes one under a lock on Browser.class, and it serves as
     * both the notification id and the broadcast request code, so concurrent downloads keep
     * separate notifications.
     */
    private static Integer global_did = 0;
    public static Integer download_id = -1;
    /**
     * Action put on the intent that a finished-download notification broadcasts to
     * NotificationReceiver, with the file path as its "extra".
     */
    public static String BROADCAST_ACTION = "com.example.ivan_88.prog_02.OPENFILE";

    /**
     * Most recently created Browser, set in onCreate; worker threads and static methods reach it
     * through getBActivity for permission calls.
     */
    private static Activity activity;
    public static Activity getBActivity()
    {
        return activity;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);
        activity=this;
        // permitAll lifts StrictMode's thread checks, network access on the main thread among
        // them, on devices newer than GINGERBREAD.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Null when the starting intent carries no "URL" extra.
        String url=getIntent().getStringExtra("URL");

        WebView webview = (WebView)findViewById(R.id.browser);

        // JavaScript must be on because pages talk to the app through alert() calls that
        // MyWebChromeClient intercepts.
        webview.getSettings().setJavaScriptEnabled(true );
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setDomStorageEnabled(true);

        webview.setWebChromeClient(new MyWebChromeClient());

        webview.setWebViewClient(new MyWebViewClient());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // WebView cookies are cleared first, then each cookie in POST_Query's store is set for its
        // own domain, so the page is loaded with those cookies only.
        List<org.apache.http.cookie.Cookie> cookies = POST_Query.getCookieStore().getCookies();
        cookieManager.removeAllCookie();
        if (cookies != null) {
            for(org.apache.http.cookie.Cookie cookie:cookies) {
                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; "
                        + cookie.getPath() + "=" + cookie.getDomain();
                cookieManager.setCookie(cookie.getDomain(), cookieString);
            }
        }

        webview.loadUrl(url);


    }
    /**
     * Returning false from shouldOverrideUrlLoading keeps every link navigation inside this
     * WebView instead of handing it to another app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        /**
         * confirm() releases the page's waiting alert() call, and returning true keeps the WebView
         * from showing its own dialog; both happen for every alert, download or not.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (message.equalsIgnoreCase("doAlert")) {
            }
            //Better not forget the following line.
            result.confirm();
            // The message is split on '#', so "download#files/a?page=3&sid=ab" gives ["download",
            // "files/a?page=3&sid=ab"]; only a first part equal to "download", ignoring case and
            // surrounding spaces, starts a download.
            ArrayList<String> list=new ArrayList<>();
            try {
                String ln="";
                for (int i=0; i<=message.trim().length()-1; i++) {
                    if (message.charAt(i)!='#')
                        ln=ln+message.charAt(i);
                    else
                    {
                        list.add(ln);
                        ln="";
                    }
                }
                list.add(ln);
                //<path>#<path>
                //<0>#<1>
                if (list.get(0).trim().equalsIgnoreCase("download")) {
                    // A bare "download" yields a one-element list, so get(1) throws; the catch
                    // below logs it and the alert is still confirmed.
                    Log.i("log1", list.get(1));

                    // Permission checks and the blocking network reads in doDownload run on this
                    // worker thread rather than the UI thread.
                    Thread thread = new Thread(null, new Runnable() {

                        @Override
                        public void run() {

                            last_file_url=list.get(1);

                            // Without the grant, the download is left to
                            // onRequestPermissionsResult; with it, the download starts now from
                            // the R.string.url base plus the stored path.
                            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                                Log.i("QR","Нету разрешение на использование определения геолокации");
                                ActivityCompat.requestPermissions(getBActivity(),
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                            }
                            else {
                                Log.i("QR","Есть разрешение на использование определения геолокации");

                                doDownload(getBaseContext().getString(R.string.url)+ last_file_url);
                            }
                            // Runs after either branch and asks again only if the permission is
                            // still missing and Android reports that no rationale is due.
                            verifyStoragePermissions(getBActivity());
                        }



                    }, "Load_image_thread");
                    thread.start();  //Запускаем поток

                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.i("log1",ex.toString());
            }
            return true;
        }
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Call super rather than return false;
            return super.onConsoleMessage(consoleMessage);
        }
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (progress == 100) {
                // At 100 the page has finished loading and the indicator is hidden; nothing here
                // shows it again.
                ProgressBar progress_bar=(ProgressBar)findViewById(R.id.browser_load_indicator);
                progress_bar.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_browser, menu);

        LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Custom header whose back button finishes the activity; it is attached as an always-shown
        // action view, and only on HONEYCOMB and later, so older devices get just the menu_browser
        // items.
        final View view = inflater.inflate(R.layout.browser_header, null, false);

        final ImageView back_btn = (ImageView) view.findViewById(R.id.browser_back);
        back_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        //Проверяем версия устройства
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menu.add(Menu.NONE, 0, Menu.NONE, "custom").setActionView(view).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;

    }

    /**
     * Returns the value of the tag parameter, e.g. "…?page=3&sid=ab" with "page" gives "3"; it is
     * null when the parameter is absent and "" only when parsing throws.
     */
    public static String getQueryString(String url, String tag){
        String str="";
        try {
            Uri uri = Uri.parse(url);
            str = uri.getQueryParameter(tag);
        }
        catch (Exception ex) {}
        return  str;
    }
    private void doDownload(String current_url){

        final Integer did;
        // Read and increment happen together under the class lock, so two download threads never
        // get the same id.
        synchronized (Browser.class) {
            did = Browser.global_did;
            global_did++;
        }

        // page and sid make up the saved file name; an absent one, being null, appears as the text
        // "null" in the name.
        String page=getQueryString(current_url,"page");
        String sid=getQueryString(current_url,"sid");

        URLConnection ucon = null;
        InputStream is = null;
        try {
            // A bad URL or connection failure ends the download with only a stack trace, with no
            // toast or notification.
            ucon = new URL(current_url).openConnection();
            is = ucon.getInputStream();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return;
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }

        BufferedInputStream bis = new BufferedInputStream(is);

        // getContentLength gives -1 when the server sends no length.
        int totalSize=ucon.getContentLength();
        File SDCardRoot=null;
        // External storage is used only when it is mounted writable; otherwise the app's internal
        // files directory holds the Download folder.
        if (isExternalStorageWritable()) {
            SDCardRoot = Environment.getExternalStorageDirectory();
        }
        else {
            SDCardRoot = getBaseContext().getFilesDir();
        }

            /*Создаем путь по которому будет создавать папка, в зависимости от наличия носителя*/
        File f = new File(SDCardRoot, "Download");
        if (!f.exists())
            f.mkdirs();
        // Free space is compared with the content length; an unknown length of -1 always passes.
        if (SDCardRoot.getFreeSpace()>totalSize) {

            // For page "3" and sid "ab" this is <root>/Download/3_ab.png.
            final File file = new File(SDCardRoot + "/Download", page + "_" + sid + ".png");
            // page and sid come from the URL, so the resolved file is checked to lie inside
            // Download before anything is written.
            if (!isInsideFolder(f, file)) {
                Log.i("log1", "Invalid file name: " + file.getName());
                return;
            }

            // A file that already exists is not fetched again; the user is told and it is opened
            // through Func.openFile.
            if (file.exists()) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Browser.this.getBaseContext(),
                                    "Файл: " + file.getName()+" уже скачан!", Toast.LENGTH_LONG).show();
                        }
                    });

                    Func.openFile(getBaseContext(),file.toString());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Browser.this.getBaseContext(),
                                "Загрузка файла: " + page + "_" + sid + ".png", Toast.LENGTH_LONG).show();
                    }
                });

                // The whole body is buffered in memory, growing from 50 bytes, and the file is
                // created only after the read completes, so a failed read leaves no file behind.
                final ByteArrayBuffer baf = new ByteArrayBuffer(50);
                long old_result=0;
                try {
                    long current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                        // The integer divisions run before the float conversion, giving whole
                        // units of 2 KiB; with totalSize 2,097,152, total_res is 1024, and after
                        // 1,048,576 bytes baf_res is 512 and result is 50.
                        float baf_res=baf.length()/1024/2;
                        float total_res=totalSize/1024/2;

                        //индикатор загрузки
                        long result=Math.round((100*(baf_res)) / total_res);

                        // The notification is refreshed only when the percentage rises, not for
                        // every byte read.
                        if (Math.round(old_result)<Math.round(result)){
                            Browser.update_download_info(this,file.getName(),file,Math.round(total_res), Math.round(baf_res), did,false);
                            old_result = result;
                        }
                    }
                    bis.close();
                    if (file != null) {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Browser.this.getBaseContext(),
                                            "Загрузка файла: " + file.getName() + " завершена.", Toast.LENGTH_LONG).show();
                                }
                            });
                            // The final notification shows 1 of 1 (100%) and is marked finished so
                            // that tapping it opens the file; it is sent before the bytes are
                            // written.
                            update_download_info(this, file.getName(), file, 1, 1, did, true);
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                fos.write(baf.toByteArray());
                            } finally {
                                fos.close();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // An OutOfMemoryError while buffering ends the download with nothing written.
                    e.getStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    /**
     * Canonical paths resolve ".." and links, so a page of "../x" leads to <root>/x_ab.png and
     * fails the test; the trailing separator stops a sibling such as "Download2" from passing as a
     * prefix match, and an IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts; read-only media makes doDownload fall back to internal
        // storage.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
            return true;
        else
            return false;
    }

    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permissionState = ContextCompat.checkSelfPermission(getBActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When Android says a rationale should be shown, this only logs; the request is made only
        // in the other case.
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            boolean showPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(getBActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showPermissionRationale) {
                Log.i("log1","asd1");
            } else {
                ActivityCompat.requestPermissions(
                        getBActivity(),
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE:
                // A cancelled request arrives with empty grantResults and takes the else branch,
                // as a denial does.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // last_file_url is null if no download alert has run; otherwise the stored
                    // path is fetched on a new thread.
                    if(last_file_url != null) {
                        // The download runs off the UI thread, as it does from the page's alert.
                        new Thread(null, new Runnable() {
                            @Override
                            public void run() {
                                doDownload(getBaseContext().getString(R.string.url)+ last_file_url);
                            }
                        }, "Load_image_thread").start();
                    }
                }
                else
                {
                    // The toast is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(),
                                    "Загрузка файла отменена!", Toast.LENGTH_LONG).show();
                        }
                    });

                }
                // If request is cancelled, the result arrays are empty.
                return;
        }
    }

    /**
     * Explicit intent aimed at NotificationReceiver; the caller wraps it in a broadcast
     * PendingIntent.
     */
    public static Intent createIntent(Context context, String action, String extra) {
        Intent intent = new Intent(context,NotificationReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(action);
        intent.putExtra("extra", extra);
        return intent;
    }
    /**
     * Percentage uses integer arithmetic, so 512 of 1024 shows "name 50.0%"; a total_size of 0
     * throws ArithmeticException, which is caught, so 0 is shown. context must be an Activity
     * because of the cast, and a failed cast is caught and logged.
     */
    public static void update_download_info(Context context, String filename, File pathfile,  int total_size, int curent_size, Integer did, final boolean down_finish){
        float result=0;
        try {
            result = (curent_size * 100) / total_size;
        } catch (Exception e) {}
        final float finalResult = result;

        try {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //индикатор загрузки
                    String title="";
                    if (down_finish)
                        title = "<b><font color=#262C38>" + "Загрузка" + " (Открыть)" + "</color></b>";
                    else
                        title = "<b><font color=#262C38>" + "Загрузка" + "</color></b>";
                    String mypath="";
                    if (pathfile != null) {
                        mypath=pathfile.toString();
                    }
                    //Нажатие на кнопку
                    PendingIntent pIntent2 = PendingIntent.getBroadcast(context, did, createIntent(context, BROADCAST_ACTION, mypath), PendingIntent.FLAG_UPDATE_CURRENT);
                    //Обычное нажатие

                    Intent resultIntent = new Intent(context, Main.class);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent.getActivity(
                            context,
                            0,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

                    // Auto-cancel removes the notification once it is tapped.
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.png_file)
                                    .setContentTitle(Html.fromHtml(title))
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(Html.fromHtml(filename+" "+finalResult+"%")))
                                    .setAutoCancel(true);

                    // Only the finished notification gets a tap action, which broadcasts the file
                    // path. Notifying with did as the id replaces the same download's earlier
                    // notification instead of adding a new one.
                    if (down_finish) {
                        mBuilder.setContentIntent(pIntent2);
                    }

                    // Gets an instance of the NotificationManager service
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Builds the notification and issues it.
                    mNotificationManager.notify(did, mBuilder.build());
                }
            });
            // Logged once the UI work is posted, which may be before it runs.
            Log.d("ImageManager","total_size:"+total_size+" curent_size:"+curent_size);
        } catch (Exception e) {
            e.getStackTrace();
            Log.d("ImageManager","ERROR:"+e);
        }
    }

}
