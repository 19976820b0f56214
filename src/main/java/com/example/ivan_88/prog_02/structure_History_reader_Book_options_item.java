/*
 * A key and text pair, both null until set, stored as one option of a history entry.
 */
package com.example.ivan_88.prog_02;

class structure_History_reader_Book_options_item {

	private String kv		= null;
	private String text		= null;

	public String getText() {
		return text;
	}

	public String getKv() {
		return kv;
	}

	public void setKv( String s) {
		this.kv = s;
	}
	public void setText( String s) {
		this.text = s;
	}

}
