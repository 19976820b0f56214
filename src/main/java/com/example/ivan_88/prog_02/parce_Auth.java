package com.example.ivan_88.prog_02;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects one structure_Auth_info per open/close block pair, in the order the blocks close.
 */
public class parce_Auth extends XML_parcer {
    private structure_Auth_info structure = null;
    private List<structure_Auth_info> list = new ArrayList<structure_Auth_info>();

    public List<structure_Auth_info> getList() {
        return list;
    }

    @Override
    public void tag(Integer row, String block, Boolean block_is_open, String typetag, String type, String alltag) {
        Log.i("log1", row + "[" + block + "] blocknameIsOpen:" + block_is_open + " name: " + typetag + " text: " + type + " value:"+ alltag);

        //-- Создаём новый узел если block_is_open и structure не создана
        if (block_is_open && structure == null) {
            structure = new structure_Auth_info();
        }

        //-- Добавляем созданную объект(Узел) в массив
        if (!block_is_open && structure != null) {
            list.add(structure);
            structure = null;
        }

        //-- блок title----------------------------------
        if (block == "title" && typetag != null)
            switch (typetag) {
                case "title":
                    // This relies on a block already being open, because structure is set only
                    // after an opening.
                    structure.setTitle(type);
                    break;
            }

        //-- блок datauser----------------------------------
        if (block == "datauser" && typetag != null)
            switch (typetag) {
                case "id":
                    structure.setId(type);
                    break;
                case "name":
                    structure.setName(type);
                    break;
                case "father":
                    structure.setFather(type);
                    break;
                case "sername":
                    structure.setSername(type);
                    break;
                case "searchdb":
                    structure.setSearchdb(type);
                    break;
                case "summ_msg":
                    structure.setSumm_msg(type);
                    break;
                case "email":
                    structure.setEmail(type);
                    break;
                case "src":
                    structure.setSrc(type);
                    break;
                case "book_all":
                    structure.setBook_all(type);
                    break;
                case "book_dolg":
                    structure.setBook_dolg(type);
                    break;
            }

        //-- err ----------------------------------
        if (typetag == "err")
        {
            // err can come outside any block, so an object is created to hold it.
            if(structure == null){
                structure = new structure_Auth_info();
            }
            structure.setErr(type);
        }

        //-- XMLError ----------------------------------
        if (typetag == "XMLError")
        {
            if(structure == null){
                structure = new structure_Auth_info();
            }
            structure.setXMLError(type);
            // On XMLError the list is replaced by a single entry, so callers find the error at
            // index 0 with no partial data.
            list.clear();
            list.add(structure);
        }
    }

}
