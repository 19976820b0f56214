/*
 * Builds the screen that lists the books a reader has on hand. loadData clears the shared layout
 * in G, then on a background thread it posts a request, polls for the reply and parses the XML
 * into G.structure_book_on_hand. It then inflates one item view per book. Item views are collected
 * with add_to_LayoutGroupView, then attached and shown by add_LayoutGroupView_to_layout and
 * reload_view_to_UIView, in that order. A timeout, an XML error, a server-reported error or an
 * empty result goes instead to G.layout_error and, except for the empty result, to
 * Func.showMessage.
 */
package com.example.ivan_88.prog_02;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class layout_Book_on_hand extends Layout_Manager {

    /**
     * Used to read the URL string resource and the inflater service, and passed to
     * Func.showMessage and Func.loadIMG.
     */
    private Context context;

    public layout_Book_on_hand(Context context){
        super(context,true,false,R.layout.layout_book_on_hand);
        this.context=context;
    }

    @Override
    public void doAny() {
        setTitleIsVisible();
    }

    public void loadData(){

        // Clears the list before the request starts, so old items are not shown while the reply is
        // awaited.
        G.layout_book_on_hand.removeAll(true);

        (new Thread(new Runnable() {
            @Override
            public void run() {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", "WIrbis"));
                nameValuePairs.add(new BasicNameValuePair("action", "Mobile/BookShow"));
                // The request goes to the URL from the string resources and carries the id and
                // action pairs as its parameters.
                POST_Query PQ=new POST_Query(context.getString(R.string.url),nameValuePairs);


                // poll for the server answer, about 10 seconds at most
                int count=0;
                // Each pass sleeps 100 ms, then checks for a reply; count grows only on a miss,
                // and the loop exits once count passes 100, so at most 101 checks take about 10.1
                // s. An interrupt is only printed, and polling continues.
                while (true){

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if(PQ.GetResultQuery()!=null) break;
                    else count++;

                    if(count>100)break;

                }

                // A null result here means no reply came within the polling window.
                if(PQ.GetResultQuery()!=null){

                    Log.d("log1","server answer XML:"+PQ.GetResultQuery());

                    parce_Book_on_hand book_on_hand=new parce_Book_on_hand();

                    // Element names handed to the parser together with the block names below.
                    List<String> name=new ArrayList<String>();

                    name.add("count");
                    name.add("book_dolg");
                    name.add("title");
                    name.add("brief");
                    name.add("img");
                    name.add("in");
                    name.add("datep");
                    name.add("datev");
                    name.add("kv");
                    name.add("datel");
                    name.add("dolg");
                    name.add("alldolg");
                    name.add("err");

                    List<String> blockName=new ArrayList<String>();

                    // Block tags whose start and end the parser reports.
                    blockName.add("datauser");
                    blockName.add("item");
                    blockName.add("title");

                    book_on_hand.start(PQ.GetResultQuery(), name, blockName);



                    // Stored in G, while the loop below calls book_on_hand.getList() again for
                    // each field it reads.
                    G.structure_book_on_hand=book_on_hand.getList();


                    // The checks run in order: XML parse error, then the server's err value, then
                    // the count. Items are built only when all three pass.
                    if(G.structure_book_on_hand.getXMLError()==null){

                        if(G.structure_book_on_hand.getErr()==null){

                            if(G.structure_book_on_hand.getCount()>0){

                                // Cleared again right before the fresh items are added.
                                G.layout_book_on_hand.removeAll(true);
                                G.layout_book_on_hand.setTitle(G.structure_book_on_hand.getTitle());

                                // Runs once per parsed book; i<=size-1 is the same as i<size, so
                                // an empty list adds nothing.
                                for(int i=0;i<=book_on_hand.getList().getBook().size()-1;i++) {

                                    LayoutInflater ltInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    // Inflated with no parent, so each item stays detached until
                                    // it is added to the group view.
                                    View view = ltInflater.inflate(R.layout.item_book_on_hand, null, false);
                                    TextView brief=(TextView) view.findViewById(R.id.item_book_on_hand_brief);

                                    TextView datep=(TextView) view.findViewById(R.id.item_book_on_hand_datep);
                                    TextView datev=(TextView) view.findViewById(R.id.item_book_on_hand_datev);
                                    TextView datel=(TextView) view.findViewById(R.id.item_book_on_hand_datel);
                                    TextView dolg=(TextView) view.findViewById(R.id.item_book_on_hand_dolg);
                                    TextView kv=(TextView) view.findViewById(R.id.item_book_on_hand_kv);

                                    ImageView img=(ImageView) view.findViewById(R.id.item_book_on_hand_img);

                                    // Each optional field gets its own check: a null value hides
                                    // its TextView with GONE so it takes no space, and a present
                                    // value is shown, with a label for the date and department
                                    // fields.
                                    if(book_on_hand.getList().getBook().get(i).getBrief()!=null) brief.setText(book_on_hand.getList().getBook().get(i).getBrief());
                                    else brief.setVisibility(View.GONE);

                                    if(book_on_hand.getList().getBook().get(i).getDatep()!=null) datep.setText("Вернуть: "+book_on_hand.getList().getBook().get(i).getDatep());
                                    else datep.setVisibility(View.GONE);

                                    if(book_on_hand.getList().getBook().get(i).getDatev()!=null) datev.setText("Выдали: "+book_on_hand.getList().getBook().get(i).getDatev());
                                    else datev.setVisibility(View.GONE);

                                    if(book_on_hand.getList().getBook().get(i).getDatel()!=null) datel.setText("Последнее продление: "+book_on_hand.getList().getBook().get(i).getDatel());
                                    else datel.setVisibility(View.GONE);

                                    if(book_on_hand.getList().getBook().get(i).getDolg()!=null) dolg.setText(book_on_hand.getList().getBook().get(i).getDolg());
                                    else dolg.setVisibility(View.GONE);

                                    if(book_on_hand.getList().getBook().get(i).getKv()!=null) kv.setText("Кафедра выдачи: "+book_on_hand.getList().getBook().get(i).getKv());
                                    else kv.setVisibility(View.GONE);

                                    Func.loadIMG("book_on_hands",context,book_on_hand.getList().getBook().get(i).getImg(),img,null,false,false,true);

                                    G.layout_book_on_hand.add_to_LayoutGroupView(view);

                                }

                                // Attaching happens once, after every item is collected, and is
                                // followed by the refresh of the screen.
                                G.layout_book_on_hand.add_LayoutGroupView_to_layout();
                                G.layout_book_on_hand.reload_view_to_UIView();

                            }else{
                                // A count of zero or less shows this message in the error layout
                                // instead of a list.
                                G.layout_error.show("У вас нет информации в этом разделе");
                            }

                        }else{

                            Log.d("log1","-> err:"+G.structure_book_on_hand.getErr());
                            // The server's own err text is shown both as a message and on the
                            // error screen.
                            Func.showMessage(context,G.structure_book_on_hand.getErr());
                            G.layout_error.show(G.structure_book_on_hand.getErr());

                        }

                    }else{

                        Log.d("log1","-> Error:"+G.structure_book_on_hand.getXMLError());
                        Func.showMessage(context,"Ошибка: \n"+G.structure_book_on_hand.getXMLError());
                        G.layout_error.show("Ошибка: \n"+G.structure_book_on_hand.getXMLError());

                    }

                }else{

                    // Timeout branch: reached when the 101 checks end without a reply.
                    Log.d("log1","Сервер не ответил");
                    Func.showMessage(context,"Сервер не ответил вовремя. Повторите попытку позже");
                    G.layout_error.show("Сервер не ответил вовремя. Повторите попытку позже");
                    G.layout_search.reload_view_to_UIView();

                }
            }
        }, "XML_BOH")).start();

    }

}
