/*
 * Produces reply text fragments that handlers join into one string. startCommand and endCommand
 * enclose rows from addResult and addInfoLine, startResult and endResult enclose nested rows, and
 * successCommand or errorCommand give a complete reply.
 */
package com.milador.telnet;

public interface ResultFormatter
{
    public String startCommand(String commandName);
    public String endCommand();
    public String successCommand(String commandName, String message);
    public String errorCommand(String commandName, String message);
    public String addResult(String tagName, String attribute, String value);
    public String addResult(String tagName, String attributes[], String values[]);
    public String startResult(String tagName, String attribute, String value);
    public String startResult(String tagName, String attributes[], String values[]);
    public String endResult(String tagName);
    public String addInfoLine(String text);
    public boolean supportsMultiline();
}
