/*
 * Shows an error text screen. show and set both post to the UI thread of the context, cast to
 * Activity, and write the text into error_layout_text, so background threads such as the one in
 * layout_Book_on_hand can call them directly. Only show also displays the screen through
 * reload_view_to_UIView.
 */
package com.example.ivan_88.prog_02;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

public class layout_Error extends Layout_Manager {

    /**
     * Has to be an Activity, because show and set cast it.
     */
    private Context context;

    public layout_Error(Context c){
        super(c, true, false, R.layout.error_layout);
        this.context=c;
    }

    @Override
    public void doAny() {
        setTitleIsVisible();
    }

    public void show(final String text){

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TextView textview=(TextView) getView().findViewById(R.id.error_layout_text);
                textview.setText(text);
                G.layout_error.reload_view_to_UIView();

            }
        });

    }

    public void set(final String text){

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TextView textview=(TextView) getView().findViewById(R.id.error_layout_text);
                textview.setText(text);

            }
        });

    }

}
