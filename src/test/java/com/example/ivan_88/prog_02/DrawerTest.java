package com.example.ivan_88.prog_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class DrawerTest extends AppTestBase {
    static String date(int daysFromToday) {
        return LocalDate.now().plusDays(daysFromToday).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    DrawerLayout drawer() {
        return (DrawerLayout) main.findViewById(R.id.drawer);
    }

    @Test
    public void historyShowsReadDatesAndOrdersFromARow() {
        loginAndWait("ivanov");
        touchMenu(HISTORY);
        View row = waitForRows(G.layout_history_reader, 3);
        assertEquals("История чтения", title());
        assertEquals("Прочитано: " + date(-200), text(row, R.id.item_history_reader_datef));
        assertEquals(date(-150), text(rows(G.layout_history_reader).getChildAt(1), R.id.item_card_history_datef));
        row.findViewById(R.id.item_history_reader_linearlayout_order_btn2).performClick();
        dialog().findViewById(R.id.message_dlg_text_order_yes_no_isyes).performClick();
        assertNull(message()); // the tap returns at once; the answer comes from the request's thread
        waitForMessage("Заказ принят: Лермонтов М. Ю. Герой нашего времени. - 1840. (Абонемент)");
    }

    @Test
    public void twoSectionsOpenedAtOnceBothLoad() {
        loginAndWait("ivanov");
        touchMenu(HISTORY);
        touchMenu(ORDERS);
        waitFor("both sections", () -> workersDone() && rows(G.layout_history_reader).getChildCount() == 3
                && rows(G.layout_order).getChildCount() == 1);
    }

    @Test
    public void ordersShowDateStatusAndPlace() {
        loginAndWait("ivanov");
        touchMenu(ORDERS);
        waitFor("orders", () -> workersDone() && shown() == G.layout_order.getLinearLayout());
        View row = rows(G.layout_order).getChildAt(0);
        assertEquals("Булгаков М. А. Мастер и Маргарита. - 1967.", text(row, R.id.item_order_brief));
        assertEquals(date(-3), text(row, R.id.item_order_datez));
        assertEquals("Выполнен", text(row, R.id.item_order_status));
        assertEquals("Читальный зал", text(row, R.id.item_order_kv));
    }

    @Test
    public void booksOnHandShowReturnAndIssueDates() {
        loginAndWait("ivanov");
        touchMenu(BOOKS_ON_HAND);
        View row = waitForRows(G.layout_book_on_hand, 2);
        assertEquals("Книги на руках", title());
        assertEquals("Вернуть: " + date(-10), text(row, R.id.item_book_on_hand_datep));
        assertEquals("Выдали: " + date(-40), text(row, R.id.item_book_on_hand_datev));
        assertEquals("Просрочено на 10 дн.", text(row, R.id.item_book_on_hand_dolg));
        assertEquals("Кафедра выдачи: Абонемент", text(row, R.id.item_book_on_hand_kv));
    }

    @Test
    public void aReaderWithNothingSeesTheEmptySectionText() {
        loginAndWait("petrova");
        for (int section : new int[]{HISTORY, ORDERS, BOOKS_ON_HAND}) {
            G.layout_error.set("");
            touchMenu(section);
            waitFor("the empty section", () -> workersDone() && shown() == G.layout_error.getLinearLayout()
                    && "У вас нет информации в этом разделе".equals(text(shown(), R.id.error_layout_text)));
        }
    }

    @Test
    public void changeUserShowsLoginAndCancelReturnsToTheLastScreen() {
        loginAndWait("ivanov");
        touchMenu(CHANGE_USER);
        assertEquals("Авторизация", title());
        assertEquals(View.GONE, main.findViewById(R.id.list_menu).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(Gravity.LEFT));

        G.layout_login.getView().findViewById(R.id.login_btn_cancel).performClick();
        idle();
        assertTrue(shown() == G.layout_start_window.getLinearLayout());
        assertNotEquals(View.GONE, main.findViewById(R.id.list_menu).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer().getDrawerLockMode(Gravity.LEFT));
    }

    @Test
    public void homeReturnsToStartAndBackKeyOpensTheDrawer() {
        loginAndWait("ivanov");
        touchMenu(BOOKS_ON_HAND);
        waitForRows(G.layout_book_on_hand, 2);
        touchMenu(HOME);
        assertTrue(shown() == G.layout_start_window.getLinearLayout());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drawer().computeScroll(); // the frame that the drawer's slide-in waits for
        idle();
        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void goneSessionSendsTheReaderBackToLogin() {
        loginAndWait("ivanov");
        server.endSessions();
        touchMenu(ORDERS);
        waitForMessage("не авторизован");
        dialog().findViewById(R.id.message_dlg_ok_btn).performClick();
        idle();
        assertEquals("Авторизация", title());
        assertEquals(View.GONE, main.findViewById(R.id.list_menu).getVisibility());
    }
}
