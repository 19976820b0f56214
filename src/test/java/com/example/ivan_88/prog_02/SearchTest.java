package com.example.ivan_88.prog_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class SearchTest extends AppTestBase {
    static final String WAR_AND_PEACE = "Толстой Л. Н. Война и мир. - 1869.";

    void quickSearch(String text) {
        ((TextView) main.findViewById(R.id.layout_main_search_text)).setText(text);
        main.findViewById(R.id.layout_main_button_search).performClick();
    }

    static String brief(View row) {
        View brief = row.findViewById(R.id.item_result_search_brief);
        return brief == null ? "card" : ((TextView) brief).getText().toString();
    }

    View pager(int index) {
        return ((ViewGroup) main.findViewById(R.id.linear_layout_frame_btn)).getChildAt(index);
    }

    String label() {
        return ((TextView) pager(1)).getText().toString();
    }

    /** Fills the search form (opened from the drawer, or from the pager's magnifier) and sends it. */
    void formSearch(String author, String title, String year) {
        Dialog form = dialog();
        assertNotNull(form.findViewById(R.id.search_fields_ok_btn));
        ((TextView) form.findViewById(R.id.search_fields_text_author)).setText(author);
        ((TextView) form.findViewById(R.id.search_fields_text_title)).setText(title);
        ((TextView) form.findViewById(R.id.search_fields_text_year)).setText(year);
        form.findViewById(R.id.search_fields_ok_btn).performClick();
    }

    @Test
    public void quickSearchShowsHitsAsRows() {
        loginAndWait("ivanov");
        quickSearch("");
        assertEquals("Введите текст в поле для поиска.", message());
        quickSearch("литература");
        waitForRows(G.layout_search, 20);
        assertEquals(WAR_AND_PEACE, brief(rows(G.layout_search).getChildAt(0)));
        assertEquals("Результаты поиска", title());
    }

    @Test
    public void searchFormBuildsTheQueryAndReportsEmptyFieldsAndNoHits() {
        loginAndWait("ivanov");
        touchMenu(SEARCH);
        formSearch("", "", "");
        waitForMessage("Все поля пустые!");

        pager(3).performClick();
        formSearch("Толстой", "", "1869");
        waitForRows(G.layout_search, 1);
        assertEquals(WAR_AND_PEACE, brief(rows(G.layout_search).getChildAt(0)));

        pager(3).performClick();
        formSearch("Несуществующий", "", "");
        waitFor("nothing found", () -> "Ничего не найдено".equals(text(shown(), R.id.error_layout_text)));
    }

    @Test
    public void nextBackAndPageDialogWalkThePages() {
        loginAndWait("ivanov");
        quickSearch("литература");
        waitForRows(G.layout_search, 20);
        assertEquals(" 1/2 ", label());
        assertEquals(R.drawable.back_g, shadowOf(((ImageView) pager(0)).getDrawable()).getCreatedFromResId());
        String lastOfPage1 = brief(rows(G.layout_search).getChildAt(19));

        pager(2).performClick();
        pager(0).performClick(); // back, while page 2 loads, is dropped
        waitForRows(G.layout_search, 2);
        assertEquals(" 2/2 ", label());
        assertNotEquals(lastOfPage1, brief(rows(G.layout_search).getChildAt(0)));
        assertNotNull(rows(G.layout_search).getChildAt(1).findViewById(R.id.item_card_img));
        assertEquals(R.drawable.next_g, shadowOf(((ImageView) pager(2)).getDrawable()).getCreatedFromResId());

        pager(0).performClick();
        waitForRows(G.layout_search, 20);
        assertEquals(" 1/2 ", label());

        pager(1).performClick();
        ((TextView) dialog().findViewById(R.id.message_page_change_edittext)).setText("2");
        dialog().findViewById(R.id.message_page_change_yes).performClick();
        waitForRows(G.layout_search, 2);
    }

    @Test
    public void quickSearchIsANewKeyWordSearchAfterPagingOrAFormSearch() {
        loginAndWait("ivanov");
        quickSearch("литература");
        waitForRows(G.layout_search, 20);
        pager(2).performClick();
        waitForRows(G.layout_search, 2);
        touchMenu(HOME);
        quickSearch("поэзия");
        assertEquals("Пушкин А. С. Евгений Онегин. - 1833.", brief(waitForRows(G.layout_search, 2)));
        assertEquals(" 1/1 ", label());

        pager(3).performClick();
        ((TextView) dialog().findViewById(R.id.search_fields_text_key_words)).setText("");
        formSearch("Толстой", "", "");
        assertEquals(WAR_AND_PEACE, brief(waitForRows(G.layout_search, 2)));
        touchMenu(HOME);
        quickSearch("литература");
        waitForRows(G.layout_search, 20);
        assertEquals(" 1/2 ", label());
        pager(2).performClick();
        waitForRows(G.layout_search, 2);
        assertEquals(" 2/2 ", label());
    }

    @Test
    public void orderFromAResultIsListedInOrders() {
        loginAndWait("ivanov");
        touchMenu(SEARCH);
        formSearch("", "Анна", "");
        waitForRows(G.layout_search, 1);
        rows(G.layout_search).getChildAt(0).findViewById(R.id.item_result_search_linearlayout_order_btn).performClick();
        dialog().findViewById(R.id.message_dlg_text_order_yes_no_isyes).performClick();
        assertNull(message()); // the tap returns at once; the answer comes from the request's thread
        waitForMessage("Заказ принят: Толстой Л. Н. Анна Каренина. - 1878. (Абонемент)");

        touchMenu(ORDERS);
        waitFor("the order", () -> {
            ViewGroup rows = rows(G.layout_order);
            View last = rows.getChildAt(rows.getChildCount() - 1);
            return shown() == G.layout_order.getLinearLayout()
                    && text(last, R.id.item_order_brief).equals("Толстой Л. Н. Анна Каренина. - 1878.")
                    && text(last, R.id.item_order_kv).equals("Абонемент");
        });
    }
}
