/*
 * Test driver of the components dialog: runs ControlMain with the arguments given, ticks "Roam
 * Server" in the SOAR Components dialog and presses OK in it and in every message that follows,
 * until ControlMain exits.
 */
package com.solvatro.DPP.SOAR.Control;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public final class ComponentsDialogDriver {
    public static void main(String[] args) throws Exception {
        new Thread(() -> ControlMain.main(args)).start();
        while (true) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof JDialog) {
                        if ("SOAR Components".equals(((JDialog) w).getTitle())) {
                            click(w, "Roam Server");
                        }
                        click(w, "OK");
                    }
                }
            });
        }
    }

    private static void click(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                ((AbstractButton) child).doClick();
            } else if (child instanceof Container) {
                click((Container) child, text);
            }
        }
    }
}
