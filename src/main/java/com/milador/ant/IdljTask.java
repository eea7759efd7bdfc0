package com.milador.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

//Idlj task
//Runs idlj on an idl specification, keeping a timestamp file so that
//the generation is only redone when the idl file has changed.
public final class IdljTask extends Task  
{
private static final String IDL = "idlj";

private String pkgPrefix = null;
private String outputDir = null;
private String generate = null;
private String idlSpec = null;

// must have given idl name
private String command() throws BuildException
	{
	// The specification is checked before the timestamp is looked at, so a missing one fails the
	// build without touching any file.
	if(idlSpec == null)
		throw new BuildException("No idl file specified (use idlj attribute 'specification=\"...\"')");
	String command = IDL;
	// Example: generate "client", prefix "p", dir "out" and spec "a.idl" give "idlj -fclient
	// -pkgPrefix p -td out a.idl". No space follows -f.
	if(generate != null) command = command + " " + "-f"+ generate;
	if(pkgPrefix != null) command = command + " " + "-pkgPrefix" + " " + pkgPrefix;
	if(outputDir != null) command = command + " " + "-td" + " " + outputDir;
	command = command + " " + idlSpec;
	return command;
	}

//required execute function, called upon the execution of the idlj task.
//It compiles the specified idl only if the idl is newer than the last
//generation.
public void execute() throws BuildException
	{
	String cmd = command();
	
	try {
		if(timestampCheck())
			{
			System.out.println("IdljTask: " + cmd);
			Runtime runtime = Runtime.getRuntime();
			Process p = runtime.exec(cmd);
			// The stamp is written only after idlj has exited without an error status.
			if(p.waitFor() != 0)
				throw new BuildException("idlj exited with status " + p.exitValue());
			createTimestamp();
			}
		else
			{
			System.out.println("IdljTask: generated files are up to date.");
			System.out.println("          remove file '" + tsName() + "' to force regeneration.");
			}
		}
	catch(Exception e) 
		{
		// Any failure, including from exec or an interrupted wait, is printed and rethrown as a
		// BuildException, which stops the build.
		System.err.println("IdljTask.execute() caught: " +
			e.getClass().getName() + ": " + e.getMessage());
		throw new BuildException();
		}
	}

// Initialising and creating the parameters for the idlj task.
// These setXXX() functions are automatically called during the
// supportive set up for ant idlj task.
	public void setPkgPrefix(String pkgPrefix) { this.pkgPrefix = pkgPrefix; }
	public void setOutputDir(String outputDir) { this.outputDir = outputDir; }
	public void setGenerate(String generate) 
		{ 
		// Only client, server or all are accepted; anything else throws when Ant applies the
		// attribute.
		if(generate.equals("client")|| generate.equals("server") || generate.equals("all")) this.generate = generate;
		else
			throw new RuntimeException("valid options for the 'generate' attribute are: client | server | all");
		}
	public void setIdlSpec(String idlSpec) { this.idlSpec = idlSpec; }
	/**
	 * Alias that lets the build file use specification="...", the name the error message asks for.
	 */
	public void setSpecification(String specification) { setIdlSpec(specification); }

/**
 * The name is relative, so the stamp lives in the working directory. "a.idl" gives
 * ".idlj.a.idl.timestamp".
 */
private String tsName() { return ".idlj."+idlSpec+".timestamp"; }

private boolean timestampCheck()
	{
	File ts = new File(tsName());
	File idl = new File(idlSpec);
	if(ts.exists())
		{
		long tsMod = ts.lastModified();
		long idlMod = idl.lastModified();
		// Only a strictly newer idl triggers regeneration; equal times count as up to date.
		return (tsMod < idlMod);
		}
	else
		return true;
	}

private void createTimestamp()
	{
	File ts = new File(tsName());
	
	// An old stamp is deleted and the method re-enters to write a fresh one. If deletion fails,
	// the old stamp stays.
	if(ts.exists())
		{
		boolean deleted = ts.delete();
		if(deleted) createTimestamp();
		else warning();
		}
	else
		{
		try {
			ts.createNewFile();
			PrintWriter pw = new PrintWriter(new FileOutputStream(ts));
			pw.println("last idl generation: "+ new Date());
			pw.close();
			}
		catch(IOException ioe)
			{
			// Failing to write the stamp only warns; it does not fail the build.
			warning();
			}
		}	
	}

private void warning()
	{
	System.err.println("warning: IdljTask failed to create timestamp, will regenerate next time even if "+idlSpec+" is not updated");
	}

	
} // end of IdljTask
