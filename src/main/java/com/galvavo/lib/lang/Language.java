package com.galvavo.lib.lang;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Load a lanuage specific keyword file.
 */
public class Language {

    private static final Logger logger = Logger.getLogger( Language.class.getName() );
    private Properties properties;

    /**
     * Constructor.
     * @param baseName First part of the language bundle name.
     * @param locale Language locale to load.
     */
    public Language( String baseName, Locale locale ) {
        properties = loadResouceBundle( baseName, locale );
    }

    /**
     * Load resource bundle file.
     * @param baseName First part of the language bundle name.
     * @param locale Language locale to load.
     * @return Loaded properties bundle.
     */
    public Properties loadResouceBundle( String baseName, Locale locale ) {
        
        boolean error = false;
        InputStream stream = null; 
        Properties props = new Properties();
        String file = null;
        String localeName = locale.toString();

        try {
            file = baseName + "_" + localeName + ".properties";
            stream = new URL( file ).openStream();
        }
        catch ( Exception e1 ) {
            try {
                localeName = localeName.substring( 0, 2 );
                file = baseName + "_" + localeName + ".properties";
                stream = new URL( file ).openStream();
            }
            catch ( Exception e2 ) {
                System.out.println("Info: " + e2.getMessage() );
                error = true;
            }
        }

        if( !error ) {
            logger.finer( "Loading plugin properties from: " + file );
            try {
                props.load( stream );
                stream.close();
            }
            catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        
        return props;
    }

    /**
     * Get translated keyword.
     * @param key The key of the translation.
     * @return Translated keyword or the key enclosed in '*' if not found.
     */
    public String get(String key) {
        String s = null;
        try {
            s = properties.getProperty( key );
        }
        catch( Exception e ) {
        }
        if( s == null ) {
            return ( "*" + key + "*" );
        }
        return s;
    }
    
    /**
     * @return Get all available properties.
     */
    public Properties getAll() {
        return properties;
    }
}
