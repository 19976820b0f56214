/*
 * One history entry: string fields plus a list of key and text options. addOption appends a blank
 * option for the caller to fill through getOptions. The options list is created in the constructor
 * and never replaced, so getOptions returns the same live list.
 */
package com.example.ivan_88.prog_02;

import java.util.ArrayList;
import java.util.List;

class structure_History_reader_Book_item {

	private List<structure_History_reader_Book_options_item>  options_item;
	private String brief	= null;
	private String datef	= null;
	private String img 		= null;
	private String img_1	= null;
	private String img_2	= null;
	private String type		= null;
	private String bid	= null;

	public structure_History_reader_Book_item() {
		options_item = new ArrayList<>();
	}

	/**
	 * Each call adds another option even if the last one was left empty, and the newest option is
	 * always the last element.
	 */
	public void addOption(){
		structure_History_reader_Book_options_item option = new structure_History_reader_Book_options_item();
		options_item.add(option);
	}

	public String getBrief() {
		return brief;
	}
	public String getImg() {
		return img;
	}
	public String getDatef() {
		return datef;
	}
	public String getImg_1() {
		return img_1;
	}
	public String getImg_2() {
		return img_2;
	}
	public String getType() {
		return type;
	}
	public String getBid() {
		return bid;
	}
	public List<structure_History_reader_Book_options_item> getOptions() {
		return options_item;
	}


	public void setBrief(String brief) {
		this.brief = brief;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setDatef( String datef) {
		this.datef = datef;
	}
	public void setImg_1( String img_1 ) {
		this.img_1 = img_1;
	}
	public void setImg_2(String img_2 ) {
		this.img_2 = img_2;
	}
	/**
	 * All setters overwrite without checks, and null restores the initial value.
	 */
	public void setType( String s) {
		this.type = s;
	}
	public void setBid( String s) {
		this.bid = s;
	}


}
