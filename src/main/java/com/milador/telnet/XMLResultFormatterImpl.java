/*
 * Builds XML response fragments as plain strings: an opening Command element closed by endCommand,
 * self-closing success and error Command elements, result elements with attributes, and InfoLine
 * elements. No state is kept, so the caller must pair startCommand with endCommand, and
 * startResult with endResult using the same result name. Names and values are appended exactly as
 * passed.
 */
package com.milador.telnet;

class XMLResultFormatterImpl implements ResultFormatter {

    /** 
     *  Starts the XML <Command .../> tag
     * @param cmdName   Command name.
     * @return          XML.
     */
    public String startCommand(String cmdName) { 
        return new StringBuffer("<Command name=\"").append(cmdName).append("\">").toString();
    }

    /** 
     *  Ends the XML <Command .../> tag
     * @return          XML.
     */
    public String endCommand() { 
        return "</Command>";
    }

    /** 
     *  Returns a success response to a command.
     * @param cmdName   Command name.
     * @param description the text msg,null means "command passed" 
     */
    public String successCommand(String cmdName, String description) {
        // A null description falls back to fixed text, so successCommand("list", null) gives
        // <Command name="list" success="command passed" />.
        if(description != null) {
            return new StringBuffer("<Command name=\"")
                            .append(cmdName).append("\" success=\"")
                            .append(description).append("\" />").toString();
        }
        return new StringBuffer("<Command name=\"").append(cmdName)
                        .append("\" success=\"command passed\" />").toString();
    }

    /** 
     * Returns a XML error string for a command.
     * @param           error
     */
    public String errorCommand(String cmdName, String error) {
        return new StringBuffer("<Command name=\"").append(cmdName)
                        .append("\" error=\"").append(error)
                        .append("\"/>").toString();
    }

    public String addResult(String resultName, String[] attributes, String[] values) {
        return addResult(resultName, attributes, values, true);
    }

    /**
     * A null name drops the name attribute: addResult("Item", null, "5") gives <Item value="5"/>,
     * while addResult("Item", "n", "5") gives <Item name="n" value="5"/>.
     */
    public String addResult(String resultName, String name, String value) {
        if(name == null) {
            return addResult(resultName, new String[]{"value"}, new String[]{value});
        }
        return addResult(resultName, new String[]{"name", "value"}, new String[]{name, value});
    }

    /**
     * Pairs attributes[i] with values[i] only up to the shorter array, so extra entries in either
     * are dropped. close picks a self-closing tag for the public addResult, or a bare opening tag
     * for startResult, which then needs a matching endResult.
     */
    private String addResult(String resultName, String[] attributes, String[] values, boolean close) {
        StringBuffer s = new StringBuffer("<" + resultName);
        for(int i = 0; i < values.length && i < attributes.length; ++i) {
            // A null attribute name becomes "attribute" plus its index: names {"name", null} with
            // values {"a", "b"} give <R name="a" attribute1="b"/>.
            String attribStr = ((attributes != null) && (attributes[i] != null)) 
                                   ? attributes[i] 
                                   : new StringBuffer("attribute").append(i).toString();
            s.append(" ").append(attribStr).append("=\"").append(values[i]).append("\"");
        }
        s.append(close ? "/>" : ">");
        return s.toString();
    }
    
    public String startResult(String resultName, String attribute, String value) {
        return addResult(resultName, new String[]{attribute}, new String[]{value}, false);
    }
    
    public String startResult(String resultName, String[] attributes, String[] values) {
        return addResult(resultName, attributes, values, false);
    }

    public String endResult(String resultName) {
        return new StringBuffer("</").append(resultName).append(">").toString();
    }

    public String addInfoLine(String info) {
        return new StringBuffer("<InfoLine value=\"").append(info).append("\"/>").toString();
    }
    
    public boolean supportsMultiline() {
        return false;
    }
}
