package com.example.ivan_88.prog_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageView;

import org.junit.Test;

public class LoginTest extends AppTestBase {
    @Test
    public void goodLoginOpensStartScreenAndDrawerWithReader() {
        loginAndWait("ivanov");
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
        waitFor("the reader's name", () -> text(Main.getMenuHeaderView(), R.id.menu_title).equals("Иван\nПетрович И."));
        // the photo (100 px, scaled to 40 %) is drawn round in a 4 px frame
        ImageView photo = (ImageView) Main.getMenuHeaderView().findViewById(R.id.menu_photo);
        waitFor("the round photo", () -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 48);
        Bitmap round = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(0, round.getPixel(2, 2) >>> 24);
    }

    @Test
    public void unknownLoginShowsTheServersError() {
        login("nobody");
        waitForMessage("Читатель с таким логином не найден");
        assertEquals("Авторизация", title());
    }

    @Test
    public void noAnswerFromTheServerIsReported() {
        server.stop();
        try {
            login("ivanov");
            waitForMessage("Сервер не ответил вовремя. Повторите попытку позже");
        } finally {
            server = null;
        }
        assertEquals("Авторизация", title());
    }
}
