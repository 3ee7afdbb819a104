package com.valtarex.lib.debug;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.jar.JarFile;

/**
 * This class can be called to return various version information
 * on a jar file.
 */
public class VersionInfo
{
	/** Key/value pairs read from the version information. */
    private Hashtable m_htVersionInfo = new Hashtable();

	/**
	 * Class Constructor
	 * @param jarName Name of jar to get version information for.
	 */
    public VersionInfo ( String jarName )
    {
        // Any failure, missing jar, missing entry or I/O error alike, leaves the table empty or
        // partly filled, and every getter then falls back to "None".
        try
        {
            JarFile jar = new JarFile( jarName );
        
            // the version file is hard coded
			InputStream versionStream = jar.getInputStream( jar.getJarEntry( "version.txt" ) );
			BufferedReader stream = new BufferedReader( new InputStreamReader( versionStream ) );
			for(;;)
			{
				// break each "key: value" line up and load it into the table
				String rec = stream.readLine();
				if ( rec == null )
				{
					break;
				}
				// Only the first colon splits the line, so values may contain colons, e.g. "Date
				// Built: 10:30" gives key "Date Built" and value "10:30".
				int i = rec.indexOf( ":" );
				if ( i == -1 )
				{
					// Lines without a colon are skipped rather than treated as keys.
					continue;
				}
				String k = rec.substring( 0, i ).trim();
				String v = rec.substring( i + 1 ).trim();
				// A repeated key keeps the value of its last line.
				m_htVersionInfo.put( k, v );
			}
		}
        catch ( Exception e )
        {
            Trace.logError( "VersionInfo", e.getMessage() );
        }
    }

	/**
	 * Gets the approriate value for the given key name.
	 * @param key Name of the key value to get.
	 * @return String value of specified key name, or "None" if there is none.
	 */
    private String getValue ( String key )
    {
		Trace.logInfo( "VersionInfo", "Message for getValue" );
        String value = (String) m_htVersionInfo.get( key );
        // A missing key is logged as an error and never returned as null.
        if ( value == null )
        {
            Trace.logError( "VersionInfo", "No value was found for key " + key );
            value = "None";
        }
        return( value );
    }

	/**
	 * Gets the company name the jar was created for.
	 * @return String company name for the jar.
	 */
    public String getCompanyName()
    {
		Trace.logInfo( "VersionInfo", "Message for getCompanyName" );
        return( this.getValue( "Company Name" ) );
    }
	
	/**
	 * Gets the archive name of the jar.
	 * @return String archive name of the jar.
	 */
    public String getArchiveName()
    {
		Trace.logInfo( "VersionInfo", "Message for getArchiveName" );
        return( this.getValue( "Archive Name" ) );
    }

	/**
	 * Gets the package of the jar.
	 * @return String package name of the jar.
	 */
    public String getPackage()
    {
		Trace.logInfo( "VersionInfo", "Message for getPackage" );
        return( this.getValue( "Package" ) );
    }

	/**
	 * Gets the filename of the jar.
	 * @return String jar filename.
	 */
    public String getFilename()
    {
		Trace.logInfo( "VersionInfo", "Message for getFilename" );
        return( this.getValue( "Filename" ) );
    }

	/**
	 * Gets the version of the jar.
	 * @return String jar version.
	 */
    public String getVersion()
    {
		Trace.logInfo( "VersionInfo", "Message for getVersion" );
        return( this.getValue( "Version" ) );
    }

	/**
	 * Gets the date the jar was built.
	 * @return String date jar was built.
	 */
    public String getDateBuilt()
    {
		Trace.logInfo( "VersionInfo", "Message for Built 1" );
        return( this.getValue( "Date Built" ) );
    }
    
	/**
	 * Test routine.
	 * @param args List of arguments passed in on command line.
	 */
    public static void main ( String args[] )
    {
        VersionInfo jvi = new VersionInfo( "avutil.jar" );
    
    	// The VersionInfo is built before logging starts, so errors while reading the jar are
    	// reported before this call.
    	Trace.startLogging( null );
        Trace.logInfo( "VersionInfo", "Company  = " + jvi.getCompanyName() );
        Trace.logInfo( "VersionInfo", "Archive  = " + jvi.getArchiveName() );
        Trace.logInfo( "VersionInfo", "Package  = " + jvi.getPackage() );
        Trace.logInfo( "VersionInfo", "Filename = " + jvi.getFilename() );
        Trace.logInfo( "VersionInfo", "Version  = " + jvi.getVersion() );
        Trace.logInfo( "VersionInfo", "Version  = " + jvi.getValue( "Version2" ) );
        Trace.logInfo( "VersionInfo", "Date     = " + jvi.getDateBuilt() );
        Trace.stopLogging();
    }
}
