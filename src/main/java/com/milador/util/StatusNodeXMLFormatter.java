package com.milador.util;

import java.util.Iterator;

public class StatusNodeXMLFormatter extends StatusNodeFormatter {

    public String format(StatusQueryable.StatusNode toFormat) {
        StringBuffer res = new StringBuffer();
        format(toFormat, res, 0);
        return res.toString();
    }

    /**
     * A node's items are passed indentLevel + 1, and values add one more level. So under a level 0
     * root, child nodes get 3 spaces and values get 6.
     */
    void format(StatusQueryable.StatusNode toFormat, StringBuffer res,
        int indentLevel) {
        indent(res, indentLevel);
        res.append("<statusnode ");
        res.append("name=\"" + toFormat.name + "\" ");
        res.append("description=\"" + toFormat.description + "\">");
        res.append("\r\n");
        Iterator items = toFormat.getItems();
        while (items.hasNext()) {
            StatusQueryable.StatusItem item =
                (StatusQueryable.StatusItem) items.next();
            item.acceptPrintVisitor(this, res, indentLevel + 1);
        }
        // The closing tag is indented to the same level as the opening tag.
        indent(res, indentLevel);
        res.append("</statusnode>\r\n");
    }

    void format(StatusQueryable.StatusValue toFormat, StringBuffer res,
        int indentLevel) {
        indent(res, indentLevel + 1);
        res.append("<statusitem name=\"");
        res.append(toFormat.name);
        res.append("\" ");
        res.append("type=\"" + toFormat.type + "\" ");
        // All four attributes are always written, even when description or type is empty.
        res.append("value=\"" + toFormat.value + "\" ");
        res.append("description=\"" + toFormat.description + "\" ");
        res.append("/>\r\n");
    }
}
