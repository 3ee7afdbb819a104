package com.valtarex.util;

import com.valtarex.util.log.Trace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *Class for the handling of localized resource strings.
 *The AppResourceManager accepts String identifiers which are used as keys
 *in a localized Resource Bundle.
 *A string value corresponding to the key must be present in the bundle.
 *The string value is then returned.  
 *It uses a String constant MISSING_RES_PREFIX, and MISSING_RES_SUFFIX which are used as prefix and suffix strings
 *used when they key cannot be found in the resource file.
 *It localizes the string depending on the default locale.
 *It supports a preference setting of the language of the resource file by
 *using the LANGUAGE key.  Any keyword DESKTOP will result in localization by the desktop value.
 *
 **/

public class AppResourceManager
{

    private static final String TRACE_CONTEXT = "AppResourceManager";/**<Used to identify AppResourceManager traces*/
    
    /**
     * Wraps a key that has no entry, so get("X") yields "<<<<X>>>>" and the gap shows on screen
     * rather than an empty label.
     */
    public static final String MISSING_RES_PREFIX = "<<<<";
    public static final String MISSING_RES_SUFFIX = ">>>>";
    
    private final String BUNDLE = "com.valtarex.client.res.Res"; /**< Constant BUNDLE, specifies the default localized resource bundle*/
    private final String DEFAULT_BUNDLE = "com.valtarex.client.res.Res_en"; /**< Defult resource bundle used when BUNDLE cannot be found*/
    
    public static final String LANGUAGE = "LANGUAGE"; /**<String ID to the key used for setting language*/

        
    /**
     * Static and shared by every instance; each addBundle call replaces the bundle all lookups
     * use.
     */
    static ResourceBundle m_resBundle;/**<A localized Resource Bundle .properties file*/
    /**
     * Starts as "en" and is overwritten by whichever constructor or fallback ran last.
     */
    private static String res_lang_name = "en"; /**< resource language name (e.g. en, ja, zh, etc...)*/
	private Locale locale = null;
    /**
     * Default constructor.*/
    
	 public AppResourceManager()
	 {
		 
	 }
	 
	 /**
	 * @param args.  String[] array containing parameters passed in from the command line or applet
	 * Specifies a BUNDLE, the default localized resource bundle  
	 *looks in the command line arguments and sets the LANGUAGE value this value is used to update the BUNDLE
	 **/	
	 
	public AppResourceManager(String[] args)
	{
		String resBundle = BUNDLE;
		// Runs before the loop so that Locale.getDefault() there already reflects the FORMAT
		// locale where one exists.
		setDefaultLocale();
		for(int i = 0; i < args.length; i++)
		{
		    // Matching is case-insensitive and by prefix, so "language=fr" and "LANGUAGE=fr" both
		    // count; the first argument that yields a language ends the loop.
		    if(!args[i].toLowerCase().startsWith(LANGUAGE.toLowerCase()))
		    {
		        // This param is not a language parameter.  Continue.
		        continue;
		    }
		    
		    //It is assumed that the language string in the BUNDLE path is identical to the language property name.
			String[] tokens = args[i].split("=");
			// Only "LANGUAGE=xx" with a non-blank value selects a bundle; a value that itself
			// holds '=' gives more than two tokens and falls to the desktop language.
			if(tokens.length == 2 && tokens[1].trim().length() > 0)
			{
			    if (tokens[1].equalsIgnoreCase("DESKTOP"))
			    {
			        String lang = Locale.getDefault().getLanguage();
					// DESKTOP gives, for example, "com.valtarex.client.res.Res_ja" under a Japanese
					// default locale.
					resBundle += "_" + lang;
					res_lang_name = lang;
					Trace.logInfo(TRACE_CONTEXT, "AppResourceManager.contructor() Language [DESKTOP][" + resBundle + "]");
			        break;
			    }//IF
			    
			    
				// The value is appended untrimmed, so " fr" would name a bundle that does not
				// exist and trigger the English fallback.
				resBundle += "_" + tokens[1]; 
				res_lang_name = tokens[1];
				Trace.logInfo(TRACE_CONTEXT, "AppResourceManager.contructor() Language [" + tokens[1] + "][" + resBundle + "]");
				break;
			}//if
			else
			{
			    String resLang = Locale.getDefault().getLanguage();
			    System.out.println("locale::"+resLang);
			    // The loop does not break here, so a later well-formed LANGUAGE argument appends a
			    // second suffix, such as "Res_en_fr".
			    resBundle += "_" + resLang;
			    res_lang_name = resLang;
			}//else
		}//for
		
		addBundle(resBundle);
	}//constructor
	
	// Uses the FORMAT category default locale when Locale.Category is available
	public Locale setDefaultLocale(){
		if (locale == null)
			try {
				// Looked up by reflection so the class still loads where Locale.Category is
				// absent; in that case the plain default locale is used.
				Class<?> localeClass = Class.forName("java.util.Locale");
				Class<?> catClazz = Class.forName("java.util.Locale$Category");
				Object formatCategory = null;
				
				for (Object cat : catClazz.getEnumConstants()){
					if (cat.toString().equals("FORMAT"))
						formatCategory = cat;
				}
				
				Method  getDefaultMethod = localeClass.getMethod("getDefault", catClazz);
				
				// getDefault(Category) is static, so the receiver passed to invoke is ignored.
				locale = (Locale) getDefaultMethod.invoke(Locale.getDefault(), formatCategory);

				// Makes the FORMAT locale the global default, which affects every later
				// Locale.getDefault() in the process.
				Locale.setDefault(locale);

			} catch (ClassNotFoundException e) {
				locale = Locale.getDefault();
			} catch (NoSuchMethodException e) {
				// On these failures locale stays null and null is returned, so the next call tries
				// again.
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		
		return locale;
	}
	
	
	 /**
		 * @param pathToResourceFile.  String containing path to the localized resource file.
		 *this constructor is conventient if the user wants to specify their own resource file
		 **/	
	 public AppResourceManager(String pathToResourceFile)
	 {
		// This path skips setDefaultLocale, so the default locale is left unchanged.
		addBundle(pathToResourceFile);
	 }
	 
	 public void addBundle(String path)
	 {
	     try
	     {
	     	m_resBundle = ResourceBundle.getBundle(path);
	     	
	     	Trace.logInfo(TRACE_CONTEXT, "AppResourceManager.addBundle() [" + path + "]");
	     }
	     catch (MissingResourceException e)
	     {
	         // If the English bundle is missing too, this call throws MissingResourceException out
	         // of the constructor.
	         m_resBundle = ResourceBundle.getBundle(DEFAULT_BUNDLE);
	         res_lang_name = "en";
	         Trace.logError(TRACE_CONTEXT, "AppResourceManager.addBundle() Not Available [" + path + "]");
			 Trace.logError(TRACE_CONTEXT, "AppResourceManager.addBundle() Using Default [" + DEFAULT_BUNDLE +  "]");
	     }//catch
	 }//addBundle
	 
    /**
     * A method to return a localized string for the identified key
     * @param key A String which identifies the key in the resource file.
     * @return A String which contains a localized string.
     */
     public static String get(String key)
     {
         String res = getStringImpl(key);
         if(res == null)
         {
             // Unlike get(key, parameter), this never returns null.
             res = MISSING_RES_PREFIX + key + MISSING_RES_SUFFIX;
         }//if
         return res;
     }//get()

    /**
     * A method to return a localized string for the identified key
     * and formating it with the input parameters 
     * @param key A String which identifies the key in the resource file.
     * @param parameter.  An Object array containing objects that are inserted into the string formating.
     * @return A String which contains a localized string.
     * 
     */
      
   
   
    public static String get(String key, Object[] parameter)
    {
        // Returns null for a missing key, with no marker; a null parameter array returns the raw
        // string unformatted.
        String val = getStringImpl(key);
        if (val != null && parameter != null)
        {
            val = Format.QuotedMsgFormat(val, parameter);
        }//if
        return val;
    } 
     
    /**
     * A private method to return a String for the identified key
     * This method simply looks up the key in the resource file.  
     * No post processing is performed on the returned String.
     * @param key A String which identifies the key in the resource file.
     * @return A String which contains a localized string.
     */
    private static String getStringImpl(String key)
    {
        String val = null;
        
        // Stays null until some constructor has loaded a bundle, so lookups made before that
        // return null.
        if(m_resBundle != null)
        {
            try 
            {
                val = m_resBundle.getString(key);
            }//try
            catch (MissingResourceException e)
            {
                // Logged at info level, because missing keys are an expected case that callers
                // handle.
                Trace.logInfo(TRACE_CONTEXT, "Missing resource: " + key);
            }//catch
        }//if
        return val;
    }//getStringImpl()

    public static String getResLangName()
    {
        return res_lang_name;
    }//getResLangName()
}//class AppResourceManager
