package com.valtarex.vm;

import static com.valtarex.app.kvm.ViewerTestSupport.PASSWORD;
import static com.valtarex.app.kvm.ViewerTestSupport.USER;
import static com.valtarex.app.kvm.ViewerTestSupport.messageDialog;
import static com.valtarex.app.kvm.ViewerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Constants;
import com.valtarex.util.PropertyManager;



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
        System.setProperty("vmapi.user", USER);
        System.setProperty("vmapi.password", PASSWORD);
        VirtualMedia.main(new String[] { "ip=127.0.0.1", "user=" + USER, "password=wrong" });
        // closing this message would end the client (and this test's JVM), so it is left open
        waitFor("the invalid password message", 10000, () -> messageDialog(AppResourceManager.get("VirtualMedia_InvalidPassword")));
        // The default of -1 keeps a missing property from ever matching the not-running value.
        waitFor("the session marked not running", 10000, () -> PropertyManager.getIntProperty("AVMP_STATUS", -1) == Constants.AVMP_NOT_RUNNING.intValue());
        assertEquals(false, VMMenuHandler.getNativeLibrary().isVMRunning());
    }
}
