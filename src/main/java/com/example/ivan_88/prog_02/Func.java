/*
 * Static helpers shared across the app. They build a namespace-aware XML pull parser over a string
 * and show a single modal message dialog on the UI thread. They report whether a network is active
 * and open a file with a VIEW intent whose MIME type is chosen from the file name. They also keep
 * a list of IMG_Upload objects so loads can be stopped by name and their bitmaps dropped. Two
 * static fields hold the shared state: the current dialog and the upload list.
 */
package com.example.ivan_88.prog_02;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Func {
    /**
     * The one message dialog on screen; showMessage dismisses the previous one before replacing
     * it, so only one is shown at a time.
     */
    private static AlertDialog dialog;

    /**
     * The parser starts before the first event of txt; the caller walks the events, and malformed
     * XML surfaces as XmlPullParserException while parsing.
     */
    public static XmlPullParser prepareXpp(String txt) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(txt));

        return xpp;
    }

    /**
     * context is cast to Activity so the dialog can be built on the UI thread, which makes this
     * callable from worker threads.
     */
    static void showMessage(final Context context, final String text) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder QuestionAnswer_builder_dlg = new AlertDialog.Builder(context);

                    View item = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.message_dlg, null, false);

                    Button OKbtn = (Button) item.findViewById(R.id.message_dlg_ok_btn);
                    OKbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.i("log1","btn");

                            // dialog refers to the dialog created below, the one holding this
                            // button.
                            dialog.dismiss();
                            // The fixed not-authorized text, matched ignoring case, also clears
                            // the saved auth info and reloads and blocks the login layout.
                            if (text.equalsIgnoreCase("не авторизован")) {
                                //пользователь не авторизован
                                G.structure_auth_info=null;
                                G.layout_login.reload_view_to_UIView();
                                G.layout_login.blockWindow();
                            }
                        }
                    });

                    TextView message_dlg_text = (TextView) item.findViewById(R.id.message_dlg_text);
                    message_dlg_text.setText(text);

                    QuestionAnswer_builder_dlg.setView(item);
                    // Not cancelable, so only the OK button closes it.
                    QuestionAnswer_builder_dlg.setCancelable(false);

                    if (dialog != null)
                        dialog.dismiss();
                    dialog = QuestionAnswer_builder_dlg.create();
                    dialog.show();
                }
                catch (Exception ex)
                {
                    // Any failure while building the dialog is only logged, so the message is
                    // lost.
                    Log.i("log1", "Ошибка окна сноообщений");
                }
            }
        });
    }



    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Null when there is no active network; a connection still being set up also counts as
        // online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    //[IMGVIEW IMG]
    //***************
    //Загрузка картинок
    private static List<IMG_Upload> imguploadlist=new ArrayList<IMG_Upload>();
    /**
     * Releases the bitmap of each load started by loadIMG, then forgets them all;
     * IMG_Upload_stop_by_name only works on entries still in the list.
     */
    public static void IMG_Upload_remove_bitmap() {
        for (int i=0; i<=imguploadlist.size()-1; i++) {
            imguploadlist.get(i).removeBitmap();
        }
        imguploadlist.clear();
    }

    /**
     * Every entry is asked to stop for that name, and none is removed from the list.
     */
    public static void IMG_Upload_stop_by_name(String name) {
        for (int i=0; i<=imguploadlist.size()-1; i++) {
            imguploadlist.get(i).stopLoad_by_name(name);
        }
    }

    /**
     * Nothing is created when offline or when src is null; src is appended to the R.string.url_img
     * base. Exceptions are printed, not thrown.
     */
    public static void loadIMG(String name, Context context, String src, ImageView imgview, ProgressBar bar, Boolean rotate, Boolean isStack,Boolean save_to_cach){
        try {
            if (Func.isOnline(context) && src != null) {
                IMG_Upload img_upload = new IMG_Upload(name,context, context.getString(R.string.url_img) + src, imgview, bar, rotate, isStack,save_to_cach);
                imguploadlist.add(img_upload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //[/IMGVIEW IMG]
    //***************

    static int dpToPx(Context context,int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        float scale = context.getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (dp*scale + 0.5f);
        return dpAsPixels;
    }

    public static void openFile(Context context, String file_name) throws IOException {
// Get URI and MIME type of file
        File file = new File(file_name);
        Uri uri = Uri.fromFile(file);

        // Check what kind of file you are trying to open, by comparing the url with extensions.
        // When the if condition is matched, plugin sets the correct intent (mime) type,
        // so Android knew what application to use to open the file
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Matches are substrings anywhere in the name and the first one wins, so ".docx" is caught
        // by ".doc", "a.pdf.txt" is treated as PDF, and ".png" is given "image/jpeg".
        if (file_name.contains(".doc") || file_name.contains(".docx")) {
            // Word document
            intent.setDataAndType(uri, "application/msword");
        } else if (file_name.contains(".pdf")) {
            // PDF file
            intent.setDataAndType(uri, "application/pdf");
        } else if (file_name.contains(".ppt") || file_name.contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (file_name.contains(".xls") || file_name.contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (file_name.contains(".zip") || file_name.contains(".rar")) {
            // ZIP or RAR archive
            intent.setDataAndType(uri, "application/zip");
        } else if (file_name.contains(".rtf")) {
            // RTF file
            intent.setDataAndType(uri, "application/rtf");
        } else if (file_name.contains(".wav") || file_name.contains(".mp3")) {
            // WAV audio file
            intent.setDataAndType(uri, "audio/x-wav");
        } else if (file_name.contains(".gif")) {
            // GIF file
            intent.setDataAndType(uri, "image/gif");
        } else if (file_name.contains(".jpg") || file_name.contains(".jpeg") || file_name.contains(".png")) {
            // JPG or PNG file
            intent.setDataAndType(uri, "image/jpeg");
        } else if (file_name.contains(".txt")) {
            // Text file
            intent.setDataAndType(uri, "text/plain");
        } else if (file_name.contains(".3gp") || file_name.contains(".mpg") || file_name.contains(".mpeg") || file_name.contains(".mpe") || file_name.contains(".mp4") || file_name.contains(".avi")) {
            // Video files
            intent.setDataAndType(uri, "video/*");
        } else {
            // Unknown extension: Android will show all applications installed on the device
            // so you can choose which application to use
            intent.setDataAndType(uri, "*/*");
        }

        try {
            // NEW_TASK is needed because context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (Exception ex)
        {
            // A failure to start an activity, for example when no app takes the type, is reported
            // through Main.sendHandlermsg instead of being thrown.
            Main.sendHandlermsg("mes", "Ошибка при открытии файла.");
        }
    }



}
