/*
 * Base for visitors that write a status tree into a StringBuffer: subclasses supply node and value
 * formats, and indentation is three spaces per level.
 */
package com.milador.util;

public abstract class StatusNodeFormatter {

    abstract void format(StatusQueryable.StatusNode toFormat, StringBuffer res, int indentLevel);

    abstract void format(StatusQueryable.StatusValue toFormat, StringBuffer res, int indentLevel);

    /**
     * Example: level 2 appends six spaces.
     */
    protected void indent(StringBuffer toIndent, int indentLevel) {
        for (int i = 0; i < indentLevel; i++) toIndent.append("   ");
    }
}
