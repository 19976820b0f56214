/*
 * Fetches a book history from the server on a worker thread, parses the XML reply and fills the
 * shared history screen with one view per entry of type book or card. loadData posts the request,
 * polls for the reply and hands it to parce_History_reader together with the tag names to collect.
 * The parsed result is published to G.structure_history_reader, and the views are added to
 * G.layout_history_reader. For entries that carry options, doOrder wires an order button to a
 * confirm dialog with a spinner of those options; confirming posts a CreateRequest on another
 * thread.
 */
package com.example.ivan_88.prog_02;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen built on Layout_Manager that keeps the Context for inflating item views, reading the
 * server URL string and starting activities from callbacks.
 */
public class layout_History_reader extends Layout_Manager {

    /**
     * In the card image tap handler this is also cast to Activity, so that tap only works when the
     * screen was built with an Activity.
     */
    private Context context;
    /**
     * Reassigned each time an order dialog is built; the yes listener reads the selection from it
     * at click time, so it always refers to the most recently built dialog's spinner.
     */
    private Spinner spinner;
    /**
     * Holds the order dialog currently shown; doOrder dismisses any earlier one before replacing
     * it, and the yes and no buttons close the dialog through this field rather than a local.
     */
    private AlertDialog dialog_order_box;

	public layout_History_reader(Context context) {
		// Only the screen's own layout is handed up; each history entry gets a separately inflated
		// item view in loadData.
		super(context, true, false, R.layout.layout_history_reader);
		this.context = context;
	}

    public void doAny(){
    	setTitleIsVisible();
    }

    /**
     * Returns at once: after clearing the screen, the request, the wait, the parsing and the
     * building of views all run on the thread named XML_HR.
     */
    public void loadData(){
        /*
        задаем адрес сервера и ссылку по которой происходит разбор страницы
        */
        G.layout_history_reader.removeAll(true);
        new Thread(new Runnable() {
            public void run() {
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();

                parameters.add(new BasicNameValuePair("id", "WIrbis"));
                parameters.add(new BasicNameValuePair("action", "Mobile/BookHistoryShow"));

                // GetResultQuery is polled afterwards, and null is taken to mean no reply yet, so
                // the reply text is read only through that getter.
                POST_Query PQ = new POST_Query(context.getString(R.string.url), parameters);
                int i = 0;
                // Sleeps 100 ms per pass, and i counts passes from 1 up to 101, so the wait ends
                // early on a reply or after about 10.1 seconds; a reply arriving during the fifth
                // sleep ends the loop with i at 5.
                do {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged, and the loop keeps counting toward its
                        // limit.
                        e.printStackTrace();
                    }
                    i++;
                } while ((PQ.GetResultQuery() == null) && (i <= 100));

                // Checked again because the loop also ends on timeout; a null result falls to the
                // branch that reports no answer.
                if (PQ.GetResultQuery() != null) {
                    Log.d("log1", "server answer XML:" + PQ.GetResultQuery());
                    //разбираем полученный XML
                    parce_History_reader history_reader = new parce_History_reader();
                    // These names match the getters read later (title, count, brief, img, datef,
                    // img_1, img_2, type, options, bid, err), so a tag added here is only used
                    // once code reads a matching getter.
                    List<String> ListName = new ArrayList<String>();

                    ListName.add("title");
                    ListName.add("count");
                    ListName.add("brief");
                    ListName.add("img");
                    ListName.add("datef");
                    ListName.add("img_1");
                    ListName.add("img_2");
                    ListName.add("type");
                    ListName.add("options");
                    ListName.add("bid");
                    ListName.add("err");

                    // Passed to start as a second list, separate from the field names; title,
                    // options and bid appear in both lists.
                    List<String> ListBlockName = new ArrayList<String>();
                    ListBlockName.add("datauser");
                    ListBlockName.add("item");
                    ListBlockName.add("title");
                    ListBlockName.add("card");
                    ListBlockName.add("options");
                    ListBlockName.add("bid");

                    // getList is read straight after this call, so the parse is relied on to be
                    // complete when start returns.
                    history_reader.start(PQ.GetResultQuery(), ListName, ListBlockName);

                    // The error and count checks below read this global, while the loop reads the
                    // entries again through history_reader.getList().
                    G.structure_history_reader = history_reader.getList();

                    //если при разборе XML не возникло ошибок, то обрабатываем полученные данные
                    if (G.structure_history_reader.getXMLError() == null) {
                        // Three gates in order: a parse error, then an err value from the server,
                        // then a positive count; each failure shows its own message and adds no
                        // entries.
                        if (G.structure_history_reader.getErr() == null) {
                            // count comes from the reply itself, while the loop below runs over
                            // getBook().size(), so the two numbers are not tied together.
                            if (G.structure_history_reader.getCount() > 0) {
                                G.layout_history_reader.removeAll(true);
                                G.layout_history_reader.setTitle(G.structure_history_reader.getTitle());
                                /*
                                в цикле вытаскиваем полученные данные, помещаем их в LayoutGroupView
                                    а затем помещаем все в layout список книг
                                */
                                for (i = 0; i <= history_reader.getList().getBook().size() - 1; i++) {
                                    // Type is matched case-insensitively; book entries get the
                                    // item_history_reader view, card entries the item_card_history
                                    // view, and any other type produces no view. Each try covers
                                    // one entry, so an exception logs and skips only that entry.
                                    if (history_reader.getList().getBook().get(i).getType().equalsIgnoreCase("book")) try {
                                        LayoutInflater ltInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View view = ltInflater.inflate(R.layout.item_history_reader, null, false);

                                        TextView textView_brief = (TextView) view.findViewById(R.id.item_history_reader_brief);
                                        TextView textView_datef = (TextView) view.findViewById(R.id.item_history_reader_datef);
                                        ImageView imageView = (ImageView) view.findViewById(R.id.item_history_reader_img);

                                        // A missing brief hides the text view instead of leaving
                                        // an empty line.
                                        if (history_reader.getList().getBook().get(i).getBrief() != null) {
                                            textView_brief.setText(history_reader.getList().getBook().get(i).getBrief());
                                        } else {
                                            textView_brief.setVisibility(View.GONE);
                                        }

                                        if (history_reader.getList().getBook().get(i).getDatef() != null) {
                                            // The date is shown after the label Прочитано, which
                                            // means read.
                                            textView_datef.setText("Прочитано: " + history_reader.getList().getBook().get(i).getDatef());
                                        } else {
                                            textView_datef.setVisibility(View.GONE);
                                        }

                                        // A book shows one cover from img with no progress bar,
                                        // unlike cards, which load three images that share one
                                        // bar.
                                        Func.loadIMG("history", context, history_reader.getList().getBook().get(i).getImg(), imageView, null, false, false, true);

                                        // The order dialog for a book shows the img cover; for
                                        // cards the img_1 picture is passed instead.
                                        doOrder(i, R.id.item_history_reader_linearlayout_order_btn2, history_reader.getList().getBook().get(i).getImg(), view, history_reader);

                                        // Views go into the group first; the group reaches the
                                        // layout only after the loop.
                                        G.layout_history_reader.add_to_LayoutGroupView(view);

                                    } catch (Exception e) {
                                        Log.i("log1", "Ошибка при добавлении книги:"+e.toString());
                                    }
                                    if (history_reader.getList().getBook().get(i).getType().equalsIgnoreCase("card")) try {
                                        LayoutInflater ltInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View view = ltInflater.inflate(R.layout.item_card_history, null, false);
                                        ImageView img = (ImageView) view.findViewById(R.id.item_card_img);
                                        ImageView img_1 = (ImageView) view.findViewById(R.id.item_card_img_1_mini);
                                        ImageView img_2 = (ImageView) view.findViewById(R.id.item_card_img_2_mini);
                                        ProgressBar bar = (ProgressBar) view.findViewById(R.id.item_card_bar);
                                        TextView textView = (TextView) view.findViewById(R.id.item_card_history_datef);
                                        if (history_reader.getList().getBook().get(i).getDatef() != null) {
                                            textView.setText(history_reader.getList().getBook().get(i).getDatef());
                                        } else {
                                            textView.setVisibility(View.GONE);
                                        }
                                        // The loop index keeps changing, so the listeners share
                                        // this copy of it to look up the right entry when clicked.
                                        final int finalI = i;
                                        // Tapping a thumbnail loads its picture into the large
                                        // image, records its URL for fullscreen, and tags the
                                        // large image 1 or 2 so that its own tap opens the
                                        // matching URL.
                                        img_1.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                G.setURLforFullScreen(history_reader.getList().getBook().get(finalI).getImg_1());
                                                Func.loadIMG("history", context, history_reader.getList().getBook().get(finalI).getImg_1(), img, null, false, false, true);
                                                img.setTag("1");
                                            }
                                        });
                                        img_2.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                G.setURLforFullScreen(history_reader.getList().getBook().get(finalI).getImg_2());
                                                Func.loadIMG("history", context, history_reader.getList().getBook().get(finalI).getImg_2(), img, null, false, false, true);
                                                img.setTag("2");
                                            }
                                        });
                                        img.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        if (img.getDrawable() != null) {
                                                            String url = history_reader.getList().getBook().get(finalI).getImg_1();
                                                            if (img.getTag() == "2")
                                                                url = history_reader.getList().getBook().get(finalI).getImg_2();
                                                            G.setURLforFullScreen(url);
                                                            if (img.getDrawable() != null) {
                                                                // The intent carries no extras, so the fullscreen
                                                                // screen can only get the URL through G, which is
                                                                // why setURLforFullScreen runs first.
                                                                Intent intent = new Intent(context, Show_image_fullscreen.class);
                                                                context.startActivity(intent);
                                                            }

                                                        }
                                                    }
                                                });
                                            }
                                        });

                                        // The large image starts on img_1, the same picture as the
                                        // first thumbnail.
                                        Func.loadIMG("history", context, history_reader.getList().getBook().get(i).getImg_1(), img, bar, false, true, true);
                                        Func.loadIMG("history", context, history_reader.getList().getBook().get(i).getImg_1(), img_1, bar, false, true, true);
                                        Func.loadIMG("history", context, history_reader.getList().getBook().get(i).getImg_2(), img_2, bar, false, true, true);

                                        // The order dialog for a card shows img_1.
                                        doOrder(i, R.id.item_card_history_reader_btn2, history_reader.getList().getBook().get(i).getImg_1(), view, history_reader);

                                        G.layout_history_reader.add_to_LayoutGroupView(view);

                                    } catch (Exception e) {
                                        Log.i("log1", "Ошибка при добавлении карты:"+e.toString());
                                    }
                                }
                                // Runs after the loop, so all entries reach the layout and the UI
                                // refresh in one step.
                                G.layout_history_reader.add_LayoutGroupView_to_layout();
                                G.layout_history_reader.reload_view_to_UIView();
                            } else {
                                // Reached when count is zero or less, with the reply otherwise
                                // well formed.
                                G.layout_error.show("У вас нет информации в этом разделе");
                            }
                        } else {
                            Log.d("log1", "-> err:" + G.structure_history_reader.getErr());
                            // The server's err text is shown both through Func.showMessage and on
                            // the error screen.
                            Func.showMessage(context, G.structure_history_reader.getErr());
                            G.layout_error.show(G.structure_history_reader.getErr());
                        }
                    } else {
                        Log.d("log1", "-> Error:" + G.structure_history_reader.getXMLError());
                        // The parser's error is shown with the prefix Ошибка, meaning error.
                        Func.showMessage(context, "Ошибка: \n" + G.structure_history_reader.getXMLError());
                        G.layout_error.show("Ошибка: \n" + G.structure_history_reader.getXMLError());
                    }

                }
                else {
                    // Timeout case: the no-answer notice appears in a message and on the error
                    // screen.
                    Log.d("log1", "Сервер не ответил");
                    Func.showMessage(context, "Сервер не ответил вовремя. Повторите попытку позже");
                    G.layout_error.show("Сервер не ответил вовремя. Повторите попытку позже");
                    G.layout_search.reload_view_to_UIView();
                }

            }}, "XML_HR").start();

    }

    /**
     * Takes the entry index, the id of the order button inside the given item view and the picture
     * for the dialog. With no options the button is hidden; otherwise each tap builds a fresh
     * dialog.
     */
    private void doOrder(final Integer i, final Integer btn_id, final String url_img, View view, final parce_History_reader history_reader){
        if (history_reader.getList().getBook().get(i).getOptions().size() > 0) {
            // Sized once per entry and refilled on each tap, index-aligned with the option list,
            // so spinner position k maps back to option k.
            final String[] data = new String[history_reader.getList().getBook().get(i).getOptions().size()];
            ImageView order_btn = (ImageView) view.findViewById(btn_id);
            order_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view1) {
                    if (history_reader.getList().getBook().get(i).getOptions().size() > 0) {
                        Log.i("log1",history_reader.getList().getBook().get(i).getBid());
                        for (int k = 0; k <= history_reader.getList().getBook().get(i).getOptions().size()-1; k++) {
                            data[k] = history_reader.getList().getBook().get(i).getOptions().get(k).getText();
                            Log.i("log1",history_reader.getList().getBook().get(i).getOptions().get(k).getKv()+" "+history_reader.getList().getBook().get(i).getOptions().get(k).getText());
                        }
                    }
                    // A new dialog is built on every tap, so its view, buttons and spinner are
                    // never reused.
                    AlertDialog.Builder builder_dlg = new AlertDialog.Builder(context);
                    //Надуваем layout
                    LayoutInflater ltInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View item = ltInflater.inflate(R.layout.message_dlg_order_yes_no, null, false);

                    Button btn = (Button) item.findViewById(R.id.message_dlg_text_order_yes_no_isno);
                    btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Closes the dialog through the field, which by then points to this
                            // dialog because it was assigned before show.
                            dialog_order_box.dismiss();
                        }
                    });

                    btn = (Button) item.findViewById(R.id.message_dlg_text_order_yes_no_isyes);
                    btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // For an ArrayAdapter the selected item id equals its position, so
                            // picking the third line gives id 2 and option index 2.
                            Log.i("log1", ">>>" + history_reader.getList().getBook().get(i).getOptions().get((int) spinner.getSelectedItemId()).getKv() + " " + history_reader.getList().getBook().get(i).getOptions().get((int) spinner.getSelectedItemId()).getText());

                            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                            parameters.add(new BasicNameValuePair("id", "WIrbis"));
                            parameters.add(new BasicNameValuePair("action", "Mobile/CreateRequest"));
                            // irbDb comes from the stored auth info, trimmed; bid names the entry
                            // and kv the chosen option.
                            parameters.add(new BasicNameValuePair("irbDb", G.structure_auth_info.getSearchdb().trim()));
                            parameters.add(new BasicNameValuePair("bid", history_reader.getList().getBook().get(i).getBid()));
                            // kv is read on the UI thread before the worker starts, so the value
                            // sent is the one chosen when yes was tapped.
                            String kv = history_reader.getList().getBook().get(i).getOptions().get((int) spinner.getSelectedItemId()).getKv();
                            parameters.add(new BasicNameValuePair("kv",kv));

                            // The request and its wait run off the UI thread.
                            new Thread(new Runnable() {
                                public void run() {
                            // Reuses the same server URL string as the history request.
                            POST_Query PQ = new POST_Query(context.getString(R.string.url), parameters);
                            // This counter hides the outer entry index i only inside this block.
                            // The polling allows 300 ms for up to 101 tries, roughly thirty
                            // seconds, before the reply, or the no-answer notice, is shown.
                            int i = 0;
                            do {
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                i++;
                            } while ((PQ.GetResultQuery() == null) && (i <= 100));

                            Log.i("log1", ">>> order result:" + PQ.GetResultQuery());
                            // The raw reply text is shown as is; when there is none, the timeout
                            // notice is shown instead.
                            Func.showMessage(context, PQ.GetResultQuery() != null ? PQ.GetResultQuery() : "Сервер не ответил вовремя. Повторите попытку позже");
                                }
                            }, "XML_order").start();
                            // The dialog closes at once, without waiting for the order reply,
                            // which arrives later as a message.
                            dialog_order_box.dismiss();
                        }
                    });

                    ImageView item_img = (ImageView) item.findViewById(R.id.message_dlg_text_order_yes_no_image);
                    // A null picture URL hides the image; this load passes the category search,
                    // where the history list uses history.
                    if (url_img != null) {
                        Func.loadIMG("search", context, url_img, item_img, null, false, true, true);
                    } else {
                        item_img.setVisibility(View.GONE);
                    }

                    TextView message_dlg_text = (TextView) item.findViewById(R.id.message_dlg_text_order_yes_no_text);
                    if (history_reader.getList().getBook().get(i).getBrief() != null) {
                        message_dlg_text.setText(history_reader.getList().getBook().get(i).getBrief());
                    } else {
                        message_dlg_text.setVisibility(View.GONE);
                    }

                    builder_dlg.setView(item);
                    // Not cancelable, so only the yes and no buttons close the dialog.
                    builder_dlg.setCancelable(false);

                    // Overwrites the field so the yes listener, which runs later, reads this
                    // dialog's selection.
                    spinner = (Spinner) item.findViewById(R.id.message_dlg_text_order_yes_no_spinner);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.message_dlg_order_spinner_item_style, data);
                    adapter.setDropDownViewResource(R.layout.message_dlg_order_spinner_drop_down_item_style);
                    spinner.setSelection(0);

                    spinner.setAdapter(adapter);
                    // Any earlier order dialog is closed first, so at most one is held in the
                    // field and shown.
                    if (dialog_order_box != null) {
                        dialog_order_box.dismiss();
                    }
                    dialog_order_box = builder_dlg.create();
                    dialog_order_box.show();
                }
            });
        } else {
            // Entries without options keep no order button at all.
            ImageView order_btn = (ImageView) view.findViewById(btn_id);
            order_btn.setVisibility(View.GONE);
        }
    }
}
