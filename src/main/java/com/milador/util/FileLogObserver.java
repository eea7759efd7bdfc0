package com.milador.util;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.FileHandler;

/** 
 * Implementation of a log file observer
 */
public class FileLogObserver extends LogHandler {

    /**
     * Creates a FileLogObserver.
     * @param moduleName    the name for the module
     * @param logLocale     locale used by the formatter for date
     * @param level         the log level of the observer
     * @param numberOfFiles the number of files to use in circular logging
     * @param limitPerFile  the approximate maximum number of bytes in each file
     */
    public FileLogObserver(String moduleName, Locale logLocale, int level, String filePath, int numberOfFiles, int limitPerFile) throws IOException {
        // FileHandler replaces "%g" with the generation number, placed before the extension.
        // "server.log" gives server_0.log up to server_(numberOfFiles-1).log, rotating when a file
        // reaches limitPerFile bytes.
        super(moduleName, "File", filePath, logLocale, false, level, new FileHandler(getName(filePath) + "_%g" + getExtension(filePath), limitPerFile, numberOfFiles));
    }

    /** 
     * Creates a FileLogObserver with 10 circular log files of max 10MB each
     *
     * @param moduleName    the name for the module
     * @param level         the log level of the observer
     */
    public FileLogObserver(String moduleName, int level, String filePath) throws IOException {
        // Ten files of 10 * 1024 * 1024 = 10,485,760 bytes each, about 100 MB in total.
        this(moduleName, new Locale("swSE"), level, filePath, MAX_NUM_FILES, LIMIT);
    }

    private static final String getExtension(String fileName) {
        int dotPos = fileName.lastIndexOf(".");
        if(dotPos > fileName.lastIndexOf(File.separator)){
            return fileName.substring(dotPos);
        }
        return "";
    }

    private static final String getName(String fileName) {
        // With no dot in the file name the whole path is the name and the extension is empty, so
        // "app" or "./app" becomes app_0, app_1 and so on.
        int dotPos = fileName.lastIndexOf(".");
        if(dotPos > fileName.lastIndexOf(File.separator)){
            return fileName.substring(0, dotPos);
        }
        return fileName;
    }

    /** 
     * The number of files circular logged.
     */
    private final static int MAX_NUM_FILES = 10;
    /** 
     * The max number of bytes per logfile, determines circulation interval.
     */
    private final static int LIMIT = 10 * 1024 * 1024;
}
