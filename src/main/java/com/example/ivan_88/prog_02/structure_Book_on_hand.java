/*
 * Collects book entries along with summary strings. addBook appends an empty entry, which the
 * caller fills through getBook. getCount turns the stored count text into a number.
 */
package com.example.ivan_88.prog_02;

import java.util.ArrayList;
import java.util.List;

public class structure_Book_on_hand {
	/**
	 * Created in the constructor and never replaced, so getBook always returns the same live list,
	 * in insertion order.
	 */
	private List<structure_Book_on_hand_Book_item>  item;
	private String count		= null;
	private String book_dolg	= null;
	private String alldolg = null;
	private String err			= null;
	private String XMLError		= null;
	private String title		= null;

	public structure_Book_on_hand() {

		item = new ArrayList<>();
	}
	public void addBook(){
		structure_Book_on_hand_Book_item book= new structure_Book_on_hand_Book_item();
		item.add(book);
	}
	/**
	 * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, and the
	 * catch turns that into 0. For example "12" gives 12, while "abc" or " 5" gives 0.
	 */
	public Integer getCount() {

		Integer countInt =0;
		try {
			countInt = Integer.parseInt(count);
		} catch (NumberFormatException e) {
			countInt = 0;
		}

		return countInt;
	}
	public String getTitle() {
		return title;
	}
	public String getBook_dolg() {
		return book_dolg;
	}
	public String getAlldolg() {
		return alldolg;
	}
	public String getErr() {
		return err;
	}
	public String getXMLError() {
		return XMLError;
	}
	public List<structure_Book_on_hand_Book_item> getBook() {
		return item;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public void setBook_dolg(String book_dolg) {
		this.book_dolg = book_dolg;
	}
	public void setAlldolg(String alldolg) {
		this.alldolg = alldolg;
	}
	public void setErr(String err) {
		this.err = err;
	}
	public void setXMLError(String XMLError) {
		this.XMLError = XMLError;
	}

}
