package com.milador.snmp;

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

/**
* Class of AlarmTableFileToVector.
*
* This class is used for :
* -  loading the delimited table file into the table vector.
* -  writing the table vector back into the file
*/
public class AlarmTableFileToVector implements UpdateListener {
    
    /**
     * Column numbers follow the field order of a row in the file, starting at 1. readFromFile
     * matches them against a 1-based token counter.
     */
    final static int ALARMINDEX = 1;
    final static int ALARMNOTIFICATIONOID = 2;
    final static int ALARMNOTIFICATIONNAME = 3;
    final static int ALARMTREATMENT = 4;
    final static int ALARMCLASS = 5;
    final static int ALARMSEVERITY = 6;
    final static int ALARMNUMBEROFTRAPEVENTS = 7;
    
    private String dirStr = null;
    private String fileName = null;
    private String name = null;
    /**
     * Every field, including the last, is followed by this separator, so each row holds seven of
     * them.
     */
    private String fieldSeparator = "|";
    
    public void setFieldSeparator(String sep){
        fieldSeparator = sep;
    }
    
    private Vector tableVector = null;
    private AlarmTableRequestHandler handler = null;
    private MiladorMasterAgent agentRef;
    
    //some locking is needed when multiple simultaneous updates are done.
    private Object fileLock = new Object();
    
    /**
     * Creates the directory, with parents, if it is missing. The file is not read here, so the
     * table stays empty until readFromFile is called.
     */
    public AlarmTableFileToVector(String dirStr,String fileName,MiladorMasterAgent agentRef) {
        
        this.agentRef = agentRef;
        this.dirStr = dirStr;
        File f = new File(this.dirStr);
        //if the directory doesnt exist create a new directory
        if(!f.exists()) {
            f.mkdirs();
        }
        this.fileName = fileName;
        name = dirStr + File.separator + fileName;
        
        tableVector = new Vector();
    }
    
    /**
     * Reads the whole file under fileLock and merges its rows into the table vector. Rows whose
     * instance OID already exists replace the old entry; other rows are appended. Any parse error
     * ends the read with AgentSnmpException.
     */
    public void readFromFile() throws Exception {
        synchronized(fileLock){
            RandomAccessFile file  = null;
            name = name.trim();
            try {
                utils.checkFilePerms(name,"r");
            }
            catch (Exception e) {
            }
            
            try {
                file    = new RandomAccessFile(name,"r");
            }
            catch (Exception e) {
                if (e instanceof IOException) {
                    // Only an IOException on open is turned into AgentSnmpException.
                    throw new AgentSnmpException("Error in opening file: " + name);
                }
            }
            
            AlarmEntry entry = null;
            
            try {
                String ret = null;
                StringBuffer content=new StringBuffer();
                byte b=0;
                try{
                    // Bytes are read one by one until EOFException ends the loop. Each byte
                    // becomes one char.
                    while( ( b=file.readByte() ) != -1)
                        content.append((char)b);
                }catch(EOFException end){
                    
                }
                
                ret=content.toString();
                // The comment lines that writeIntoFile keeps at the top are no rows
                ret=ret.replaceAll("(?m)^\\s*#.*$", "");
                
                Vector rows=new Vector();
                
                // split the content into rows of seven separator-terminated fields
                while (true) {
                    // Each pass cuts the text up to and including the seventh separator into one
                    // row. For example, "1|a|b|2|3|4|0|\n2|..." gives "1|a|b|2|3|4|0|", and the
                    // next row starts with "\n", which the later trims remove. The search starts
                    // at position 1, so a separator at position 0 is not counted. Text with fewer
                    // than seven separators left is no row.
                    int index=0;
                    for(int field=0;field<7 && index!=-1;field++){
                        index=ret.indexOf(fieldSeparator,index+1);
                    }
                    if(index==-1) break;
                    rows.addElement(ret.substring(0,index+1));
                    ret=ret.substring(index+1);
                }
                for(int row=0;row<rows.size();row++)
                {
                    entry = agentRef.getAlarmEntryInstance();
                    
                    // The counter maps each token to its column. Tokens after the seventh match no
                    // case and are ignored. Missing tokens leave their fields null.
                    String[] tok = utils.getArray((String)rows.elementAt(row),fieldSeparator);
                    int counter = 0;
                    
                    for (int i = 0; i < tok.length; i++) {
                        int[] ins = null;
                        // A field written as null, as in a row made by a SET, stays unset
                        if (tok[i].trim().equals("null")) {
                            ++counter;
                            continue;
                        }
                        
                        switch (++counter) {
                            case ALARMINDEX:
                                ins = new int[1];
                                ins[0] = Integer.parseInt(tok[i].trim());
                                // The index is appended as the last arc of the entry's instance
                                // OID. For example, index 5 gives an instance ending in 5.
                                ins = utils.addIntArrays(entry.getInstanceOID(),ins);
                                entry.setInstanceOID(ins);
                                entry.setAlarmIndex(new Integer(tok[i].trim()));
                                break;
                            case ALARMNOTIFICATIONOID:
                                entry.setAlarmNotificationOId(tok[i].trim());
                                break;
                            case ALARMNOTIFICATIONNAME:
                                // The name is not trimmed, so surrounding spaces are kept.
                                entry.setAlarmNotificationName(tok[i]);
                                break;
                            case ALARMTREATMENT:
                                // Treatment and severity go through range-checked setters. An
                                // out-of-range value fails the whole read, but rows merged before
                                // it stay in the table.
                                entry.setAlarmTreatment(new Integer(tok[i].trim()));
                                break;
                            case ALARMCLASS:
                                entry.setAlarmClass(new Integer(tok[i].trim()));
                                break;
                            case ALARMSEVERITY:
                                entry.setAlarmSeverity(new Integer(tok[i].trim()));
                                break;
                            case ALARMNUMBEROFTRAPEVENTS:
                                entry.setAlarmNumberOfTrapEvents(new Long(tok[i].trim()));
                                break;
                        }
                    }
                    //checking for existing duplicate instance OIDs
                    boolean replaced = false;
                    // A row with an existing instance OID replaces that entry in place. A repeated
                    // index keeps its first position but takes the last row's values.
                    for (int i = 0; i < tableVector.size(); i++) {
                        int[] oldOID = ((TableEntry) tableVector.elementAt(i)).getInstanceOID();
                        if (AgentUtil.compareTo(oldOID,entry.getInstanceOID()) == 0) {
                            tableVector.setElementAt(entry,i);
                            replaced = true;
                            break;
                        }
                    }
                    if (replaced == false) {  //There is no duplicate entry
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
    }
    
    
    
    /**
     * Rewrites the file under fileLock. The new file holds the old file's '#' comment lines,
     * followed by one line per table entry.
     */
    public void writeIntoFile() {
        synchronized(fileLock){
            File tableFile = null;
            File backupFile = null;
            FileOutputStream out = null;
            // Once a handler is set, its table vector replaces the one read from the file.
            if (handler != null)
                tableVector = handler.getTableVector();
            
            
            
            RandomAccessFile  file            = null;
            File              dir;
            File              f;
            
            dir  = new File(dirStr);
            if (!dir.exists()) {
                dir.mkdir();
            }
            f = new File(dir,fileName);
            if(!f.exists()) {
                try {
                    // Creates an empty file so that reading the existing comment lines below has a
                    // file to open.
                    new FileOutputStream(f).close();
                }
                catch(IOException ex) {
                    ex.printStackTrace();
                }
            }
            
            try {
                utils.checkFilePerms(name,"rw");
                file    = new RandomAccessFile(name,"rw");
                
                
                
                String str = null;
                StringBuffer buff = new StringBuffer();
                
                // keep the comment lines of the existing file
                while (file.length() > file.getFilePointer()) {
                    // Lines are trimmed before the check, so indented comments are kept too but
                    // lose their indentation.
                    str = file.readLine().trim();
                    
                    if (str.startsWith("#")) {
                        buff.append(str + "\n");
                    }
                    if (str.startsWith("\n")) {
                        buff.append("\n");
                    }
                }
                file.close();
                
                AlarmEntry ent = null;
                
                
                try {
                    // Each row is seven fields, each followed by the separator, then a newline.
                    // This is the layout readFromFile splits on. A null field is written as the
                    // text null.
                    for (int i = 0; i < tableVector.size(); i++) {
                        ent = (AlarmEntry)tableVector.elementAt(i);
                        buff.append(ent.getAlarmIndex());
                        buff.append(fieldSeparator);
                        buff.append(ent.getAlarmNotificationOId());
                        buff.append(fieldSeparator);
                        buff.append(ent.getAlarmNotificationName());
                        buff.append(fieldSeparator);
                        buff.append(ent.getAlarmTreatment());
                        buff.append(fieldSeparator);
                        buff.append(ent.getAlarmClass());
                        buff.append(fieldSeparator);
                        buff.append(ent.getAlarmSeverity());
                        buff.append(fieldSeparator);
                        buff.append(ent.getAlarmNumberOfTrapEvents());
                        buff.append(fieldSeparator);
                        buff.append("\n");
                    }
                } catch (Exception e) {
                    System.out.println("Exception while writing into file : " + fileName);
                }
                
                // keep a backup copy until the new file is written
                tableFile = new File(name);
                backupFile = new File(dirStr + File.separator + "_" + fileName);
                tableFile.renameTo(backupFile);
                
                out = new FileOutputStream(name);
                DataOutputStream dataOut = new DataOutputStream(out);
                dataOut.writeBytes(buff.toString());
                
                out.close();
            }
            catch (Exception e) {
                // tableFile is always set whenever backupFile is. A failure after the backup rename
                // closes the new file and moves the backup back to the original name; a backup
                // that cannot be moved back is kept. A failure before it leaves backupFile null and
                // nothing is moved.
                try {
                    if (out != null)
                        out.close();
                } catch (IOException ie) {
                }
                if (backupFile != null && !backupFile.renameTo(tableFile))
                    backupFile = null;
                System.out.println("Exception while creating file " + e);
                e.printStackTrace();
            }
            
            // The backup is deleted on success and once restored, so only the new or the restored
            // file remains.
            if (backupFile != null)
                backupFile.delete();
        }
    }
    
    /**
     * Sets the request handler for this table and hands it the sorted table vector.
     */
    public void setTableRequestHandler(AlarmTableRequestHandler handler) {
        this.handler = handler;
        utils.sort(tableVector);
        this.handler.setTableVector(tableVector);
    }
    
}
