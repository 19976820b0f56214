/*
 * Collects authorization data from parser callbacks into a list of structure_Auth_info, one object
 * per open/close cycle of a block. tag starts an object on a call with block_is_open true when
 * none is pending, and fills it from fields of the title and datauser blocks. It appends that
 * object to list on the next call with block_is_open false. An err field fills the pending object,
 * creating it if needed; an XMLError field replaces the whole list with a single object holding
 * that error.
 */
package com.example.ivan_88.prog_02;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class parce_Auth extends XML_parcer {
    /**
     * Object being filled; null between blocks. Title and datauser fields are written into it, so
     * an open block must come before them.
     */
    private structure_Auth_info structure = null;
    private List<structure_Auth_info> list = new ArrayList<structure_Auth_info>();

    public List<structure_Auth_info> getList() {
        return list;
    }

    @Override
    public void tag(Integer indexTag, String block, Boolean block_is_open, String name, String text, String attrName) {
        Log.i("log1", indexTag + "[" + block + "] blocknameIsOpen:" + block_is_open + " name: " + name + " text: " + text + " value:"+ attrName);

        //-- Создаём новый узел если block_is_open и structure не создана
        if (block_is_open && structure == null) {
            structure = new structure_Auth_info();
        }

        //-- Добавляем созданную объект(Узел) в массив
        if (!block_is_open && structure != null) {
            // Example: datauser opens, id and name arrive, then datauser closes, so one object
            // with id and name is appended. A following title block produces a second object, so
            // title and user data sit in separate list entries.
            list.add(structure);
            structure = null;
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
                case "id":
                    structure.setId(text);
                    break;
                case "name":
                    structure.setName(text);
                    break;
                case "father":
                    structure.setFather(text);
                    break;
                case "sername":
                    structure.setSurname(text);
                    break;
                case "searchdb":
                    structure.setSearchdb(text);
                    break;
                case "summ_msg":
                    structure.setSumm_msg(text);
                    break;
                case "email":
                    structure.setEmail(text);
                    break;
                case "src":
                    structure.setSrc(text);
                    break;
                case "book_all":
                    structure.setBook_all(text);
                    break;
                case "book_dolg":
                    structure.setBook_dolg(text);
                    break;
            }

        //-- err ----------------------------------
        if (name == "err")
        {
            // An err outside any open block still gets an object, but it is appended only when a
            // later call has block_is_open false.
            if(structure == null){
                structure = new structure_Auth_info();
            }
            structure.setErr(text);
        }

        //-- XMLError ----------------------------------
        if (name == "XMLError")
        {
            if(structure == null){
                structure = new structure_Auth_info();
            }
            structure.setXMLError(text);
            // Anything collected before the parse error is dropped; the list then holds just this
            // one object.
            list.clear();
            list.add(structure);
        }
    }

}
