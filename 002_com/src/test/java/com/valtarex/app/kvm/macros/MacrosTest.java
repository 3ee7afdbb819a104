package com.valtarex.app.kvm.macros;

import static com.valtarex.app.kvm.ViewerTestSupport.clickLater;
import static com.valtarex.app.kvm.ViewerTestSupport.onEdt;
import static com.valtarex.app.kvm.ViewerTestSupport.waitForMenuItem;
import static com.valtarex.app.kvm.macros.StandInViewer.expectLine;
import static com.valtarex.app.kvm.macros.StandInViewer.standIn;
import static org.junit.Assert.assertNull;

import com.valtarex.app.components.MainWindow;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.keyboard.VirtualKeyboard;
import com.valtarex.util.AppResourceManager;

import java.util.TreeSet;

import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The macro menus of the nuova launcher against the appliance stand-in: built-in, server and
 * user macros run from their menus, and a hot key runs its macro instead of reaching the server.
 */
public class MacrosTest
{
    private static MainWindow mainWindow;
    private static DefaultViewerMainController controller;

    @BeforeClass
    public static void startViewer() throws Exception
    {
        mainWindow = StandInViewer.start(false);
        // The controller is read only after start returns, when the main window is showing.
        controller = com.valtarex.nuova.kvm.Main.getMainController();
    }

    private static JMenuItem waitForItem(String... path) throws Exception
    {
        return waitForMenuItem(mainWindow, path);
    }

    @Test
    public void builtInMacrosFromTheStaticMenuSendTheirKeys() throws Exception
    {
        String macros = AppResourceManager.get("MainMenu_Macros");
        String statics = AppResourceManager.get("Softkey_Menu_Static");

        // Ctrl+Alt+Del: the keys are pressed in order and released in reverse order.
        clickLater(waitForItem(macros, statics, AppResourceManager.get("MainMenu_Macros_CtrlAltDel")));
        expectLine("KEY usb=0xe0 press");
        expectLine("KEY usb=0xe2 press");
        expectLine("KEY usb=0x4c press");
        expectLine("KEY usb=0x4c release");
        expectLine("KEY usb=0xe2 release");
        expectLine("KEY usb=0xe0 release");

        // the Alt+F family sits in its own submenu
        clickLater(waitForItem(macros, statics, AppResourceManager.get("Softkey_Menu_Static_Alt_F"), "Alt + F4"));
        expectLine("KEY usb=0x3d press");
        expectLine("KEY usb=0x3d release");
    }

    @Test
    public void serverMacroArrivesInTheServerMenuAndSendsItsKeys() throws Exception
    {
        // Message layout: "Format1", then "en" and "US", then one macro per line with its hot key
        // in brackets first. The length is passed separately from the array.
        final byte[] message = "Format1\nen\nUS\n[F9] + Win + R\n".getBytes("US-ASCII");
        onEdt(() -> {
            // Called on the event thread because its effect is the Server menu, which is checked
            // next.
            controller.getUISession().onKeyboardMacros(message, message.length);
        });

        clickLater(waitForItem(AppResourceManager.get("MainMenu_Macros"), AppResourceManager.get("Softkey_Menu_Server"),
                "Win + R"));
        expectLine("KEY usb=0xe3 press");
        expectLine("KEY usb=0x15 press");
        expectLine("KEY usb=0x15 release");
        expectLine("KEY usb=0xe3 release");
    }

    @Test
    public void userMacroRunsFromItsMenuAndFromItsHotKey() throws Exception
    {
        onEdt(() -> {
            TreeSet<MacroHotkey> local = new TreeSet<MacroHotkey>();
            // Text form: hot key in brackets ([None] when there is none), then the keys. A TreeSet
            // holds the macros, so their order follows the set, not insertion.
            local.add(MacroHotkey.create(MacroHotkey.MACRO_LOCAL, "[None] + Shift (Left) + B"));
            local.add(MacroHotkey.create(MacroHotkey.MACRO_LOCAL, "[Ctrl + F2] + Ctrl (Left) + Y"));
            controller.getMacroHotkeyManager().setMacroHotkeysLocal(local);
        });

        clickLater(waitForItem(AppResourceManager.get("MainMenu_Macros"), AppResourceManager.get("Softkey_Menu_Local"),
                "Shift (Left) + B"));
        expectLine("KEY usb=0xe1 press");
        expectLine("KEY usb=0x05 press");
        expectLine("KEY usb=0x05 release");

        // With keyboard pass-through on (the menus see no keys then), Ctrl+F2 typed as the
        // keyboard support hands keys on runs the macro; F2 stays local
        StandInViewer.passThroughOn();
        // Keys go in as raw USB codes through the virtual keyboard, which is the path keyboard
        // support uses with pass-through on, not as Swing key events.
        VirtualKeyboard vk = controller.getUISession().getVirtualKeyboard();
        vk.sendRawKeyPressed(KeyStroke.USB_CTRL_LEFT);
        vk.sendRawKeyPressed(KeyStroke.USB_F2);
        vk.sendRawKeyReleased(KeyStroke.USB_F2);
        vk.sendRawKeyReleased(KeyStroke.USB_CTRL_LEFT);
        expectLine("KEY usb=0x1c press");
        expectLine("KEY usb=0x1c release");
        // A null means no F2 line arrived within one second: the hot key stayed local.
        assertNull(standIn.waitForLine("KEY usb=0x3b", 1000));

        // without Ctrl held, F2 is no hot key and goes to the server
        vk.sendRawKeyPressed(KeyStroke.USB_F2);
        vk.sendRawKeyReleased(KeyStroke.USB_F2);
        expectLine("KEY usb=0x3b press");
    }
}
