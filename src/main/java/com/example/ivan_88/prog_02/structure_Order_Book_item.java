/*
 * One ordered book with eight string fields, each null until its setter runs. No value is
 * converted or validated. The class is package-private, and structure_Order creates instances
 * through addBook.
 */
package com.example.ivan_88.prog_02;

class structure_Order_Book_item {

	private String brief = null;
	private String img = null;
	private String datez = null;
	private String status = null;
	private String kv = null;
	private String img_1 = null;
	private String img_2 = null;
	private String type = null;

	public String getBrief() {
		return brief;
	}

	public String getImg() {
		return img;
	}

	public String getDatez() {
		return datez;
	}

	public String getStatus() {
		return status;
	}

	public String getKv() {
		return kv;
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


	/**
	 * Setters overwrite the stored value; passing null clears it back to the initial null.
	 */
	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setDatez(String datez) {
		this.datez = datez;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setKv(String kv) {
		this.kv = kv;
	}


	public void setImg_1(String img_1) {
		this.img_1 = img_1;
	}


	public void setImg_2(String img_2) {
		this.img_2 = img_2;
	}

	public void setType(String s) {
		this.type = s;
	}

}
