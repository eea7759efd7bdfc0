package com.milador.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/** 
 *Class for a user friendly way of dealing with argument lists.
 */
public class ArgManager {
        
        /**
         *Helper class to handle command line options.
         */
        private abstract class LookupData{
                
                /**
                 * defaultValue also decides whether the option takes a value: null means a flag
                 * that consumes no argument.
                 */
                public LookupData(Object defaultValue, String[] options, String helpText, boolean mandatory){
                        this.options = options;
                        this.defaultValue = defaultValue;
                        this.helpText = helpText;
                        this.mandatory = mandatory;
                }
                public String[] getOptions(){
                        return options;
                }
                
                public String toString(){
                        StringBuffer s = new StringBuffer("");
                        for(int i = 0; i < options.length; i++){
                                if(i > 0){
                                        s.append(", ");
                                }
                                s.append("-").append(options[i]);
                        }
                        
                        // Pads the option list to 29 columns so the help texts line up. The
                        // default and mandatory lines below use the same indent.
                        while(s.length() < 29){
                                s.append(" ");
                        }
                        
                        s.append(helpText).append("\n");        
                        
                        // An empty default, such as the "" that string options get for null, is
                        // not shown.
                        if(defaultValue != null && defaultValue.toString().length() > 0){
                                s.append("                             ");
                                s.append("Default value: '").append(defaultValue.toString()).append("'\n");
                        }
                        
                        if(mandatory){
                                s.append("                             Mandatory.\n");
                        }
                        
                        return s.toString();
                }
                
                public boolean mustHaveValue(){
                        // Only flags pass a null default. String options turn null into "", so
                        // every string, long and double option consumes the next argument.
                        return defaultValue != null;
                }
                
                public void setSet(){
                        set = true;
                }
                
                public boolean getSet(){
                        return set;
                }
                
                public boolean isValid(){
                        // Non-mandatory options are always valid. Mandatory ones are valid only
                        // once apply has seen them.
                        return (mandatory && set) || !mandatory;
                }
                
                public String getOptionStr(){
                        StringBuffer s = new StringBuffer("");
                        for(int i = 0; i < options.length; i++){
                                if(i > 0){
                                        s.append(", ");
                                }
                                s.append("-").append(options[i]);
                        }
                        return s.toString();                    
                }
                
                public abstract boolean setValue(String s);
                
                /**
                 * These base accessors throw, so reading an option as the wrong type raises
                 * WrongOptionValueTypeException. Each subclass overrides only its own type.
                 */
                public String stringValue() throws WrongOptionValueTypeException{
                        throw new WrongOptionValueTypeException("Trying to access " + toString() + " with stringValue()");
                }
                
                public long longValue() throws WrongOptionValueTypeException{
                        throw new WrongOptionValueTypeException("Trying to access " + toString() + " with longValue()");
                }

                public double doubleValue() throws WrongOptionValueTypeException{
                        throw new WrongOptionValueTypeException("Trying to access " + toString() + " with doubleValue()");
                }                       
                
                private String[] options = null;
                protected Object value = null;
                protected Object defaultValue = null;
                
                private String helpText = null;
                private boolean mandatory = false;
                protected boolean set = false;
        }
        
        private class EmptyLookupData extends LookupData{
                public EmptyLookupData(String[] options, String helpText, boolean mandatory){
                        super(null, options, helpText, mandatory);
                }

                /**
                 * apply never calls this, because a flag's null default makes mustHaveValue false.
                 */
                public boolean setValue(String value){
                        System.out.println("Option " + getOptionStr() + " does not expect a value.");
                        return false;
                }
        }

        private class StringLookupData extends LookupData{
                public StringLookupData(String value, String[] options, String helpText, boolean mandatory){
                        // A null default becomes "", so stringValue returns "" when the option was
                        // not given.
                        super((value != null ? value : new String("")), options, helpText, mandatory);
                }
                public boolean setValue(String value){
                        this.value = value;
                        return true;
                }       
                public String stringValue(){
                        return (String)(value != null ? value : defaultValue);
                }
        }

        private class LongLookupData extends LookupData{
                public LongLookupData(long value, String[] options, String helpText, boolean mandatory){
                        super(new Long(value), options, helpText, mandatory);
                }
                
                public boolean setValue(String value){
                        try{
                                this.value = new Long(Long.parseLong(value));
                                return true;
                        }catch(Throwable t){
                                System.out.println("Invalid format of value '" + value + "'. Option " + getOptionStr() + " expects a long value.");
                                return false;
                        }
                }

                public long longValue(){
                        // Falls back to the default until a value has been parsed.
                        Long value = (Long)(this.value != null ? this.value : defaultValue);
                        return value.longValue();
                }
        }

        private class DoubleLookupData extends LookupData{
                public DoubleLookupData(double value, String[] options, String helpText, boolean mandatory){
                        super(new Double(value), options, helpText, mandatory);
                }
                
                public boolean setValue(String value){
                        try{
                                this.value = new Double(Double.parseDouble(value));
                                return true;
                        }catch(Throwable t){
                                System.out.println("Invalid format of value '" + value + "'. Option " + getOptionStr() + " expects a double value.");
                                return false;
                        }
                }

                public double doubleValue(){
                        Double value = (Double)(this.value != null ? this.value : defaultValue);
                        return value.doubleValue();
                }
        }

        
        /**
         * Construct with EmptyLookupData for help.
         */
        public ArgManager(){
                // Help is defined first, so it always heads the help listing and answers to -?, -h
                // and -help.
                helpLookup = new EmptyLookupData(new String[]{"?", "h", "help"}, "Shows this option list", false);
                defineArg(helpLookup);
        }
        
        public ArgManager(boolean systemShutdownOnError){
                // this() runs first, so the help option exists before the flag is set.
                this();
                this.systemShutdownOnError = systemShutdownOnError;
        }
        
        /**
         * Define an option with no value connected to it.
         * For example:
         *      String fileToOpen;
         *      boolean printAll;
         *      ArgManager argMgr = new ArgManager();
         *      argMgr.defineArg(new String[]{"f", "file"}, "", "-f,-file: The name of the file to open.", true); //mandatory
         *      argMgr.defineArg(new String[]{"p", "print"}, "-print: Print when finished.", false); //not mandatory
         *      argMgr.apply(args);
         *      fileToOpen argMgr.stringValue("file");   
         *      printAll = argMgr.isOptionUsed("print");
         * 
         * @param options String array of valid options for this description. Example: new String[]{"d", "display"}.
         * @param helpText User help text to be presented when help is demanded.
         * @param mandatory True if this option must be set.
         */
        public void defineArg(String[] options, String helpText, boolean mandatory){
                defineArg(new EmptyLookupData(options, helpText, mandatory));
        }
        
        /**
         * Define an option witch takes a String value.
         * For example:
         *      String fileToOpen;
         *      ArgManager argMgr = new ArgManager();
         *      argMgr.defineArg(new String[]{"f", "file"}, "notset", "-f,-file: The name of the file to open.", true); //mandatory
         *      argMgr.apply(args);
         *      fileToOpen argMgr.stringValue("file");
         * 
         * @param options String array of valid options for this description. Example: new String[]{"d", "display"}.
         * @param defaultValue The default value for the option. Set to null or an empty string if not used.
         * @param helpText User help text to be presented when help is demanded.
         * @param mandatory True if this option must be set.
         */
        public void defineArg(String[] options, String defaultValue, String helpText, boolean mandatory){
                defineArg(new StringLookupData(defaultValue, options, helpText, mandatory));
        }
        
        /**
         * Define an option witch takes a long value.
         * For example:
         *      long msTimeout;
         *      ArgManager argMgr = new ArgManager();
         *      argMgr.defineArg(new String[]{"t", "timeout"}, 1000L, "-timeout: The timeout in ms.", false); //not mandatory
         *      argMgr.apply(args);
         *      msTimeout = argMgr.longValue("timeout");
         * 
         * @param options String array of valid options for this description. Example: new String[]{"d", "display"}.
         * @param defaultValue The default value for the option.
         * @param helpText User help text to be presented when help is demanded.
         * @param mandatory True if this option must be set.
         */
        public void defineArg(String[] options, long defaultValue, String helpText, boolean mandatory){
                defineArg(new LongLookupData(defaultValue, options, helpText, mandatory));
        }

        /**
         * Define an option witch takes a double value.
         * For example:
         *      double pi;
         *      ArgManager argMgr = new ArgManager();
         *      argMgr.defineArg(new String[]{"x", "pi"}, 3.141592E0D, "-pi: The value of pi.", false); //not mandatory
         *      argMgr.apply(args);
         *      pi = argMgr.doubleValue("pi");
         * 
         * @param options String array of valid options for this description. Example: new String[]{"d", "display"}.
         * @param defaultValue The default value for the option.
         * @param helpText User help text to be presented when help is demanded.
         * @param mandatory True if this option must be set.
         */
        public void defineArg(String[] options, double defaultValue, String helpText, boolean mandatory){
                defineArg(new DoubleLookupData(defaultValue, options, helpText, mandatory));
        }
        
        /**
         * A later definition with an existing alias replaces the map entry, but both stay in the
         * vector. Both are then listed in help and checked for being mandatory.
         */
        private void defineArg(LookupData ld){
                String[] options = ld.getOptions();
                lookupDataVector.add(ld);
                for(int i = 0; i < options.length; i++){
                        lookupDataMap.put(options[i], ld);
                }
        }
        
        /**
         * Parses the argument list and checks the values. Will produce a help text 
         * if errors occur.
         * @param args Argument list.
         * @return True if the argument list was valid.
         */
        public boolean apply(String args[]){
                
                // Each pass consumes one option and, when that option takes a value, the argument
                // after it as well.
                int i = 0;
                while(i < args.length){
                        LookupData ld = null;
                        int k;
                        // "-" and "/" are both accepted, so "-x" and "/x" name option x. An
                        // argument in option position with neither prefix is rejected.
                        for(k = 0; k < startStrings.length; k++){
                                if(args[i].startsWith(startStrings[k])){
                                        break;
                                }                               
                        }
                        if(k >= startStrings.length){
                                System.out.println("Invalid option '" + args[i] + "'.");
                                printHelp();
                                return false;
                        }
                        // Only one prefix is stripped, so "--file" looks up the name "-file".
                        String s = args[i].substring(startStrings[k].length());
                        
                        ld = (LookupData)lookupDataMap.get(s);                  
                        if(ld == null){
                                // An unknown option also skips the next argument when it has no
                                // prefix, taking it as the option's value. A value such as "-5" is
                                // instead treated as the next option.
                                if(ignoreUnknownArgs){
                                        if(!omitWarningForUnknowns){
                                                System.out.println("Ignoring unknown option '" + args[i] + "'.");   
                                        }
                                        ++i;
                                        if(i < args.length){
                                                for(k = 0; k < startStrings.length; k++){
                                                        if(args[i].startsWith(startStrings[k])){
                                                                break;
                                                        }                               
                                                }
                                                if(k >= startStrings.length){
                                                        if(!omitWarningForUnknowns){
                                                                System.out.println("Ignoring argument '" + args[i] + "' of unknown option '" + args[i-1] + "'.");
                                                        }
                                                        ++i;
                                                }                                       
                                        }
                                }else{
                                        System.out.println("Invalid option '" + args[i] + "'.");
                                        printHelp();
                                        return false;
                                }
                                continue;
                        }
                        
                        // Asking for help prints the list and reports failure, so callers stop.
                        if(ld == helpLookup){
                                printHelp();    
                                return false;
                        }

                        if(ld.mustHaveValue()){
                                
                                // The value is the next argument as it stands, even when it starts
                                // with "-", e.g. "-timeout -5" sets -5.
                                if(i + 1 >= args.length){
                                        System.out.println("Missing value for option '" + args[i] + "'.");
                                        printHelp();    
                                        return false;
                                }else{
                                        if(!ld.setValue(args[i + 1])){
                                                printHelp();    
                                                return false;
                                        }
                                        ++i; //skip and make sure the value is skipped also
                                }
                        }
                        
                        // Set is marked only after any value has been accepted.
                        ld.setSet();
                        ++i;
                }

                // Mandatory options are checked only after all arguments have been parsed. The
                // first missing one is reported.
                Iterator iter = lookupDataVector.iterator();
                LookupData ld;
                while(iter.hasNext()){
                        ld = (LookupData)iter.next();
                        if(!ld.isValid()){
                                System.out.println("Missing mandatory option '" + ld.getOptionStr() + "'.");
                                printHelp();            
                                return false;
                        }
                }               
                return true;
        }
        
        /**
         *  Prints a help text to stdout using the default encoding.
         */
        private void printHelp(){
                if(appDescription != null && appDescription.length() > 0){
                        System.out.println("\n" + appDescription + "\n");
                }
                
                System.out.println("Valid options are:");
                
                LookupData lookupData;
                Iterator iter = lookupDataVector.iterator();
                while(iter.hasNext()){
                        lookupData = (LookupData)iter.next();
                        System.out.print(lookupData.toString());
                }
                // With systemShutdownOnError (true by default) any help output, including -help,
                // ends the JVM with status 1. apply returns false to its caller only when the flag
                // is off.
                if(systemShutdownOnError){
                        System.out.println("Terminating application.");
                        System.exit(1);                         
                }
        }
        
        /**
         * Checks if an option has been defined using defineArg.
         * @param option    The option to check.
         * @return  True if the option has been defined.
         */     
        public boolean hasOption(String option){
                return lookupDataMap.containsKey(option);       
        }
        
        /**
         *  Checks if an option was given in the argument list.
         */
        public boolean isOptionUsed(String option) throws UnknownOptionException{
                // Look-ups take the bare option name without its "-" or "/".
                LookupData lookupData = (LookupData)lookupDataMap.get(option);  
                if(lookupData == null){
                        throw new UnknownOptionException("ArgManager, isOptionUsed: Could not find option '" + option + "'");
                }
                return lookupData.getSet();
        }

        
        public long longValue(String option) throws UnknownOptionException, WrongOptionValueTypeException{
                LookupData lookupData = (LookupData)lookupDataMap.get(option);  
                if(lookupData == null){
                        throw new UnknownOptionException("ArgManager, longValue(): Could not find option '" + option + "'");
                }
                return lookupData.longValue();
        }

        public double doubleValue(String option) throws UnknownOptionException, WrongOptionValueTypeException{
                LookupData lookupData = (LookupData)lookupDataMap.get(option);  
                if(lookupData == null){
                        throw new UnknownOptionException("ArgManager, doubleValue(): Could not find option '" + option + "'");
                }
                return lookupData.doubleValue();
        }

        public String stringValue(String option) throws UnknownOptionException, WrongOptionValueTypeException{
                LookupData lookupData = (LookupData)lookupDataMap.get(option);  
                if(lookupData == null){
                        throw new UnknownOptionException("ArgManager, stringValue(): Could not find option '" + option + "'");
                }
                return lookupData.stringValue();
        }
        
        public void setAppDescription(String appDescription){
                this.appDescription = appDescription;
        }
        
        /**
         * 
         * @param ignoreUnknownArgs If true, unknown options and their arguments are skipped.
         * @param omitWarnings If true, no warnings will be shown for 
         * unknown arguments and startt strings.
         */
        public void setIgnoreUnknownArgs(boolean ignoreUnknownArgs, boolean omitWarnings){
                this.ignoreUnknownArgs = ignoreUnknownArgs;
                this.omitWarningForUnknowns = omitWarnings;
        }
        
        private HashMap lookupDataMap = new HashMap();
        private Vector lookupDataVector = new Vector();
        private EmptyLookupData helpLookup = null;
        private boolean systemShutdownOnError = true;
        private String appDescription = null;
        private boolean ignoreUnknownArgs = false;
        private boolean omitWarningForUnknowns = false;
        
        /**
         * Starting strings for options.
         */
        public static final String startStrings[] = {"-", "/"};
        
        /**
         * Exception class for errors in the arguments.
         */
        public class UnknownOptionException extends MiladorException{
                public UnknownOptionException(String msg){
                        super(msg);
                        // The message is printed to stdout as soon as the exception is built, as
                        // well as being stored.
                        System.out.println(msg);
                }
        }
        
        public class WrongOptionValueTypeException extends MiladorException{
                public WrongOptionValueTypeException(String msg){
                        super(msg);
                        System.out.println(msg);
                }
        }

        /** 
         * Main routine for testing.
         * @param   args command line arguments
         */
        public static void main(String[] args){
                // Defines a sample option set, ignores unknown options with warnings, and prints
                // the parsed values.
                ArgManager arg = new ArgManager();
                arg.setIgnoreUnknownArgs(true, false);
                arg.setAppDescription("This application does not do anything\nremotly useful but testing the ArgManager");
                arg.defineArg(new String[]{"u", "user"}, "", "The database logon user id", false);
                arg.defineArg(new String[]{"p", "password"}, "", "The database logon password", false);
                arg.defineArg(new String[]{"timeout"}, 1000L, "Timeout value", false);
                arg.defineArg(new String[]{"trace"}, "If set trace is enabled", false);             
                arg.apply(args);
                try{
                        System.out.println("user: " + arg.stringValue("user"));
                        System.out.println("password: " + arg.stringValue("password"));
                        System.out.println("timeout: " + arg.longValue("timeout"));
                        System.out.println("trace: " + (arg.isOptionUsed("trace") ? "yes" : "no"));
                }catch(MiladorException e){
                }
                
        }
        
}
