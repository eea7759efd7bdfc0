/*
 * Renders a status tree as plain text with CRLF line ends: each node is a bracketed name line,
 * then its items one level deeper, then a blank line; descriptions and value types appear only
 * when enabled in the constructor.
 */
package com.milador.util;

import java.util.Iterator;

public class StatusNodeTextFormatter extends StatusNodeFormatter {

    private final boolean printDecription;
    private final boolean printType;

    public StatusNodeTextFormatter() {
        // Default settings
        printDecription = false;
        printType = false;
    }

    public StatusNodeTextFormatter(boolean printDecription, boolean printType) {
        this.printType = printType;
        this.printDecription = printDecription;
    }

    public String format(StatusQueryable.StatusNode toFormat) {
        StringBuffer res = new StringBuffer();
        format(toFormat, res, 0);
        return res.toString();
    }

    /**
     * Items are formatted through acceptPrintVisitor, which calls back the overload for the item's
     * own class, so nested nodes recurse with indentLevel + 1.
     */
    void format(StatusQueryable.StatusNode toFormat, StringBuffer res, int indentLevel) {
        indent(res, indentLevel);
        res.append("[" + toFormat.name + "]");
        if (printDecription) res.append(" '" + toFormat.description + "'");
        res.append("\r\n");
        Iterator items = toFormat.getItems();
        while (items.hasNext()) {
            StatusQueryable.StatusItem item =
                (StatusQueryable.StatusItem) items.next();
            item.acceptPrintVisitor(this, res, indentLevel + 1);
        }
        res.append("\r\n");
    }

    void format(StatusQueryable.StatusValue toFormat, StringBuffer res, int indentLevel) {
        indent(res, indentLevel);
        res.append(toFormat.name);
        res.append(" = ");
        // With printType on, a value prints as "name = (type)value"; there is no space between the
        // type and the value.
        if (printType) res.append("(" + toFormat.type + ")");
        res.append(toFormat.value);
        if (printDecription) res.append(" " + toFormat.description);
        res.append("\r\n");
    }
}
