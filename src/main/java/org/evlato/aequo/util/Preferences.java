package org.evlato.aequo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Properties that provides minor customisation.
 * <p>
 * The location of the file is <em>$HOME/</em> plus the value of <code>configFileName</code>
 * property. This property can be customised using setter/getter. The default value is
 * <code>.config</code>.
 */
public class Preferences extends Properties
{
    
    /** Storage for configuration file name */
    protected String configFileName = ".config";
    
    /**
     * Constructor setting the configuration file name.
     */
    public Preferences(String configFileName)
    {
        this.configFileName = configFileName;
    }
    
    /**
    * Writes properties to the configuration file.
    */
    public void save() throws IOException
    {
        // The file is created or truncated before anything is written, so a failure in store
        // leaves an empty or partial file.
        FileOutputStream out = new FileOutputStream(getConfigFile());
        try
        {
            super.store(out, "Configuration");
        }
        finally
        {
            // Closing in finally releases the file handle even when store throws.
            out.close();
        }
    }
    
    /**
    * Reads properties from the configuration file, if it exists.
    */
    public void load() throws IOException
    {
        File configFile = getConfigFile();
        // A missing file is not an error; the current properties stay as they are.
        if (configFile.exists())
        {
            FileInputStream in = new FileInputStream(configFile);
            try
            {
                // Loading adds to or overwrites existing keys; keys absent from the file are kept.
                load(in);
            }
            finally
            {
                in.close();
            }
        }
    }
    
    /**
     * Returns configuration file system object.
     */
    public File getConfigFile()
    {
        // Resolved on every call, so a changed name or home directory takes effect on the next
        // save or load.
        File f = new File(System.getProperty("user.home"));
        return new File(f, getConfigFileName());
    }
    
    /**
     * Sets the configuration file name 
     */
    public void setConfigFileName(String fileName)
    {
        configFileName = fileName;
    }
    
    /**
     * Returns configuration file name as set using {@link #setConfigFileName(String)} or the default
     * value if not set.
     */
    public String getConfigFileName()
    {
        return configFileName;
    }
    
}
