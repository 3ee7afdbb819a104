/*
 * Creates Swing actions by loading a class by its full name at runtime, looking up a public
 * constructor with exact parameter types, and calling it with the caller's arguments. Each factory
 * returns null if the class cannot be loaded or built, so callers must check for null before using
 * the result. Every failure is printed to standard error. The three factories that take a
 * DefaultViewerMainController also log the failure through Trace, tagged with TRACE_CONTEXT.
 */
package com.valtarex.app;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.vm.actions.VMMenuHandler;
import com.valtarex.util.log.Trace;

import java.lang.reflect.Constructor;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class ActionHandler
{
    private static final String TRACE_CONTEXT = "ActionHandler";

    public ActionHandler()
    {
    }

    public static AbstractAction getVMRDocAction(ViewerMainController controller)
    {
        AbstractAction action = null;

        try
        {
            // Class.forName throws ClassNotFoundException when the class is not on the classpath;
            // the catch below then leaves action null.
            Class c = Class.forName("com.valtarex.app.vm.dialogs.ssi.actions.VMDROCAction");

            // getConstructor finds only a public constructor whose declared parameter types match
            // these exactly, so a constructor taking a supertype of ViewerMainController is not
            // found and NoSuchMethodException is thrown.
            Constructor con = c.getConstructor(new Class[] 
                                                         { ViewerMainController.class });

            // An exception thrown inside the constructor arrives wrapped in
            // InvocationTargetException, and a class that is not an AbstractAction fails this
            // cast; both are caught below.
            action = (AbstractAction)con.newInstance(new Object[]{controller});
        }
        catch (Exception e)
        {
            // Catching every Exception turns any failure into a null return, so the caller sees no
            // exception.
            e.printStackTrace();
        }

        return action;
    }

    public static AbstractAction getVMMountAction(ViewerMainController controller, VMMenuHandler menuHandler)
    {
        AbstractAction action = null;

        try
        {
            Class c = Class.forName("com.valtarex.app.vm.dialogs.ssi.actions.VMMountAction");

            Constructor con = c.getConstructor(new Class[] 
                                                         { ViewerMainController.class, VMMenuHandler.class });

            action = (AbstractAction)con.newInstance(new Object[]{controller, menuHandler});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return action;
    }

    public static AbstractAction getVMUnMountAction(ViewerMainController controller, VMMenuHandler menuHandler, JMenuItem menuItem)
    {
        AbstractAction action = null;

        try
        {
            Class c = Class.forName("com.valtarex.app.vm.dialogs.ssi.actions.VMUnmountAction");

            // All three types must match the constructor's declared order: controller, menu
            // handler, menu item.
            Constructor con = c.getConstructor(new Class[] 
                                                         { ViewerMainController.class, VMMenuHandler.class, JMenuItem.class });

            // Null arguments are passed to the constructor as they are; reflection rejects null
            // only for primitive parameters.
            action = (AbstractAction)con.newInstance(new Object[]{controller, menuHandler, menuItem});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return action;
    }

    public static AbstractAction getVideoSliderAction(DefaultViewerMainController controller)
    {
        AbstractAction action = null;

        try
        {
            Class c = Class.forName("com.valtarex.app.slider.actions.VideoSliderAction");

            // The lookup uses DefaultViewerMainController itself, not ViewerMainController, so the
            // target needs a constructor declared with that exact type.
            Constructor con = c.getConstructor(new Class[] { DefaultViewerMainController.class });

            action = (AbstractAction)con.newInstance(new Object[] { controller });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // This factory both prints the error and records it through Trace with the method name
            // as a prefix.
            Trace.logError(TRACE_CONTEXT, "getVideoSliderAction: " + e.toString(), e);
        }

        return action;
    }

    public static AbstractAction getManualVideoAdjustAction(DefaultViewerMainController controller)
    {
        AbstractAction action = null;

        try
        {
            Class c = Class.forName("com.valtarex.app.kvm.video.ManualVideoAdjustAction");

            Constructor con = c.getConstructor(new Class[] { DefaultViewerMainController.class });

            action = (AbstractAction)con.newInstance(new Object[] { controller });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Trace.logError(TRACE_CONTEXT, "getManualVideoAdjustAction: " + e.toString(), e);
        }

        return action;
    }

    public static AbstractAction getSmartCardControlAction(DefaultViewerMainController controller)
    {
        AbstractAction action = null;

        try
        {
            Class c = Class.forName("com.valtarex.app.smartcard.SmartCardControlAction");

            Constructor con = c.getConstructor(new Class[] { DefaultViewerMainController.class });

            action = (AbstractAction)con.newInstance(new Object[] { controller });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Trace.logError(TRACE_CONTEXT, "getSmartCardControlAction: " + e.toString(), e);
        }

        return action;
    }
}
