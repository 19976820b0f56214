/*
 * Builds the login screen, sends the entered login to the server on a background thread, and on
 * success turns the inflated main screen into the start window. Pressing Enter inflates the main
 * layout on the UI thread, then a worker thread runs these steps in order: it polls for the XML
 * reply, parses the "datauser" block into the shared G.structure_auth_info, wires the main
 * screen's listeners, loads and rounds the reader's photo, and sets the menu header title. The
 * side menu is locked by blockWindow while this screen is up, and success or Cancel unlocks it.
 * The fields isBtnEnterClick and dialog_msg carry state between clicks.
 */
package com.example.ivan_88.prog_02;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Login screen on top of Layout_Manager; the constructor does all wiring, and the only other
 * methods are the menu lock, the photo rounding helper and the doAny hook.
 */
public class layout_Login extends Layout_Manager {
    public static Integer currentPage = 0;
    /**
     * Set while a login worker is running so repeated Enter presses start no second request; the
     * worker clears it as its last step.
     */
    private Boolean isBtnEnterClick = false;
    private LayoutInflater ltInflater;
    /**
     * Holds whichever yes/no dialog (call or e-mail) is showing, so its buttons and the next
     * dialog can dismiss it.
     */
    private AlertDialog dialog_msg;
    private View view;
    /**
     * Login field; its text is read on the worker thread when the request is built.
     */
    private TextView login_name;
    private TextView login_password;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Loads R.layout.layout_login through the base class, sets the title, locks the menu, then
     * attaches the Enter and Cancel handlers.
     */
    public layout_Login(final Context context) {
        super(context, false, false, R.layout.layout_login);
        super.setTitle("Авторизация");
        // Locks the menu before any handler exists, so the drawer stays hidden and disabled until
        // login succeeds or Cancel restores it.
        blockWindow();
        login_name = (TextView) getView().findViewById(R.id.login_name);
        login_password = (TextView) getView().findViewById(R.id.login_password);

        Button btn_enter = (Button) getView().findViewById(R.id.login_btn_enter);
        // Enter handler; the clearing and keyboard steps run on every press, and only the request
        // part is guarded by isBtnEnterClick.
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the login and search screens and, below, resets any earlier search result
                // to count "0" and page 0, so a new session starts without old results.
                G.layout_login.removeAll(false);
                G.layout_search.removeAll(true);
                if (G.structure_result_search != null) {
                    G.structure_result_search.setCount("0");
                    G.structure_result_search.setPage(0);
                }
                // Hides the soft keyboard by using the window token of the focused view; if
                // nothing has focus this step is skipped.
                View view = ((Activity) context).getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Guard against overlapping requests: a second press while the worker runs does
                // nothing past this point.
                if (isBtnEnterClick == false) {
                    isBtnEnterClick = true;
                    ltInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The main layout is inflated here on the UI thread and handed to the worker
                    // as finalView; the worker only attaches listeners to this detached view and
                    // installs it at the end.
                    view = ltInflater.inflate(R.layout.layout_main, null, false);
                    final View finalView = view;
                    // Named "XML_login"; every network wait and parse below runs off the UI
                    // thread, and UI changes go through runOnUiThread or the Main and G helpers.
                    Thread thread1 = new Thread(new Runnable() {
                        public void run() {
                            Log.d("log1", "Login btn \"Enter\" was clicked!");
                            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                            parameters.add(new BasicNameValuePair("id", "WIrbis"));
                            parameters.add(new BasicNameValuePair("action", "Mobile/Pers"));
                            // Only the login text is sent, together with the fixed "id" and
                            // "action" values that select the server handler.
                            parameters.add(new BasicNameValuePair("login", login_name.getText().toString()));

                            // Sends the request to the URL from R.string.url; the result is picked
                            // up later through GetResultQuery, which stays null until a reply
                            // arrives.
                            POST_Query PQ = new POST_Query(context.getString(R.string.url), parameters);
                            // poll for the server reply, giving up after about 100 checks
                            Integer i = 0;
                            // Each pass sleeps 200 ms before checking, and the loop stops at i =
                            // 101, so the longest wait is 101 × 200 ms, about 20 seconds.
                            do {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                i++;
                            } while (PQ.GetResultQuery() == null && i <= 100);

                            // The reply is checked again after the loop, because the loop also
                            // ends on timeout.
                            if (PQ.GetResultQuery() != null) {
                                Log.d("log1", "server answer XML:" + PQ.GetResultQuery());
                                // The parser gets the tag names to collect and the block name
                                // "datauser"; only the first parsed record is used, stored in G
                                // for the rest of the app.
                                parce_Auth auth_info = new parce_Auth();
                                List<String> name = new ArrayList<String>();
                                name.add("id");
                                name.add("searchdb");
                                name.add("name");
                                name.add("sername");
                                name.add("father");
                                name.add("email");
                                name.add("book_all");
                                name.add("book_dolg");
                                name.add("src");
                                name.add("summ_msg");
                                name.add("err");
                                List<String> blockName = new ArrayList<String>();
                                blockName.add("datauser");
                                auth_info.start(PQ.GetResultQuery(), name, blockName);
                                // An empty list means the reply held no usable "datauser" block;
                                // that case falls to the silent branch near the end.
                                if (auth_info.getList().size() > 0) {
                                    G.structure_auth_info = (structure_Auth_info) auth_info.getList().get(0);
                                    // A parse error is checked before the server's own err field,
                                    // so a broken reply is reported as "Ошибка:" plus the parse
                                    // message, not as a login failure.
                                    if (G.structure_auth_info.getXMLError() == null) {
                                        // A null err means the server accepted the login; only
                                        // then is the main screen set up.
                                        if (G.structure_auth_info.getErr() == null) {
                                            final TextView advanced_search = (TextView) finalView.findViewById(R.id.layout_main_advanced_search);
                                            final ImageView phone = (ImageView) finalView.findViewById(R.id.layout_main_call);
                                            final ImageView email = (ImageView) finalView.findViewById(R.id.layout_main_email);
                                            final LinearLayout layout_phone = (LinearLayout) finalView.findViewById(R.id.layout_main_btn_bg_phone);
                                            final LinearLayout layout_mail = (LinearLayout) finalView.findViewById(R.id.layout_main_btn_bg_mail);
                                            final Button btn_search = (Button) finalView.findViewById(R.id.layout_main_button_search);
                                            // Search runs only with non-empty text; otherwise a
                                            // prompt is shown and the screen stays as it is.
                                            btn_search.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    EditText key_text = (EditText) finalView.findViewById(R.id.layout_main_search_text);
                                                    if (key_text.length() > 0) {
                                                        G.layout_search.reload_view_to_UIView();
                                                        G.layout_search.keySearch(key_text.getText().toString());
                                                    } else
                                                        Func.showMessage(context, "Введите текст в поле для поиска.");
                                                }
                                            });
                                            // Opens the search screen and shows its advanced
                                            // search controls instead of running a query.
                                            advanced_search.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    G.layout_search.reload_view_to_UIView();
                                                    G.layout_search.showBTN();
                                                }
                                            });
                                            // Pressed-state colouring only; returning false lets
                                            // the click listener above still get the tap.
                                            advanced_search.setOnTouchListener(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View v, MotionEvent event) {
                                                    // ACTION_UP has no break and falls into
                                                    // ACTION_CANCEL, so both events restore the white
                                                    // colour.
                                                    switch (event.getAction()) {
                                                        case MotionEvent.ACTION_DOWN:
                                                            advanced_search.setTextColor(context.getResources().getColor(R.color.button_click_on_color));
                                                            break;
                                                        case MotionEvent.ACTION_UP:
                                                            advanced_search.setTextColor(context.getResources().getColor(R.color.white));
                                                        case MotionEvent.ACTION_CANCEL:
                                                            advanced_search.setTextColor(context.getResources().getColor(R.color.white));
                                                            break;
                                                    }
                                                    return false;
                                                }
                                            });
                                            btn_search.setOnTouchListener(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View v, MotionEvent event) {
                                                    switch (event.getAction()) {
                                                        case MotionEvent.ACTION_DOWN:
                                                            btn_search.setTextColor(context.getResources().getColor(R.color.btn_search_color_down));
                                                            break;
                                                        case MotionEvent.ACTION_UP:
                                                            btn_search.setTextColor(context.getResources().getColor(R.color.btn_search_color_up));
                                                        case MotionEvent.ACTION_CANCEL:
                                                            btn_search.setTextColor(context.getResources().getColor(R.color.btn_search_color_up));
                                                            break;
                                                    }
                                                    return false;
                                                }
                                            });
                                            // Swaps the mail icon and highlights its background
                                            // while pressed; UP falls through to CANCEL, which
                                            // restores the normal icon and a transparent
                                            // background.
                                            layout_mail.setOnTouchListener(new View.OnTouchListener() {

                                                @Override
                                                public boolean onTouch(View v, MotionEvent event) {
                                                    switch (event.getAction()) {
                                                        case MotionEvent.ACTION_DOWN:
                                                            email.setImageResource(R.drawable.mail_l);
                                                            layout_mail.setBackgroundColor(context.getResources().getColor(R.color.button_click_on_color));
                                                            break;
                                                        case MotionEvent.ACTION_UP:
                                                            email.setImageResource(R.drawable.mail_d);
                                                            layout_mail.setBackgroundColor(Color.TRANSPARENT);
                                                        case MotionEvent.ACTION_CANCEL:
                                                            email.setImageResource(R.drawable.mail_d);
                                                            layout_mail.setBackgroundColor(Color.TRANSPARENT);
                                                            break;
                                                    }
                                                    return false;
                                                }
                                            });
                                            // Same pressed-state handling as the mail button,
                                            // using the phone icons.
                                            layout_phone.setOnTouchListener(new View.OnTouchListener() {

                                                @Override
                                                public boolean onTouch(View v, MotionEvent event) {
                                                    switch (event.getAction()) {
                                                        case MotionEvent.ACTION_DOWN:
                                                            phone.setImageResource(R.drawable.phone_l);
                                                            layout_phone.setBackgroundColor(context.getResources().getColor(R.color.button_click_on_color));
                                                            break;
                                                        case MotionEvent.ACTION_UP:
                                                            phone.setImageResource(R.drawable.phone_g);
                                                            layout_phone.setBackgroundColor(Color.TRANSPARENT);
                                                        case MotionEvent.ACTION_CANCEL:
                                                            phone.setImageResource(R.drawable.phone_g);
                                                            layout_phone.setBackgroundColor(Color.TRANSPARENT);
                                                            break;
                                                    }
                                                    return false;
                                                }
                                            });
                                            // Asks for confirmation in a non-cancelable yes/no
                                            // dialog; Yes opens the dialer with the number filled
                                            // in and does not place the call, and both buttons
                                            // dismiss the dialog.
                                            layout_phone.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        AlertDialog.Builder builder_dlg = new AlertDialog.Builder(context);
                                                        View item = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.message_dlg_yes_no, null, false);
                                                        Button OKbtn = (Button) item.findViewById(R.id.message_dlg_yes_no_isyes);
                                                        OKbtn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Intent intent = new Intent(
                                                                        Intent.ACTION_DIAL,
                                                                        Uri.parse("tel:" + "80000000000"));
                                                                context.startActivity(intent);
                                                                dialog_msg.dismiss();
                                                            }
                                                        });
                                                        Button NObtn = (Button) item.findViewById(R.id.message_dlg_yes_no_isno);
                                                        NObtn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog_msg.dismiss();
                                                            }
                                                        });
                                                        TextView msg_text = (TextView) item.findViewById(R.id.message_dlg_text);
                                                        msg_text.setText("Сделать звонок?");
                                                        builder_dlg.setView(item);
                                                        builder_dlg.setCancelable(false);
                                                        // Any dialog still referenced is closed before the
                                                        // field is replaced, so dialog_msg always points at
                                                        // the visible one.
                                                        if (dialog_msg != null) dialog_msg.dismiss();
                                                        dialog_msg = builder_dlg.create();
                                                        dialog_msg.show();
                                                    } catch (Exception ex) {

                                                    }
                                                }
                                            });
                                            // Same confirmation flow as the phone button; Yes
                                            // opens an app chooser for a mailto intent with empty
                                            // subject and body.
                                            layout_mail.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        AlertDialog.Builder builder_dlg = new AlertDialog.Builder(context);
                                                        View item = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.message_dlg_yes_no, null, false);
                                                        Button OKbtn = (Button) item.findViewById(R.id.message_dlg_yes_no_isyes);
                                                        OKbtn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                                                intent.setType("plain/text");
                                                                intent.setData(Uri.parse("mailto:contact@library.example"));
                                                                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                                                                intent.putExtra(Intent.EXTRA_TEXT, "");
                                                                context.startActivity(Intent.createChooser(intent, ""));
                                                                dialog_msg.dismiss();
                                                            }
                                                        });
                                                        Button NObtn = (Button) item.findViewById(R.id.message_dlg_yes_no_isno);
                                                        NObtn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog_msg.dismiss();
                                                            }
                                                        });
                                                        TextView msg_text = (TextView) item.findViewById(R.id.message_dlg_text);
                                                        msg_text.setText("Отправить  e-mail?");
                                                        builder_dlg.setView(item);
                                                        builder_dlg.setCancelable(false);
                                                        if (dialog_msg != null) dialog_msg.dismiss();
                                                        dialog_msg = builder_dlg.create();
                                                        dialog_msg.show();
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            });

                                            // G.photo receives the downloaded image; the menu
                                            // header photo is set separately below.
                                            G.photo = new ImageView(context);
                                            // The image URL is R.string.url_img followed by the
                                            // src value from the parsed reply.
                                            IMG_Upload img_upload = new IMG_Upload("login", context, context.getString(R.string.url_img) + G.structure_auth_info.getSrc(), G.photo, null, false, false, false);
                                            // wait for the photo; the counter continues from the request wait above
                                            do {
                                                try {
                                                    Thread.sleep(100);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                i++;
                                            } while (img_upload.getBitmap() == null && i <= 100);

                                            // The photo wait shares the counter with the request
                                            // wait, so both together end near i = 101: if the
                                            // reply came at i = 10, the photo gets at most 91 more
                                            // checks of 100 ms, about 9 seconds.
                                            if (img_upload.getBitmap() != null) {
                                                // On success the downloaded bitmap is cut to a
                                                // circle and shown in the menu header on the UI
                                                // thread.
                                                final ImageView photo = (ImageView) Main.getMenuHeaderView().findViewById(R.id.menu_photo);
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        photo.setImageBitmap(getCircleBitmap(img_upload.getBitmap()));
                                                    }
                                                });
                                            } else {
                                                // Without a download the header keeps its current
                                                // image, rounded the same way; the cast requires
                                                // that image to be a BitmapDrawable.
                                                final ImageView photo = (ImageView) Main.getMenuHeaderView().findViewById(R.id.menu_photo);
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
                                                        photo.setImageBitmap(getCircleBitmap(bitmap));
                                                    }
                                                });
                                            }


                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    TextView title = (TextView) Main.getMenuHeaderView().findViewById(R.id.menu_title);
                                                    // With a surname the title reads name, a line break,
                                                    // then the patronymic and the surname's first letter
                                                    // with a dot, as "Name\nPatronymic S.".
                                                    if (G.structure_auth_info.getSurname() != null) {
                                                        title.setText(G.structure_auth_info.getName() + '\n' + G.structure_auth_info.getFather() + " " + G.structure_auth_info.getSurname().charAt(0) + ".");
                                                    } else {
                                                        // A null surname is replaced by "" so later reads of
                                                        // the surname get an empty string instead of null.
                                                        G.structure_auth_info.setSurname("");
                                                        title.setText(G.structure_auth_info.getName() + '\n' + G.structure_auth_info.getFather());
                                                    }
                                                }
                                            });
                                            // Installs the prepared main screen as the start
                                            // window and shows it; the three messages then undo
                                            // what blockWindow did.
                                            G.layout_start_window.setView(finalView);
                                            G.layout_start_window.reload_view_to_UIView();
                                            Main.sendHandlermsg("gone_menu", "false");
                                            Main.sendHandlermsg("block_menu_layout", "false");
                                            Main.sendHandlermsg("setDrawerIndicatorEnabled", "true");
                                        } else {
                                            // Login rejected: the login screen is shown again, and
                                            // the server's err text is shown to the user as it is.
                                            G.layout_login.reload_view_to_UIView();
                                            Log.d("log1", "-> err:" + G.structure_auth_info.getErr());
                                            Func.showMessage(context, G.structure_auth_info.getErr());
                                        }
                                    } else {
                                        // The reply could not be parsed: the login screen returns
                                        // and the parse error is shown.
                                        G.layout_login.reload_view_to_UIView();
                                        Log.d("log1", "-> Error:" + G.structure_auth_info.getXMLError());
                                        Func.showMessage(context, "Ошибка: \n" + G.structure_auth_info.getXMLError());
                                    }
                                } else {
                                    // neither the reader's data nor an error came back
                                    G.layout_login.reload_view_to_UIView();
                                }

                            } else {
                                // Timeout path, reached when no reply arrived within the roughly
                                // 20 second poll.
                                G.layout_login.reload_view_to_UIView();
                                Log.d("log1", "Сервер не ответил");
                                Func.showMessage(context, "Сервер не ответил вовремя. Повторите попытку позже");
                            }
                            // Reached on every path that completes, so Enter works again after
                            // success, rejection or timeout.
                            isBtnEnterClick = false;

                        }
                    }, "XML_login");
                    thread1.start();
                }
            }
        });

        Button btn_cancel = (Button) getView().findViewById(R.id.login_btn_cancel);
        // Cancel exits the process when no one has logged in yet (no auth info, or no id in it);
        // after a successful login it unlocks the menu and goes back to the previous screen.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("log1", "Login btn \"Cancel\" was clicked!");
                if (G.structure_auth_info != null) {
                    if (G.structure_auth_info.getId() == null) {
                        System.exit(0);
                    } else {
                        Main.sendHandlermsg("gone_menu", "false");
                        Main.sendHandlermsg("block_menu_layout", "false");
                        Main.sendHandlermsg("setDrawerIndicatorEnabled", "true");
                        G.layout_login.showLastView();
                    }
                } else
                    System.exit(0);
            }
        });
    }

    /**
     * Hides the menu, blocks the menu layout and disables the drawer indicator by sending messages
     * through Main.
     */
    public void blockWindow() {
        Main.sendHandlermsg("gone_menu", "true");
        Main.sendHandlermsg("block_menu_layout", "true");
        Main.sendHandlermsg("setDrawerIndicatorEnabled", "false");
    }

    /**
     * Crops a bitmap to a circle framed by a white ring, on a canvas 4 px larger on every side.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap) {
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        // The radius is half the shorter side, using integer halves: for 100 × 80 it is min(40,
        // 50) = 40.
        int length = Math.min(y / 2, x / 2);
        // The 4 px margin per side keeps the ring inside the canvas; for 100 × 80 the canvas is
        // 108 × 88 and the centre is (54, 44).
        Bitmap bitmapRounded = Bitmap.createBitmap(x + 8, y + 8, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmapRounded);
        // Fills the canvas with fully transparent colour so everything outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        // Draws the filled circle that the next step uses as a mask.
        canvas.drawCircle(x / 2 + 4, y / 2 + 4, length, paint);
        // With SRC_IN the image is drawn, at the same 4 px offset as the circle's centre, only
        // where the circle was painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 4, 4, paint);
        // The transfer mode is removed so the ring is painted over the result instead of being
        // masked.
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // A 3 px stroke on the same circle reaches 1.5 px past the radius, which stays inside the
        // 4 px margin.
        paint.setStrokeWidth(3);
        canvas.drawCircle(x / 2 + 4, y / 2 + 4, length, paint);
        return bitmapRounded;
    }

    /**
     * Base-class hook; on this screen it only makes the title visible.
     */
    @Override
    public void doAny() {
        setTitleIsVisible();
    }
}
