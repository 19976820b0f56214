/*
 * Holds one reader's account data as strings. No value is parsed or checked, so each getter
 * returns exactly what its setter stored.
 */
package com.example.ivan_88.prog_02;

public class structure_Auth_info {
	

	/**
	 * All thirteen fields are Strings that start as null, so a getter called before its setter
	 * returns null.
	 */
	private String id 			= null;
	private String name 		= null;
	private String father		= null;
	private String surname		= null;
	private String email		= null;
	private String book_all		= null;
	private String book_dolg	= null;
	private String summ_msg		= null;
	/**
	 * err and XMLError are plain fields like the rest; nothing in this class sets them except
	 * their own setters.
	 */
	private String err			= null;
	private String title		= null;
	private String src			= null;
	private String searchdb		= null;
	private String XMLError		= null;

	public String getSearchdb() {
		return searchdb;
	}
	public String getTitle() {
		return title;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getSurname() {
		return surname;
	}
	public String getFather() {
		return father;
	}
	public String getEmail() {
		return email;
	}
	public String getBook_all() {
		return book_all;
	}
	public String getBook_dolg() {
		return book_dolg;
	}
	public String getSrc() {
		return src;
	}
	public String getSumm_msg() {
		return summ_msg;
	}
	public String getErr() {
		return err;
	}
	public String getXMLError() {
		return XMLError;
	}

	/**
	 * Setters overwrite without checks, and passing null puts a field back to its starting state.
	 */
	public void setSearchdb(String searchdb) {
		this.searchdb = searchdb;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	public void setFather(String father) {
		this.father = father;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setBook_all(String book_all) {
		this.book_all = book_all;
	}
	public void setBook_dolg(String book_dolg) {
		this.book_dolg = book_dolg;
	}
	public void setSumm_msg(String summ_msg) {
		this.summ_msg = summ_msg;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public void setErr(String err) {
		this.err = err;
	}
	public void setXMLError(String XMLError) {
		this.XMLError = XMLError;
	}

}
