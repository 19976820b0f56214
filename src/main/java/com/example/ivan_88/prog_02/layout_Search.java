/*
 * Runs the catalogue search screen. A reusable dialog collects author, title, year, keywords and a
 * full-text flag, and doPOST turns them into a query string. A background thread posts that query
 * with a page offset, polls for the answer, parses it and fills the screen with book and card
 * views. Paging arrows, a page counter and a search button built in showBTN move through the
 * results in pages of 20: they change the page held in G.structure_result_search and call doPOST
 * again with the form's current values. The isDoing flag lets only one search run at a time, and
 * setColorBTN grays the arrows that cannot move. Result items can carry links, opened after a
 * confirmation dialog, and order options, sent as a separate request.
 */
package com.example.ivan_88.prog_02;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class layout_Search extends Layout_Manager {
	/**
	 * Becomes true once doAny has opened the dialog. It is reset to false when the dialog is
	 * cancelled with no results, so the next doAny opens the dialog again.
	 */
	private Boolean							first_start	= false;
	/**
	 * True while the search dialog is up. The magnifier button checks it so it does not open the
	 * dialog a second time.
	 */
	private Boolean							isShow = false;
	/**
	 * Inflated once in the constructor and reused by every showing of the dialog. Entered values
	 * therefore persist between openings, and each paging action rereads them from here.
	 */
	private View 							view;
	private LayoutInflater 					ltInflater;
	/**
	 * Built once and reused. The other three dialog fields each keep only the latest dialog of
	 * their kind, which is dismissed before a new one replaces it.
	 */
	private AlertDialog 					dialog;
	private AlertDialog 					dialog_msg_box;
	private AlertDialog 					dialog_order_box;
	private AlertDialog 					dialog_page;
	private Context							context;
	/**
	 * The thread of the last search; doPOST joins it before starting a new one.
	 */
	private Thread 							thread_Search;
	private Runnable 						runnable;
	private ImageView 						show_search_field_btn;
	private ImageView 						show_back_btn;
	private ImageView 						show_next_btn;
	/**
	 * Page size, used both as the "rc" request parameter and in every page-count calculation.
	 */
	private Integer 						count_show_items = 20;
	/**
	 * Set just before a search thread starts and cleared at the end of its run. While it is true,
	 * doPOST and all paging actions do nothing.
	 */
	private Boolean 						isDoing = false;
	/**
	 * The spinner of the most recently opened order dialog; its Yes button reads the chosen option
	 * from here.
	 */
	private Spinner 						spinner;
	//поля поиска
	private TextView 						text_author;
    private TextView 						text_title;
    private TextView 						text_year;
    private TextView 						key_words;
    private CheckBox						chkFullText;
    /**
     * Shows "current/total" with a 1-based current page; tapping it opens the go-to-page dialog.
     */
    private TextView                        page_info;

    //Создание поиска
	public layout_Search(Context context_) {
		super(context_, true, true, R.layout.layout_search);
		super.setTitle("Поиск");
		context = context_;

		ltInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflated with no parent, so that the search dialog can later take it as its content.
	    view = ltInflater.inflate(R.layout.layout_search_fields, null, false);
		
		text_author = (TextView) view
				.findViewById(R.id.search_fields_text_author);
		text_title = (TextView) view
				.findViewById(R.id.search_fields_text_title);
		text_year = (TextView) view
				.findViewById(R.id.search_fields_text_year);
		key_words = (TextView) view.findViewById(R.id.search_fields_text_key_words);
		chkFullText = (CheckBox) view.findViewById(R.id.search_fields_check_box_full_text);


	}
	@Override
	public void doAny() {
		//показываем окно поиска
		if (!first_start) {
			first_start = true;
			show_Search_fields();
			Log.i("log1", "Должно отрабатывать 1 раз");
		}
		setTitleIsVisible();
	}
	//поиск по ключевому слову без показа окна поиска: новый поиск с первой страницы, в форме остаются только ключевые слова
	public void keySearch(String key_word_){
		key_words.setText(key_word_);
		text_author.setText("");
		text_title.setText("");
		text_year.setText("");
		chkFullText.setChecked(false);
		// The page is reset to 0 so the request starts at record 1.
		if (G.structure_result_search != null)
			G.structure_result_search.setPage(0);
		doPOST("", "", "", key_word_, false);
	}

	// показ окна поиска
	public void show_Search_fields() {
		
		// Set before posting to the UI thread, so a second tap made before the runnable runs
		// already finds it true.
		isShow = true;
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				final AlertDialog.Builder builder_dlg = new AlertDialog.Builder(context);

				// Listeners are set again on every showing, replacing the previous ones on the
				// same buttons of the shared view.
				Button search_ok_btn = (Button) view
						.findViewById(R.id.search_fields_ok_btn);
				search_ok_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// doPOST runs on a new thread and reads the form text at tap time. The
						// dialog is dismissed after doPOST returns, also when doPOST refused an
						// all-empty form.
						new Thread(new Runnable() {
							public void run() {
								doPOST(text_author.getText().toString(), text_title.getText().toString(), 
										text_year.getText().toString(), key_words.getText().toString(), chkFullText.isChecked());
								if (dialog != null)
									dialog.dismiss();	
							}
						}).start();
					}
				});
				Button search_ok_cancel = (Button) view
						.findViewById(R.id.search_fields_cancel_btn);
				search_ok_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						isShow = false;
						// When there are no results at all, first_start goes back to false so the
						// next doAny shows the dialog again.
						if (G.structure_result_search == null){
							first_start = false;
						}
						else{
							if (G.structure_result_search.getCount() == 0)
								first_start = false;
						}
						if (dialog != null)
							dialog.dismiss();
						}
					
				});
				// The dialog is created only once, around the single shared view. A second dialog
				// built on the same view would give that view a second parent, which Android
				// refuses.
				if (dialog == null) {
					builder_dlg.setView(view);
					// ограничение по отмене (только нажать на кнопку)
					builder_dlg.setCancelable(false);
					// Создаем AlertDialog
					dialog = builder_dlg.create();
				}

				// The listener is set here, once the dialog exists, also when this is called
				// from a background thread.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Функция, вызываемая при закрытии диалога.
						isShow = false;
						// Closing the dialog hides the keyboard from the focused view and keeps
						// the window's soft input hidden.
						View view = ((Activity) context).getCurrentFocus();
						if (view != null) {
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

							((Activity) context)
									.getWindow()
									.setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}
						Log.i("log1", "Окно закрыто");
					}
				});
				// и отображаем его:
				dialog.show();
			}
		});

	}

	//отображение поисковых стрелок внизу справа если есть ссылки и обработчики нажатий этих стрелок
	public void showBTN() {
		// The button bar is rebuilt only when G.layout_search.isShowBTN() is true; setColorBTN at
		// the end runs either way.
		if (G.layout_search.isShowBTN()) {
			final LinearLayout view_for_btn = (LinearLayout) ((Activity) context)
					.findViewById(R.id.linear_layout_frame_btn);
			// Создание поисковой лупы
			show_search_field_btn = new ImageView(context);
			show_search_field_btn.setImageResource(R.drawable.search);
			// The magnifier is 90dp square with 10dp padding, placed bottom right.
			int size = Func.dpToPx(context, 90);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			show_search_field_btn.setLayoutParams(params);
			size = Func.dpToPx(context, 10);
			show_search_field_btn
					.setPadding(size, size, size, size);
			show_search_field_btn
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							Log.i("log1","Нажатие кнопки поиск (показать окно)");
							// The page is reset so that a search started from the dialog begins at
							// the first page.
							if (G.structure_result_search != null) {
								G.structure_result_search.setPage(0);
							}
							if (!isShow)
								show_Search_fields();
						}
					});
			// Создание кнопки далее
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			size = Func.dpToPx(context, 10);
			show_next_btn = new ImageView(context);
			show_next_btn.setImageResource(R.drawable.next_o);
			show_next_btn.setLayoutParams(params);
			show_next_btn.setPadding(size, size, size, size);
			show_next_btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// ACTION_DOWN shows the gray image as press feedback. ACTION_UP restores
					// orange and falls through into ACTION_CANCEL, where setColorBTN grays the
					// arrow again if no later page exists. Returning false lets the click listener
					// still run.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						show_next_btn.setImageResource(R.drawable.next_g);
						break;
					case MotionEvent.ACTION_UP:
						show_next_btn.setImageResource(R.drawable.next_o);
					case MotionEvent.ACTION_CANCEL: {
						setColorBTN();
						break;
					}
					default:
						break;
					}
					return false;
				}
			});
			show_next_btn
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							if (G.structure_result_search != null) {
								// Example: 45 results with page size 20 give 45/20 = 2, plus 1 for
								// the remainder of 5, so 3 pages. On page index 1 the check 3 > 2
								// holds and Next loads index 2 (records 41 to 45); on index 2 the
								// check 3 > 3 fails.
								Integer pages = (G.structure_result_search.getCount() / count_show_items);
								if (G.structure_result_search.getCount() % count_show_items != 0)
									pages += 1;
								// Next moves forward only while a later page exists, which
								// prevents going past the last page, and not while a search runs.
								if (pages > G.structure_result_search.getPage() + 1 && !isDoing) {
									G.structure_result_search.setPage(G.structure_result_search.getPage() + 1);
									doPOST(text_author.getText().toString(), text_title.getText().toString(), 
											text_year.getText().toString(), key_words.getText().toString(), chkFullText.isChecked());
								}
							}
						}
					});
			// Создание кнопки назад
            show_back_btn = new ImageView(
					context);
			show_back_btn.setImageResource(R.drawable.back_o);
			// Back reuses the params object of Next (wrap content, bottom right) and the same 10dp
			// padding.
			show_back_btn.setLayoutParams(params);
			show_back_btn.setPadding(size, size, size, size);
			show_back_btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						show_back_btn
								.setImageResource(R.drawable.back_g);
						break;
					case MotionEvent.ACTION_UP:
						show_back_btn
                                .setImageResource(R.drawable.back_o);
					case MotionEvent.ACTION_CANCEL: {
						setColorBTN();
						break;
					}
					default:
						break;
					}
					return false;
				}
			});
			show_back_btn
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							if (G.structure_result_search != null) {
								// Back stops at page 0, and does nothing while a search runs.
								if (G.structure_result_search.getPage() > 0 && !isDoing){
									// After the page changes, doPOST rereads the form, so paging
									// repeats the search with whatever the form holds now.
									G.structure_result_search.setPage(G.structure_result_search.getPage() - 1);
									doPOST(text_author.getText().toString(), text_title.getText().toString(), 
											text_year.getText().toString(), key_words.getText().toString(), chkFullText.isChecked());
								}
							}
						}
					});
			// Создание текста для изменения страницы
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
			// The bottom margin lifts the counter by a quarter of the back arrow image's intrinsic
			// height minus half of 4dp, computed in integer arithmetic.
			Integer height = Math
					.round((show_back_btn.getDrawable()
							.getIntrinsicHeight()
							/ 4 - (Func.dpToPx(context, 4)) / 2));
			params.setMargins(0, 0, 0, height);
			page_info = new TextView(context);
			// Stays " 0/0 " until setColorBTN writes the real counter.
			page_info.setText(" 0/0 ");
			page_info.setLayoutParams(params);
			page_info.setTextColor(context.getResources().getColor(
					R.color.search_page_count));
			page_info.setBackgroundResource(R.drawable.style_search_text);
			page_info.setPadding(Func.dpToPx(context, 4),
					Func.dpToPx(context, 4), Func.dpToPx(context, 4),
					Func.dpToPx(context, 4));
			page_info
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							try {
								AlertDialog.Builder builder_dlg = new AlertDialog.Builder(
										context);
								LayoutInflater ltInflater = (LayoutInflater) context
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View item = ltInflater.inflate(
										R.layout.message_page_change, null,
										false);
								final EditText new_page = (EditText) item
										.findViewById(R.id.message_page_change_edittext);
								// Prefilled with the current page in 1-based form.
								new_page.setText(String
                                        .valueOf(G.structure_result_search
												.getPage() + 1));

								Button OKbtn = (Button) item
										.findViewById(R.id.message_page_change_yes);
								OKbtn.setOnClickListener(new View.OnClickListener() {
									public void onClick(View view) {
										try {
											// parseInt throws on empty or non-numeric text, and
											// the catch below swallows it before dismiss runs, so
											// the dialog stays open. With 45 results (3 pages),
											// entering 3 sets index 2 and loads from record 41;
											// entering 4 fails 3 > 3 and the dialog simply closes.
											Integer new_page_int = Integer
													.parseInt(new_page
															.getText()
															.toString());
											if (G.structure_result_search != null) {
												Integer pages = (G.structure_result_search
														.getCount() / count_show_items);
												if (G.structure_result_search
														.getCount()
														% count_show_items != 0)
													pages += 1;
												// The user enters a 1-based number, from 1 to the
												// last page; nothing changes while a search runs.
												if (pages > new_page_int - 1 && new_page_int > 0 && !isDoing) {
													G.structure_result_search
															.setPage(new_page_int - 1);
													doPOST(
															text_author
																	.getText()
																	.toString(),
                                                            text_title
																	.getText()
																	.toString(),
                                                            text_year
																	.getText()
																	.toString(),
                                                            key_words
																	.getText()
																	.toString(),
                                                            chkFullText
                                                                    .isChecked());
												}
											}
											// Also reached when the number is out of range or a
											// search is running; the dialog then closes with
											// nothing changed.
											dialog_page.dismiss();
										} catch (Exception e) {
										}
									}
								});
								Button NObtn = (Button) item
										.findViewById(R.id.message_page_change_no);
								NObtn.setOnClickListener(new View.OnClickListener() {
									public void onClick(View view) {
										dialog_page.dismiss();
									}
								});

								builder_dlg.setView(item);
								// ограничение по отмене (только нажать на кнопку
								// да или нет)
								builder_dlg.setCancelable(false);

								// Any earlier page dialog is closed before the field is replaced
								// by the new one.
								if (dialog_page != null)
									dialog_page.dismiss();
								dialog_page = builder_dlg.create();
								dialog_page
										.setOnDismissListener(new DialogInterface.OnDismissListener() {
											public void onDismiss(
													DialogInterface dialog) {
												// Функция, вызываемая при
												// закрытии диалога.
												View view = ((Activity) context)
														.getCurrentFocus();
												if (view != null) {
													InputMethodManager imm = (InputMethodManager) context
															.getSystemService(Context.INPUT_METHOD_SERVICE);
													imm.hideSoftInputFromWindow(
															view.getWindowToken(),
															0);

													((Activity) context)
															.getWindow()
															.setSoftInputMode(
																	WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
												}
												Log.i("log1", "Окно закрыто");
											}
										});
								// и отображаем его:
								dialog_page.show();
							} catch (Exception e) {
							}
						}
					});

			((Activity) context).runOnUiThread(
			new Runnable() {
				public void run() {
					// The bar is cleared first, so repeated showBTN calls never stack copies. From
					// left to right it holds back, counter, next and magnifier.
					view_for_btn
							.removeAllViews();
					view_for_btn
							.addView(show_back_btn);
					view_for_btn
							.addView(page_info);
					view_for_btn
							.addView(show_next_btn);
					view_for_btn
							.addView(show_search_field_btn);
				}
			});
		}
		// Runs even when the bar was not rebuilt, refreshing the counter and arrow colors from the
		// current result.
		setColorBTN();
	}
	
	//Процедура формирования запроса
	private void doPOST(final String author_, final String title_, final String year_, 
			final String key_, final Boolean isFull_text_){
		// Only one search runs at a time. Requests made while isDoing is true are dropped.
		if (!isDoing){
			String smallsearch_line = "";
			//если у нас все поля пустые ничего не делаем
			if (author_.trim().length() <= 0 && title_.trim().length() <= 0 && 
					year_.trim().length() <= 0 && key_.trim().length() <= 0 && !isFull_text_){
				isDoing = false;
				Func.showMessage(context, "Все поля пустые!");
			}else{
				setColorBTN();
				// Stops image loads registered under "search", the name every Func.loadIMG call in
				// this class passes, so images of the old results stop loading before the list is
				// cleared.
				Func.IMG_Upload_stop_by_name("search");
				G.layout_search.removeAll(true);
			
				// The dialog closes as soon as a valid search begins, whichever control started
				// it.
				isShow = false;
				if (dialog != null)
					dialog.dismiss();
				// Each non-blank field becomes a quoted "X=value$" term, and terms are joined with
				// *. For example, title Poems and year 2010 give "T=Poems$"*"G=2010$".
				String str_source = author_;
				//если параметр автор пустой то не добавляем его
				if (str_source.replace(" ", "").length() > 0)
					smallsearch_line += "\"A=" + author_.trim() + "$\"";
				//если параметр название пустой то не добавляем его
				str_source = title_;
				if (str_source.replace(" ", "").length() > 0) {
					if (smallsearch_line.length() > 0)
						smallsearch_line += "*";
					smallsearch_line += "\"T=" + title_.trim() + "$\"";
				}
				//если параметр год издания пустой то не добавляем его
				str_source = year_;
				if (str_source.replace(" ", "").length() > 0) {
					if (smallsearch_line.length() > 0)
						smallsearch_line += "*";
					smallsearch_line += "\"G=" + year_.trim() + "$\"";
				}
				str_source = key_;
				//если параметр ключевые слова пустой то не добавляем его
				if (str_source.replace(" ", "").length() > 0) {
					if (smallsearch_line.length() > 0)
						smallsearch_line += "*";
					// Keywords form one bracketed group. Each run of spaces closes the current ds
					// term and opens the next, so "war  peace" becomes ("ds=war$"*"ds=peace$").
					smallsearch_line += "(\"ds=";
					str_source = key_.trim();
					Boolean isPRob = false;
					for (int i = 0; i <= str_source.length() - 1; i++) {
						if (str_source.charAt(i) != ' '){
							smallsearch_line += str_source.charAt(i);
							isPRob = false;
						}
						else {
							if (!isPRob){
								smallsearch_line += "$\"*\"ds=";
								isPRob = true;
							}
						}
					}
					if (isPRob)
						smallsearch_line = smallsearch_line.substring(0, smallsearch_line.length() - 10);
					smallsearch_line += "$\")";
				}
				str_source = smallsearch_line.replace(" ", "");
				// A checked full-text box adds the "V=EXT" term to the query.
				if (isFull_text_){
					if (str_source.trim() != "")
						smallsearch_line += "*\"V=EXT\"";
					else 
						smallsearch_line = "\"V=EXT\"";
				}
				
				Log.i("log1", "smallsearch_line:" + smallsearch_line);
				// Copied to a final local so the search runnable can use it.
				final String result = smallsearch_line;
				// Called before the thread starts, so the arrows and counter exist when
				// setColorBTN runs at the end of the search.
				G.layout_search.showBTN();
				runnable = new Runnable() {
					public void run() {
						// Clears the content again on the search thread before the new results are
						// added.
						G.layout_search.removeAll(true);
						Integer start = 1;
						count_show_items = 20;
						if (G.structure_result_search != null) {
							// The server counts records from 1, so the pages start at 1, 21, 41
							// and so on.
							start = G.structure_result_search.getPage()
									* count_show_items + 1;
						}
						// The request names the database from G.structure_auth_info, the query,
						// the 1-based first record ("if") and the record count ("rc").
						List<NameValuePair> params = new ArrayList<NameValuePair>();

						params.add(new BasicNameValuePair("id", "WIrbis"));
						params.add(new BasicNameValuePair("action", "Mobile/SearchResult"));
						params.add(new BasicNameValuePair("base", G.structure_auth_info.getSearchdb().trim()));
						params.add(new BasicNameValuePair("query", result.trim()));
						params.add(new BasicNameValuePair("if", start
								.toString()));
						params.add(new BasicNameValuePair("rc",
								count_show_items.toString()));
						// The answer is polled every 300 ms for at most 101 sleeps, about 30
						// seconds. A null result after that is treated as no answer.
						POST_Query PQ = new POST_Query(context
								.getString(R.string.url), params);
						// получаем результат
						// затыка для ожидания результата
						int i = 0;
						do {
							try {
								Thread.sleep(
										300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							i++;
						} while (PQ.GetResultQuery() == null && i <= 100);

						if (PQ.GetResultQuery() != null) {
							Log.d("log1", "server answer XML:"
									+ PQ.GetResultQuery());
							// The answer is parsed using the listed field and block names, and the
							// parsed list replaces G.structure_result_search, which paging and the
							// counter read from then on.
							parce_Result_search result_search = new parce_Result_search();
							List<String> name = new ArrayList<String>();
							name.add("type");
							name.add("count");
							name.add("title");
							name.add("brief");
							name.add("img");
							name.add("img_1");
							name.add("img_2");
							name.add("text");
							name.add("url_browser");
							name.add("url");
							name.add("options");
							name.add("bid");
							name.add("err");
							List<String> blockName = new ArrayList<String>();
							blockName.add("datauser");
							blockName.add("item");
							blockName.add("card");
							blockName.add("title");
							blockName.add("link");
							blockName.add("options");
							blockName.add("bid");
							result_search.start(PQ.GetResultQuery(), name,
									blockName);
							G.structure_result_search = result_search.getList();
							// Проверка списка на ошибку
							if (G.structure_result_search.getXMLError() == null) {
								if (G.structure_result_search.getErr() == null){
									if (G.structure_result_search.getCount() > 0) {

										G.layout_search.setTitle(G.structure_result_search.getTitle());
										
										// Items of type book get the book layout and items of type
										// card get the card layout; other types add nothing. Each
										// attempt has its own try, so one bad item is logged and
										// skipped without stopping the rest.
										for (int i_list_view_content = 0; 
												i_list_view_content <= result_search
														.getList()
														.getItem()
														.size() - 1; i_list_view_content++) {
											try{
					
												if (result_search
														.getList()
														.getItem()
														.get(i_list_view_content)
														.getType().equalsIgnoreCase("book")){
													LayoutInflater ltInflater = (LayoutInflater) context
															.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
													View view = ltInflater
															.inflate(
																	R.layout.item_result_search_book,
																	null, false);
													TextView brief = (TextView) view
															.findViewById(R.id.item_result_search_brief);
													LinearLayout link = (LinearLayout) view
															.findViewById(R.id.item_result_search_linearlayout_links);
													ImageView img = (ImageView) view
															.findViewById(R.id.item_result_search_img);
												
												
													// A null brief hides the text view instead of
													// leaving it empty.
													if (result_search.getList().getItem().get(i_list_view_content).getBrief() != null){
														// получение текста из текущего элемента
														brief.setText(result_search.getList().getItem().get(i_list_view_content).getBrief());
													}else{
														brief.setVisibility(View.GONE);
													}
													
													Func.loadIMG("search", context,
															result_search.getList().getItem().get(i_list_view_content).getImg(), img, null, false, false, true);
								
													// Link views and the order button are attached
													// before the item view is added to the group.
													doLink(i_list_view_content, link, result_search);
												
													doOrder(i_list_view_content, R.id.item_result_search_linearlayout_order_btn, 
															result_search.getList().getItem().get(i_list_view_content).getImg(), view, result_search);
													
													// добавление в групповой
													// вью
													G.layout_search.add_to_LayoutGroupView(view);
												
												
												}
											}catch (Exception e1){
												Log.i("log1","Ошибка при добавлении книги:"+e1.toString());
											}
											
											try{
												if (result_search.getList().getItem().get(i_list_view_content).getType().
														equalsIgnoreCase("card")){
													
													LayoutInflater ltInflater = (LayoutInflater) context
															.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
													View view = ltInflater
															.inflate(
																	R.layout.item_card,
																	null, false);
													ImageView img = (ImageView) view
															.findViewById(R.id.item_card_img);
													ImageView img_1 = (ImageView) view
															.findViewById(R.id.item_card_img_1_mini);
													ImageView img_2 = (ImageView) view
															.findViewById(R.id.item_card_img_2_mini);
													ProgressBar bar  = (ProgressBar) view.findViewById(R.id.item_card_bar);
													
													LinearLayout link = (LinearLayout) view
															.findViewById(R.id.item_card_linearlayout_links);
													
													// Index copied to a final local for the image
													// listeners below.
													final int finalI = i_list_view_content;
													
													// Tapping a mini image shows it in the large view
													// and stores its URL for full screen. It also tags
													// the large view "1" or "2", so a later tap on the
													// large view opens the matching URL.
													img_1.setOnClickListener(new View.OnClickListener()
													{
													    @Override
													    public void onClick(View v) {			    	
													    	G.setURLforFullScreen(result_search.getList().getItem().get(finalI).getImg_1());
													    	
													    	
													    	Func.loadIMG("search", context,
																	result_search.getList().getItem().get(finalI).getImg_1(), img, null, false, false, true);
													    	img.setTag("1");
													    	
													    }
													});
													
													img_2.setOnClickListener(new View.OnClickListener() 
													{
													    @Override
													    public void onClick(View v) {			    	
													    	G.setURLforFullScreen(result_search.getList().getItem().get(finalI).getImg_2());
													    	Func.loadIMG("search", context,
																	result_search.getList().getItem().get(finalI).getImg_2(), img, null, false, false, true);
													    	img.setTag("2");
													    }
													});
													
													img.setOnClickListener(new View.OnClickListener() 
													{
													    @Override
													    public void onClick(View v) {
													    	((Activity) context).runOnUiThread(new Runnable(){
																public void run() {
																	if (img.getDrawable() != null)
																	{
																		String url = result_search.getList().getItem().get(finalI).getImg_1();
																		// Tag "2" picks img_2; any other tag, including none
																		// when no mini was tapped, keeps img_1.
																		if (img.getTag() == "2")
																			url = result_search.getList().getItem().get(finalI).getImg_2();
																		G.setURLforFullScreen(url);		
																		
																		
																			// The full-screen activity starts only when the
																			// large view has a drawable loaded.
																			if (img.getDrawable() != null){
																				Intent intent = new Intent(context,
																						Show_image_fullscreen.class);
																					context
																							.startActivity(intent);
																			}
																	}
																}});   	
													    }
													});
													
													// The large view and the first mini both load img_1
													// and share the progress bar.
													Func.loadIMG("search", context,
															result_search.getList().getItem().get(i_list_view_content).getImg_1(), img, bar, false, true, true);
													Func.loadIMG("search", context,
															result_search.getList().getItem().get(i_list_view_content).getImg_1(), img_1, bar, false, true, true);
													Func.loadIMG("search", context,
															result_search.getList().getItem().get(i_list_view_content).getImg_2(), img_2, bar, false, true, true);
													
													doLink(i_list_view_content, link, result_search);
													
													doOrder(i_list_view_content, R.id.item_card_order_btn, 
															result_search.getList().getItem().get(i_list_view_content).getImg_1(),
															view, result_search);
													
													// добавление в групповой
													// вью
													G.layout_search.add_to_LayoutGroupView(view);
													
													
												}
											}catch (Exception e1){
												Log.i("log1","Ошибка при добавлении карты:"+e1.toString());
											}
									}
										// After all items, the group is placed in the layout. A
										// 100dp empty frame then goes below the last item before
										// the view is reloaded again.
										G.layout_search.add_LayoutGroupView_to_layout();
										G.layout_search.reload_view_to_UIView();
										FrameLayout fl = new FrameLayout(context);
										fl.setLayoutParams(new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT, Func.dpToPx(
														context, 100)));
										G.layout_search.addView(fl);
										G.layout_search.reload_view_to_UIView();
										//если картинок в списке нет, ставим первый запуск
										if (G.structure_result_search.getCount() == 0){
											first_start = false;
										}
									} else {
										// A count of 0 shows the "nothing found" error view
										// instead of a list.
										G.layout_error.set("Ничего не найдено");
										G.layout_search.removeAll(true);
										G.layout_search.addView(G.layout_error.getView());
										G.layout_search.reload_view_to_UIView();
										
									}
									
								}else{
									// The server's error text is shown both as a message and in
									// the error view.
									Func.showMessage(context, G.structure_result_search.getErr());
									G.layout_error.set(G.structure_result_search.getErr());
									G.layout_search.removeAll(true);
									G.layout_search.addView(G.layout_error.getView());
										G.layout_search.reload_view_to_UIView();
								}
							} else {
								Log.d("log1","-> Error:"+ G.structure_result_search.getXMLError());
								Func.showMessage(context, "Ошибка: \n"+ G.structure_result_search.getXMLError());
								G.layout_search.removeAll(true);
								G.layout_error.set("Ошибка: \n"+ G.structure_result_search.getXMLError());
								G.layout_search.addView(G.layout_error.getView());
								G.layout_search.reload_view_to_UIView();
							}
						}
						else{							
							// On no answer, the error view is added to content that was already
							// cleared at the start of this run.
							Log.d("log1","Сервер не ответил");
							    Func.showMessage(context, "Сервер не ответил вовремя. Повторите попытку позже");
							    G.layout_error.set("Сервер не ответил вовремя. Повторите попытку позже");
								G.layout_search.addView(G.layout_error.getView());
								G.layout_search.reload_view_to_UIView();
						}
						// The buttons are recolored before isDoing is cleared; paging is accepted
						// again only after this point.
						setColorBTN();
						isDoing = false;
						Log.d("log2", "Поток закончил свою работу");
					}
				};
				// Waits for the previous search thread to end before starting the next one.
				if (thread_Search != null && !isDoing) {
					thread_Search.interrupt();
					try {
						thread_Search.join();
					} catch (InterruptedException e3) {
						e3.printStackTrace();
					}
				}
				// Set before the thread starts, so a second tap made before it runs is dropped too.
				isDoing = true;
				thread_Search = new Thread(null, runnable, "Search_thread");
				thread_Search.start();
			}
		}
	}
	/**
	 * Refreshes the counter and arrow images from G.structure_result_search; with no result both
	 * arrows turn gray. Both arrows first turn orange if there are results, then Back grays on
	 * page 0 and Next grays on the last page. The posts run in that order, so the grays win. Any
	 * exception is swallowed.
	 */
	private void setColorBTN() {
		
		try{
			if (G.structure_result_search != null) {
				if (page_info != null){
					((Activity) context).runOnUiThread(new Runnable(){
						public void run() {
							try{
								Integer pages = (G.structure_result_search.getCount() / count_show_items);
								if (G.structure_result_search.getCount()
										% count_show_items != 0)
									pages += 1;
								// Example: page index 0 of 45 results shows " 1/3 ".
								page_info.setText(" " + (G.structure_result_search.getPage() + 1) + "/" + pages + " ");
							}catch (Exception e){
								
							}
						}});
				}
				//если результаты поиска есть
				
				if (G.structure_result_search.getCount() > 0)
					setAllBtnOrange();
				else
					setAllBtnGray();
				//если страница 1
				if (G.structure_result_search.getPage() == 0)
					setBackBtnGray();
				// если страница последняя
				Integer pages = (G.structure_result_search.getCount() / count_show_items);
				
				if (G.structure_result_search.getCount()
						% count_show_items != 0)
					pages += 1;
				// With 45 results on index 2 there are 3 pages and 3 == 2 + 1 grays Next, while
				// Back stays orange.
				if (pages == G.structure_result_search.getPage()+1)
					setNextBtnGray();
			} else{
				setAllBtnGray();
			}
		}catch (Exception e){
			
		}
	}
	/**
	 * Grays both arrows through two separate UI-thread posts.
	 */
	private void setAllBtnGray() {
		setBackBtnGray();
		setNextBtnGray();
	}
	private void setBackBtnGray() {
		((Activity) context).runOnUiThread(new Runnable(){
				public void run() {
				show_back_btn.setImageResource(R.drawable.back_g);
				}
			});

	}
	private void setNextBtnGray() {
		((Activity) context).runOnUiThread(new Runnable(){
			public void run() {
				show_next_btn.setImageResource(R.drawable.next_g);
			}
		});

	}
	private void setAllBtnOrange() {
		((Activity) context).runOnUiThread(new Runnable(){
			public void run() {
				show_back_btn.setImageResource(R.drawable.back_o);
				show_next_btn.setImageResource(R.drawable.next_o);
			}
		});

	}
	/**
	 * Wires the order button of one result item; the button is hidden when the item has no
	 * options. Otherwise a tap opens a dialog with the item's image, brief and a spinner of option
	 * texts. Yes posts a CreateRequest with the item's bid and the chosen option's kv on a
	 * separate thread.
	 */
	private void doOrder(final Integer i, final Integer btn_id, String url_img, View view, final parce_Result_search result_search){
		if (result_search.getList().getItem().get(i).getOptions().size() > 0){
			// Sized once when the view is built and filled with option texts on each tap, so
			// spinner positions match option indices.
			final String[] data = new String[result_search.getList().getItem().get(i).getOptions().size()];
			ImageView order_btn = (ImageView) view.findViewById(btn_id);
			order_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (result_search.getList().getItem().get(i).getOptions().size() > 0){
						Log.i("log1", result_search.getList().getItem().get(i).getBid());
						for (int k = 0; k <= result_search.getList().getItem().get(i).getOptions().size()-1; k++){
							data[k] = result_search.getList().getItem().get(i).getOptions().get(k).getText();
							Log.i("log1", result_search.getList().getItem().get(i).getOptions().get(k).getKv()+" "+
									result_search.getList().getItem().get(i).getOptions().get(k).getText());
						}
					}
					AlertDialog.Builder builder_dlg = new AlertDialog.Builder(
							context);
					LayoutInflater ltInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View item = ltInflater.inflate(
							R.layout.message_dlg_order_yes_no, null,
							false);
					
					Button NObtn = (Button) item
							.findViewById(R.id.message_dlg_text_order_yes_no_isno);
					NObtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							dialog_order_box.dismiss();
						}
					});
					Button YESbtn = (Button) item
							.findViewById(R.id.message_dlg_text_order_yes_no_isyes);
					YESbtn.setOnClickListener(new View.OnClickListener(){
						public void onClick(View view) {
							// getSelectedItemId serves as the option index; ArrayAdapter item ids
							// equal positions.
							Log.i("log1", ">>>"+result_search.getList().getItem().get(i).getOptions().get((int) spinner.getSelectedItemId()).getKv()+" "+
										result_search.getList().getItem().get(i).getOptions().get((int) spinner.getSelectedItemId()).getText());
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("id", "WIrbis"));
							params.add(new BasicNameValuePair("action", "Mobile/CreateRequest"));
							params.add(new BasicNameValuePair("irbDb", G.structure_auth_info.getSearchdb().trim()));
							String bid = result_search.getList().getItem().get(i).getBid();
							params.add(new BasicNameValuePair("bid", bid));
							String kv1 = result_search.getList().getItem().get(i).getOptions().get((int) spinner.getSelectedItemId()).getKv();
							params.add(new BasicNameValuePair("kv", kv1));
							// The request and its wait of up to 30 seconds run off the UI thread.
							new Thread(new Runnable() {
								public void run() {
							POST_Query PQ = new POST_Query(context
									.getString(R.string.url), params);
							// получаем результат
							// затыка для ожидания результата
							int i = 0;
							do {
								try {
									Thread.sleep(
											300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								i++;
							} while (PQ.GetResultQuery() == null && i <= 100); 
							if (PQ.GetResultQuery() != null){
								Log.i("log1", ">>> order result:"+PQ.GetResultQuery());
								Func.showMessage(context, PQ.GetResultQuery());
							}else{
								// No answer in time.
								Log.i("log1", ">>> order result:"+PQ.GetResultQuery());
								Func.showMessage(context, "Сервер не ответил вовремя. Повторите попытку позже");
							}
								}
							}, "XML_order").start();
							dialog_order_box.dismiss();
						}
					});
					ImageView item_img = (ImageView) item
								.findViewById(R.id.message_dlg_text_order_yes_no_image);
					// A null image URL hides the image view.
					if (url_img != null){
						Func.loadIMG("search", context, url_img, item_img, null, false, true, true);
						
					} else{
						item_img.setVisibility(View.GONE);
					}
					TextView message_dlg_text = (TextView) item.findViewById(R.id.message_dlg_text_order_yes_no_text);
					if (result_search.getList().getItem().get(i).getBrief() != null){
						message_dlg_text.setText(result_search.getList().getItem().get(i).getBrief());
					}else{
						message_dlg_text.setVisibility(View.GONE);
					}
					builder_dlg.setView(item);
					// ограничение по отмене (только нажать на кнопку да или нет)
					builder_dlg.setCancelable(false);
					// The shared spinner field now points to this dialog's spinner, which its Yes
					// button reads.
					spinner = (Spinner) item.findViewById(R.id.message_dlg_text_order_yes_no_spinner);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.message_dlg_order_spinner_item_style, data);
				    // определяем разметку для использования при выборе элемента
					adapter.setDropDownViewResource(R.layout.message_dlg_order_spinner_drop_down_item_style);
				    spinner.setSelection(0);
				    
				    // Применяем адаптер к элементу spinner
				    spinner.setAdapter(adapter);
		
					// Any earlier order dialog is closed before the field is replaced.
					if (dialog_order_box != null)
						dialog_order_box.dismiss();
					dialog_order_box = builder_dlg.create();
					// и отображаем его:
					dialog_order_box.show();	
				}
			});
		}else{
			//заказ недоступен
			ImageView order_btn = (ImageView) view.findViewById(btn_id);
			order_btn.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * For each link of the item, inflates a link view with its text and adds it to the container.
	 * Links of type url and url_browser get a tap handler that asks for confirmation first; other
	 * types are shown without one.
	 */
	private void doLink(final Integer i, LinearLayout link, final parce_Result_search result_search){
		if (result_search.getList().getItem().get(i).getLink().size() > 0){
			for (int j = 0; j <= result_search.getList().getItem().get(i).getLink().size()-1; j++){
				final String type = result_search.getList().getItem().get(i).getLink().get(j).getType();
				LayoutInflater ltInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View item_link = ltInflater
						.inflate(R.layout.link, null, false);
				item_link
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView link_text_view = (TextView) item_link
						.findViewById(R.id.link_text);
				link_text_view.setText(result_search.getList()
						.getItem().get(i).getLink().get(j).getText());
				if (type == "url") {
					String url = result_search.getList()
							.getItem().get(i).getLink().get(j).getLink();
					//ссылки без схемы открываем по http
					if (!url.startsWith("http://") && !url.startsWith("https://")) 
					    url = "http://" + url;
					final String finalUrl = url;
					item_link.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The intent is built on tap but started only when Yes is pressed.
							final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
							AlertDialog.Builder builder_dlg = new AlertDialog.Builder(
									context);
							LayoutInflater ltInflater = (LayoutInflater) context
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View item = ltInflater.inflate(
									R.layout.message_dlg_yes_no, null,
									false);
							
							Button OKbtn = (Button) item
									.findViewById(R.id.message_dlg_yes_no_isyes);
							OKbtn
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											context.startActivity(browserIntent);
											dialog_msg_box.dismiss();
										}
									});
							Button NObtn = (Button) item
									.findViewById(R.id.message_dlg_yes_no_isno);
							NObtn.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {
									dialog_msg_box.dismiss();
								}
							});
							TextView msg_text = (TextView) item
									.findViewById(R.id.message_dlg_text);
							
							msg_text.setText("Пройти по ссылке на внешний сайт?");
							builder_dlg.setView(item);
							// ограничение по отмене (только нажать на кнопку да
							// или нет)
							builder_dlg.setCancelable(false);

							// Both link types share dialog_msg_box, so any open confirmation is
							// closed before a new one appears.
							if (dialog_msg_box != null)
								dialog_msg_box.dismiss();
							dialog_msg_box = builder_dlg.create();
							// и отображаем его:
							dialog_msg_box.show();
						}
					});
				}
				if (type == "url_browser"){
					final String finalUrl = result_search.getList()
							.getItem().get(i).getLink().get(j).getLink();
					item_link.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AlertDialog.Builder builder_dlg = new AlertDialog.Builder(
									context);
							LayoutInflater ltInflater = (LayoutInflater) context
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View item = ltInflater.inflate(
									R.layout.message_dlg_yes_no, null,
									false);
							
							Button OKbtn = (Button) item
									.findViewById(R.id.message_dlg_yes_no_isyes);
							OKbtn
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											Intent intent = new Intent(context, Browser.class);
											// url_browser links are prefixed with the R.string.url
											// base and opened in the Browser activity through the
											// "URL" extra.
											intent.putExtra("URL", context.getString(R.string.url)+finalUrl);
											context.startActivity(intent);
											dialog_msg_box.dismiss();
										}
									});
							Button NObtn = (Button) item
									.findViewById(R.id.message_dlg_yes_no_isno);
							NObtn.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {
									dialog_msg_box.dismiss();
								}
							});
							TextView msg_text = (TextView) item
									.findViewById(R.id.message_dlg_text);
							
							msg_text.setText("Открыть документ?");
							builder_dlg.setView(item);
							// ограничение по отмене (только нажать на кнопку да
							// или нет)
							builder_dlg.setCancelable(false);

							if (dialog_msg_box != null)
								dialog_msg_box.dismiss();
							dialog_msg_box = builder_dlg.create();
							// и отображаем его:
							dialog_msg_box.show();
						}
					});
				}
				link.addView(item_link);
				// The container is made clickable after each link view is added.
				link.setClickable(true);
			}
		}
		
		
	}

}
