/*
 * Holds the book entries of an order with count, title and error strings. addBook appends a blank
 * entry that the caller fills through getBook. count stays text until getCount parses it.
 */
package com.example.ivan_88.prog_02;

import java.util.ArrayList;
import java.util.List;

public class structure_Order {
	/**
	 * Assigned once in the constructor, so getBook returns the same live list each time.
	 */
	private List<structure_Order_Book_item> item;
	private String count = null;
	private String title = null;
	private String err = null;
	private String XMLError = null;


	public structure_Order() {

		item = new ArrayList<>();
	}

	public void addBook() {
		structure_Order_Book_item book = new structure_Order_Book_item();
		item.add(book);
	}

	/**
	 * Null or non-numeric count text causes NumberFormatException, which yields 0; "3" yields 3.
	 */
	public Integer getCount() {

		Integer countInt = 0;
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

	public String getErr() {
		return err;
	}

	public String getXMLError() {
		return XMLError;
	}

	public List<structure_Order_Book_item> getBook() {
		return item;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public void setXMLError(String XMLError) {
		this.XMLError = XMLError;
	}

}
