package com.valtarex.vm;

import static com.valtarex.vm.SwingTestUtil.messageDialog;
import static com.valtarex.vm.SwingTestUtil.waitFor;
import static org.junit.Assert.assertEquals;

import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Constants;
import com.valtarex.util.PropertyManager;

import java.util.concurrent.Callable;

import javax.swing.JDialog;

import org.junit.Test;

/**
 * The stand-alone client started with a wrong password: the VMAPI stand-in refuses the login and
 * the client shows its invalid-password message instead of a session.
 */
public class VirtualMediaLoginTest
{
    @Test
    public void aWrongPasswordIsRefused() throws Exception
    {
        System.setProperty("vmapi.user", "admin");
        System.setProperty("vmapi.password", "secret");
        VirtualMedia.main(new String[] { "ip=127.0.0.1", "user=admin", "password=wrong" });
        // closing this message would end the client (and this test's JVM), so it is left open
        waitFor("the invalid password message", 10000, new Callable<JDialog>()
        {
            public JDialog call()
            {
                return messageDialog(AppResourceManager.get("VirtualMedia_InvalidPassword"));
            }
        });
        waitFor("the session marked not running", 10000, new Callable<Boolean>()
        {
            public Boolean call()
            {
                return PropertyManager.getIntProperty("AVMP_STATUS", -1) == Constants.AVMP_NOT_RUNNING.intValue();
            }
        });
        assertEquals(false, VMMenuHandler.getNativeLibrary().isVMRunning());
    }
}
