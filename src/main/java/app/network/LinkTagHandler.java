/*
 * Renders list markup for Html.fromHtml: each opening li starts a new tab-indented bullet line,
 * and each closing ul adds a newline.
 */
package app.network;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class LinkTagHandler implements Html.TagHandler {


    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if(tag.equals("ul") && !opening) {
            output.append("\n");
        }
        if(tag.equals("li") && opening) {
            output.append("\n\t\u2022 ");
        }
    }

}
