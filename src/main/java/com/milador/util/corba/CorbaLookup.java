package com.milador.util.corba;

import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * <P>
 * <p><b>Provides a layer to simplify remote object lookup</b>
 */
public abstract class CorbaLookup
{
    /**
     * protected constructor for subclasses
     *
     * @param resourceBase the base to look up all listed resource names from
     */
    protected CorbaLookup(String resourceBase, Properties props) throws MiladorException
    {
        // props is not used here.
        this.resourceBase = resourceBase;
    }

    /**
     * Will release all corba wrappers created using the
     * method createIntelligentRemoteObject of this class during
     * the lifetime of the program using this class. It will never
     * be released within this class, it must be called by the client.
     *
     * The method to be used when this class is not needed anymore
     */
    protected final void releaseWrappers()
    {
        // Each entry is removed before _release is called, and failures are ignored. The list
        // therefore always ends empty, even if some releases throw.
        while(!toRelease.isEmpty())
        {
            try
            {
                ((org.omg.CORBA.Object)toRelease.remove(0))._release();
            }
            catch(Exception e)
            {
            }
        }
    }


 //-------------------------------------------------------------------------------
// Public methods to be implemented by all
//-------------------------------------------------------------------------------

    /**
     * Sets the NameService URLs to look for objects in.
     * The opposite to this method is getNameServiceUrls().
     * @param nameserviceUrls The NameServiceURLs
     */
    public abstract void setNameServiceUrls(String[] nameserviceUrls) throws NoAvailableNameServiceException;
 
    
    /**
     * Gets the NameService URLs currently in use
     * @return The NameServiceURLs
     */
    public abstract String[] getNameServiceUrls();

    /**
     * @return a Map with all the objects with the provided name on all name services.
     */
    public abstract Map lookupAll(String contextName, String preferredNameInNameService) throws com.milador.util.corba.MiladorCorbaFailureException;

  /**
     * Returns a remote object wrapper whose calls are handled by a
     * CorbaSmartWrapper built from the parameters given to this method. The
     * signatures of the methods of this wrapper are determined by the
     * class defined as the signatureClass parameter in this method.
     *
     * @param signatureClass       the interface class defining the methods of the wrapper
     * @param helperServiceClass    the helper class of the corba object
     * @param contextName           the name context to use for the lookup of the remote object
     * @param preferredNameInNameService
     *                             the first name to try for a corbaObject
     * @param displayName          the kind of the service looked up
     * @param requestTimeoutMillis a timeout in milliseconds for requests
     * @param reReadNameServiceInterval the interval for rereading the name service
     */
    public final org.omg.CORBA.Object createIntelligentRemoteObject(
        Class signatureClass, Class helperServiceClass,
        String contextName, String preferredNameInNameService, String displayName,
        int requestTimeoutMillis, int reReadNameServiceInterval)
        throws com.milador.util.MiladorException
    {
        Object res = null;
        try
        {
            InvocationHandler locationHandler = new com.milador.util.corba.CorbaSmartWrapper(
                contextName, preferredNameInNameService, displayName, helperServiceClass,
                this, requestTimeoutMillis, reReadNameServiceInterval);

            // Proxy.getProxyClass only accepts an interface, so signatureClass must be one.
            Class proxyClass = Proxy.getProxyClass(signatureClass.getClassLoader(), new Class[] {signatureClass});
            Constructor cons = proxyClass.getConstructor(new Class[] {InvocationHandler.class});
            res = cons.newInstance(new Object[] {locationHandler});
        }
        catch (Exception e)
        {
            // Any reflection or wrapper construction failure is logged and rethrown. Nothing is
            // added to toRelease.
            Log.logError("Unable to create CorbaSmartWrapper", e);
            throw new MiladorException(
                "Unable to create CorbaSmartWrapper", e);
        }

        /** Make sure you can free up the wrapper */
        toRelease.add(res);
        // Succeeds only if signatureClass extends org.omg.CORBA.Object, because the proxy
        // implements just that interface.
        return (org.omg.CORBA.Object) res;
    }


 //-------------------------------------------------------------------------------
// Package/Protected methods
//-------------------------------------------------------------------------------
    public abstract void close();

    final String getResourceBase()
    {
        return resourceBase;
    }

    /**
     * Applies a request timeout in milliseconds to the given corba object.
     */
    abstract org.omg.CORBA.Object setRequestTimeout(org.omg.CORBA.Object corbaobject, int requestTimeoutMillis);

 //-------------------------------------------------------------------------------
// Privates
//-------------------------------------------------------------------------------
    /**
     * holds all wrappers created, to be released by releaseWrappers()
     */
    private Vector toRelease = new Vector();

    private String resourceBase;
}
