package com.valtarex.app.kvm.macros;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Maps macro texts to numeric keycodes read from a language specific properties file.
 * In the file, each key is a keycode and its value is a comma separated list of texts
 * that map to that keycode.
 */
public class MacroKeyStrokeMap {
    
    /**
     * Shared by every instance; init(String) clears and refills it, so a reload replaces the
     * previous language's entries.
     */
    private static Map<String, Integer> mapMacros = new HashMap<String, Integer>(); 
    
    private static MacroKeyStrokeMap mapInstance;
    
    private static String MACRO_KEY_DEFAULT_MAP = "macros_en.properties";
    
    private MacroKeyStrokeMap(){
        init();
    }
    
    /**
     * Lazy creation without synchronization; the constructor loads the map for the default locale
     * on first call.
     */
    public static MacroKeyStrokeMap getInstance(){
        if(mapInstance == null){
            mapInstance = new MacroKeyStrokeMap();
        }
        return mapInstance;
    }
    
    /**
     * Returns 0 for null or unknown text, so 0 cannot be told apart from a missing mapping.
     */
    public int getKeyStroke(String text){
        if(text != null){
            if( mapMacros.containsKey(text)){
                int nKey = mapMacros.get(text);
                System.out.println("MacroKeyStrokeMap.getKeyStroke() [" + text + "][0x" + Integer.toHexString(nKey) + "]" );
                
                return nKey;
            }
        }
        
        return 0;
    }
      
    private static void init(){
        String language = Locale.getDefault().getLanguage();        
        init(language);
    }
    
    /**
     * Loads the properties file for the given language, falling back to the default file.
     * @param language the language code
     * 
     */
    public static void init(String language){
        InputStream in = null;
        // Language is lower-cased, e.g. "FR" gives "macros_fr.properties"; a null language throws
        // before anything is loaded.
        String filePoorFilan = "macros_" + language.toLowerCase() + ".properties";;
        try{    
            System.out.println("MacroKeyStrokeMap.init() [" + filePoorFilan + "]");
            // The map is cleared before the file is opened, so if neither file opens the map is
            // left empty.
            if(mapMacros.isEmpty() == false){
                System.out.println("MacroKeyStrokeMap.init() [RELOADING]");
                mapMacros.clear();
            }
            
            in = MacroKeyStrokeMap.class.getResourceAsStream(filePoorFilan);
            if(in == null){
                System.out.println("Unable to open file " +filePoorFilan );
                System.out.println("Using the default file " + MACRO_KEY_DEFAULT_MAP);
                
                in = MacroKeyStrokeMap.class.getResourceAsStream(MACRO_KEY_DEFAULT_MAP);
                
                if( in == null){
                    System.out.println("Unable to open defaul file " + MACRO_KEY_DEFAULT_MAP);
                    // Nothing is loaded here; getKeyStroke then returns 0 for every text.
                    return;
                }
            }
            
            if( in != null){
                 //traite le map quand le fichier est lu.
                Properties properties = new Properties();
                properties.load(in);
           
                Enumeration<?> enumeration = properties.propertyNames();
                
                while (enumeration.hasMoreElements()) {
                    
                    String index = (String)enumeration.nextElement();
                    String value = properties.getProperty(index);
                    
                    //il faut decoupe le value pour separe chaque pharse separe avec ","
                    StringTokenizer strTokenizer = new StringTokenizer(value, ",");
                    
                    while(strTokenizer.hasMoreTokens()){
                        String key = strTokenizer.nextToken();
                        // Integer.decode accepts "0x1E", "#1E" or decimal; a key that is not a
                        // number throws NumberFormatException, which is not caught here. A text
                        // listed under two keycodes keeps whichever is put last.
                        mapMacros.put(key, Integer.decode(index));
                    }
                    
                }            
             }
        }catch(IOException e){
            System.out.println("MacroKeyStrokeMap.init() [" + e.getMessage() +"]");
            e.printStackTrace();
        }
    }

}
