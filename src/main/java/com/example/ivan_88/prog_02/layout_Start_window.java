/*
 * Start screen that inflates layout_main through Layout_Manager with an empty title, and whose
 * doAny hides the main title instead of showing it.
 */
package com.example.ivan_88.prog_02;

import android.content.Context;

public class layout_Start_window extends Layout_Manager {

    public layout_Start_window(Context context) {
        super(context, true, false, R.layout.layout_main);
        this.setTitle("");
    }

    //-- Специальные требования ----------------------------------------------------------------------------------------------------------------------------------------------
    public void doAny(){
        //--Спрячем главный заголовок
        setTitleIsGone();
    }

}
