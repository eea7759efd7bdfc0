/*
 * Keeps the current alarm table both in a text file and in a Vector of CurrentAlarmEntry objects,
 * each row being six separator-terminated fields. readFromFile parses the file into entries,
 * replacing any entry with the same instance OID; setTableRequestHandler sorts the vector and
 * passes it to the table request handler; writeIntoFile takes the handler's vector back, if one is
 * set, and rewrites the file, keeping its # comment lines and using a temporary backup. Reading
 * and writing must use the same field separator, and no field value may contain it.
 */
package com.milador.snmp;

import com.adventnet.common.agent.CommonUtils;
import com.adventnet.common.agent.UpdateListener;
import com.adventnet.snmp.snmp2.agent.AgentSnmpException;
import com.adventnet.snmp.snmp2.agent.AgentUtil;
import com.adventnet.utils.agent.TableEntry;
import com.adventnet.utils.agent.utils;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class CurrentAlarmTableFileToVector implements UpdateListener {

   
    /**
     * Positions of the six fields in a row, counted from 1; readFromFile matches its running field
     * counter against them, and writeIntoFile emits the fields in the same order.
     */
    static final int CURRENTALARMFAULTID = 1;
    static final int CURRENTALARMOID = 2;
    static final int CURRENTALARMINDEX=3;
    static final int CURRENTALARMSEVERITY=4;
    static final int CURRENTALARMTIME=5;
    static final int CURRENTALARMINFORMATION=6;
    
    private String dirStr = null;
    private String fileName = null;
    private String name = null;

    /**
     * The separator ends every field, including the last. Since rows are cut by counting
     * separators, a separator inside a value such as the information text shifts all later fields.
     * Set it before reading or writing.
     */
    private String fieldSeparator = "|";

    public void setFieldSeparator(String sep) {
        fieldSeparator = sep;
    }

    /**
     * Holds the parsed entries; once setTableRequestHandler has run, writeIntoFile replaces it
     * with whatever the handler returns.
     */
    private Vector tableVector = null;
    private CurrentAlarmTableRequestHandler handler = null;

    private MiladorMasterAgent agentRef;

    /**
     * name becomes the full path, for example directory "conf" and file "alarms.txt" give
     * "conf/alarms.txt" where the separator is "/". The directory is created up front so that a
     * later write can create the file in it.
     */
    public CurrentAlarmTableFileToVector(String dirStr, String fileName, MiladorMasterAgent agentRef) {
        this.agentRef = agentRef;
        this.dirStr = dirStr;
        File f = new File(dirStr);
        if (!f.exists()) {
            f.mkdirs();
        }
        this.fileName = fileName;
        name = dirStr + File.separator + fileName;
        tableVector = new Vector();
    }

    public void readFromFile() throws Exception {
        RandomAccessFile file = null;
        name = name.trim();
        try {
            if (utils.checkFilePerms(name, "r")) {
                // Do nothing
            }
        } catch (Exception e) { } // if it throws an exception, we can ignore it

        // An open failure is reported as an AgentSnmpException naming the file, so the caller
        // learns why no rows were loaded.
        try {
            file = new RandomAccessFile(name, "r");
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw new AgentSnmpException("Error in opening file: " + name);
            }
        }
        CurrentAlarmEntry entry = null;

        try {
            String ret = null;
            StringBuffer content = new StringBuffer();
            byte b = 0;
            try {
                // Each byte becomes one char, the counterpart of writeBytes in writeIntoFile,
                // which stores one byte per char. The end of the file is signalled by
                // EOFException, which ends the loop.
                while ((b = file.readByte())!=-1) 
                {
                    content.append((char) b);
                }
            } catch (EOFException end) {}
            ret = content.toString();
            // The comment lines that writeIntoFile keeps at the top are no rows
            ret = ret.replaceAll("(?m)^\\s*#.*$", "");
            Vector rows = new Vector();
            // each row consists of six separator-terminated fields
            while (true) {
                // A row is the text up to and including the sixth separator searched for; the
                // remainder, starting with the newline, is parsed next. With "1|a|2|3|t|x|\n2|..."
                // the first row is "1|a|2|3|t|x|". The trims on the numeric fields strip that
                // leading newline. The loop stops when a search finds no separator.
                int index = 0;
                for (int field = 0; field < 6 && index != -1; field++) {
                    index = ret.indexOf(fieldSeparator, index + 1);
                }
                if (index == -1) {
                    break;
                }
                rows.addElement(ret.substring(0, index + 1));
                ret = ret.substring(index + 1);
            }
            for (int row = 0; row < rows.size(); row++) {
                entry = agentRef.getCurrentAlarmEntryInstance();

                // tok holds the fields of one row; counter tracks the field position, so a skipped
                // null field still moves later fields to their proper case.
                String[] tok = utils.getArray((String) rows.elementAt(row), fieldSeparator);
                int counter = 0;
                for (int i = 0; i < tok.length; i++) {
                    int[] ins = null;
                    // A field written as null, as in a row made by a SET, stays unset
                    if (tok[i].trim().equals("null")) {
                        ++counter;
                        continue;
                    }
                    switch(++counter) {
                        
                        // The fault id is both stored and appended to the entry's instance OID, so
                        // an entry read with fault id 7 gets instance suffix 7 and is addressed by
                        // it in the table.
                        case CURRENTALARMFAULTID:
                            ins = new int[1];
                            // A non-numeric id, index or severity throws NumberFormatException,
                            // which aborts the whole read; entries from earlier rows stay in the
                            // vector.
                            ins[0] = Integer.parseInt(tok[i].trim());
                            ins = utils.addIntArrays(entry.getInstanceOID(),ins);
                            entry.setInstanceOID(ins);
                            entry.setCurrentAlarmFaultId(new Integer(tok[i].trim()));
                            break;
                        case CURRENTALARMOID:
                            entry.setCurrentAlarmOId(new String (tok[i].trim()));
                            break;
                         case CURRENTALARMINDEX:
                            entry.setCurrentAlarmIndex(new Integer(tok[i].trim()));
                            break;    
                        case CURRENTALARMSEVERITY:
                            entry.setCurrentAlarmSeverity(new Integer(tok[i].trim()));
                            break;
                        case CURRENTALARMTIME:
                            try{
                                // A time that cannot be parsed is printed and left unset, while
                                // the rest of the row is still loaded.
                                entry.setCurrentAlarmTime(CommonUtils.dateStringToByteArray(tok[i].trim()));
                            }
                            catch(Exception exp){
                                exp.printStackTrace();
                            }
                            break;
                        case CURRENTALARMINFORMATION:
                            // The information text is kept untrimmed, exactly as it stood between
                            // its separators.
                            entry.setCurrentAlarmInformation(tok[i]);
                            break;
                         // Fields past the sixth are counted but ignored.
                         default:
                            break;
                    }
                }
                // An entry whose instance OID matches one already in the vector replaces it in
                // place, so reading the same file twice leaves one entry per fault id rather than
                // duplicates.
                boolean replaced = false;
                for (int i = 0; i < tableVector.size(); i++) {
                    int[] oldOID = ((TableEntry) tableVector.elementAt(i)).getInstanceOID();
                    if (AgentUtil.compareTo(oldOID, entry.getInstanceOID()) == 0) {
                       
                        tableVector.setElementAt(entry, i);
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    
                    tableVector.addElement(entry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.close();
            throw new AgentSnmpException("Error in parsing file: " + name);
        }
        try {
            file.close();
        } catch (IOException ie) {
            ie.printStackTrace();
            throw new AgentSnmpException("Error in closing file: " + name);
        }
    }

    public void writeIntoFile() {
        File tableFile = null;
        File backupFile = null;
        FileOutputStream f = null;

        byte date[] = null;
        if (handler != null) {
           
            // Rows come from the handler when one is set, so changes made through the table
            // request handler are what gets written.
            tableVector = handler.getTableVector();
        }
        RandomAccessFile file = null;
        File dir = new File(dirStr);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File ofile = new File(dir, fileName);
        // The file is created empty if missing, so the comment-preserving read below has something
        // to open.
        if (!ofile.exists()) {
            try {
                new FileOutputStream(ofile).close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        try {
            if (utils.checkFilePerms(name, "rw")) {
                
            }

            file = new RandomAccessFile(name, "rw");

            String str = null;
            StringBuffer buff = new StringBuffer();
            // Only lines that start with # after trimming are kept from the old file; they are put
            // back ahead of the rows, and all former data rows are dropped because every row is
            // rewritten from the vector.
            while (file.length() > file.getFilePointer()) {
                str = file.readLine().trim();
                if (str.startsWith("#")) {
                    buff.append(str + "\n");
                }
                if (str.startsWith("\n")) {
                    buff.append("\n");
                }
            }
            file.close();

            CurrentAlarmEntry ent = null;
            try {
                for (int i = 0; i < tableVector.size(); i++) {

                    ent = (CurrentAlarmEntry) tableVector.elementAt(i);
                    // A field whose getter returns null is appended as the text null, which
                    // readFromFile skips when it reads the row back.
                    buff.append(ent.getCurrentAlarmFaultId());
                    buff.append(fieldSeparator);
                    buff.append(ent.getCurrentAlarmOId());
                    buff.append(fieldSeparator);
                    buff.append(ent.getCurrentAlarmIndex());
                    buff.append(fieldSeparator);
                    buff.append(ent.getCurrentAlarmSeverity());
                    buff.append(fieldSeparator);
                    // The time bytes are copied and formatted as a date string; if that fails, the
                    // field is left empty but its separator is still written, so the row keeps six
                    // fields.
                    try {
                        byte[] dateByte = ent.getCurrentAlarmTime();
                        byte[] temp = new byte[dateByte.length];
                        System.arraycopy(dateByte, 0, temp, 0, dateByte.length);
                        buff.append(CommonUtils.dateString(temp));
                        temp = null;
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    buff.append(fieldSeparator);
                    buff.append(ent.getCurrentAlarmInformation());
                    buff.append(fieldSeparator);
                    buff.append("\n");
                }

            } catch (Exception e) {

                // A failure part way through still writes the rows already in the buffer, so the
                // file can end with fewer rows than the vector.
                System.out.println("Exception while writing into file : " + fileName);
            }

            // keep the old file as a backup while the new one is written
            tableFile = new File(name);
            backupFile = new File(dirStr + File.separator + "_" + fileName);

            // renameTo moves the old file aside so that it can be put back if writing the new one
            // fails.
            tableFile.renameTo(backupFile);

            f = new FileOutputStream(name);
            DataOutputStream dataOut = new DataOutputStream(f);
            // writeBytes stores the low eight bits of each char, matching the one-byte-per-char
            // read in readFromFile.
            dataOut.writeBytes(buff.toString());
            f.close();


        } catch (Exception e) {
            // The new file is closed first; a backup that cannot be moved back is kept.
            try {
                if (f != null) {
                    f.close();
                }
            } catch (IOException ie) {
            }
            if (backupFile != null && !backupFile.renameTo(tableFile)) {
                backupFile = null;
            }
            System.out.println("Exception while creating file " + e);
            e.printStackTrace();

        }
        // The backup is removed after either outcome unless it could not be restored. After a
        // restore it no longer exists under that name.
        if (backupFile != null) {
            backupFile.delete();
        }
    }

    /**
     * Sorts the loaded rows and gives the same vector object to the handler, so readFromFile
     * should run first if the handler is to start with the file's rows.
     */
    public void setTableRequestHandler(CurrentAlarmTableRequestHandler handler) {
        
        this.handler = handler;
        utils.sort(tableVector);
        this.handler.setTableVector(tableVector);
    }
}
