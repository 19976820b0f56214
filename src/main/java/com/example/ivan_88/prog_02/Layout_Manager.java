/*
 * Manages one screen page: a LinearLayout inflated from a resource id, its title, and a bottom
 * button bar, shown by swapping the page into a ScrollView given through setUIScrall. Pages are
 * filled with addView or setView, or by grouping views with add_to_LayoutGroupView and attaching
 * the group with add_LayoutGroupView_to_layout. reload_view_to_UIView shows the page and, when
 * last is set, records it in static fields that showLastView restores. removeAll clears images and
 * shows a loading layout. Most changes are posted with runOnUiThread, and the context must be an
 * Activity.
 */
package com.example.ivan_88.prog_02;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class Layout_Manager {

    private LinearLayout layout;
    private LinearLayout layoutGroupView;
    private LinearLayout linearLayoutBTN;
    /**
     * Static and shared by all instances: the page, title and button bar most recently shown with
     * isLast set, which showLastView puts back.
     */
    private static View lastView = null;
    private static String lastTitle = null;
    private static LinearLayout lastLinearLayoutBTN = null;
    private Boolean isShowViewBTN;
    private Boolean isLast;
    private String title = null;
    private Context context;
    private Integer id;
    private ScrollView UIScrall;

    /**
     * Inflating with a null root means the root's layout_ attributes from the XML are not applied;
     * the root must be a LinearLayout for the cast to succeed.
     */
    Layout_Manager(Context context,Boolean last,Boolean isShowViewBTN,Integer id){
        this.context = context;
        this.id = id;
        this.isLast = last;
        this.isShowViewBTN = isShowViewBTN;

        LayoutInflater ltInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        layout = (LinearLayout)ltInflater.inflate(id,null,false);
    }

    /**
     * Needs setUIScrall first. If no page has been recorded, the title becomes null and the
     * ScrollView is left empty. The button bar follows this instance's flag, not the recorded
     * page's.
     */
    public void showLastView() {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                TextView text = (TextView) ((Activity) context).findViewById(R.id.title);
                text.setText(lastTitle);
                UIScrall.removeAllViews();
                if(lastView != null) {
                    UIScrall.addView(lastView);
                }
                updateBtnVisible();
            }
        });
    }

    public LinearLayout getLinearLayout(){
        return layout;
    }

    public View getView(){
        return layout;
    }

    /**
     * Runs on the caller's thread and touches only the detached group, creating it on first use
     * with vertical orientation.
     */
    public void add_to_LayoutGroupView(View view){

        if(layoutGroupView == null) {
            layoutGroupView = new LinearLayout(context);
            layoutGroupView.setOrientation(LinearLayout.VERTICAL);
            layoutGroupView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        layoutGroupView.addView(view);
    }

    /**
     * The group is swapped only when the posted runnable runs, so views added between this call
     * and then still land in the group being attached.
     */
    public void add_LayoutGroupView_to_layout() {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // If nothing was grouped yet the field is null, addView rejects a null child, the
                // catch swallows the error and no new group is made; the next
                // add_to_LayoutGroupView creates one.
                try {
                    layout.addView(layoutGroupView);
                    layoutGroupView = new LinearLayout(context);
                    layoutGroupView.setOrientation(LinearLayout.VERTICAL);
                    layoutGroupView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }catch (Exception e){}
                }
        });
    }

    /**
     * The view must have no parent; otherwise addView throws and the catch drops the view without
     * notice.
     */
    public void addView(View view){
          ((Activity) context).runOnUiThread(new Runnable() {
              public void run() {
                try{
                    layout.addView(view);
                }catch (Exception e){}
              }
            });
    }

    /**
     * The static record is taken on the calling thread at call time, so it holds the title set
     * before this call.
     */
    public void reload_view_to_UIView(){

        if(isLast){
          lastView = layout;
            lastTitle = title;
            lastLinearLayoutBTN = linearLayoutBTN;
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                updateBtnVisible();
                TextView text = (TextView) ((Activity) context).findViewById(R.id.title);
                text.setText(title);
                // Removing first is required: a ScrollView holds one direct child, and layout can
                // be added only while it has no parent.
                UIScrall.removeAllViews();
                UIScrall.addView(layout);
            }
        });

       // Called right after posting, without waiting, so it may run before the page appears on
       // screen.
       doAny();
    }

    public void doAny(){

    }

    public void setUIScrall(ScrollView scrall){
        UIScrall = scrall;
    }

    public void setView(View view){
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                layout.removeAllViews();
                layout.addView(view);
            }
        });
    }

    public void setTitle(String text){
        title = text;
    }

    public void setTitleIsGone(){
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                LinearLayout layout = (LinearLayout) ((Activity) context).findViewById(R.id.activity_main_title_layout);
                layout.setVisibility(View.GONE);
            }
        });
    }

    public void setTitleIsVisible(){
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                LinearLayout layout = (LinearLayout) ((Activity) context).findViewById(R.id.activity_main_title_layout);
                layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * removeTitle posts first, so the title change runs on the UI thread before the clearing work
     * below.
     */
    public void removeAll(final Boolean remove){
          removeTitle();
          ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater ltInflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                FrameLayout view = (FrameLayout) ltInflater.inflate(R.layout.layout_loading, null, false);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                if(remove)
                try{

                    LinearLayout view2;
                    LinearLayout view3;
                    // The walk expects layout's first child to hold rows whose first child has a
                    // left part with two images and a right part with one; any other shape throws
                    // a cast error, which the catch swallows, skipping the rest of the block.
                    LinearLayout vv = (LinearLayout) layout.getChildAt(0);

                        if (vv != null) {
                            // The final pass, with i equal to the child count, gets null from
                            // getChildAt and is skipped.
                            for (int i = 0; i <= vv.getChildCount(); i++) {
                                if(vv != null) {
                                    view2 = (LinearLayout) vv.getChildAt(i);
                                }else{
                                    view2 = null;
                                }

                                if (view2 != null) {
                                    view3 = (LinearLayout) view2.getChildAt(0);

                                    if (view3 != null) {

                                        LinearLayout view3_right = (LinearLayout) view3.getChildAt(1);
                                        LinearLayout view3_left = (LinearLayout) view3.getChildAt(0);
                                        final ImageView img_mini_1;
                                        final ImageView img_mini_2;
                                        Drawable drawable;

                                        if (view3_left != null) {
                                            img_mini_1 = (ImageView) view3_left.getChildAt(0);
                                            img_mini_2 = (ImageView) view3_left.getChildAt(1);
                                            drawable = img_mini_1.getDrawable();
                                            if(drawable != null && BitmapDrawable.class.isAssignableFrom(drawable.getClass())) {
                                                ((BitmapDrawable) drawable).getBitmap();
                                            }
                                            drawable = img_mini_2.getDrawable();
                                            if(drawable != null && BitmapDrawable.class.isAssignableFrom(drawable.getClass())) {
                                                ((BitmapDrawable) drawable).getBitmap();
                                            }
                                            // Clearing the drawables and drawing caches detaches
                                            // the bitmaps from these views before the rows are
                                            // removed.
                                            img_mini_1.setImageDrawable(null);
                                            img_mini_2.setImageDrawable(null);
                                            img_mini_1.destroyDrawingCache();
                                            img_mini_2.destroyDrawingCache();

                                            if (view3_right != null) {
                                                final ImageView img;
                                                img = (ImageView) view3_right.getChildAt(0);
                                                drawable = img.getDrawable();
                                                if(drawable != null && BitmapDrawable.class.isAssignableFrom(drawable.getClass())) {
                                                    ((BitmapDrawable) drawable).getBitmap();
                                                }
                                                img.setImageDrawable(null);
                                                img.destroyDrawingCache();
                                            }

                                        }
                                    }
                                }
                            }
                        }

                    if(layout != null){
                        vv = (LinearLayout) layout.getChildAt(0);
                    }

                    if(vv != null){
                        vv.removeAllViews();
                    }

                }catch (Exception e){}

                // Runs whether or not remove is set, and even when the walk above failed.
                Func.IMG_Upload_remove_bitmap();

                if(remove){
                    layout.removeAllViews();
                }

                // The loading layout replaces whatever page was in the ScrollView, even when
                // remove is false and the page itself is kept.
                UIScrall.removeAllViews();
                UIScrall.addView(view);
                updateBtnVisible();
            }
        });
    }

        public void removeTitle(){
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                TextView text = (TextView) ((Activity) context).findViewById(R.id.title);
                text.setText("Идет загрузка...");
            }
        });
    }

    public Boolean isShowBTN(){
      return  isShowViewBTN;
    }

    /**
     * Looks the bar up in the Activity on each call instead of using the linearLayoutBTN field;
     * every caller runs it inside a runnable posted to the UI thread.
     */
    private void updateBtnVisible(){
        LinearLayout linearLayoutBTN = (LinearLayout) ((Activity) context).findViewById(R.id.linear_layout_frame_btn);
        if(isShowViewBTN == false){
            linearLayoutBTN.setVisibility(View.GONE);
        }else{
            linearLayoutBTN.setVisibility(View.VISIBLE);
        }
    }

}
