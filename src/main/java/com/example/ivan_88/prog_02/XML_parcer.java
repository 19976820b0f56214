/*
 * Walks an XML string with a pull parser and reports what it finds through tag, which subclasses
 * override. Start tags named in blockName call tag with "START_TAG" and the tag's first attribute
 * value, and the matching end calls it with "END_TAG". Tags named in name set a flag at their
 * index while open. Each later event with text is reported with that index, the current block and
 * the attribute value. The run ends with one final tag call, or with one whose name is "XMLError"
 * when parsing fails.
 */
package com.example.ivan_88.prog_02;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XML_parcer {
    XmlPullParser xpp = null;
    private String blockName;
    private List<String> name = new ArrayList<>();
    private List<Boolean> isName = new ArrayList<>();
    private Boolean blockNameIsOpen = false;
    private String value = null;

    public void start(String xml_str,List<String> name,List<String> blockName){



        this.name = name;
        // Adds one false flag per entry, so isName.get(i) tracks name.get(i).
        for(int i=0;i<=name.size()-1;i++){
            isName.add(i,false);
        }
        try {
            xpp = Func.prepareXpp(xml_str);
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

                if(xpp.getEventType()==XmlPullParser.START_TAG) {
                    for(int i=0;i<=blockName.size()-1;i++) {
                        // The match ignores case. A block name listed twice reports START_TAG
                        // twice for one tag.
                        if (xpp.getName().equalsIgnoreCase(blockName.get(i))) {

                            this.blockName = blockName.get(i);
                            // Only the first attribute is kept. It stays in value for every text
                            // event until another block starts.
                            if(xpp.getAttributeCount()>0){
                                value = xpp.getAttributeValue(0);
                            }else{
                                value = null;
                            }

                            tag(0, this.blockName, true, null, "START_TAG", value);
                            blockNameIsOpen = true;
                        }
                    }
                    for(int i=0;i<=name.size()-1;i++) {

                        if (xpp.getName()!=null&&xpp.getName().equalsIgnoreCase(name.get(i))) {
                            if (!isName.get(i)) {
                                isName.set(i, true);
                            }
                        }
                    }
                }


                if(xpp.getEventType()==XmlPullParser.END_TAG) {

                    for(int i=0;i<=name.size()-1;i++) {
                        if (xpp.getName()!=null) {
                            if (xpp.getName().equalsIgnoreCase(name.get(i))) {
                                if (isName.get(i)) {
                                    isName.set(i, false);
                                }
                            }

                            // This check sits inside the loop over name, so it runs only when name
                            // has entries. After the first match blockName is null and
                            // equalsIgnoreCase(null) is false, so END_TAG is reported once.
                            if (xpp.getName().equalsIgnoreCase(this.blockName)) {

                                tag(0, this.blockName, false, null, "END_TAG", null);
                                this.blockName =null;
                                blockNameIsOpen = false;
                            }
                        }
                    }
                }


                // This runs after the start and end handling, so a name tag's own start already
                // has its flag set and its end has already cleared it. For names ["title"], blocks
                // ["book"] and <book id="7"><title>A</title></book>, the text event gives tag(0,
                // "book", true, "title", "A", "7").
                for(int i=0;i<=name.size()-1;i++) {
                    if (isName.get(i) && xpp.getText() != null) {
                        tag(i, this.blockName, blockNameIsOpen, name.get(i), xpp.getText(), value);
                    }
                }

                xpp.next();

            }


            // Reached only when the document ends without a parser exception.
            tag(0, null, false, null,"Срабатывает в конце, правильное завершение парсера.",null);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            tag(0, null, false, "XMLError",e.toString(),null);
        } catch (IOException e) {
            e.printStackTrace();
            tag(0, null, false, "XMLError",e.toString(),null);
        }
    }

    // переопределяется наследниками для обработки найденных данных
    public void tag(Integer indexTag,String blockName,Boolean blockNameIsOpen,String name, String text,String attrName){}
}
