/*
 * Loads order entries from the server on a background thread and builds one row view per entry.
 * loadData clears layout_order, posts a request with a fixed id and the Mobile/BasketShow action,
 * and polls for the reply. It parses the reply with parce_Order and keeps the result in
 * structure_order. A parse error, a server err or a zero count each ends in an error message.
 * Otherwise entries of type book get an item_order row and entries of type card get an
 * item_card_order row with a main image and two mini images; the collected rows are added in one
 * step after the loop.
 */
package com.example.ivan_88.prog_02;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class layout_Order extends Layout_Manager {

    /**
     * Kept for the worker thread and the click listeners, which use it to read the URL string,
     * inflate rows, load images and start an activity. Image clicks cast it to Activity, so it
     * must be one.
     */
    private Context context = null;

    public layout_Order(Context context) {
        super(context, true, false, R.layout.layout_order);
        this.context = context;
    }

    /**
     * Unlike the start window, this screen keeps the main title visible.
     */
    public void doAny(){
        //--Показываем главный заголовок
        setTitleIsVisible();
    }

    /**
     * Returns at once: all network work, parsing and view building run in the thread named XML_O,
     * which is started at the end. The group is cleared first, so rows from an earlier load are
     * gone while the request is pending.
     */
    public void loadData(){

        //-- Заводим поток для подключения к серверу для получения данных по XML

        //-- Очищаем все view в синглтоне перед загрузкой
        G.layout_order.removeAll(true);

        //-- Заводим новый поток, который будет отправлять запросы серверу
        new Thread(new Runnable() {
            public void run() {
                //-- Запрос -----------------------------------------------
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", "WIrbis"));
                // Both pairs are handed to POST_Query together with the URL from R.string.url. The
                // action value is the only part that differs from other requests built the same
                // way.
                nameValuePairs.add(new BasicNameValuePair("action", "Mobile/BasketShow"));
                // Final so the worker can read it after construction. The loop below treats a null
                // GetResultQuery as no answer yet.
                final POST_Query PQ = new POST_Query(context.getString(R.string.url), nameValuePairs);
                //-- Дожидаемся ответа от сервера ---------------------------
                int i = 0;
                // Polls every 100 ms. i starts at 0 and is incremented after each sleep, and the
                // loop repeats while there is no result and i <= 100, so it gives up after 101
                // sleeps, about 10.1 seconds. The same i is later reused as the item index.
                do {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the pass is still counted and polling
                        // continues.
                        e.printStackTrace();
                    }
                    i++;
                } while ((PQ.GetResultQuery() == null) && (i <= 100));
                //-- Если сервер ответил ------------------------------------
                if (PQ.GetResultQuery() != null)  {
                    //-- Парсим данные с сервера ----------------------------
                    Log.d("log1", "server answer XML:" + PQ.GetResultQuery());
                    // Final because the card click listeners below read entries from it long after
                    // loadData has returned.
                    final parce_Order order = new parce_Order();
                    // Field names handed to the parser. It contains every field the loop below
                    // reads from an entry (type, brief, datez, status, kv, img, img_1, img_2),
                    // plus count and err.
                    List<String> tagArray_Item = new ArrayList<String>();
                    tagArray_Item.add("count");
                    tagArray_Item.add("title");
                    tagArray_Item.add("type");
                    tagArray_Item.add("brief");
                    tagArray_Item.add("img");
                    tagArray_Item.add("datez");
                    tagArray_Item.add("status");
                    tagArray_Item.add("kv");
                    tagArray_Item.add("img_1");
                    tagArray_Item.add("img_2");
                    tagArray_Item.add("err");


                    // Block names handed to the parser along with the field names.
                    List<String> blockNameArray = new ArrayList<String>();
                    blockNameArray.add("datauser");
                    blockNameArray.add("title");
                    blockNameArray.add("item");
                    blockNameArray.add("card");

                    // After this call, order.getList() is the single source for the title, count,
                    // error fields and entries used below.
                    order.start(PQ.GetResultQuery(), tagArray_Item, blockNameArray);
                    // The three checks below read this result in a fixed order: XML parse error
                    // first, then a server err, then the entry count.
                    G.structure_order = order.getList();
                    //-- Проверяем на наличие обшишбки парсинга XML
                    if (G.structure_order.getXMLError() == null) {
                        //-- Если нет ошибки парсинга XML

                        //-- Проверяем наличие err от сервера
                        if (G.structure_order.getErr() == null) {
                            //-- Если нет ошибки от сервера

                            //-- Если кол-во элементов в структуре result больше нуля
                            if (G.structure_order.getCount() > 0) {
                                //-- Очищаем все view в синглтоне перед загрузкой
                                G.layout_order.removeAll(true);

                                // The title is set after the group has been cleared again, so only
                                // this reply's rows are collected.
                                G.layout_order.setTitle(order.getList().getTitle());

                                //-- В цикле берем все элементы result, накладываем выбор view и добавляем их в LayoutGroupView
                                for (i = 0; i <= order.getList().getBook().size() - 1; i++) {

                                    //-- Блок для добавления книг ----------------------------------
                                    try {

                                        // Each entry goes through two independent try blocks, one
                                        // for type book and one for type card; an entry of any
                                        // other type adds nothing. If getType() returned null,
                                        // equalsIgnoreCase would throw. The catch below only logs
                                        // it, that entry gets no row, and the loop moves on.
                                        if (order.getList().getBook().get(i).getType().equalsIgnoreCase("book")) {

                                            // Rows are inflated with no parent and attachToRoot
                                            // false; they are attached later through
                                            // add_to_LayoutGroupView.
                                            LayoutInflater ltInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            final View view = ltInflater.inflate(R.layout.item_order, null, false);
                                            final TextView brief = (TextView) view.findViewById(R.id.item_order_brief);
                                            final TextView datez = (TextView) view.findViewById(R.id.item_order_datez);
                                            final TextView kv = (TextView) view.findViewById(R.id.item_order_kv);
                                            final TextView status = (TextView) view.findViewById(R.id.item_order_status);
                                            final ImageView img = (ImageView) view.findViewById(R.id.item_order_img);

                                            //-- заносим данные в UI ----------------------------------
                                            if (order.getList().getBook().get(i).getBrief() != null) {
                                                // Every text field in this row follows the same
                                                // rule: a non-null value is shown, and a null value
                                                // hides the view with GONE so it takes no space.
                                                brief.setText(order.getList().getBook().get(i).getBrief());
                                            } else {
                                                brief.setVisibility(View.GONE);
                                            }
                                            if (order.getList().getBook().get(i).getDatez() != null) {
                                                datez.setText(order.getList().getBook().get(i).getDatez());
                                            } else {
                                                datez.setVisibility(View.GONE);
                                            }

                                            if (order.getList().getBook().get(i).getStatus() != null) {
                                                status.setText(order.getList().getBook().get(i).getStatus());
                                            } else {
                                                status.setVisibility(View.GONE);
                                            }

                                            if (order.getList().getBook().get(i).getKv() != null) {
                                                kv.setText(order.getList().getBook().get(i).getKv());
                                            } else {
                                                kv.setVisibility(View.GONE);
                                            }
                                            // The book cover is loaded from img with no progress
                                            // bar. The second boolean is false here, where the
                                            // card images pass true.
                                            Func.loadIMG("order", context, order.getList().getBook().get(i).getImg(), img, null, false, false, true);



                                            //-- Добавляем в LayoutGroupView view -----------------------------------
                                            G.layout_order.add_to_LayoutGroupView(view);

                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        // A failure here skips only the book row; the card block
                                        // below is still tried for the same entry.
                                        Log.i("log1", "Ошибка при добавлении книги:" + e.toString());
                                    }


                                    //-- Блок для добавления карточки -------------------------------
                                    try {
                                        if(order.getList().getBook().get(i).getType().equalsIgnoreCase("card")) {


                                            LayoutInflater ltInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            // The ids name one main image, two mini images, a
                                            // progress bar and three text fields.
                                            final View view = ltInflater.inflate(R.layout.item_card_order, null, false);
                                            final ImageView img = (ImageView) view.findViewById(R.id.item_card_img);
                                            final ImageView img_1 = (ImageView) view.findViewById(R.id.item_card_img_1_mini);
                                            final ImageView img_2 = (ImageView) view.findViewById(R.id.item_card_img_2_mini);
                                            final ProgressBar bar = (ProgressBar) view.findViewById(R.id.item_card_bar);
                                            final TextView datez = (TextView) view.findViewById(R.id.item_card_order_datez);
                                            final TextView status = (TextView) view.findViewById(R.id.item_card_order_status);
                                            final TextView kv = (TextView) view.findViewById(R.id.item_card_order_kv);
                                            // These texts are set unconditionally, then set again
                                            // or hidden by the null checks below. A null datez,
                                            // status or kv therefore ends up as a GONE view.
                                            datez.setText(order.getList().getBook().get(i).getDatez());
                                            status.setText(order.getList().getBook().get(i).getStatus());
                                            kv.setText(order.getList().getBook().get(i).getKv());

                                            //---- Существует ли datez
                                            if (order.getList().getBook().get(i).getDatez() != null) {
                                                datez.setText(order.getList().getBook().get(i).getDatez());
                                            } else {
                                                datez.setVisibility(View.GONE);
                                            }

                                            //---- Существует ли status
                                            if (order.getList().getBook().get(i).getStatus() != null) {
                                                status.setText(order.getList().getBook().get(i).getStatus());
                                            } else {
                                                status.setVisibility(View.GONE);
                                            }

                                            //---- Существует ли kv
                                            if (order.getList().getBook().get(i).getKv() != null) {
                                                kv.setText(order.getList().getBook().get(i).getKv());
                                            } else {
                                                kv.setVisibility(View.GONE);
                                            }


                                            //---- Запоминаем индекс элемента для обработчиков кликов
                                            final int k = i;

                                            //---- img_1: по клику показываем в главном окне -----------------------------
                                            img_1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // k is a final copy of the loop index taken before
                                                    // the listeners are created. The anonymous listeners
                                                    // need a final local, and i keeps changing, so each
                                                    // card's listeners read their own entry.
                                                    G.setURLforFullScreen(order.getList().getBook().get(k).getImg_1());
                                                    // Clicking a mini image loads its URL into the main
                                                    // image img, without the progress bar.
                                                    Func.loadIMG("order", context, order.getList().getBook().get(k).getImg_1(), img, null, false, false, true);
                                                    // The tag records which mini image was last put into
                                                    // img: 1 for img_1, 2 for img_2. The click handler
                                                    // on img reads it to pick the full-screen URL.
                                                    img.setTag("1");
                                                }
                                            });

                                            //---- img_2: по клику показываем в главном окне -----------------------------
                                            img_2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    G.setURLforFullScreen(order.getList().getBook().get(k).getImg_2());
                                                    Func.loadIMG("order", context, order.getList().getBook().get(k).getImg_2(), img, null, false, false, true);
                                                    img.setTag("2");
                                                }
                                            });


                                            //---- Обрабатываем клики по изображению в главном окне -------------
                                            img.setOnClickListener(new View.OnClickListener() {
                                                // The cast inside requires context to be an
                                                // Activity; any other context throws
                                                // ClassCastException on click.
                                                @Override
                                                public void onClick(View v) {
                                                    ((Activity)context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Nothing happens while img has no drawable, such as
                                                            // when no image has been set on it yet.
                                                            if(img.getDrawable() != null) {
                                                                // The URL defaults to img_1, which matches the
                                                                // untagged main image after the initial load below.
                                                                // Example: after a tap on the img_2 mini image the
                                                                // tag is 2, so getImg_2() is passed on instead.
                                                                String url = order.getList().getBook().get(k).getImg_1();
                                                                if(img.getTag() == "2"){
                                                                    url = order.getList().getBook().get(k).getImg_2();
                                                                }
                                                                G.setURLforFullScreen(url);

                                                                if(img.getDrawable() != null){
                                                                    // Show_image_fullscreen is started with no extras.
                                                                    // The only URL handed over in this code is the one
                                                                    // passed to setURLforFullScreen just before.
                                                                    Intent intent = new Intent(context, Show_image_fullscreen.class);
                                                                    context.startActivity(intent);
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            });

                                            //-- заносим данные в UI ----------------------------------
                                            //-- Отрисовываем по умолчанию первую картинку
                                            Func.loadIMG("order", context, order.getList().getBook().get(i).getImg_1(), img, bar, false, true, true);

                                            //-- Подгружаем маленькие картинки
                                            Func.loadIMG("order", context, order.getList().getBook().get(i).getImg_1(), img_1, bar, false, true, true);
                                            // The default main image and the first mini image both
                                            // load img_1, and img_2 fills the second mini image.
                                            // All three share the same progress bar.
                                            Func.loadIMG("order", context, order.getList().getBook().get(i).getImg_2(), img_2, bar, false, true, true);


                                            //-- Добавляем в LayoutGroupView view -----------------------------------
                                            G.layout_order.add_to_LayoutGroupView(view);
                                        }}
                                    catch(Exception e)
                                    {
                                        // A failure here skips only the card row; rows already
                                        // added stay in the group.
                                        Log.i("log1", "Ошибка при добавлении карты:" + e.toString());
                                    }

                                }

                                //-- добаляем в LayoutView все view из LayoutGroupView - которые мы только что добавили ---
                                G.layout_order.add_LayoutGroupView_to_layout();
                                // Runs once, after the loop: the collected rows are moved into the
                                // layout first, then the view is reloaded. A count above zero with
                                // no book or card entries leaves the group empty.
                                G.layout_order.reload_view_to_UIView();
                            } else {
                                //-- Если кол-во пунктов в структуре <= 0
                                G.layout_error.show("У вас нет информации в этом разделе");
                            }
                        } else {
                            //-- Если выдана ошибка с сервера --------------------------
                            Log.d("log1", "-> err:" + G.structure_order.getErr() );

                            // A server err is shown both as a message and as the error layout's
                            // text, exactly as received.
                            Func.showMessage(context, G.structure_order.getErr());

                            //-- Покажем глобальный Layout с ошибкой
                            G.layout_error.show(G.structure_order.getErr());

                        }
                    }
                    else
                    {
                        //-- Если ошибка парсинга XML
                        Log.d("log1", "-> Error:"+ G.structure_order.getXMLError());
                        // A parse error is prefixed with the same label and a newline in both the
                        // message and the error layout.
                        Func.showMessage(context, "Ошибка: \n" + G.structure_order.getXMLError());

                        //-- Покажем глобальный Layout с ошибкой
                        G.layout_error.show("Ошибка: \n" + G.structure_order.getXMLError());

                    }
                }
                else
                {
                    //-- Если сервер не ответил нам ---------------------------
                    Log.d("log1", "Сервер не ответил");
                    // Reached when the roughly 10-second poll ends with no result. Besides the
                    // message and the error layout, layout_search is reloaded.
                    Func.showMessage(context, "Сервер не ответил вовремя. Повторите попытку позже");

                    //-- Покажем глобальный Layout с ошибкой
                    G.layout_error.show("Сервер не ответил вовремя. Повторите попытку позже");

                    //-- покажем layout поиска ------------------------------
                    G.layout_search.reload_view_to_UIView();
                }
            }
        }, "XML_O").start();

    }
}
