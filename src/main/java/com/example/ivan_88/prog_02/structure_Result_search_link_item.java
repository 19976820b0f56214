package com.example.ivan_88.prog_02;

/**
 * One link of a search result: its label, its address and its type ("url" or "url_browser").
 * All three are null until set.
 */
class structure_Result_search_link_item {

	private String text		= null;
	private String link		= null;
	private String type		= null;

	public String getText() {
		return text;
	}

	public String getLink() {
		return link;
	}

	public String getType() {
		return type;
	}

	public void setText( String s) {
		this.text = s;
	}
	public void setLink( String s) {
		this.link = s;
	}
	public void setType( String s) {
		this.type = s;
	}

}
