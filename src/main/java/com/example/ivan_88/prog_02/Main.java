/*
 * Hosts the app's one screen: a navigation drawer with a header and seven entries, and one
 * ScrollView that each layout created here is bound to. onCreate builds the drawer list, creates
 * the UI handler and sets up the drawer toggle. It then creates the G layouts on that scroll view
 * and reloads only the login layout's view. Static sendHandlermsg lets code on any thread queue
 * one key and value. msg_UIhandler turns these into menu clicks, list hiding, drawer locking,
 * messages or indicator changes on the main thread. handler_meneger must run before any message is
 * sent, and the back key opens the drawer instead of leaving.
 */
package com.example.ivan_88.prog_02;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class Main extends AppCompatActivity {
    /**
     * Static so that code outside this activity, such as NotificationReceiver, can reach it
     * through getMAINContext. It is set in onCreate, so it stays null until then, and each new
     * instance replaces it.
     */
    private static Context context = null;
    private DrawerLayout mDrawer;
    private ListView mDrawerMenu;
    private Toolbar toolbar;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Set by create_menu when the header is inflated and read through getMenuHeaderView.
     */
    private static View menuHeader;
    /**
     * The one shared ScrollView found in onCreate. It is static and package-visible.
     */
    static ScrollView scroll = null;


    /**
     * Returns null if no instance has run onCreate yet.
     */
    public static Context getMAINContext(){
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Stored before the menu, drawer and layouts are built, so getMAINContext already returns
        // this activity while they are being set up.
        context = this;

        //инициализация класса menu
        create_menu(0);

        //запускаем handler_meneger
        handler_meneger();


        //иниацилизация масива обьектов Slide menu
        initDrawer();


        //задаю имени скраола записаного в xml дизигнера

        scroll = (ScrollView) findViewById(R.id.scroll);

        //инициализируем все layouts
        G.layout_login = new layout_Login(this);
        // Every layout below gets the same scroll view. Only the login layout reloads its view
        // here; the others wait until a menu entry calls them.
        G.layout_login.setUIScrall(scroll);
        G.layout_login.reload_view_to_UIView();

        G.layout_start_window = new layout_Start_window(this);
        G.layout_start_window.setUIScrall(scroll);


        G.layout_history_reader = new layout_History_reader(this);
        G.layout_history_reader.setUIScrall(scroll);

        G.layout_order = new layout_Order(this);
        G.layout_order.setUIScrall(scroll);

        G.layout_book_on_hand = new layout_Book_on_hand(this);
        G.layout_book_on_hand.setUIScrall(scroll);


        G.layout_error = new layout_Error(this);
        G.layout_error.setUIScrall(scroll);

        G.layout_search = new layout_Search(this);
        G.layout_search.setUIScrall(scroll);

    }
    //блокировка нажатия на кнопку назад
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Returning true consumes the back key, so the activity is not finished. Every other key
        // gets the default handling.
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // вместо возврата назад открываем меню
           mDrawer.openDrawer(Gravity.LEFT);

            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle gets the first chance, so a home-button press opens or closes the drawer and
        // stops there. If initDrawer failed and left the toggle null, the item goes straight to
        // the default handling.
        return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);


        LayoutInflater inflator = (LayoutInflater)  getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated with no parent, since it becomes the action view of the item
        // added below.
        View v = inflator.inflate(R.layout.main_header, null, false);

        // The framework MenuItem has setActionView and setShowAsAction only from API 11. Older
        // devices get just the menu_main items.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menu.add(android.view.Menu.NONE, 0 /* item id */, android.view.Menu.NONE, "custom")
                    .setActionView(v)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Returning true makes the menu show.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            // Keeps the toggle's drawer icon in step after rotation or other configuration
            // changes.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            // Run after state restore, so the indicator matches whether a drawer is already open.
            mDrawerToggle.syncState();
        }
    }

    @SuppressLint("InlinedApi")
    private void initDrawer() {
        try {
            mDrawer = (DrawerLayout) findViewById(R.id.drawer);
            // The scrim stays transparent until onDrawerOpened switches it to menu_shadow.
            mDrawer.setScrimColor(getResources().getColor(android.R.color.transparent));

            if (mDrawer != null) {
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.opened, R.string.closed) {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // По умолчанию блокируется правая панель меню
                        int lockGravity = Gravity.END;

                        // Если открыта правая панель, блокируется левая
                        boolean isSecondaryOpened = mDrawer.isDrawerOpen(Gravity.END);
                        if (isSecondaryOpened) {
                            lockGravity = Gravity.START;
                        }
                        // Блокируем открытие закрытых панелей
                        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockGravity);
                        // Если правая панель открыта, скрываем индикатор переключателя
                        if (isSecondaryOpened) {

                            mDrawerToggle.setDrawerIndicatorEnabled(false);
                        }
                        // Sets the shadow colour over the content only once a drawer has opened.
                        mDrawer.setScrimColor(getResources().getColor(R.color.menu_shadow));
                        super.onDrawerOpened(drawerView);
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {

                        // Блокирует переключатель при выдвинутой правой панели
                        // По умолчанию (newState == DrawerLayout.STATE_IDLE)
                        if (newState != DrawerLayout.STATE_IDLE && mDrawer.isDrawerVisible(Gravity.END)) {
                            mDrawerToggle.setDrawerIndicatorEnabled(false);
                        } else {
                            super.onDrawerStateChanged(newState);
                        }
                    }

                    // onPostCreate calls this too, so the right-panel check applies at start-up as
                    // well as after drawer moves.
                    @Override
                    public void syncState() {
                        // Отсутствие синхронизации переключателя при выдвинутой правой панели
                        if (mDrawer.isDrawerVisible(Gravity.END)) {
                            setDrawerIndicatorEnabled(false);
                        } else {
                            super.syncState();
                        }
                    }
                };
                // Registers the toggle as the drawer's listener, so the overrides above receive
                // drawer events.
                mDrawer.setDrawerListener(mDrawerToggle);
                // Shows the home button the toggle draws its indicator on.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        } catch (Exception e) {
            // A failure here is only logged and can leave mDrawerToggle null. For that reason
            // onPostCreate, onConfigurationChanged and onOptionsItemSelected check it before use.
            e.printStackTrace();
            Log.d("log1","InitDrower Error="+e);
        }


    }

    /**
     * Wraps the pair in a one-key Bundle and queues it on msg_UIhandler. The work then runs later
     * on the thread that built the handler, whichever thread calls this. Before handler_meneger
     * has run, the handler is null; the exception is caught and only logged.
     */
    public static void sendHandlermsg(String arg, String msg1){
        try {

            // отправляем сообщение в UI-поток
            Message msg = msg_UIhandler.obtainMessage();
            Bundle b = new Bundle();
            b.putString(arg, msg1);
            msg.setData(b);
            msg_UIhandler.sendMessage(msg);
        }
        catch (Exception e){
            Log.i("log1","Error: "+e);
        }
    }

    private static Handler msg_UIhandler;
    /**
     * The no-argument Handler binds to the Looper of the creating thread. onCreate builds it, so
     * messages are handled on the main thread.
     */
    private void handler_meneger(){
        // обработчик получения данных
        msg_UIhandler = new Handler() {
            // Each key is checked on its own, so one Bundle could trigger several actions.
            // sendHandlermsg puts only one key in each.
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();

                if(b.getString("click_item_menu")!=null) {
                    // A value that fails to parse leaves 0. click_on_item_menu treats 0 like a
                    // header tap and only closes the drawer. For example, "3" calls the
                    // book-on-hand loadData.
                    int result_click =0;

                    try {
                         result_click = Integer.parseInt(b.getString("click_item_menu")) ;
                    } catch (Exception ignored) {}
                    click_on_item_menu(result_click);
                }

                if(b.getString("gone_menu")!=null) {
                    try {
                        // The list is looked up again on each message, because this is the only
                        // place mDrawerMenu is assigned.
                        mDrawerMenu = (ListView) findViewById(R.id.list_menu);
                        if (b.getString("gone_menu") == "true") {
                            mDrawerMenu.setVisibility( View.GONE);
                        }
                        if (b.getString("gone_menu") == "false") {
                            mDrawerMenu.setVisibility( View.VISIBLE);
                        }
                        }catch (Exception e) {
                            e.printStackTrace();
                            Log.d("log1","Ошибка 001:"+e);
                    }
                }

                // The one-argument setDrawerLockMode applies to every drawer edge, so both panels
                // are locked closed or unlocked together.
                if(b.getString("block_menu_layout")!=null) {
                    String result = b.getString("block_menu_layout");
                    try {
                        if (result == "true") {
                            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        }
                        if (result == "false") {
                            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("log1","Ошибка 002:"+e);
                    }
                }

                if(b.getString("mes")!=null) {
                    // The message is shown with this activity as its context.
                    Func.showMessage(Main.this, b.getString("mes"));
                }

                if(b.getString("setDrawerIndicatorEnabled")!=null) {

                    try {
                        String result = b.getString("setDrawerIndicatorEnabled");
                        if (result == "true") {
                            // Turns the drawer indicator on or off. Unlike the toggle's own
                            // overrides, this ignores the state of the right panel.
                            mDrawerToggle.setDrawerIndicatorEnabled(true);

                        }
                        if (result == "false") {
                            mDrawerToggle.setDrawerIndicatorEnabled(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("log1","Ошибка 003:"+e);
                    }
                }
            }
        };
    }
    /**
     * Positions follow the ListView, where the header is 0 and the seven Menu items are 1 to 7; 0
     * and other values only close the drawer.
     */
    private void click_on_item_menu(int position){
        try {

            Log.d("log1","position:"+position);

            if (mDrawer != null) {
                // The drawer closes first, whatever the position, 0 included.
                mDrawer.closeDrawers();
            }
            switch (position) {
                case 1:
                    Log.d("log1","menu -> -1");
                    G.layout_start_window.reload_view_to_UIView();
                    break;
                case 2:
                    Log.d("log1","menu -> 1");
                    // Entries 2, 3 and 5 call loadData on their layout, while 1 and 4 reload a
                    // view.
                    G.layout_history_reader.loadData();
                    break;
                case 3:
                    G.layout_book_on_hand.loadData();
                    break;
                case 4:
                    Log.d("log1","menu -> 2");
                    G.layout_search.reload_view_to_UIView();
                    G.layout_search.showBTN();
                    break;
                case 5:
                    Log.d("log1","menu -> 3");
                    G.layout_order.loadData();
                    break;
                // The three messages are only queued. They run after this call returns, so the
                // login view is reloaded first. After that, in order, the list is hidden, the
                // drawer is locked closed and the indicator is turned off.
                case 6:
                    Log.d("log1","menu -> 4");
                    //Скрыть из вида
                    sendHandlermsg("gone_menu", "true");
                    //заблокировать menu из вида
                    sendHandlermsg("block_menu_layout", "true");
                    sendHandlermsg("setDrawerIndicatorEnabled", "false");
                    //Показать окно ввода логина и пароля
                    G.layout_login.reload_view_to_UIView();
                    break;
                case 7:
                    Log.d("log1","menu -> 5");
                    // Ends the whole process, not just this activity.
                    System.exit(0);
                    break;


            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    public static View getMenuHeaderView(){
        return menuHeader;
    }

    //Функция которая загружает нужные нам иконки
    private void create_menu(int k){

        try {
            // Both arrays must keep the same length and order, since the adapter shows the same
            // index from each and click positions 1 to 7 map to them.
            Menu [] up_click = {
                    new Menu(R.drawable.home_o, "В начало"),
                    new Menu(R.drawable.books_hands_orange, "История чтения"),
                    new Menu(R.drawable.books_hands_orange, "Книги на руках"),
                    new Menu(R.drawable.search_orange, "Поиск"),
                    new Menu(R.drawable.order_o, "Заказы"),
                    new Menu(R.drawable.change_user_o, "Смена пользователя"),
                    new Menu(R.drawable.exit_o, "Выход")
            };
            Menu [] down_click = {
                    new Menu(R.drawable.home_w, "В начало"),
                    new Menu(R.drawable.books_hands_white, "История чтения"),
                    new Menu(R.drawable.books_hands_white, "Книги на руках"),
                    new Menu(R.drawable.search_white, "Поиск"),
                    new Menu(R.drawable.order_w, "Заказы"),
                    new Menu(R.drawable.change_user_w, "Смена пользователя"),
                    new Menu(R.drawable.exit_w, "Выход")};

            M_I_adapter adapter = new M_I_adapter(this, R.layout.item_menu_list, up_click, down_click);
            ListView listView1 = (ListView) findViewById(R.id.list_menu);

            // Inflated with no parent and kept in the static field that getMenuHeaderView returns.
            menuHeader = getLayoutInflater().inflate(R.layout.menu_header, null);
            menuHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A header tap calls the click handler directly, without the UI handler.
                    // Position 0 only closes the drawer.
                    click_on_item_menu(0);
                }
            });


            // Added before setAdapter, which older Android versions require. This puts the header
            // at position 0 and the seven entries at 1 to 7.
            listView1.addHeaderView(menuHeader);
            listView1.setAdapter(adapter);
        }
        catch(Exception e){
            // If anything above fails, the list may be left without its adapter. The failure is
            // only logged.
            e.printStackTrace();
            Log.d("log1","error:"+e);
        }
    }
}
