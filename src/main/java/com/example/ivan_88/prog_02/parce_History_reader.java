package com.example.ivan_88.prog_02;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class parce_History_reader extends XML_parcer {
    private structure_History_reader structure = new structure_History_reader();
    /**
     * A stack of open block names. It supplies the current block when the callback passes none and
     * restores the outer block after an end tag.
     */
    private List<String> blockArray = new ArrayList<String>();
    private String  lastBlock;

    public structure_History_reader getList() {
        return structure;
    }

    @Override
    public void tag(Integer row, String block, Boolean block_is_open, String typetag, String type, String alltag) {
        Log.i("log1", row + "[" + block + "] blocknameIsOpen:" + block_is_open + " name: " + typetag + " text: " + type + " value:"+ alltag);

        //-- block book ---------------------------------------------
        //-- Если открывающийся тег --
        if (block == "item") {
            if (type == "START_TAG" && block_is_open) {
                //-- Создаём новый узел
                structure.addBook();
                Log.i("log1", "count items:" + structure.getBook().size());
            }
            //-- Если тег закрывающийся --
            if (type == "END_TAG" && !block_is_open) {
            }
        }

        //-- block book->options ----------------------------------------------------------------------------------
        //-- Если тег открывающийся --
        if (block == "options" && type == "START_TAG" && block_is_open) {
           // Each options start adds an option to the last book. Key/value tags then go to that
           // option.
           structure.getBook().get(structure.getBook().size() - 1).addOption();
        }

        //-- Костыль для определения блоков -------------------
        if( type == "START_TAG" && block_is_open){
            //-- Если блок уже есть, не добавляем его в массив
            if(blockArray.size() > 0) {
                // A block is not pushed again if it is already on top, so repeated openings of the
                // same name count once.
                if (blockArray.get(blockArray.size() - 1) != block) {
                    blockArray.add(block);
                }
            }else{
                blockArray.add(block);
            }
        }
        // An end tag pops the top block, and block becomes the enclosing one, so later fields go
        // to the outer block.
        if( type == "END_TAG" && !block_is_open){
            if(blockArray.size() >= 1) {
                blockArray.remove(blockArray.size() - 1);
                if(blockArray.size() >= 1) {
                    block = blockArray.get(blockArray.size() - 1);
                }
            }
        }
        // With no block name given, the top of the stack is used.
        if(block == null && blockArray.size() > 0){
            block = blockArray.get(blockArray.size() - 1);
        }



        //-- блок datauser----------------------------------
        if (block == "datauser" && typetag != null)
            switch (typetag) {
                case "count":
                    if(type != null){
                        structure.setCount(type);
                    }else{
                        structure.setCount("0");
                    }
                    break;
            }

        //-- блок title ----------------------------------
        if (block == "title" && typetag != null)
            switch (typetag) {
                case "title":
                    structure.setTitle(type);
                    break;
            }


        //-- блок book-item ----------------------------------------------------------------------------------
        if (block == "item" && typetag != null)
            switch (typetag) {
                // These fields go to the last book, so an item start must come before them.
                case "img":
                    structure.getBook().get(structure.getBook().size() - 1).setImg(type);
                    break;
                case "datef":
                    structure.getBook().get(structure.getBook().size() - 1).setDatef(type);
                    break;
                case "type":
                    structure.getBook().get(structure.getBook().size() - 1).setType(type);
                    break;
                case "brief":
                    structure.getBook().get(structure.getBook().size() - 1).setBrief(type);
                    break;
            }

        //-- блок book-card   ----------------------------------------------------------------------------------
        if (block == "card" && typetag != null)
            switch (typetag) {
                case "img_1":
                    // Card images are stored on the last book as well, so a card does not start a
                    // new entry.
                    structure.getBook().get(structure.getBook().size() - 1).setImg_1(type);
                    break;
                case "img_2":
                    structure.getBook().get(structure.getBook().size() - 1).setImg_2(type);
                    break;
            }

        //-- блок book->options   ----------------------------------------------------------------------------------
        if (block == "options" && typetag != null && alltag != null) {
            // k is the index of the last option. If no options start has been seen, it is -1 and
            // get(k) throws.
            Integer k = structure.getBook().get(structure.getBook().size() - 1).getOptions().size() - 1;
            //-- Извлекаем значение key --------------------
            if(alltag != null){
                //-- Берем занчения одного узла ----------------------------------------------------------------
                structure.getBook().get(structure.getBook().size() - 1).getOptions().get(k).setKv(alltag);
                structure.getBook().get(structure.getBook().size() - 1).getOptions().get(k).setText(type);
            }
        }

        //-- блок bid ----------------------------------
        if (block == "bid" && typetag != null)
            switch (typetag) {
                case "bid":
                    // The bid value is attached to the most recent book.
                    structure.getBook().get(structure.getBook().size() - 1).setBid(type);
                    break;
            }

        //-- err ----------------------------------
        if (typetag == "err")
        {
            // err and XMLError are accepted from any block.
            structure.setErr(type);
        }

        //-- XMLError ----------------------------------
        if (typetag == "XMLError")
        {
            structure.setXMLError(type);
        }
    }
}
