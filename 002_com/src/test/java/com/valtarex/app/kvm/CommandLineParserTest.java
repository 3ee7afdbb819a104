package com.valtarex.app.kvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtarex.util.PropertyManager;
import org.junit.Test;

/**
 * The viewer's command line, parsed as DefaultViewerMainController.initialize parses it.
 */
public class CommandLineParserTest
{
    private static void parse(String... args)
    {
        // Results land in the static PropertyManager and stay there for later tests in the same
        // JVM.
        new DefaultViewerObjectFactory().newCommandLineParser().parse(args, null);
    }

    @Test
    public void viewerArgumentsLandInProperties()
    {
        parse("ip=127.0.0.1", "KMPort=5901", "user=admin", "passwd=secret", "vm=1",
              "title=\"My Server\"", "csrfToken=a=b", "vmprivilege=true", "unknown=x");
        assertEquals("127.0.0.1", PropertyManager.getStringProperty("HOST"));
        assertEquals("5901", PropertyManager.getStringProperty("KMPORT"));
        // VPORT is not given on the command line, so 2068 comes from the parser.
        assertEquals("2068", PropertyManager.getStringProperty("VPORT"));
        assertEquals("admin", PropertyManager.getStringProperty("USERNAME"));
        assertEquals("secret", PropertyManager.getStringProperty("PASSWORD"));
        // vm is stored as an Integer, not as the text.
        assertEquals(Integer.valueOf(1), PropertyManager.getProperty("VM_STYLE"));
        assertEquals("My Server", PropertyManager.getStringProperty("TITLE"));
        assertEquals("a=b", PropertyManager.getStringProperty("CSRFTOKEN"));
        assertEquals("true", PropertyManager.getStringProperty("vmprivilege"));
        assertNull(PropertyManager.getProperty("unknown"));
    }

    @Test
    public void pathArgumentExpandsIntoHostAndPort()
    {
        // Only the a: and p: parts are used; "c:bad:part", which has a second colon, sets no
        // CHANNEL.
        parse("path=a:localhost,p:2070 x:1 c:bad:part");
        assertEquals("localhost", PropertyManager.getStringProperty("HOST"));
        assertEquals("2070", PropertyManager.getStringProperty("PORT"));
        assertNull(PropertyManager.getProperty("CHANNEL"));
    }
}
