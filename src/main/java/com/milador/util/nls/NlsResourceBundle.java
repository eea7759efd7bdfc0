package com.milador.util.nls;

import com.milador.util.MiladorException;
import com.milador.util.Log;
import com.milador.util.Settings;
import com.milador.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * NlsResourceBundles offer a way to store resource information in languagespecific files and specify which one that
 *  should be used at runtime.<p>
 * The utility supports specification of a primary and backup locale, so it is easier to avoid missing values when new
 *  entries are added, for instance if the swedish locale is updated before the english one.<p>
 * The naming convention for resource files is nls_(language)_(country).txt, located in the directory given by the
 *  string setting named by the property name passed to the constructor.
 * The resources files can then be read as in the example below:
 * <pre>
 *  Init:
 *   nlsBundle = NlsResourceBundle(Locale<from request>, <locale to be used if no primary>, "LanguageResources");
 *  Resources:
 *   String mydebugString = nlsBundle.getString('mydebugStringname', parameter);
 * </pre>
 */
public final class NlsResourceBundle
{

    /**
     * Separator placed between the configured directory and the file name in loadResource.
     */
    private static final String slash = System.getProperty("file.separator");

    /**
     * Locale whose table answers lookups first: the primary when its file loaded, otherwise the
     * backup.
     */
    private Locale myLocale = null;

    /**
     * name of the setting holding the resource file location
     */
    private String myProperty = null;

    /**
     * 0 normal printout
     * 1 just put a * in front of the printouts...
     * 2+ print [key] too
     */
    private int myDebugLevel = 0;


    /**
     * Second bundle consulted for keys the primary table lacks; null when only the primary loaded.
     * The backup bundle is built with no backup of its own, so the chain is at most one level
     * deep.
     */
    private NlsResourceBundle myBackupResources = null;
    /**
     * Shared by every instance of this class. Maps a key from hashCode(Locale, String) to the
     * Hashtable of that locale's properties. Entries are added but never removed here, so each
     * file is read once and later edits to it are not picked up.
     */
    private static Hashtable myResources = new Hashtable();

    /**
     * @param locale to look up.
     * @param name is the name of the setting holding the resource file location
     * @return hash code consisting of locale and name
     */
    private String hashCode(Locale locale, String name)
    {
        // Two underscores separate locale and name: locale sv_SE with "LanguageResources" gives
        // "sv_SE__LanguageResources". This has nothing to do with Object.hashCode().
        return locale.toString() + "__" + name;
    }

    /**
     * @param primary to use
     * @param nlsType the setting holding the resource location
     * @throws MiladorException if none of the provided locales exists
     */
    public NlsResourceBundle(Locale primary, String nlsType) throws MiladorException
    {
        // With no backup, construction fails unless the primary file loads.
        this(primary, null, nlsType);
    }

    /**
     * @return the locale used by this bundle
     */
    public Locale getLocale()
    {
        return myLocale;
    }

    /**
     * @return the country/region code of the locale used by this bundle
     */
    public String getCountry()
    {
        return myLocale.getCountry();
    }

    /**
     * @return the language code of this locale
     */
    public String getLangage()
    {
        return myLocale.getLanguage();
    }

    /**
     * @param primary to use
     * @param backup default properties to use when primary not found
     * @param nlsType the setting holding the resource location
     * @throws MiladorException if none of the provided locales exists
     */
    public NlsResourceBundle(Locale primary, Locale backup, String nlsType) throws MiladorException
    {
        Log.trace(this, "primary=" + primary + ", backup=" + backup + ", property=" + nlsType);

        myProperty = nlsType;
        // Both loads run before the outcome is decided, so a readable backup is cached even when
        // the primary exists.
        boolean primaryDefined = false;
        boolean backupDefined = false;
        try
        {
            if (primary != null)
            {
                // A missing file throws here and only marks the locale as absent below.
                loadResource(primary, nlsType);
                primaryDefined = true;
            }
        } catch (NamingException e)
        {
            Log.trace(this, "NamingException while loading primary locale resource file");
            // A NamingException from the settings lookup aborts construction instead of counting
            // as a missing locale.
            throw new MiladorException(e.getMessage());
        }catch (Exception e)
        {
            // Any other failure, including a missing or unreadable file, leaves primaryDefined
            // false.
            Log.trace(this, "primaryLocale " + primary + " does not exist: " + e.getMessage());
        }

        try
        {
            if (backup != null)
            {
                loadResource(backup, nlsType);
                backupDefined = true;
            }
        } catch (NamingException e)
        {
            Log.trace(this, "NamingException while loading backup locale resource file");
            throw new MiladorException(e.getMessage());
        }catch (Exception e)
        {
            Log.trace(this, "backupLocale " + backup + " does not exist (this is usually an expected error): " + e.getMessage());
        }

        if (primaryDefined && backupDefined)
        {
            Log.trace(this, "both primary and backup locales exist");
            myLocale = primary;
            // Separate bundle so getString can fall back key by key. Its constructor finds the
            // backup table already cached above.
            myBackupResources = new NlsResourceBundle(backup, nlsType);
        }
        else if (primaryDefined)
        {
            Log.trace(this, "primary locale exists, backup locale does not exist");
            myLocale = primary;
            myBackupResources = null;
        }
        else if (backupDefined)
        {
            Log.trace(this, "primary locale does not exist, backup locale exists");
            myLocale = backup;
            // The backup takes the primary role here, and the backup bundle reads the same table.
            myBackupResources = new NlsResourceBundle(backup, nlsType);
        }
        else
        {
            String msg = "None of the requested locale resource files exist: primary locale=" + primary + ", backupLocale=" + backup;
            Log.trace(this, msg);
            // Reached only when neither locale loaded, including when both are null.
            throw new MiladorException(msg);
        }
    }

    /**
     * @param key to lookup
     * @return String for the provided key
     */
    public String getString(String key)
    {
        // The table exists here because the constructor loaded this locale; otherwise
        // getResourceTable would register an empty one.
        String str = (String) getResourceTable(hashCode(myLocale, myProperty)).get(key);
        if (str == null && myBackupResources != null)
        {
            // The backup never returns null: a key missing there too comes back as "[key]".
            str = myBackupResources.getString(key);
        }
        // Never returns null: a missing key becomes "[key]", so callers show the key in place of a
        // translation.
        str = value(str, key);
        Log.trace(this, "looked up: " + key + "=" + str);
        return str;
    }

    /**
     * Formats a looked-up value according to myDebugLevel. Values are trimmed, so leading or
     * trailing spaces in a resource file are lost. Example with key "a" and value " Hi ": level 0
     * gives "Hi", level 1 gives "*Hi", and level 2 or more gives "[a]=Hi". A null value gives
     * "[a]" at every level.
     */
    private String value(String str, String key)
    {
        String val = null;
        if (str == null)
        {
            val = "[" + key + "]";
        }
        else
        {
            str = str.trim();

            switch (myDebugLevel)
            {
                case 0: // ordinary print
                    val = str;
                    break;
                case 1: // ordinary with a *in front
                    val = "*" + str;
                    break;
                default: // print the [key]=
                    val = "[" + key + "]=" + str;
                    break;
            }
        }

        return val;
    }

    /**
     * @param key to lookup
     * @param str to replace any $1 in the string.
     * @return String for the provided key
     */
    public String getString(String key, String str)
    {
        return StringUtil.replaceFirst("$1", str, getString(key));
    }

    /**
     * @param key to lookup
     * @param str[] to replace any $i, where i = [1,str.length], in the string.
     * @return String for the provided key
     */
    public String getString(String key, String[] str)
    {
        String ret = getString(key);
        String pattern = null;
        // str[i] fills placeholder $(i+1): with {"a","b"}, "$1" takes "a" and then "$2" takes "b".
        // Each pass works on the result of the previous one, so inserted text that contains a
        // later placeholder can be replaced again. An empty array returns the plain lookup, and a
        // null array throws NullPointerException.
        for (int i = 0; i < str.length; ++i)
        {
            pattern = "$" + (i + 1);
            ret = StringUtil.replaceFirst(pattern, str[i], ret);
        }
        return ret;
    }

    /**
     * @return String for the provided key in all uppercase letters according to the default locale.
     */
    public String getUpperCaseString(String key)
    {

        return getString(key).toUpperCase();
    }

    /**
     * @return String for the provided key in all uppercase letters according to the default locale.
     */
    public String getUpperCaseString(String key, String str)
    {
        return getString(key, str).toUpperCase();
    }

    /**
     * @return String for the provided key in all uppercase letters according to the default locale.
     */
    public String getUpperCaseString(String key, String[] str)
    {
        return getString(key, str).toUpperCase();
    }

    /**
     * @return String for the provided key in all lowercase letters according to the default locale.
     */
    public String getLowerCaseString(String key)
    {
        return getString(key).toLowerCase();
    }

    /**
     * @return String for the provided key in all lowercase letters according to the default locale.
     */
    public String getLowerCaseString(String key, String str)
    {
        return getString(key, str).toLowerCase();
    }

    /**
     * @return String for the provided key in all lowercase letters according to the default locale.
     */
    public String getLowerCaseString(String key, String[] str)
    {
        return getString(key, str).toLowerCase();
    }

    /**
     * @return String for the provided key where only the first letter has been capitalized.
     */
    public String getCapitalizedString(String key)
    {
        String str = getString(key);
        return StringUtil.capitalize(str);
    }

    /**
     * @return String for the provided key where only the first letter has been capitalized.
     */
    public String getCapitalizedString(String key, String str)
    {
        str = getString(key, str);
        return StringUtil.capitalize(str);
    }

    /**
     * @return String for the provided key where every word has been capitalized.
     */
    public String getAllWordsCapitalizedString(String key)
    {
        String str = getString(key);
        return StringUtil.capitalizeWords(str);
    }

    /**
     * @return String for the provided key where every word has been capitalized.
     */
    public String getAllWordsCapitalizedString(String key, String str)
    {
        str = getString(key, str);
        return StringUtil.capitalizeWords(str);
    }

    /**
     * @return String for the provided key where every word has been capitalized.
     */
    public String getAllWordsCapitalizedString(String key, String[] str)
    {
        String value = getString(key, str);
        return StringUtil.capitalizeWords(value);
    }

    /**
     * Returns only the keys of this bundle's own table; keys present only in the backup are not
     * included.
     */
    public Enumeration getKeys()
    {
        return getResourceTable(hashCode(myLocale, myProperty)).keys();
    }

    /**
     * Loads the resources of a locale. Does nothing if they are already loaded.
     * @param locale to load
     * @param type the setting holding the resource location
     */
    private void loadResource(Locale locale, String type) throws IOException, NamingException
    {
        // A cache hit returns before the debug setting is read, so myDebugLevel is set only by a
        // call that actually reads a file.
        if (lookupTable(hashCode(locale, type)) != null)
        {
            // resource already loaded
            return;
        }


        // Get the settings from the Settings object and read the matching file
        InputStream in = null;

        try
        {
            // Per-type debug level read from the setting "<type>.DEBUG". A missing or unparsable
            // value gives 0, which is normal output.
            myDebugLevel = Settings.getIntegerSetting(type + ".DEBUG").get();
        }
        catch (Exception e)
        {
            myDebugLevel = 0;
        }

        String path = Settings.getStringSetting(type).get();
        // Example: directory "/res" and locale sv_SE give "/res/nls_sv_SE.txt" where the separator
        // is '/'.
        String filename = path + slash + "nls_" + locale.getLanguage() + "_" + locale.getCountry() + ".txt";
        in = new FileInputStream(new File(filename));


        if (in == null)
        {
            Log.logWarning("could not load resource file: " + filename);
        }
        else
        {
            Log.logInformation("loading language resources from " + filename);
            Properties resourceProperties = new Properties();
            try
            {
                resourceProperties.load(in);
            }
            finally
            {
                in.close();
            }
            // The table is registered whole, and only after the file has parsed, so a failed load
            // leaves no cache entry and the next bundle tries again, and no other bundle sees it
            // half filled.
            myResources.put(hashCode(locale, type), new Hashtable(resourceProperties));
        }
    }


    /**
     * @param key identifying the table
     * @return the existing Hashtable, or a new one if none exists
     */
    private Hashtable getResourceTable(String key)
    {
        // Creates and registers an empty table on a miss. The cache check in loadResource must
        // therefore use lookupTable, because an empty table created here would count as loaded.
        Hashtable resources = lookupTable(key);
        if (resources == null)
        {
            resources = new Hashtable();
            myResources.put(key, resources);
        }
        return resources;
    }

    /**
     * @param key of the Hashtable to get
     * @return the hashtable - null if not existing.
     */
    private Hashtable lookupTable(String key)
    {
        return (Hashtable) myResources.get(key);
    }

    /*------------------------------------------------------------------------------------------
    * T E S T   W R I T E   M A I N
    *-----------------------------------------------------------------------------------------*/
    public static void main(String[] args) throws Exception
    {
        System.out.println("Expected result:");
        System.out.println("admin.users in English(GB)");
        System.out.println("admin.users in Swedish");
        System.out.println("admin.users in Swedish");
        System.out.println("admin.users in English");
        System.out.println("Finally an error message no_NO & fi_FI don't exist");
        System.out.println("----");

        // Expects files for en_GB and sv_SE under the configured directory and none for no_NO or
        // fi_FI, matching the printed expectations.
        NlsResourceBundle nls = new NlsResourceBundle(new Locale("en", "GB"), new Locale("fi", "FI"), "iapps/core/web.nls.resource.locations");
        System.out.println(nls.getString("admin.users"));
        nls = new NlsResourceBundle(new Locale("no", "NO"), new Locale("sv", "SE"), "iapps/core/web.nls.resource.locations");
        System.out.println(nls.getString("admin.users"));
        nls = new NlsResourceBundle(new Locale("sv", "SE"), "iapps/core/web.nls.resource.locations");
        System.out.println(nls.getString("admin.users"));
        nls = new NlsResourceBundle(new Locale("en", "GB"), "iapps/core/web.nls.resource.locations");
        System.out.println(nls.getString("admin.users"));
        try
        {
            nls = new NlsResourceBundle(new Locale("no", "NO"), new Locale("fi", "FI"), "iapps/core/web.nls.resource.locations");
            System.out.println(nls.getString("admin.users"));
        } catch (Exception e)
        {
            System.err.println(e.getMessage());
        }
    }
}
