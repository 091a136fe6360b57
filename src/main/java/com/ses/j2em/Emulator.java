package com.ses.j2em;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import javax.graphics.Display;
import javax.screen.Screen;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The phone on the desktop: one window that shows the current Screen's surface at twice its size,
 * turns desktop keys into the phone's key codes and tells the Screen when it is hidden or shown.
 */
public final class Emulator extends JPanel
{
    private static final int SCALE = 2;
    private static Emulator instance;
    private final JFrame frame;
    private final BufferedImage shown;
    private final Graphics shownGraphics;
    private final Set<Integer> keysDown;
    private final ArrayDeque<int[]> keyEvents;
    private Screen screen;

    private Emulator() {
        this.shown = new BufferedImage(Display.getWidth(), Display.getHeight(), BufferedImage.TYPE_INT_RGB);
        this.shownGraphics = this.shown.getGraphics();
        this.keysDown = new HashSet<Integer>();
        this.keyEvents = new ArrayDeque<int[]>();
        this.setPreferredSize(new Dimension(Display.getWidth() * SCALE, Display.getHeight() * SCALE));
        this.frame = new JFrame("Football");
        this.frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        this.frame.setResizable(false);
        this.frame.add(this);
        this.frame.pack();
        this.frame.addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent event) {
                final int key = deviceKey(event);
                // A held key repeats on the desktop but not on the phone.
                if (key != 0 && Emulator.this.keysDown.add(key)) {
                    Emulator.this.keyEvent(key, true);
                }
            }

            public void keyReleased(final KeyEvent event) {
                final int key = deviceKey(event);
                if (Emulator.this.keysDown.remove(key)) {
                    Emulator.this.keyEvent(key, false);
                }
            }
        });
        this.frame.addWindowListener(new WindowAdapter() {
            public void windowIconified(final WindowEvent event) {
                if (Emulator.this.screen != null) {
                    Emulator.this.screen.hideNotify();
                }
            }

            public void windowDeiconified(final WindowEvent event) {
                if (Emulator.this.screen != null) {
                    Emulator.this.screen.showNotify();
                }
            }
        });
        this.frame.setVisible(true);
    }

    public static synchronized Emulator getInstance() {
        if (instance == null) {
            instance = new Emulator();
        }
        return instance;
    }

    /**
     * Arrows are -1 up, -2 down, -3 left, -4 right; Enter and Space are fire (-5); F1 is the left
     * soft key (-6); Escape, Backspace and F2 the right one (-7); digits keep their characters.
     * Other keys give 0, which the phone does not have.
     */
    private static int deviceKey(final KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.VK_UP: return -1;
            case KeyEvent.VK_DOWN: return -2;
            case KeyEvent.VK_LEFT: return -3;
            case KeyEvent.VK_RIGHT: return -4;
            case KeyEvent.VK_ENTER:
            case KeyEvent.VK_SPACE: return -5;
            case KeyEvent.VK_F1: return -6;
            case KeyEvent.VK_ESCAPE:
            case KeyEvent.VK_BACK_SPACE:
            case KeyEvent.VK_F2: return -7;
            default:
                final char c = event.getKeyChar();
                return c >= '0' && c <= '9' ? c : 0;
        }
    }

    public void setScreen(final Screen screen) {
        this.screen = screen;
    }

    /**
     * Queues a key for the Screen. As on the phone, keys reach it one at a time between frames,
     * never while it updates or paints.
     */
    public void keyEvent(final int key, final boolean pressed) {
        synchronized (this.keyEvents) {
            this.keyEvents.add(new int[] { key, pressed ? 1 : 0 });
        }
    }

    /**
     * Hands the queued keys to the current Screen, then copies its surface to the window.
     */
    public void flushDisplay() {
        if (this.screen != null) {
            for (int[] event = this.nextKey(); event != null; event = this.nextKey()) {
                if (event[1] == 1) {
                    this.screen.keyPressed(event[0]);
                }
                else {
                    this.screen.keyReleased(event[0]);
                }
            }
            synchronized (this.shown) {
                this.shownGraphics.drawImage(this.screen.surface.getImage(), 0, 0, null);
            }
            // As on the phone, each frame starts painting with the whole screen as its clip.
            this.screen.surface.painter.setClip(0, 0, Display.getWidth(), Display.getHeight());
            this.repaint();
        }
    }

    private int[] nextKey() {
        synchronized (this.keyEvents) {
            return this.keyEvents.poll();
        }
    }

    protected void paintComponent(final Graphics graphics) {
        synchronized (this.shown) {
            graphics.drawImage(this.shown, 0, 0, this.getWidth(), this.getHeight(), null);
        }
    }
}
