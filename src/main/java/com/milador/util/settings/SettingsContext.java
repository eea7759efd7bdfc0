package com.milador.util.settings;

import com.milador.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * This Context implementation reads settings from a directory structure on the file system.
 * Name components are looked up as directories; the last component that is not a directory
 * is read as a property from the file <code>props.txt</code> in the parent directory.
 * Only lookups are supported; all modifying operations throw <code>UnsupportedOperationException</code>.
 * @see com.milador.util.Settings
 *
 */
public class SettingsContext extends  InitialContext
{
    /**
     * File in each directory that holds that directory's leaf settings as key=value properties.
     */
    static private final String PROPS_FILENAME =  "props.txt";

    // Initial environment properties
    private Hashtable env;

    // Initial file string
    private String myName;

    // Current context
    private Context currCtx;

   /**
    * @param settingsLocation The provider URL of the settings directory
    * @throws NamingException
    */
    public SettingsContext(String settingsLocation)	throws NamingException
    {
    	// Checked only when assertions are enabled. Otherwise a null location fails at the first
    	// lookup, because Hashtable rejects a null value.
    	assert (settingsLocation != null) : "Argument to constructor SettingsContext() is null";
        myName = settingsLocation;
    }


    /*
     *  @(non-Javadoc)
     * @see javax.naming.Context#getEnvironment()
     */
    public Hashtable getEnvironment()	throws NamingException
    {
        return this.env;
    }

    /*
     *  @(non-Javadoc)
     * @see javax.naming.directory.DirContext#rebind(java.lang.String, java.lang.Object)
     */
    public void rebind(String name, Object obj)	throws NamingException
    {
        throw new UnsupportedOperationException();
    }

    /*
     *  @(non-Javadoc)
     * @see javax.naming.directory.DirContext#composeName(java.lang.String, java.lang.String)
     */
    public String composeName(String name, String prefix)	throws NamingException
    {
        throw new UnsupportedOperationException();
    }

    /*(non-Javadoc)
     * @see javax.naming.directory.DirContext#composeName(javax.naming.Name, javax.naming.Name)
     */
    public Name composeName(Name name, Name prefix)	throws NamingException
    {
        throw new UnsupportedOperationException();
    }

    /*
     *  @(non-Javadoc)
     * @see javax.naming.directory.DirContext#rename(javax.naming.Name, javax.naming.Name)
     */
    public void rename(Name oldName, Name newName) throws NamingException
    {
        throw new UnsupportedOperationException();
    }

    /*
     *  @(non-Javadoc)
     * @see javax.naming.directory.DirContext#rename(java.lang.String, java.lang.String)
     */
    public void rename(String oldName, String newName)
            throws NamingException
    {
        throw new UnsupportedOperationException();
    }

    /*
     *  @(non-Javadoc)
     * @see javax.naming.directory.DirContext#lookup(java.lang.String)
     */
    public Object lookup(String name) throws NamingException
    {
        // Parses the string with the name parser for this context's location, then delegates to
        // the Name-based lookup.
        return this.lookup(getNameParser(getNameInNamespace()).parse( name));
    }

    /*
     * Bind and unbind are not supported
     * (non-Javadoc)
     * @see javax.naming.directory.DirContext#unbind(java.lang.String)
     */
    public void unbind(String name) throws NamingException
    {
        throw new UnsupportedOperationException();
    }

    /*
     *  @(non-Javadoc)
     * @see javax.naming.Context#getNameInNamespace()
     */
    public String getNameInNamespace() throws NamingException
    {
        return this.myName;
    }

    /*
     *
     * (non-Javadoc)
     * @see javax.naming.directory.DirContext#removeFromEnvironment(java.lang.String)
     */
    public Object removeFromEnvironment(String propName)	throws NamingException
    {
        throw new UnsupportedOperationException();
    }

    /*
     *  @(non-Javadoc)
     * @see javax.naming.directory.DirContext#getNameParser(javax.naming.Name)
     */
    public NameParser getNameParser(Name name)	throws NamingException
    {
        return new SettingsContextNameParser(name);
    }

    public Context createSubcontext(Name name)	throws NamingException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Callers must not close this context: close throws, as do all modifying operations.
     */
    public void close()	throws NamingException
    {
        throw new UnsupportedOperationException();
    }

    public Object lookupLink(String name)	throws NamingException
    {
        throw new UnsupportedOperationException();
    }

    public void unbind(Name name)
            throws NamingException
    {
        throw new UnsupportedOperationException();
    }

    public NamingEnumeration listBindings(Name name)
            throws NamingException
    {
        throw new UnsupportedOperationException();
    }

    public Context createSubcontext(String name)	throws NamingException
    {
        throw new UnsupportedOperationException();
    }

    public void destroySubcontext(String name)	throws NamingException
    {
        throw new UnsupportedOperationException();
    }

    public Object lookupLink(Name name)	throws NamingException
    {
        throw new UnsupportedOperationException();
    }

   /**
    * Searches for a named value. A directory is returned as a new <code>SettingsContext</code>;
    * if the name is not found as a directory, its last component is read from the
    * props.txt file of the parent directory.
    * @param name to lookup
    * @return Object containing what was found
    * @throws NamingException
    */
    public Object lookup(Name name) throws NamingException
    {
       // The file-system context is created on the first lookup, not in the constructor.
       // Subcontexts returned by lookup get it assigned directly and skip this branch. The
       // provider factory must be on the class path, or InitialDirContext throws a NamingException
       // here.
       if(currCtx == null){
           env = new Hashtable();
           env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.fscontext.RefFSContextFactory");
           env.put(Context.PROVIDER_URL, myName);
           currCtx = new InitialDirContext(env);
       }

       Object res = null;
       // Clone, since the name is modified locally
       Name toFind = (Name)name.clone();

	try
	{
		// First search for a directory, with the assumption that there possibly is one.
		Log.trace(this,"Trying to lookup '",name.toString(),"'");
	    res = currCtx.lookup(toFind);

	    // A plain file found under the name raises a NamingException that is not a
	    // NameNotFoundException. It bypasses the catch below and reaches the caller.
	    if(res instanceof Context){
		    // Found directory: wrap it in a new SettingsContext
		    SettingsContext newCtx = new SettingsContext(((Context)res).getNameInNamespace());
		    // The wrapper reuses the directory context already opened, so nested lookups need no
		    // new InitialDirContext.
		    newCtx.currCtx = (Context)res;
		    res = newCtx;
	    }
	    else{
	      // Only directories may be looked up directly
	      throw new NamingException("Found file instead of directory for '" +
	      		name + "'");
	    }
	}
	catch (NameNotFoundException e){
		// The last component is the property key and the rest is the directory: "a/b/timeout"
		// reads key "timeout" from "a/b/props.txt". Only the last component may name a key; every
		// earlier one must be a directory.
		String resource = (String)toFind.remove(toFind.size()-1);
		toFind.add(PROPS_FILENAME);
	    // A missing props.txt makes this lookup throw NameNotFoundException straight to the
	    // caller. The cast expects the file-system provider to return the file as a java.io.File.
	    Object file = currCtx.lookup(toFind);
	    res = findInFile((File)file,resource,name);
	}
	return res;
    }

	/**
	 * Looks in the given properties file for a setting named 'resource' and
	 * reads its value.
	 * @param f The file to lookup the named resource in.
	 * @param resource The name of the resource to lookup.
	 * @param originalName The full path to the named resource.(used in causes)
	 * @return String representation of the found value.
	 * @throws NameNotFoundException If the file cannot be read or does not contain the resource.
	 */
    protected String findInFile(File f, String resource, Name originalName)	throws NameNotFoundException
    {
	  // The filename is always 'props.txt'
	  Properties props = new Properties();
	  InputStream in = null;

	  // The file is read again on every lookup and nothing is cached, so edits to props.txt are
	  // seen by the next lookup.
	  try{
	  	Log.trace(this,"Searching for '",resource,"' in file ",f.getAbsolutePath());
	  	in = new BufferedInputStream(new FileInputStream(f));
	  	props.load(in);
	  }
	  catch(Exception e){
	  	// File not found/Stream closed/IOException
	  	throw new NameNotFoundException(originalName + " Cause: " + e.toString());
	  }
	  finally{
	  	if(in != null){
	  		try{
	  			in.close();
	  		}
	  		catch(IOException e){
	  			// nothing more to do when closing fails
	  		}
	  	}
	  }

	  String res = props.getProperty(resource);
	  if(res == null){
	  	// A missing key raises the same exception type as an unreadable file; only the message
	  	// tells them apart.
	  	throw new NameNotFoundException(originalName + "");
	  }
	  return res;
    }

    /*
     *  @(non-Javadoc)
     * @see javax.naming.directory.DirContext#addToEnvironment(java.lang.String, java.lang.Object)
     */
    public Object addToEnvironment(String propName, Object val)	throws NamingException
    {
       throw new UnsupportedOperationException();
    }


    /*
     *
     * (non-Javadoc)
     * @see javax.naming.directory.DirContext#bind(java.lang.String, java.lang.Object)
     */
    public void bind(String name, Object obj)	throws NamingException
    {
        throw new UnsupportedOperationException();
	}


    /*
     *  @(non-Javadoc)
     * @see javax.naming.Context#listBindings(java.lang.String)
     */
    public NamingEnumeration listBindings(String name)	throws NamingException
    {
        throw new UnsupportedOperationException();
    }


    /*
     * (non-Javadoc)
     * @see javax.naming.Context#list(java.lang.String)
     */
    public NamingEnumeration list(String name) throws NamingException
    {
      throw new UnsupportedOperationException();
    }


    /* (non-Javadoc)
     * @see javax.naming.directory.DirContext#rebind(javax.naming.Name, java.lang.Object)
     */
    public void rebind(Name name, Object obj) throws NamingException
    {
        throw new UnsupportedOperationException();
    }


    /*
     *  @(non-Javadoc)
     * @see javax.naming.Context#list(javax.naming.Name)
     */
    public NamingEnumeration list(Name name) throws NamingException
    {
      throw new UnsupportedOperationException();
    }


    /*
     *  @(non-Javadoc)
     * @see javax.naming.Context#getNameParser(java.lang.String)
     */
    public NameParser getNameParser(String name) throws NamingException
    {
        return new SettingsContextNameParser(name);
    }


    /*
     * (non-Javadoc)
     * @see javax.naming.Context#destroySubcontext(javax.naming.Name)
     */
    public void destroySubcontext(Name name) throws NamingException
    {
        throw new UnsupportedOperationException();
    }


    /*
     *  @(non-Javadoc)
     * @see javax.naming.Context#bind(javax.naming.Name, java.lang.Object)
     */
    public void bind(Name name, Object obj) throws NamingException
    {
 	throw new UnsupportedOperationException();
	}
}
