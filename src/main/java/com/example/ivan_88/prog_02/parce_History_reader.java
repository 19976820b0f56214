/*
 * Builds one structure_History_reader from parser callbacks: the title, the count, and a list of
 * books, each of which may hold card images, a bid and a list of options. tag first handles the
 * START_TAG of item (a new book) and of options (a new option on the last book). It then corrects
 * the block name with its own stack of open blocks, and only after that dispatches fields by
 * block. Book fields go to the last book and option values to that book's last option, so opening
 * tags must precede their fields; err and XMLError are matched in any block.
 */
package com.example.ivan_88.prog_02;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class parce_History_reader extends XML_parcer {
    private structure_History_reader structure = new structure_History_reader();
    /**
     * Stack of open block names with the top at the end. It supplies the block name when the
     * incoming one is null, and restores the enclosing block after an END_TAG.
     */
    private List<String> blockArray = new ArrayList<String>();
    private String  lastBlock;

    public structure_History_reader getList() {
        return structure;
    }

    @Override
    public void tag(Integer indexTag, String block, Boolean block_is_open, String name, String text, String attrName) {
        Log.i("log1", indexTag + "[" + block + "] blocknameIsOpen:" + block_is_open + " name: " + name + " text: " + text + " value:"+ attrName);

        //-- block book ---------------------------------------------
        //-- Если открывающийся тег --
        if (block == "item") {
            // These two START_TAG checks use the block exactly as received, before the stack
            // correction below.
            if (text == "START_TAG" && block_is_open) {
                //-- Создаём новый узел
                structure.addBook();
                Log.i("log1", "count items:" + structure.getBook().size());
            }
            //-- Если тег закрывающийся --
            if (text == "END_TAG" && !block_is_open) {
            }
        }

        //-- block book->options ----------------------------------------------------------------------------------
        //-- Если тег открывающийся --
        if (block == "options" && text == "START_TAG" && block_is_open) {
           // New empty option on the last book; option values arriving later fill this entry.
           structure.getBook().get(structure.getBook().size() - 1).addOption();
        }

        //-- Костыль для определения блоков -------------------
        if( text == "START_TAG" && block_is_open){
            //-- Если блок уже есть, не добавляем его в массив
            if(blockArray.size() > 0) {
                // A block name equal to the top is not pushed again, so two START_TAGs in a row
                // for the same name leave one stack entry.
                if (blockArray.get(blockArray.size() - 1) != block) {
                    blockArray.add(block);
                }
            }else{
                blockArray.add(block);
            }
        }
        if( text == "END_TAG" && !block_is_open){
            if(blockArray.size() >= 1) {
                // Example: with [item, card] on the stack, the card END_TAG pops card and block
                // becomes item, so the following fields are treated as item fields.
                blockArray.remove(blockArray.size() - 1);
                if(blockArray.size() >= 1) {
                    block = blockArray.get(blockArray.size() - 1);
                }
            }
        }
        if(block == null && blockArray.size() > 0){
            // Example: with [item, card] on the stack, an img_1 field arriving with block null
            // gets block card and is stored on the last book.
            block = blockArray.get(blockArray.size() - 1);
        }



        //-- блок datauser----------------------------------
        if (block == "datauser" && name != null)
            switch (name) {
                case "count":
                    if(text != null){
                        structure.setCount(text);
                    }else{
                        // A count tag with null text is stored as "0".
                        structure.setCount("0");
                    }
                    break;
            }

        //-- блок title ----------------------------------
        if (block == "title" && name != null)
            switch (name) {
                case "title":
                    structure.setTitle(text);
                    break;
            }


        //-- блок book-item ----------------------------------------------------------------------------------
        if (block == "item" && name != null)
            switch (name) {
                case "img":
                    structure.getBook().get(structure.getBook().size() - 1).setImg(text);
                    break;
                case "datef":
                    structure.getBook().get(structure.getBook().size() - 1).setDatef(text);
                    break;
                case "type":
                    structure.getBook().get(structure.getBook().size() - 1).setType(text);
                    break;
                case "brief":
                    structure.getBook().get(structure.getBook().size() - 1).setBrief(text);
                    break;
            }

        //-- блок book-card   ----------------------------------------------------------------------------------
        if (block == "card" && name != null)
            switch (name) {
                case "img_1":
                    structure.getBook().get(structure.getBook().size() - 1).setImg_1(text);
                    break;
                case "img_2":
                    structure.getBook().get(structure.getBook().size() - 1).setImg_2(text);
                    break;
            }

        //-- блок book->options   ----------------------------------------------------------------------------------
        if (block == "options" && name != null && attrName != null) {
            // k is the index of the last option of the last book. An options field with a non-null
            // attrName writes attrName as Kv and its text into that option, so a second such field
            // before the next options START_TAG overwrites the first.
            Integer k = structure.getBook().get(structure.getBook().size() - 1).getOptions().size() - 1;
            //-- Извлекаем значение key --------------------
            if(attrName != null){
                //-- Берем занчения одного узла ----------------------------------------------------------------
                structure.getBook().get(structure.getBook().size() - 1).getOptions().get(k).setKv(attrName);
                structure.getBook().get(structure.getBook().size() - 1).getOptions().get(k).setText(text);
            }
        }

        //-- блок bid ----------------------------------
        if (block == "bid" && name != null)
            switch (name) {
                case "bid":
                    // bid is stored on the last book, like the item and card fields.
                    structure.getBook().get(structure.getBook().size() - 1).setBid(text);
                    break;
            }

        //-- err ----------------------------------
        if (name == "err")
        {
            structure.setErr(text);
        }

        //-- XMLError ----------------------------------
        if (name == "XMLError")
        {
            // A parse error is kept alongside any data already collected.
            structure.setXMLError(text);
        }
    }
}
