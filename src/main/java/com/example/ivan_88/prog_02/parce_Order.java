/*
 * Builds a structure_Order from a sequence of tag callbacks, one parse event per call to tag. Each
 * event can add a new book entry, push or pop a block name on a stack, or store a value in the
 * order or in its newest book. The stack lets events that arrive without a block name be credited
 * to the innermost open block. Events must come in document order, and getList returns the filled
 * result.
 */
package com.example.ivan_88.prog_02;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class parce_Order extends XML_parcer {
	private structure_Order structure = new structure_Order();
	/**
	 * Stack of open block names: an opening event pushes, and a closing event pops.
	 */
	private List<String> blockArray = new ArrayList<>();
	private String lastBlock;

	public structure_Order getList() {
		return structure;
	}

	@Override
	public void tag(Integer indexTag, String block_name, Boolean open, String name, String text, String attrName) {

		Log.i("log1", indexTag + "[" + block_name + "] blocknameIsOpen:" + open + " name: " + name + " text: " + text + " value:" + attrName);
		// Every opening item event appends a blank book, so the item and card values that follow
		// are written into it.
		if (block_name == "item") {
			if (text == "START_TAG" && open) {
				structure.addBook();
				Log.i("log1", "count items:" + structure.getBook().size() );
			}
			if (text == "END_TAG" && !open) {
			}
		}

		// A name is pushed only when it differs from the current top, so two openings of the same
		// block in a row leave one entry, which the next END_TAG pops.
		if (text == "START_TAG" && open) {
			if (blockArray.size() > 0){
				if (blockArray.get(blockArray.size() - 1) != block_name) {
					blockArray.add(block_name);
				}
			}else{
				blockArray.add(block_name);
			}
		}

		// After the pop, block_name becomes the enclosing block, so a value on a closing event
		// goes to the parent block.
		if (text == "END_TAG" && !open && blockArray.size() >= 1) {
			blockArray.remove(blockArray.size() - 1);
			if (blockArray.size() >= 1) {
				block_name = blockArray.get(blockArray.size() - 1);

			}
		}
		if (block_name == null && blockArray.size() > 0) {
			block_name = blockArray.get(blockArray.size() - 1);
		}
		if (block_name == "datauser" && name != null) {

			switch (name) {
				case "count":
					// A missing count text is stored as "0", and getCount parses that to 0.
					if (text != null) {
						structure.setCount(text);
					}else{
						structure.setCount("0");
					}
					break;



			}
		}


		if (block_name == "title" && name != null) {

			switch (name) {
				case "title":
					structure.setTitle(text);
					break;


			}
		}
		// These writes go to the last book; if no item was opened first, the list is empty and
		// get(-1) throws IndexOutOfBoundsException.
		if (block_name == "item" && name != null) {
			switch (name) {
				case "kv":
						structure.getBook().get(structure.getBook().size()-1).setKv(text);

					break;
				case "img":
					structure.getBook().get(structure.getBook().size()-1).setImg(text);
					break;
				case "datez":
					structure.getBook().get(structure.getBook().size()-1).setDatez(text);
					break;
				case "status":
					structure.getBook().get(structure.getBook().size()-1).setStatus(text);
					break;
				case "brief":
					structure.getBook().get(structure.getBook().size()-1).setBrief(text);
					break;
				case "type":
					structure.getBook().get(structure.getBook().size()-1).setType(text);
					break;


			}
		}
		if (block_name == "card" && name != null) {

			switch (name) {
				case "img_1":
					structure.getBook().get(structure.getBook().size()-1).setImg_1(text);
					break;
				case "img_2":
					structure.getBook().get(structure.getBook().size()-1).setImg_2(text);
					break;

			}
		}
		// err and XMLError are stored whatever the current block is.
		if (name == "err") {
			structure.setErr(text);
		}
		if (name == "XMLError") {
			structure.setXMLError(text);
		}
	}
}
