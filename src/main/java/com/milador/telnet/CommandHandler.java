/*
 * Handles a group of named commands, returning formatted reply text and help lines.
 */
package com.milador.telnet;

public interface CommandHandler
{
    public abstract String[] getCommands();
    public abstract String handleCommand(ResultFormatter rf, String cmd, String[] args);
    public abstract String getHelpLine(String command);
}
