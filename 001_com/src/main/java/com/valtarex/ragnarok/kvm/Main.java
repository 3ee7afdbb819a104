package com.valtarex.ragnarok.kvm;

import com.valtarex.app.options.YPage;
import com.valtarex.common.Messages;
import com.valtarex.common.Platform;
import com.valtarex.common.Settings;
import com.valtarex.common.log.Logger;
import java.util.ArrayList;

public class Main 
{
    static String appName;
    
    protected static ArrayList instances;
    
    private static final String[] encodedStrings = new String[] {
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), 
        };

    static
    {
        appName = decodeString(toXorChars(""));
        instances = new ArrayList<>();
    }

    public void run(final String[] parms) throws Exception
    {
        YPage opts = new YPage();
        ToolbarPanel top = new ToolbarPanel();
        ToolbarPanel bottom = new ToolbarPanel();
        bottom.setSecondary(true);
        
        ViewerApp viewer = new ViewerApp(top, bottom);
        top.setViewer(viewer);
        bottom.setViewer(viewer);
        viewer.start(opts, parms);
        viewer.show();
    }

    public static void main(String[] args)
    {
        try 
        {       
            if (Logger.isEnabled() == false)
            {
                Logger.configure(null);
            }
            
            new Messages(args);

            if (Platform.isLinux())
            {
                System.out.println(encodedStrings[5]);
                System.setProperty(encodedStrings[4], Messages.getString(encodedStrings[1]));
                System.setProperty(encodedStrings[3], encodedStrings[2]);
            }

            Settings.setOption(encodedStrings[0], Boolean.valueOf(false));
            
            Main main = new Main();
            main.run(args);
        }
        catch (Throwable t) 
        {
            t.printStackTrace();
            System.exit(1);
        }
    }

    // Single-character strings get their only char flipped; longer ones are returned as they are.
    private static char[] toXorChars(final String string)
    {
        char[] chars = string.toCharArray();
        int length;
        do
        {
            length = chars.length;
            if (length >= 2)
            {
                return chars;
            }
        }
        while (length == 0);
        chars[0] ^= 0x39;
        return chars;
    }

    // XORs each char with a five-value rolling key and interns the result.
    private static String decodeString(final char[] chars)
    {
        int length = chars.length;
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 68; break;
                case 1:
                    key = 119; break;
                case 2:
                    key = 18; break;
                case 3:
                    key = 22; break;
                default:
                    key = 57;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < length);
        return new String(chars).intern();
    }
}
