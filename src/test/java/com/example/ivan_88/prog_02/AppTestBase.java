package com.example.ivan_88.prog_02;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import librarystub.LibraryServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the server stand-in once, launches Main as the launcher does, and drives it as a reader. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static LibraryServer server;
    Main main;

    // Drawer rows, in the order of Main's menu arrays (the header is row 0).
    static final int HOME = 1, HISTORY = 2, BOOKS_ON_HAND = 3, SEARCH = 4, ORDERS = 5, CHANGE_USER = 6;

    @Before
    public void launch() throws Exception {
        if (server == null) {
            server = new LibraryServer(Paths.get("stubs/librarystub")).start(LibraryServer.PORT);
        }
        main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's background threads run and their UI work land, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException notYet) {
                // views not there yet
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** True when none of the app's worker threads (search, queries, image loads) is running. */
    static boolean workersDone() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().matches("Search_thread|XML_.*|PostrQuery|Load_image_thread")) return false;
        }
        return true;
    }

    String title() {
        return ((TextView) main.findViewById(R.id.title)).getText().toString();
    }

    void login(String login) {
        ((TextView) G.layout_login.getView().findViewById(R.id.login_name)).setText(login);
        G.layout_login.getView().findViewById(R.id.login_btn_enter).performClick();
    }

    void loginAndWait(String login) {
        login(login);
        waitFor("the start screen", () -> main.findViewById(R.id.list_menu).getVisibility() != View.GONE
                && main.findViewById(R.id.layout_main_button_search) != null);
    }

    /** The showing dialog, or null. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String message() {
        Dialog d = dialog();
        return d == null ? null : ((TextView) d.findViewById(R.id.message_dlg_text)).getText().toString();
    }

    static void waitForMessage(String text) {
        waitFor("message " + text, () -> text.equals(message()));
    }

    /** A touch on a drawer row: down and up reach M_I_adapter's listener, which posts to Main's handler. */
    void touchMenu(int row) {
        ListView list = (ListView) main.findViewById(R.id.list_menu);
        View view = list.getAdapter().getView(row, null, list);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** The rows a list screen shows: the children of its first group. */
    static ViewGroup rows(Layout_Manager screen) {
        return (ViewGroup) screen.getLinearLayout().getChildAt(0);
    }

    /** Waits until the screen is shown with this many rows from the server; returns the first. */
    View waitForRows(Layout_Manager screen, int count) {
        waitFor(count + " rows", () -> workersDone() && shown() == screen.getLinearLayout()
                && rows(screen).getChildCount() == count);
        return rows(screen).getChildAt(0);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The screen that the shared ScrollView shows now. */
    View shown() {
        ViewGroup scroll = (ViewGroup) main.findViewById(R.id.scroll);
        assertTrue(scroll.getChildCount() == 1);
        return scroll.getChildAt(0);
    }
}
