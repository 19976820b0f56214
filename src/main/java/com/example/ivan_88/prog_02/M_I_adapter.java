/*
 * Adapts a menu list where each row shows its up_click item at rest and its down_click item while
 * pressed. getView inflates or recycles a row, caches its icon and title views in a Holder,
 * attaches a touch listener bound to that position and resets the row to its rest look. On release
 * the listener restores the rest look and sends a click_item_menu message to Main with the 1-based
 * position. Both arrays are read at the same position, so down_click needs at least as many
 * entries as up_click, which sets the row count.
 */
package com.example.ivan_88.prog_02;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

public class M_I_adapter extends ArrayAdapter<Menu> {

    private Context context;
    private int layoutResourceId;
    private Menu up_click[] = null;
    private Menu down_click[] = null;


    public M_I_adapter(Context context, int layoutResourceId, Menu[] up_click, Menu[] down_click) {
        // Passing up_click to ArrayAdapter makes its length the number of rows.
        super(context, layoutResourceId, up_click);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.up_click = up_click;
        this.down_click = down_click;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Holder holder ;

        // Only a new row gets a Holder; a recycled row reuses the one stored in its tag.
        if(row == null) {
            // inflate the layout
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId,parent, false);

            holder = new Holder();
            holder.imgIcon = (ImageView)row.findViewById(R.id.imgIcon);
            holder.txtTitle = (TextView)row.findViewById(R.id.txtTitle);

            // object item based on the position
            Menu myMenu2 = up_click[position];

            holder.txtTitle.setText(myMenu2.title);
            holder.imgIcon.setImageResource(myMenu2.icon);
            FrameLayout myfl = (FrameLayout) row.findViewById(R.id.menu_ic_fl);
            myfl.setBackgroundColor(context.getResources().getColor(R.color.menu_bg_down));
            myfl.invalidate();
            TableRow mytblow = (TableRow) row.findViewById(R.id.m_tblrow);
            mytblow.setBackgroundResource(R.drawable.menu_line_not_click_color);
            holder.txtTitle.setTextColor(context.getResources().getColor(R.color.menu_text_color_up));


            row.setTag(holder);

        }
        else
        {
            holder = (Holder)row.getTag();
        }

        // Looked up on every call because the Holder does not cache these two views.
        final FrameLayout myfl = (FrameLayout) row.findViewById(R.id.menu_ic_fl);
        final TableRow mytblow = (TableRow) row.findViewById(R.id.m_tblrow);

         // Set on every call, replacing any listener from the row's earlier position, so a
         // recycled row reports its new position.
         row.setOnTouchListener(new View.OnTouchListener() {
            Boolean b = true;
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // pressed state uses the down_click item
                        Menu myMenu1 = down_click[position];

                        holder.txtTitle.setText(myMenu1.title);
                        holder.imgIcon.setImageResource(myMenu1.icon);
                        myfl.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.menu_bg_up));
                        myfl.invalidate();
                        mytblow.setBackgroundResource(R.drawable.menu_line_click_color);
                        holder.txtTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.menu_text_color_down));
                        break;

                    case MotionEvent.ACTION_UP:

                        Menu myMenu3 = up_click[position];

                        holder.txtTitle.setText(myMenu3.title);
                        holder.imgIcon.setImageResource(myMenu3.icon);
                        myfl.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.menu_bg_down));
                        myfl.invalidate();
                        mytblow.setBackgroundResource(R.drawable.menu_line_not_click_color);
                        holder.txtTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.menu_text_color_up));

                        // Positions count from zero, so the first row sends "1".
                        Main.sendHandlermsg("click_item_menu",String.valueOf(position+1));

                        break;

                    // Cancel arrives when the gesture is taken away, such as by the list starting
                    // to scroll; the row returns to rest and no message is sent.
                    case MotionEvent.ACTION_CANCEL:

                        Menu myMenu2 = up_click[position];

                        holder.txtTitle.setText(myMenu2.title);
                        holder.imgIcon.setImageResource(myMenu2.icon);
                        myfl.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.menu_bg_down));
                        myfl.invalidate();
                        mytblow.setBackgroundResource(R.drawable.menu_line_not_click_color);
                        holder.txtTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.menu_text_color_up));

                        break;
                }
                // Consuming every event means the row's own click handling never runs; the message
                // on release is the only click report.
                return true;
            }
        });

        // object item based on the position
        Menu Menu1 = up_click[position];

        holder.txtTitle.setText(Menu1.title);
        holder.imgIcon.setImageResource(Menu1.icon);
        FrameLayout myfl1 = (FrameLayout) row.findViewById(R.id.menu_ic_fl);
        myfl1.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.menu_bg_down));
        myfl1.invalidate();
        TableRow mytblow1 = (TableRow) row.findViewById(R.id.m_tblrow);
        mytblow1.setBackgroundResource(R.drawable.menu_line_not_click_color);
        holder.txtTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.menu_text_color_up));

        return row;
    }

    /**
     * Caches the icon and title views of one row so a recycled row skips looking them up again.
     */
    static class Holder
    {
        ImageView imgIcon;
        TextView txtTitle;
    }
}
