/*
 * One search result: string fields plus separate lists of links and options. addLink and addOption
 * each append a blank entry, and the newest entry is the last element of its list. Both lists are
 * created in the constructor and never replaced, so getLink and getOptions always return the same
 * live lists.
 */
package com.example.ivan_88.prog_02;

import java.util.ArrayList;
import java.util.List;

class structure_Result_search_item {

	private List<structure_Result_search_link_item>  link_item;
	private List<structure_Result_search_options_item>  options_item;
	private String bid	= null;
	private String brief	= null;
	private String img_1		= null;
	private String img_2		= null;
	private String img 		= null;
	private String type		= null;

	public structure_Result_search_item() {

		link_item = new ArrayList<>();
		options_item = new ArrayList<>();
	}

	/**
	 * Appends even when the previous link is still empty; callers fill the link at index size-1.
	 */
	public void addLink(){
		structure_Result_search_link_item link = new structure_Result_search_link_item();
		link_item.add(link);
	}
	/**
	 * Each call grows the options list by one blank entry, and its key and text are filled later
	 * through getOptions.
	 */
	public void addOption(){
		structure_Result_search_options_item option = new structure_Result_search_options_item();
		options_item.add(option);
	}

	public String getBrief() {
		return brief;
	}
	public String getImg_1() {
		return img_1;
	}
	public String getImg_2() {
		return img_2;
	}
	public String getImg() {
		return img;
	}
	public String getType() {
		return type;
	}
	public String getBid() {
		return bid;
	}

	public List<structure_Result_search_link_item> getLink() {
		return link_item;
	}

	public List<structure_Result_search_options_item> getOptions() {
		return options_item;
	}

	/**
	 * Setters overwrite without validation, and null restores the initial state.
	 */
	public void setBid(String bid) {
		this.bid = bid;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public void setImg_1( String s) {
		this.img_1 = s;
	}
	public void setImg_2( String img_2) {
		this.img_2 = img_2;
	}
	public void setImg( String img) {
		this.img = img;
	}
	public void setType( String s) {
		this.type = s;
	}


}
