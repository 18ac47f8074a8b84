/*
 * Test driver for the migration window. It runs Main on a thread and, from the Swing side, picks
 * the From and To folders given as arguments, clicks Migrate and answers every dialog with its
 * first button (OK or Yes), printing the window title and each dialog message. The last answer,
 * Yes to quitting, lets Main end the process.
 */
package com.solvatro.DPP.Migrate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class WindowDriver {
    private static final String[] BUTTONS = { "Select \"From\" RIP", "Select \"To\" RIP", "Migrate" };
    private static int clicked = 0;
    private static int chosen = 0;

    public static void main(String[] folders) throws Exception {
        new Thread(() -> Main.main(new String[0])).start();
        while (true) {
            Thread.sleep(250);
            SwingUtilities.invokeAndWait(() -> poll(folders));
        }
    }

    private static void poll(String[] folders) {
        for (Window w : Window.getWindows()) {
            if (!w.isShowing())
                continue;
            JFileChooser fc = (JFileChooser) find(w, JFileChooser.class, null);
            JOptionPane op = (JOptionPane) find(w, JOptionPane.class, null);
            if (fc != null) {
                fc.setSelectedFile(new File(folders[chosen++]));
                fc.approveSelection();
                return;
            }
            if (op != null) {
                System.out.println("Dialog: " + op.getMessage());
                op.setValue(Integer.valueOf(JOptionPane.OK_OPTION)); // OK and Yes are both 0
                return;
            }
        }
        for (Window w : Window.getWindows()) {
            JButton b = clicked < BUTTONS.length ? (JButton) find(w, JButton.class, BUTTONS[clicked]) : null;
            if (w instanceof JFrame && w.isShowing() && b != null && b.isEnabled()) {
                if (clicked++ == 0)
                    System.out.println("Frame: " + ((JFrame) w).getTitle());
                // Later, because the chooser it opens is modal.
                SwingUtilities.invokeLater(b::doClick);
            }
        }
    }

    private static Component find(Component c, Class<?> type, String text) {
        if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText())))
            return c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, type, text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
