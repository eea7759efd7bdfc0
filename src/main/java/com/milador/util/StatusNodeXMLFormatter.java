/*
 * Renders a status tree as XML-like text: each node becomes a statusnode element wrapping its
 * items, and each value becomes a self-closing statusitem element. Attribute values go through
 * escape. Items are visited through acceptPrintVisitor, which calls back the overload for the
 * item's own class.
 */
package com.milador.util;

import java.util.Iterator;

public class StatusNodeXMLFormatter extends StatusNodeFormatter {

    public String format(StatusQueryable.StatusNode toFormat) {
        StringBuffer res = new StringBuffer();
        format(toFormat, res, 0);
        return res.toString();
    }

    void format(StatusQueryable.StatusNode toFormat, StringBuffer res,
        int indentLevel) {
        indent(res, indentLevel);
        res.append("<statusnode ");
        res.append("name=\"" + escape(toFormat.name) + "\" ");
        res.append("description=\"" + escape(toFormat.description) + "\">");
        res.append("\r\n");
        Iterator items = toFormat.getItems();
        while (items.hasNext()) {
            StatusQueryable.StatusItem item =
                (StatusQueryable.StatusItem) items.next();
            item.acceptPrintVisitor(this, res, indentLevel + 1);
        }
        indent(res, indentLevel);
        res.append("</statusnode>\r\n");
    }

    void format(StatusQueryable.StatusValue toFormat, StringBuffer res,
        int indentLevel) {
        // Values add one more level to the indentLevel they are given, so a value sits two levels
        // below its parent's tag, while a nested node sits one level below it.
        indent(res, indentLevel + 1);
        res.append("<statusitem name=\"");
        res.append(escape(toFormat.name));
        res.append("\" ");
        res.append("type=\"" + escape(toFormat.type) + "\" ");
        res.append("value=\"" + escape(toFormat.value) + "\" ");
        res.append("description=\"" + escape(toFormat.description) + "\" ");
        res.append("/>\r\n");
    }

    /**
     * The text as an attribute value: &, <, > and " become entities.
     */
    private static String escape(String text) {
        // A null text stays null, and string concatenation then writes the attribute value as the
        // characters "null".
        if (text == null) return null;
        StringBuffer res = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Example: a<"b" becomes a&lt;&quot;b&quot;; single quotes are left as they are.
            switch (c) {
                case '&': res.append("&amp;"); break;
                case '<': res.append("&lt;"); break;
                case '>': res.append("&gt;"); break;
                case '"': res.append("&quot;"); break;
                default: res.append(c);
            }
        }
        return res.toString();
    }
}
