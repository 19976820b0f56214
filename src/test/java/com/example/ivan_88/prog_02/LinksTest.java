package com.example.ivan_88.prog_02;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LinksTest extends AppTestBase {
    static final String DOCUMENT = "http://127.0.0.1:18573/doc/view?doc=IBIS-1";

    /** Searches by author through the form and returns the first result row. */
    View firstHit(String author) {
        loginAndWait("ivanov");
        touchMenu(SEARCH);
        ((TextView) dialog().findViewById(R.id.search_fields_text_author)).setText(author);
        dialog().findViewById(R.id.search_fields_ok_btn).performClick();
        waitFor("the hit", () -> workersDone() && shown() == G.layout_search.getLinearLayout()
                && rows(G.layout_search).getChildCount() > 0);
        return rows(G.layout_search).getChildAt(0);
    }

    /** Taps a view that asks first, then answers yes; returns the activity that started. */
    Intent tapAndSayYes(View view) {
        view.performClick();
        dialog().findViewById(R.id.message_dlg_yes_no_isyes).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    View link(View row, int index) {
        return ((ViewGroup) row.findViewById(R.id.item_result_search_linearlayout_links)).getChildAt(index);
    }

    static String sessionId() {
        for (Cookie c : POST_Query.getCookieStore().getCookies()) if (c.getName().equals("sid")) return c.getValue();
        throw new AssertionError("no session cookie");
    }

    static int centre(ImageView image) {
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    public void urlLinkOpensTheSystemBrowserWithHttpAdded() {
        Intent view = tapAndSayYes(link(firstHit("Толстой"), 0));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.org/tolstoy/war-and-peace", view.getDataString());
    }

    Browser openDocument() {
        Intent start = tapAndSayYes(link(firstHit("Толстой"), 1));
        assertEquals(Browser.class.getName(), start.getComponent().getClassName());
        assertEquals(DOCUMENT, start.getStringExtra("URL"));
        return Robolectric.buildActivity(Browser.class, start).setup().get();
    }

    @Test
    public void urlBrowserLinkLoadsTheDocumentWithTheSessionCookie() {
        Browser browser = openDocument();
        assertEquals(DOCUMENT, shadowOf((WebView) browser.findViewById(R.id.browser)).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains("sid=" + sessionId()));
    }

    @Test
    public void downloadAlertSavesThePageAndItsNotificationOpensIt() throws Exception {
        Browser browser = openDocument();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView web = (WebView) browser.findViewById(R.id.browser);
        String sid = sessionId();
        alert(web, "download#doc/page?doc=IBIS-1&page=2&sid=" + sid);

        NotificationManager manager = (NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the finished download", () -> workersDone() && shadowOf(manager).getAllNotifications().size() == 1
                && shadowOf(manager).getAllNotifications().get(0).contentIntent != null);
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Загрузка (Открыть)", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        PendingIntent open = done.contentIntent;
        File file = new File(shadowOf(open).getSavedIntent().getStringExtra("extra"));
        assertEquals("Download/2_" + sid + ".png", file.getParentFile().getName() + "/" + file.getName());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/librarystub/images/page.png")), Files.readAllBytes(file.toPath()));

        // no application can view it: the receiver's "mes" message says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open.send();
        waitForMessage("Ошибка при открытии файла.");

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        open.send();
        idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file://" + file.getPath(), view.getDataString());
        assertEquals("image/jpeg", view.getType());
    }

    static void alert(WebView web, String message) {
        shadowOf(web).getWebChromeClient().onJsAlert(web, DOCUMENT, message, new JsResult(r -> { }));
    }

    @Test
    public void downloadSkipsAPageTheServerLacksAndWaitsForThePermission() {
        Browser browser = openDocument();
        WebView web = (WebView) browser.findViewById(R.id.browser);
        String sid = sessionId();
        NotificationManager manager = (NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        alert(web, "download#doc/page?doc=IBIS-1&page=9&sid=" + sid);
        waitFor("the failed attempt", AppTestBase::workersDone);
        assertNull(ShadowToast.getLatestToast()); // no "Загрузка файла" for a page that cannot be had

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        alert(web, "download#doc/page?doc=IBIS-1&page=3&sid=" + sid);
        waitFor("the permission request", () -> workersDone() && shadowOf(browser).getLastRequestedPermission() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        browser.onRequestPermissionsResult(Browser.PERMISSIONS_WRITE_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty()); // the page comes off the main thread
        waitFor("the finished download", () -> workersDone() && shadowOf(manager).getAllNotifications().size() == 1
                && shadowOf(manager).getAllNotifications().get(0).contentIntent != null);
        File file = new File(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("extra"));
        assertEquals("3_" + sid + ".png", file.getName());
        assertTrue(file.length() > 0);
    }

    @Test
    public void cardPicturesSwapAndTheBigOneOpensFullScreen() {
        View card = firstHit("Фихтенгольц");
        ImageView big = (ImageView) card.findViewById(R.id.item_card_img);
        waitFor("the first picture", () -> workersDone() && big.getDrawable() != null);
        int first = centre(big);
        card.findViewById(R.id.item_card_img_2_mini).performClick();
        waitFor("the second picture", () -> workersDone() && centre(big) != first);

        big.performClick();
        idle();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(Show_image_fullscreen.class.getName(), start.getComponent().getClassName());
        Show_image_fullscreen full = Robolectric.buildActivity(Show_image_fullscreen.class, start).setup().get();
        ImageView shown = (ImageView) full.findViewById(R.id.activity_show_image_fullscreen_Image);
        waitFor("the full-screen picture", () -> workersDone() && shown.getDrawable() != null);
        assertEquals("card_2.png", G.getIMGforFullScreen());
        // shown turned a quarter: the wide card stands upright
        assertTrue(shown.getDrawable().getIntrinsicHeight() > shown.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void phoneAndMailButtonsDialAndMailAfterYes() {
        loginAndWait("ivanov");
        Intent dial = tapAndSayYes(main.findViewById(R.id.layout_main_btn_bg_phone));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:80000000000", dial.getDataString());

        Intent chooser = tapAndSayYes(main.findViewById(R.id.layout_main_btn_bg_mail));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@library.example", mail.getDataString());
    }
}
