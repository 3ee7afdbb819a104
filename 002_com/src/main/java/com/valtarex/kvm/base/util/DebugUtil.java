/*
 * Prints a component's preferred size, then recurses into each child of a container with four more
 * spaces of indent, so the output lists the whole component tree.
 */
package com.valtarex.kvm.base.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.PrintStream;

/**
 * A collection of useful (i.e., handy for debugging) utility methods.
 */
public class DebugUtil {
    void printChildComponentSizes(PrintStream out, String indent, Component c) {
        Dimension prefSize = c.getPreferredSize();
        out.println("MainWindow:" + indent +
                " Component(" + c.getClass().getName() + ")" +
                ":  " + prefSize.width + "x" + prefSize.height);

        // Recursion stops at components that are not containers, and an empty container prints
        // only its own line.
        if (c instanceof Container) {
            Container container = (Container)c;
            for (int i = 0; i < container.getComponentCount(); i++) {
                printChildComponentSizes(out, indent + "    ", container.getComponent(i));
            }
        }
    }
}
