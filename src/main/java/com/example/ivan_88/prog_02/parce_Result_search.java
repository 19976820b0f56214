/*
 * Builds a structure_Result_search from tag callbacks, one parse event per call to tag. Opening
 * item, link and options events add entries. Other events either move a stack of open block names
 * or write a value into the result, the newest item, or that item's newest link or option. The
 * stack credits events that have no block name to the innermost open block, so events must come in
 * document order. getList returns the filled result.
 */
package com.example.ivan_88.prog_02;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class parce_Result_search extends XML_parcer {
	private structure_Result_search structure = new structure_Result_search();
	private List<String> blockArray = new ArrayList<>();
	private String lastBlock;

	public structure_Result_search getList() {
		return structure;
	}

	@Override
	public void tag(Integer indexTag, String block_name, Boolean open, String name, String text, String attrName) {

		Log.i("log1", indexTag + "[" + block_name + "] blocknameIsOpen:" + open + " name: " + name + " text: " + text + " value:" + attrName);

		// An item must be opened before any link or options block, because those two steps and
		// every later write index the last item; with an empty list get(-1) throws
		// IndexOutOfBoundsException.
		if (block_name == "item" && text == "START_TAG" && open) {
			structure.addItem();
		}
		if (block_name == "link" && text == "START_TAG" && open) {
			structure.getItem().get(structure.getItem().size()-1).addLink();
		}
		if (block_name == "options" && text == "START_TAG" && open) {
			structure.getItem().get(structure.getItem().size()-1).addOption();
		}

		// The block name is pushed unless it already tops the stack, so repeated openings of the
		// same block in a row collapse into one entry.
		if (text == "START_TAG" && open) {
			if (blockArray.size() > 0){
				if (blockArray.get(blockArray.size() - 1) != block_name) {
					blockArray.add(block_name);
				}
			}else{
				blockArray.add(block_name);
			}
		}


		// Popping makes block_name the enclosing block, so a value carried by a closing event is
		// credited to the parent.
		if (text == "END_TAG" && !open && blockArray.size() >= 1) {
			blockArray.remove(blockArray.size() - 1);
			if (blockArray.size() >= 1) {
				block_name = blockArray.get(blockArray.size() - 1);

			}
		}
		if (block_name == null && blockArray.size() > 0) {
			block_name = blockArray.get(blockArray.size() - 1);
		}
		if (block_name == "title" && name != null) {

			switch (name) {
				case "title":
					structure.setTitle(text);
					break;


			}
		}

		if (block_name == "datauser" && name != null) {

			switch (name) {
				case "count":
					// A null count text becomes "0", which getCount later reads as 0.
					if (text != null) {
						structure.setCount(text);
					}else{
						structure.setCount("0");
					}

					break;


			}
		}
		if (block_name == "item" && name != null) {
			switch (name) {
				case "img":
					structure.getItem().get(structure.getItem().size()-1).setImg(text);
					break;
				case "brief":
					structure.getItem().get(structure.getItem().size()-1).setBrief(text);
					break;
				case "type":
					structure.getItem().get(structure.getItem().size()-1).setType(text);
					break;


			}
		}
		// An option takes its key from the attribute value and its text from the element text.
		// Both go to the last option of the newest item.
		if (block_name == "options" && name != null && attrName != null) {
			// k is the index of the newest option; if no options block was opened for this item, k
			// is -1 and get(k) throws.
			Integer k = ((structure.getItem().get(structure.getItem().size() - 1)).getOptions().size()) -1;
			if (attrName != null) {
				structure.getItem().get(structure.getItem().size() - 1).getOptions().get(k).setKv(attrName);
				structure.getItem().get(structure.getItem().size()-1).getOptions().get(k).setText(text);

			}
		}
		if (block_name == "bid" && name != null) {

			switch (name) {
				case "bid":
					structure.getItem().get(structure.getItem().size()-1).setBid(text);
					break;


			}
		}
		if (block_name == "card" && name != null) {

			switch (name) {
				case "img_1":
					structure.getItem().get(structure.getItem().size()-1).setImg_1(text);
					break;
				case "img_2":
					structure.getItem().get(structure.getItem().size()-1).setImg_2(text);
					break;

			}
		}
		if (block_name == "link" && name != null) {

				// k points at the newest link of the newest item, so consecutive text and url
				// events fill the same link.
				Integer k = ((structure.getItem().get(structure.getItem().size() - 1)).getLink().size()) -1;
				switch (name) {
				case "text":
						structure.getItem().get(structure.getItem().size()-1).getLink().get(k).setText(text);
						break;
				// url and url_browser both store the address, and type records which of the two
				// tags supplied it.
				case "url":
						structure.getItem().get(structure.getItem().size()-1).getLink().get(k).setLink(text);
						structure.getItem().get(structure.getItem().size()-1).getLink().get(k).setType("url");
						break;
				case "url_browser":
						structure.getItem().get(structure.getItem().size()-1).getLink().get(k).setLink(text);
						structure.getItem().get(structure.getItem().size()-1).getLink().get(k).setType("url_browser");
						break;


			}
		}
		// err and XMLError are taken from any block.
		if (name == "err") {
			structure.setErr(text);
		}
		if (name == "XMLError") {
			structure.setXMLError(text);
		}
	}
}
