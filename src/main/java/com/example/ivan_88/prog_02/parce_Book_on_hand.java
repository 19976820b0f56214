package com.example.ivan_88.prog_02;

import android.util.Log;

/**
 * Fills one shared structure. Each item block appends a book, and the top-level fields are set
 * directly on the structure.
 */
public class parce_Book_on_hand extends XML_parcer {

    private structure_Book_on_hand structure = new structure_Book_on_hand();

    public structure_Book_on_hand getList() {
        return structure;
    }

    public void tag(Integer row, String block, Boolean block_is_open, String typetag, String type, String alltag) {
        Log.i("log1", row + "[" + block + "] blocknameIsOpen:" + block_is_open + " name: " + typetag + " text: " + type + " value:"+ alltag);

        //-- block ITEM ---------------------------------------------
        //-- Если открывающийся тег --
        if (block == "item") {
            // Each item start appends a new book. The item fields that follow are written to the
            // last book in the list.
            if (type == "START_TAG" && block_is_open) {
                //-- Создаём новый узел
                structure.addBook();
                Log.i("log1", "count items:" + structure.getBook().size());
            }
            //-- Если тег закрывающийся --
            if (type == "END_TAG" && !block_is_open) {
            }
        }

        //-- блок title----------------------------------
        if (block == "title" && typetag != null)
            switch (typetag) {
                case "title":
                    structure.setTitle(type);
                    break;
            }

        //-- блок datauser----------------------------------
        if (block == "datauser" && typetag != null)
            switch (typetag) {
                case "count":
                    // An empty count is stored as "0", so count is never left null by that tag.
                    if(type != null){
                        structure.setCount(type);
                    }else{
                        structure.setCount("0");
                    }
                    break;
                case "book_dolg":
                    structure.setBook_dolg(type);
                    break;
            }

        //-- блок item----------------------------------
        if (block == "item" && typetag != null)
            switch (typetag) {
                case "kv":
                    // This assumes an item start came first. With no books in the list, the index
                    // would be -1 and get() would throw.
                    structure.getBook().get(structure.getBook().size() - 1).setKv(type);
                    break;
                case "in":
                    structure.getBook().get(structure.getBook().size() - 1).setIn(type);
                    break;
                case "img":
                    structure.getBook().get(structure.getBook().size() - 1).setImg(type);
                    break;
                case "dolg":
                    structure.getBook().get(structure.getBook().size() - 1).setDolg(type);
                    break;
                case "datev":
                    structure.getBook().get(structure.getBook().size() - 1).setDatev(type);
                    break;
                case "datep":
                    structure.getBook().get(structure.getBook().size() - 1).setDatep(type);
                    break;
                case "datel":
                    structure.getBook().get(structure.getBook().size() - 1).setDatel(type);
                    break;
                case "brief":
                    structure.getBook().get(structure.getBook().size() - 1).setBrief(type);
                    break;
            }

        //-- alldolg ----------------------------------
        if (typetag == "alldolg") {
            structure.setAlldolg(type);
        }
        //-- block err ----------------------------------
        if (typetag == "err") {
            structure.setErr(type);
        }
        //-- XMLError ----------------------------------
        if (typetag == "XMLError")
        {
            structure.setXMLError(type);
        }

    }
}
