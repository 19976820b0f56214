/*
 * Holds a list of search results with count, title, error and page values. addItem appends a blank
 * result for the caller to fill through getItem. getCount parses the count text.
 */
package com.example.ivan_88.prog_02;

import java.util.ArrayList;
import java.util.List;

public class structure_Result_search {
	private List<structure_Result_search_item> item;
	private String count = null;
	/**
	 * page is static, so every instance reads and writes the same value, and it keeps its value
	 * when a new result object is made.
	 */
	private static Integer page = null;
	private String err = null;
	private String XMLError = null;
	private String title = null;

	public structure_Result_search() {

		item = new ArrayList<>();
	}

	public void addItem() {
		structure_Result_search_item book = new structure_Result_search_item();
		item.add(book);
	}

	public Integer getCount() {

		Integer countInt = 0;
		try {
			// Null or non-numeric count text throws NumberFormatException and gives 0.
			countInt = Integer.parseInt(count);
		} catch (NumberFormatException e) {
			countInt = 0;
		}
		return countInt;
	}

	/**
	 * If setPage was never called, the first call stores 0 and returns it.
	 */
	public Integer getPage() {
		if (page == null){
			page = 0;
		}

		return page;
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

	public List<structure_Result_search_item> getItem() {
		return item;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public void setXMLError(String XMLError) {
		this.XMLError = XMLError;
	}
	/**
	 * Negative values are stored as 0, so -3 becomes 0 and 2 stays 2. A null argument throws
	 * NullPointerException when it is unboxed for the comparison.
	 */
	public void setPage(Integer page) {
		if (page < 0){
			page = 0;
		}
		this.page = page;
	}
}
