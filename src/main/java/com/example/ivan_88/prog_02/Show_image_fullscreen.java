/*
 * Shows one image full screen. onCreate gives Func.loadIMG the image source from
 * G.getIMGforFullScreen, together with this layout's ImageView and progress bar. The action bar
 * carries a custom header whose back icon closes the activity.
 */
package com.example.ivan_88.prog_02;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class Show_image_fullscreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image_fullscreen);

        ImageView Image = (ImageView) findViewById(R.id.activity_show_image_fullscreen_Image);
        ProgressBar bar =(ProgressBar) findViewById(R.id.activity_show_image_fullscreen_bar);
        Func.loadIMG("show", this,G.getIMGforFullScreen(),Image,bar, true,false,false);
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {

        super.onPrepareOptionsMenu(menu);


        // Returns true whatever the superclass returns, so the menu is always shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_browser, menu);


        LayoutInflater inflator = (LayoutInflater)  getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because it becomes the action view of the single item added
        // below. This makes its back icon sit in the action bar at all times.
        View v = inflator.inflate(R.layout.browser_header, null, false);

        ImageView back_btn = (ImageView) v.findViewById(R.id.browser_back);
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Closing this activity returns to the screen below it in the back stack.
                finish();

            }
        });

        menu.add(android.view.Menu.NONE, 0 /* item id */, android.view.Menu.NONE, "custom")
                .setActionView(v)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }
}
