/*
 * Receives a broadcast and passes its "extra" string to Func.openFile, using the context last
 * stored by Main. The only exception is an empty string. A missing extra reads as null, which is
 * not equal to "", so it is passed on too.
 */
package com.example.ivan_88.prog_02;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public class NotificationReceiver extends BroadcastReceiver
{


    // Действия при получении сообщений
    public void onReceive(Context ctx, Intent intent) {
        Log.i("log1", "test resive:" + intent.getStringExtra("extra"));
        //если строка не пустая, откроем файл

        if(!"".equals(intent.getStringExtra("extra"))){
            try {
                Func.openFile(Main.getMAINContext(),intent.getStringExtra("extra"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
