/*
 * Builds one structure_Book_on_hand from parser callbacks: the title, count and book_dolg from
 * datauser, and a list of books with one book per item block. Each START_TAG of an item appends an
 * empty book, and every item field after it is written to the last book in the list, so fields
 * must follow their item's opening tag. alldolg, err and XMLError are matched by field name in any
 * block. getList returns the same object that tag keeps filling.
 */
package com.example.ivan_88.prog_02;

import android.util.Log;

public class parce_Book_on_hand extends XML_parcer {

    /**
     * Created once per parser, so one instance should parse one reply; a second parse would append
     * to the same book list.
     */
    private structure_Book_on_hand structure = new structure_Book_on_hand();

    public structure_Book_on_hand getList() {
        return structure;
    }

    public void tag(Integer indexTag, String block, Boolean block_is_open, String name, String text, String attrName) {
        Log.i("log1", indexTag + "[" + block + "] blocknameIsOpen:" + block_is_open + " name: " + name + " text: " + text + " value:"+ attrName);

        //-- block ITEM ---------------------------------------------
        //-- Если открывающийся тег --
        if (block == "item") {
            // An item opening arrives as text START_TAG with block_is_open true; the matching
            // END_TAG changes nothing here.
            if (text == "START_TAG" && block_is_open) {
                //-- Создаём новый узел
                structure.addBook();
                Log.i("log1", "count items:" + structure.getBook().size());
            }
            //-- Если тег закрывающийся --
            if (text == "END_TAG" && !block_is_open) {
            }
        }

        //-- блок title----------------------------------
        if (block == "title" && name != null)
            switch (name) {
                case "title":
                    structure.setTitle(text);
                    break;
            }

        //-- блок datauser----------------------------------
        if (block == "datauser" && name != null)
            switch (name) {
                case "count":
                    if(text != null){
                        structure.setCount(text);
                    }else{
                        // A count tag with null text is stored as "0", so an empty count still
                        // gives a numeric string.
                        structure.setCount("0");
                    }
                    break;
                case "book_dolg":
                    structure.setBook_dolg(text);
                    break;
            }

        //-- блок item----------------------------------
        if (block == "item" && name != null)
            switch (name) {
                case "kv":
                    // size() - 1 points at the book created by the latest item START_TAG. Example:
                    // with two items opened so far, index 1 receives these fields.
                    structure.getBook().get(structure.getBook().size() - 1).setKv(text);
                    break;
                case "in":
                    structure.getBook().get(structure.getBook().size() - 1).setIn(text);
                    break;
                case "img":
                    structure.getBook().get(structure.getBook().size() - 1).setImg(text);
                    break;
                case "dolg":
                    structure.getBook().get(structure.getBook().size() - 1).setDolg(text);
                    break;
                case "datev":
                    structure.getBook().get(structure.getBook().size() - 1).setDatev(text);
                    break;
                case "datep":
                    structure.getBook().get(structure.getBook().size() - 1).setDatep(text);
                    break;
                case "datel":
                    structure.getBook().get(structure.getBook().size() - 1).setDatel(text);
                    break;
                case "brief":
                    structure.getBook().get(structure.getBook().size() - 1).setBrief(text);
                    break;
            }

        //-- alldolg ----------------------------------
        if (name == "alldolg") {
            // alldolg is read whatever block it sits in.
            structure.setAlldolg(text);
        }
        //-- block err ----------------------------------
        if (name == "err") {
            structure.setErr(text);
        }
        //-- XMLError ----------------------------------
        if (name == "XMLError")
        {
            // A parse error is stored beside any data collected so far; nothing is cleared.
            structure.setXMLError(text);
        }

    }
}
