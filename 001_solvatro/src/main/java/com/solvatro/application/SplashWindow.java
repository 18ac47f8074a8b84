/*
 * Shows at most one splash window at a time, owned by a hidden Frame, centred on screen and
 * holding an image loaded through a MediaTracker. splash may block its caller until the first
 * paint, which is signalled through the window's monitor. It then starts a daemon thread that
 * disposes the window after 60 seconds; a click or ensureDisposeSplash disposes it sooner. Nothing
 * happens in a headless environment, and the static instance is guarded by SINGLETON_LOCK.
 */
package com.solvatro.application;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A simple splash window showing an image centred on the screen while a
 * program starts up.  It is disposed when clicked, when ensureDisposeSplash
 * is called, or after a timeout.
 */

public final class SplashWindow extends Window
{

  public static final String SPLASH_PATH_PROP = 
    "com.solvatro.application.splash";

  private static final Object SINGLETON_LOCK = new Object();
  private static final long TIMEOUT_MILLIS = 60000L;
  private static SplashWindow instance = null;
  
  private final Image _image;
  private boolean _paintCalled;

  /**
   * Waits for the image to load fully. If the wait is interrupted or the load fails, the window is
   * sized 0 by 0 and abort marks it as painted, so a caller waiting in splash is not left blocked.
   */
  private SplashWindow(final Image image) {
    //Create a Splash Screen;
    super(new Frame());
    _image = image;
    MediaTracker mt = new MediaTracker(this);
    mt.addImage(image, 0);
    try
    {
      mt.waitForID(0);
    }
    catch (InterruptedException ex)
    {
      setSize(0,0);
      abort();
      return;
    }
    if (mt.isErrorID(0))
    {
      setSize(0,0);
      abort();
      return;
    }
    final int width = image.getWidth(this);
    final int height = image.getHeight(this);
    setSize(width, height);
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the window: a 400 by 300 image on a 1280 by 1024 screen is placed at (440, 362).
    setLocation((screenSize.width-width)/2, (screenSize.height-height)/2);
    addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent me) {
        // abort releases any thread still waiting for the first paint before the window is
        // disposed.
        abort();
        ensureDisposeSplash();
      }
    });
  }
  
  synchronized private void abort() {
    _paintCalled = true;
    notifyAll();
  }

  /** Paint directly, without clearing the background first. */
  public void update(Graphics g)
  {
      paint(g);
  }
  
  public void paint(Graphics graphics)
  {
    graphics.drawImage(_image, 0, 0, this);
    synchronized(this) {
      // Only the first paint notifies waiting threads; later repaints just redraw the image.
      if (!_paintCalled) {
        _paintCalled = true;
        notifyAll();
      }
    }
  }


  /** splash: show the given image in a splash window.  May be called from
   * any thread; when called outside the AWT event thread we wait until the
   * window has been painted before returning.  waitForID has no timeout, so
   * loading the image may block.
   * @param image the image to show on this splash
   */
  public static final void splash(Image image)
  {
    if (GraphicsEnvironment.isHeadless())
    {
      return;
    }
    boolean runSplash = false;
    synchronized(SINGLETON_LOCK) {
      // A call while a splash already exists, or with a null image, does nothing. Only
      // OutOfMemoryError from construction propagates; any other failure leaves instance null, and
      // no window is shown.
      if (instance == null && image != null) {
        try
        {
          instance = new SplashWindow(image);
          runSplash = true;
        }
        catch (OutOfMemoryError oom)
        {
          throw oom;
        }
        catch (Throwable t)
        {
          //the splash is optional: carry on without it
        }
      }
    }
    if (runSplash) {
      instance.show();
      // Waiting on the AWT event thread would block the paint that ends the wait, so only other
      // threads wait here; an interrupt ends the wait early.
      if (!EventQueue.isDispatchThread())
      {
        synchronized(instance) {
          while(!instance._paintCalled) {
            try
            {
              instance.wait();
            }
            catch (InterruptedException ex)
            {
              break;
            }
          }
        }
      }
      Runnable timeoutTask = new Runnable(){
          public void run()
          {
            try
            {
              Thread.sleep(TIMEOUT_MILLIS);
            }
            catch (InterruptedException ex)
            {
            }
            // Runs whether or not the sleep was interrupted. If the splash has already gone,
            // instance is null and ensureDisposeSplash does nothing.
            SplashWindow.ensureDisposeSplash();
        }};
      Thread timeoutThread = new Thread(timeoutTask, "SplashTimeOut");
      // A daemon thread, so the pending timeout does not keep the JVM running.
      timeoutThread.setDaemon(true);
      timeoutThread.start();
    }
  }

  /** splash: show the image at the given path in a splash window.
   * @param splashFileSpec as a String giving the path to the Splash image
   * file.
   * If this string is null or empty, splash() does nothing.
   */
  public static final void splash(String splashFileSpec)
  {
    if (GraphicsEnvironment.isHeadless())
    {
      return;
    }

    if(splashFileSpec != null && 0 != splashFileSpec.length()) {
      Image image = Toolkit.getDefaultToolkit().createImage(splashFileSpec);
      splash(image);
    }
  }

  /** splash: show the image whose path is given by the system property
   * SPLASH_PATH_PROP, via splash(String).
   */
  public static final void splash()
  {
    splash(System.getProperty(SPLASH_PATH_PROP));
  }


  public static final void ensureDisposeSplash()
  {
    if (GraphicsEnvironment.isHeadless())
    {
      return;
    }

    synchronized(SINGLETON_LOCK) {
      if (null != instance) {
        instance.dispose();
        // The hidden Frame created in the constructor is disposed too. Clearing instance lets a
        // later splash call show a new window.
        instance.getOwner().dispose();
        instance = null;
      }
    }
  }

}
