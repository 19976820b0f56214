/*
 * One book entry with eight string fields, each null until set. No getter converts or checks its
 * value. The class is package-private, and structure_Book_on_hand creates instances through
 * addBook.
 */
package com.example.ivan_88.prog_02;

class structure_Book_on_hand_Book_item {

	private String brief	= null;
	private String img		= null;
	private String in 		= null;
	private String datep	= null;
	private String datev	= null;
	private String kv		= null;
	private String datel	= null;
	private String dolg		= null;

	public String getBrief() {
		return brief;
	}
	public String getImg() {
		return img;
	}
	public String getIn() {
		return in;
	}
	public String getDatep() {
		return datep;
	}
	public String getDatev() {
		return datev;
	}
	public String getKv() {
		return kv;
	}
	public String getDatel() {
		return datel;
	}
	public String getDolg() {
		return dolg;
	}
	
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public void setImg(String img) {
		this.img = img;
	}
	/**
	 * Setters only overwrite; passing null returns a field to its initial null.
	 */
	public void setIn( String in) {
		this.in = in;
	}
	public void setDatep(String datep ) {
		this.datep = datep;
	}
	public void setDatev( String s) {
		this.datev = s;
	}
	public void setKv( String s) {
		this.kv = s;
	}
	public void setDatel( String s) {
		this.datel = s;
	}
	public void setDolg( String s) {
		this.dolg = s;
	}

}
