/*
 * Holds a named keyboard macro in two separate forms: a MacroKeyStroke list and a KeyStroke array.
 * The list is filled by addKeystroke and read by getKeystrokes and getKeyCodes. The array is set
 * by the constructors and used by getStorageString and getKeyStrokes. The macro also carries an
 * ID, keyboard language, icon index, toolbar and global flags, and isAltF and isCtrlAltF flags.
 * getStorageString writes the text that the storage-string constructor reads back, and the ID is
 * kept outside that text.
 */
package com.valtarex.app.kvm.macros;

import com.valtarex.base.exceptions.ExceptionRequestFailed;
import com.valtarex.util.log.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class KeyboardMacro
{
    private static final String TRACE_CONTEXT = "KeyboardMacro";
    public static final String KEY_MACROPREFIX = "MACRO_";
    protected List<MacroKeyStroke> m_keyStrokeList = new ArrayList<MacroKeyStroke>();
    private boolean isAltF = false;
    private boolean isCtrlAltF = false;

    private String m_szID;

    private KeyStroke[] m_keyStrokes;

    private String m_strName;

    private int m_nIconIndex;

    private boolean m_bGlobalMacro = false;

    private String m_szKeyboardLanguage;

    private boolean m_bMacroOnToolbar = false;

    /**
     * Sets only the name; the ID, language and KeyStroke array stay null, and getStorageString
     * needs the array.
     */
    public KeyboardMacro(String Name)
    {
        m_strName = Name;
    }

    public KeyboardMacro(String Name, String id)
    {
        m_strName = Name;
        m_szID = id;
    }

    /**
     * Each list element is cast to KeyStroke, so any other element type throws ClassCastException.
     * The array holds the same objects as the list, not copies; the icon index stays 0 and the
     * toolbar flag false.
     */
    public KeyboardMacro(String szID, String szMacroName, String szKeyboardLanguage, List keyStrokes, boolean bGlobalMacro)
    {
        m_szID = szID;
        m_strName = szMacroName;
        m_szKeyboardLanguage = szKeyboardLanguage;
        m_bGlobalMacro = bGlobalMacro;
        m_keyStrokes = new KeyStroke[keyStrokes.size()];
        for ( int i = 0; i < keyStrokes.size(); i++ )
        {
            m_keyStrokes[i] = (KeyStroke) keyStrokes.get( i );
        }
    }

    public KeyboardMacro(String szID, String macroName, List keyStrokes, int nIconIndex, boolean bMacroOnToolbar, boolean bGlobalMacro, String szKeyboardLanguage)
    {
        m_szID = szID;
        m_strName = macroName;
        m_nIconIndex = nIconIndex;
        m_bMacroOnToolbar = bMacroOnToolbar;
        m_bGlobalMacro = bGlobalMacro;
        m_szKeyboardLanguage = szKeyboardLanguage;
        m_keyStrokes = new KeyStroke[keyStrokes.size()];
        for ( int i = 0; i < keyStrokes.size(); i++ )
        {
            m_keyStrokes[i] = (KeyStroke) keyStrokes.get( i );
        }
    }

    /*
     * Constructor that creates a KeyboardMacro from a storage string obtained
     * through getStorageString(). szID is provided as a parameter, as IDs are
     * not included in storage strings.
     */
    public KeyboardMacro(String szID, String szStorageString, boolean bIsGlobalMacro) throws ExceptionRequestFailed
    {
        // Storage layout is name,language,icon,toolbarFlag, followed by triples of
        // usb,type,keycap. Example: "Boot,en,3,1,58,2,F1" produces one F1 keystroke. A comma or
        // percent sign in the name is stored as %2C or %25. A trailing incomplete triple is
        // silently dropped, and any parse error is rethrown as ExceptionRequestFailed.
        try
        {
            String tokens[] = szStorageString.split( "," );
            int i = 0;
            m_szID = szID;
            m_strName = tokens[i++].replace( "%2C", "," ).replace( "%25", "%" );
            m_szKeyboardLanguage = tokens[i++];
            // A non-numeric icon token throws NumberFormatException, and too few tokens throw
            // ArrayIndexOutOfBoundsException; the catch below turns both into
            // ExceptionRequestFailed.
            m_nIconIndex = new Integer( tokens[i++] );
            // Only the exact token "1" sets the toolbar flag; "01" or "true" read as false.
            m_bMacroOnToolbar = (tokens[i++].compareTo( "1" ) == 0);
            m_bGlobalMacro = bIsGlobalMacro;

            Vector vKeyStrokes = new Vector();

            while ( i < tokens.length )
            {
                int nKey = new Integer( tokens[i++] );
                if ( i < tokens.length )
                {
                    int nType = new Integer( tokens[i++] );
                    if ( i < tokens.length )
                    {
                        String szKeyCap = tokens[i++];
                        KeyStroke keyStroke = new KeyStroke( nType, nKey, szKeyCap );
                        vKeyStrokes.add( keyStroke );
                    }
                }
            }
            m_keyStrokes = new KeyStroke[vKeyStrokes.size()];
            vKeyStrokes.toArray( m_keyStrokes );
        }
        catch ( Exception e )
        {
            Trace.logError( TRACE_CONTEXT, e.getMessage(), e );
            throw new ExceptionRequestFailed( e.getMessage() );
        }
    }

    /*
     * Copy constructor
     */
    public KeyboardMacro(KeyboardMacro source, boolean bNew)
    {
        try
        {
            if ( bNew == true )
            {
                // A new copy gets the prefix followed by the current millisecond clock value, so
                // it is stored separately from its source.
                m_szID = KEY_MACROPREFIX + System.currentTimeMillis();
            }
            else
            {
                m_szID = new String( source.m_szID );
            }
            // The toolbar flag, the MacroKeyStroke list and the two Alt flags are not copied and
            // keep their defaults. Each KeyStroke is copied individually, so the two macros share
            // no keystroke objects.
            m_strName = new String( source.m_strName );
            m_nIconIndex = source.m_nIconIndex;
            m_bGlobalMacro = source.m_bGlobalMacro;
            m_szKeyboardLanguage = source.m_szKeyboardLanguage;
            m_keyStrokes = new KeyStroke[source.m_keyStrokes.length];
            for ( int i = 0; i < source.m_keyStrokes.length; i++ )
            {
                m_keyStrokes[i] = new KeyStroke( source.m_keyStrokes[i] );
            }
        }
        catch ( NullPointerException e )
        {
            // A null source, or a source whose name or array is null, ends here: the error is
            // logged and the object stays partly filled instead of the constructor throwing.
            Trace.logError( TRACE_CONTEXT, "(KeyboardMacro copy constructor) KeyboardMacro parameter was null.", e );
        }
    }

    public void addKeystroke(MacroKeyStroke k)
    {
        m_keyStrokeList.add( k );
    }

    public String getName()
    {
        return m_strName;
    }

    public final void setName(String nName)
    {
        m_strName = nName;
    }

    public List<MacroKeyStroke> getKeystrokes()
    {
        // Returns a read-only view; additions go through addKeystroke, and the view shows them
        // afterwards.
        return Collections.unmodifiableList( m_keyStrokeList );
    }

    public boolean isIsAltF()
    {
        return isAltF;
    }

    public boolean isIsCtrlAltF()
    {
        return isCtrlAltF;
    }

    public void setIsAltF(boolean altf)
    {
        isAltF = altf;
    }

    public void setIsCtrlAltF(boolean ctrlaltf)
    {
        isCtrlAltF = ctrlaltf;
    }

    public List<Integer> getKeyCodes()
    {
        List<Integer> keys = new ArrayList<Integer>();

        for ( int x = 0; x < m_keyStrokeList.size(); x++ )
        {
            MacroKeyStroke key = m_keyStrokeList.get( x );
            // Collects only press entries, so a key pressed and released contributes one code;
            // null entries are skipped.
            if ( key != null && key.m_isPress == true )
            {
                keys.add( key.getKeyCode() );
            }
        }
        return keys;
    }

    public String getID()
    {
        return m_szID;
    }

    public boolean isGlobalMacro()
    {
        return m_bGlobalMacro;
    }

    public final void setGlobalMacro(boolean bGlobalMacro)
    {
        m_bGlobalMacro = bGlobalMacro;
    }

    public final String getStorageString()
    {
        // % is escaped before the comma, so "A,50%" becomes "A%2C50%25". The reader decodes %2C
        // first and then %25, which restores "A,50%". The language is written unescaped and must
        // not contain a comma.
        String szReturn = m_strName.replace( "%", "%25" ).replace( ",", "%2C" ) + "," + m_szKeyboardLanguage + "," + m_nIconIndex + "," + (m_bMacroOnToolbar ? "1" : "0");
        for ( int i = 0; i < m_keyStrokes.length; i++ )
        {
            szReturn += ("," + m_keyStrokes[i].getStorageString());
        }
        return szReturn;
    }

    public final KeyStroke[] getKeyStrokes()
    {
        // Returns the internal array itself, so changes the caller makes to it change this macro.
        return m_keyStrokes;
    }
}
