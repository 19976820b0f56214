package com.example.ivan_88.prog_02;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsLoginWithDrawerHiddenAndLocked() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Авторизация", ((TextView) main.findViewById(R.id.title)).getText().toString());
        View login = ((ViewGroup) main.findViewById(R.id.scroll)).getChildAt(0);
        for (int id : new int[]{R.id.login_name, R.id.login_password, R.id.login_btn_enter, R.id.login_btn_cancel}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, main.findViewById(R.id.list_menu).getVisibility());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
    }
}
