/*
 * Serves telnet commands, grouped under one namespace, for viewing and changing how remote CORBA
 * objects are found: status, reload, context, preferred name and name service URLs. The
 * constructor registers the handler with TelnetServer, and each request then arrives at
 * handleCommand, which builds its reply through the ResultFormatter. The context and preferred
 * name are held in fields here and passed to the subclass hooks and StatelessRemoteObjectManager,
 * while the URL list is kept in the CorbaLookup. A command with the wrong number of parameters
 * produces no output, so a syntax error built from getHelpLine is returned.
 */
package com.milador.util.corba;

import com.milador.telnet.CommandHandler;
import com.milador.telnet.ResultFormatter;
import com.milador.telnet.TelnetServer;

import java.util.StringTokenizer;

/**
 * <P>
 * <p><b>Create your own instance of this class to handle CORBA Related commands in development code</b>
 * This could be used for example to switch between name service machines</p>
 *
 */
public abstract class CorbaClientCommandHandler implements CommandHandler
{
    /**
     * Gives and takes the name service URL list that the status and setnameservices commands
     * report and replace.
     */
    private final CorbaLookup locator;
    private final String commandNameSpace;
    /**
     * Changed only after a setpreferred call gets past both the manager and the subclass hook, and
     * shown by status.
     */
    private String preferredNameInNameService;
    /**
     * Passed to StatelessRemoteObjectManager as the current context, so it must hold the old value
     * until setcontext has told the manager about the change.
     */
    private String serviceContext;

    /**
     * Creates your CorbaClientCommandHandler
     */
    public CorbaClientCommandHandler(String commandNameSpace, String context, String preferredNameInNameService, CorbaLookup locator)
    {
        this.commandNameSpace = commandNameSpace;
        this.serviceContext = context;
        this.preferredNameInNameService = preferredNameInNameService;
        this.locator = locator;
        TelnetServer.registerCommandHandler(commandNameSpace, this);
    }

    /**This method tells the invoking class to modify its context to the new setting*/
    public abstract void setNameServiceContext(String newContext);
    /**This method tells the invoking class to modify the name of the preferred object in the name service*/
    public abstract void setPreferredNameInNameService(String newPreferred);


    public String[] getCommands()
    {
        // Each name here has a help line in getHelpLine and a branch in handleCommand that check
        // the same spelling.
        return new String[] {"status",
                             "reload",
                             "setcontext",
                             "setpreferred",
                             "setnameservices"};
    }


    public String getHelpLine(final String command)
    {
        if (command.equals("status"))
        {
            return (commandNameSpace + ".status");
        }
        else if (command.equals("reload"))
        {
            return (commandNameSpace + ".reload");
        }
        else if (command.equals("setcontext"))
        {
            return (commandNameSpace + ".setcontext context");
        }
        else if (command.equals("setpreferred"))
        {
            return (commandNameSpace + ".setpreferred preferred");
        }
        else if (command.equals("setnameservices"))
        {
            return (commandNameSpace + ".setnameservices url1 [url2] [url3]...");
        }
        // For an unknown command the syntax error ends with "Correct syntax: " and nothing after
        // it.
        return "";
    }

    public String handleCommand(final ResultFormatter outputFormater, final String command, final String[] params)
    {
        // Stays empty when no branch matches, either because the command is unknown or because the
        // parameter count is wrong, and that empty value triggers the syntax error at the end.
        String result = "";

        // Make sure all params are properly set.
        try
        {
            if (command.equals("status") && params.length == 0)
            {
                result += outputFormater.startCommand(command);
                result += outputFormater.addResult(commandNameSpace, "context", serviceContext);
                result += outputFormater.addResult(commandNameSpace, "preferred", preferredNameInNameService);
                String[] urls = locator.getNameServiceUrls();
                // Joins the URLs with ";", so {"a","b"} becomes "a;b" and an empty array becomes
                // "".
                String urlsString = "";
                for (int i=0; i < urls.length; i++){
                    if (i>0){
                        urlsString += ";";
                    }
                    urlsString += urls[i];
                }
                result += outputFormater.addResult(commandNameSpace, "nameservices", urlsString);
                result += outputFormater.endCommand();
            }
            else if (command.equals("reload") && params.length == 0)
            {
                StatelessRemoteObjectManager.reloadRemoteObjects(serviceContext);
                result += outputFormater.startCommand(command);
                result += outputFormater.addResult(commandNameSpace, "reload", "true");
                result += outputFormater.endCommand();
            }
            else if (command.equals("setcontext") && params.length == 1)
            {
                // The subclass hook runs first, then the manager gets the old context from the
                // field and the new one from the parameter; assigning the field earlier would pass
                // the new name twice.
                setNameServiceContext(params[0]);
                StatelessRemoteObjectManager.changeNameServiceContext(serviceContext, params[0]);
                serviceContext = params[0];
                result += outputFormater.startCommand(command);
                result += outputFormater.addResult(commandNameSpace, "context", params[0]);
                result += outputFormater.endCommand();
            }
            else if (command.equals("setpreferred") && params.length == 1)
            {
                // Uses the current context to find the objects whose preferred name is changing,
                // before the hook and the field see the new name.
                StatelessRemoteObjectManager.setPreferredNameInNameService(serviceContext, params[0]);
                setPreferredNameInNameService(params[0]);
                preferredNameInNameService = params[0];
                result += outputFormater.startCommand(command);
                result += outputFormater.addResult(commandNameSpace, "preferred", params[0]);
                result += outputFormater.endCommand();

            }
            else if (command.equals("setnameservices") && params.length > 0){
                String[] newCorbaUrls;
                // One parameter is split on ";", so "u1;u2" gives {"u1","u2"} and ";;" gives an
                // empty array.
                if (params.length == 1){
                    // Only one parameter, split it
                    StringTokenizer st = new StringTokenizer(params[0], ";");
                    newCorbaUrls = new String[st.countTokens()];
                    for (int i=0; i < newCorbaUrls.length; i++){
                        newCorbaUrls[i] = st.nextToken();
                    }
                } else {
                    // With several parameters, each one is taken as a single URL without
                    // splitting.
                    newCorbaUrls = params;
                }

                // Reset all local (stored) instances of remote objects
                String[] oldCorbaUrls = locator.getNameServiceUrls();
                try {
                    locator.setNameServiceUrls(newCorbaUrls);
                    StatelessRemoteObjectManager.reloadRemoteObjects(serviceContext);
                    // Reports the URLs as the locator now holds them, not the raw input.
                    String[] urlsResult = locator.getNameServiceUrls();
                    String urlsString = "";
                    for (int i=0; i < urlsResult.length; i++){
                        if (i>0){
                            urlsString += ";";
                        }
                        urlsString += urlsResult[i];
                    }
                    result += outputFormater.startCommand(command);
                    result += outputFormater.addResult(commandNameSpace, "setnameservices", urlsString);
                    result += outputFormater.endCommand();
                } catch (NoAvailableNameServiceException e){
                    /** If any failed, revert back to old setting with no objects reset */
                    try {
                        // Replaces, rather than adds to, any output so far with a rollback error.
                        locator.setNameServiceUrls(oldCorbaUrls);
                        result = outputFormater.errorCommand(command,"Error: Could not switch - rolled back");
                    } catch (Exception e2) {
                        result = outputFormater.errorCommand(command,"Error: "+e2.getMessage());
                    }
                }
            }
        }catch (Exception e){
            // Any other exception throws away partial output and reports its message instead.
            result = outputFormater.errorCommand(command,"Error: "+e.getMessage());
        }

        // Empty only when no branch ran, since every branch that runs adds a startCommand output.
        if (result.equals(""))
            return outputFormater.errorCommand(command, "Correct syntax: " + getHelpLine(command));
        else
            return result;
    }
}
