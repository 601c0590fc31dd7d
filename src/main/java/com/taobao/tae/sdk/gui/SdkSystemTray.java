package com.taobao.tae.sdk.gui;

import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.util.windows.WindowsRegistry;
import com.taobao.tae.sdk.launch.Bootstrap;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public class SdkSystemTray {

    /**
     * Message of caller's class
     */
    private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
    /**
     * This key is read and written under the current user's hive.
     */
    private static final String RUN_REGISTRY_PATH = "\\Software\\Microsoft\\Windows\\CurrentVersion\\Run";
    private static final String AUTO_STARTUP_SDK_REGISTRY_NAME = "Taobao TAE SDK 2";
    /**
     * This is the launcher path under the SDK home, e.g. <home>\bin\TAE-SDK-Launcher.exe on
     * Windows.
     */
    private static final String AUTO_STARTUP_SDK_REGISTRY_VALUE = Bootstrap.SDK_HOME_PATH + File.separatorChar
	    + "bin" + File.separatorChar + "TAE-SDK-Launcher.exe";

    private final String sdkStartupCommand;

    /**
     * WebServer Wrapper Service Process
     */
    private volatile Process sdkWebServerProcess = null;

    /**
     * WebServer Wrapper Service Process wait for thread
     */
    private volatile ExecutorService executorService = null;
    /**
     * Status of sdk web server
     */
    private volatile SdkWebServerStatus sdkWebServerStatus = SdkWebServerStatus.STOPPED;
    private final CheckboxMenuItem startUpSdkCheckboxMenuItem = new CheckboxMenuItem(
	    getMessage("startup.sdk.checkbox.menu.item.title"));
    private final CheckboxMenuItem shutdownSdkCheckboxMenuItem = new CheckboxMenuItem(
	    getMessage("shutdown.sdk.checkbox.menu.item.title"));
    private SystemTray tray = null;
    private final PopupMenu popup = new PopupMenu();
    private final MenuItem aboutItem = new MenuItem(getMessage("about.menu.item.title"));
    private final MenuItem browseSdkIndexItem = new MenuItem(getMessage("browse.sdk.index"));
    private MenuItem openSdkFolderItem = null;
    private TrayIcon trayIcon = null;
    private final Menu resourceLinksMenu = new Menu(getMessage("resource.links.menu.title"));
    private final MenuItem exitItem = new MenuItem(getMessage("exit.menu.item.title"));
    private final CheckboxMenuItem autoStartUpSdkCheckboxMenuItem = new CheckboxMenuItem(
	    getMessage("auto.startup.sdk"));

    /**
     * The threads are not daemons, so the JVM stays alive while the wait and poll tasks run.
     */
    private static final class SdkStartUpCommandThreadFactory implements ThreadFactory {
	@Override
	public Thread newThread(Runnable r) {
	    Thread thread = new Thread(r);
	    thread.setPriority(Thread.MAX_PRIORITY);
	    thread.setDaemon(false);
	    return thread;
	}
    }

    public SdkSystemTray(String sdkStartupCommand) {
	this.sdkStartupCommand = sdkStartupCommand;
    }

    /**
     * Looks up the formatted message for the given key.
     * 
     * @param messageKey
     *            the message key
     * @param formatArguments
     *            arguments used to format the message
     * @return the formatted message
     * @throws NullPointerException
     *             if no message is found for the key
     */
    @Nullable
    private String getMessage(String messageKey, Object... formatArguments) {
	String message = defaultMessage.getMessage(messageKey, formatArguments);
	if (message == null) {
	    throw new NullPointerException();
	}
	return message;
    }

    public void display() {
	/*
	 * Use an appropriate Look and Feel
	 */
	try {
	    // If this fails, the trace is printed and the default look and feel stays.
	    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	} catch (UnsupportedLookAndFeelException ex) {
	    ex.printStackTrace();
	} catch (IllegalAccessException ex) {
	    ex.printStackTrace();
	} catch (InstantiationException ex) {
	    ex.printStackTrace();
	} catch (ClassNotFoundException ex) {
	    ex.printStackTrace();
	}
	/*
	 * Turn off metal's use of bold fonts
	 */
	UIManager.put("swing.boldMetal", Boolean.FALSE);
	// Schedule a job for the event dispatch thread:
	// creating and showing this application's GUI.
	SwingUtilities.invokeLater(new Runnable() {
	    @Override
	    public void run() {
		// Runs on the event dispatch thread.
		createAndShowGUI();
	    }
	});
    }

    private void destroySdkWebServerProcess() {
	if (sdkWebServerProcess != null) {
	    sdkWebServerStatus = SdkWebServerStatus.STOPPING;
	    trayIcon.displayMessage(getMessage("sdk.waiting.title"), getMessage("sdk.stopping.message"),
		    TrayIcon.MessageType.INFO);
	    if (executorService != null) {
		// shutdownNow interrupts the wait and poll threads. The process is destroyed only after a
		// further 3 second pause.
		executorService.shutdownNow();
		executorService = null;
	    }
	    // 等待3秒钟
	    waitFor(3);
	    sdkWebServerProcess.destroy();
	    trayIcon.displayMessage(getMessage("sdk.stopped.title"), getMessage("sdk.stopped.message"),
		    TrayIcon.MessageType.INFO);
	    // The reference is cleared so that the next start selection launches a new process.
	    sdkWebServerProcess = null;
	}
	// This is reached even when no process was running, so the status always ends as STOPPED.
	sdkWebServerStatus = SdkWebServerStatus.STOPPED;
    }

    private void initAboutMenuItem() {
	aboutItem.addActionListener(new AbstractAction() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		String message = getMessage("tae.sdk.name");
		JOptionPane.showMessageDialog(null, message, message, JOptionPane.INFORMATION_MESSAGE);
	    }
	});
    }

    private final class SdkRunningNotificationAction implements Runnable {

	private final String sdkIndexURL = "http://" + Bootstrap.SDK_WEB_SERVER_HOST + ":"
		+ Bootstrap.SDK_WEB_SERVER_PORT + "/index/";

	@Override
	public void run() {
	    // Polls every 5 seconds until the index answers, or until shutdown interrupts the thread. Only
	    // an answer makes the status STARTED and enables the browse item.
	    while (!Thread.currentThread().isInterrupted()) {
		if (checkHttpService()) {
		    String title = getMessage("sdk.started.title");
		    String message = getMessage("sdk.started.message", sdkIndexURL);
		    trayIcon.displayMessage(title, message, TrayIcon.MessageType.INFO);
		    sdkWebServerStatus = SdkWebServerStatus.STARTED;
		    browseSdkIndexItem.setEnabled(true);
		    break;
		} else {
		    String title = getMessage("sdk.waiting.title");
		    String message = getMessage("sdk.starting.message");
		    trayIcon.displayMessage(title, message, TrayIcon.MessageType.INFO);
		    waitFor(5);
		}
	    } // end of while
	}

	/**
	 * A HEAD request counts as success only when the reported Content-Length is above zero. A
	 * length of -1 (unknown), a length of 0, or any exception all mean the server is not ready
	 * yet.
	 */
	private boolean checkHttpService() {
	    boolean result = false;
	    try {
		URL url = new URL(sdkIndexURL);
		URLConnection connection = url.openConnection();
		if (!(connection instanceof HttpURLConnection)) {
		    return false;
		}
		HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
		// 30 * 1000 = 30000 ms is the connect timeout. No read timeout is set.
		httpConnection.setConnectTimeout(30 * 1000);
		httpConnection.setRequestMethod("HEAD");
		httpConnection.connect();
		int length = httpConnection.getContentLength();
		result = length > 0;
	    } catch (Exception ex) {
		result = false;
	    }
	    return result;
	}

    }

    private final class SdkWebServerProcessWaitForAction implements Runnable {

	/**
	 * Echoes whatever stdout and stderr hold, then asks for exitValue, which throws
	 * IllegalThreadStateException while the process runs; then waits up to 100 ms for the process
	 * and echoes again, so that its output never fills the pipes and blocks it. Returns -1 if any
	 * other exception, such as an interrupt, ends the loop.
	 */
	public int doWaitFor(Process p) {
	    int exitValue = -1;
	    try {
		InputStream in = p.getInputStream();
		InputStream err = p.getErrorStream();
		boolean finished = false; // Set to true when p is finished

		while (!finished) {
		    try {
			while (in.available() > 0) {
			    // Print the output of our system call
			    Character c = new Character((char) in.read());
			    System.out.print(c);
			}
			while (err.available() > 0) {
			    // Print the output of our system call
			    Character c = new Character((char) err.read());
			    System.out.print(c);
			}

			// Ask the process for its exitValue. If the process
			// is not finished, an IllegalThreadStateException
			// is thrown. If it is finished, we fall through and
			// the variable finished is set to true.
			exitValue = p.exitValue();
			finished = true;

		    } catch (IllegalThreadStateException e) {
			// Process is not finished yet;
			p.waitFor(100, TimeUnit.MILLISECONDS);
		    }
		}
	    } catch (Exception e) {
	    }

	    // Now out of the loop
	    return exitValue;
	}

	@Override
	public void run() {
	    sdkWebServerStatus = SdkWebServerStatus.STARTING;
	    Runtime runtime = Runtime.getRuntime();
	    try {
		trayIcon.displayMessage(getMessage("sdk.waiting.title"), getMessage("sdk.starting.message"),
			TrayIcon.MessageType.INFO);
		// Runtime.exec(String) splits the command on whitespace into program and arguments.
		sdkWebServerProcess = runtime.exec(sdkStartupCommand);
		doWaitFor(sdkWebServerProcess);
	    } catch (Throwable e) {
		// On a failed launch the poll task is stopped and the shutdown item disabled, and the start
		// item is unchecked and enabled again so the user can retry with a fresh pool.
		executorService.shutdownNow();
		executorService = null;
		shutdownSdkCheckboxMenuItem.setEnabled(false);
		startUpSdkCheckboxMenuItem.setState(false);
		startUpSdkCheckboxMenuItem.setEnabled(true);
		String title = getMessage("sdk.startup.failed.title");
		String message = getMessage("sdk.startup.failed.message");
		trayIcon.displayMessage(title, message, TrayIcon.MessageType.ERROR);
		sdkWebServerProcess = null;
		sdkWebServerStatus = SdkWebServerStatus.STOPPED;
	    }

	}

    }

    private void initShutdownCheckboxMenuItem() {
	shutdownSdkCheckboxMenuItem.setState(false);
	shutdownSdkCheckboxMenuItem.setEnabled(false);
	shutdownSdkCheckboxMenuItem.addItemListener(new ItemListener() {
	    @Override
	    public void itemStateChanged(ItemEvent event) {
		int stateChange = event.getStateChange();
		// Start and shutdown form a toggle pair: each one, once selected, disables itself and
		// enables the other.
		if (stateChange == ItemEvent.SELECTED) {
		    browseSdkIndexItem.setEnabled(false);
		    destroySdkWebServerProcess();
		    shutdownSdkCheckboxMenuItem.setEnabled(false);
		    shutdownSdkCheckboxMenuItem.setState(true);
		    startUpSdkCheckboxMenuItem.setState(false);
		    startUpSdkCheckboxMenuItem.setEnabled(true);
		}
	    }
	});
    }

    private void initStartUpSdkCheckboxMenuItem() {
	startUpSdkCheckboxMenuItem.addItemListener(new ItemListener() {
	    @Override
	    public void itemStateChanged(ItemEvent event) {
		int stateChange = event.getStateChange();
		// The pool is made lazily because destroySdkWebServerProcess shuts it down and sets it to
		// null, so each later start gets a fresh pool.
		if (executorService == null) {
		    // Two threads are needed: one blocks in doWaitFor until the server process exits, and
		    // the other polls the index page. With a single thread the running notice would never
		    // appear while the server is up.
		    executorService = Executors.newFixedThreadPool(2, new SdkStartUpCommandThreadFactory());
		}
		// Only selection acts. The item is disabled right after, so the user cannot deselect it.
		// Shutdown re-enables it.
		if (stateChange == ItemEvent.SELECTED) {
		    // A second server is launched only when no process reference is held.
		    if (sdkWebServerProcess == null) {
			// wait for Web server wrapper service process
			executorService.execute(new SdkWebServerProcessWaitForAction());
			// after web server started, display running succeed
			executorService.execute(new SdkRunningNotificationAction());
		    }
		    startUpSdkCheckboxMenuItem.setState(true);
		    startUpSdkCheckboxMenuItem.setEnabled(false);
		    shutdownSdkCheckboxMenuItem.setEnabled(true);
		    shutdownSdkCheckboxMenuItem.setState(false);
		}
	    }
	});
    }

    private void createAndShowGUI() {
	// Check the SystemTray support
	if (!SystemTray.isSupported()) {
	    String title = getMessage("system.tray.not.support.title");
	    String message = getMessage("system.tray.not.support.message");
	    JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
	    return;
	}
	// Both throw where no system tray exists, so they are made only after the check above.
	tray = SystemTray.getSystemTray();
	// createImage returns null when the resource is missing. TrayIcon rejects a null image.
	trayIcon = new TrayIcon(createImage("images/sdk.png", ""));
	initTrayIcon();
	initAboutMenuItem();
	initResourceLinkMenuItems();
	initStartUpSdkCheckboxMenuItem();
	initShutdownCheckboxMenuItem();
	initBrowseSdkIndexItem();
	if (SystemUtils.IS_OS_WINDOWS) {
	    initAutoStartUpSdkCheckboxMenuItem();
	    initOpenSdkFolderItem();
	}

	// add popup auto-sized Menu
	popup.add(aboutItem);
	popup.add(browseSdkIndexItem);
	if (SystemUtils.IS_OS_WINDOWS) {
	    // openSdkFolderItem is created only on Windows, so it must be added under the same check.
	    popup.add(openSdkFolderItem);
	}
	popup.addSeparator();
	popup.add(startUpSdkCheckboxMenuItem);
	popup.add(shutdownSdkCheckboxMenuItem);
	if (SystemUtils.IS_OS_WINDOWS) {
	    popup.addSeparator();
	    popup.add(autoStartUpSdkCheckboxMenuItem);
	}
	popup.addSeparator();
	popup.add(resourceLinksMenu);
	popup.addSeparator();
	popup.add(exitItem);

	// add tray
	try {
	    // If the icon cannot be added, the method returns before the exit action is attached.
	    tray.add(trayIcon);
	} catch (AWTException e) {
	    System.out.println("TrayIcon could not be added.");
	    return;
	}

	exitItem.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		destroySdkWebServerProcess();
		String title = getMessage("sdk.shutdown.title");
		String message = getMessage("sdk.shutdown.message");
		trayIcon.displayMessage(title, message, TrayIcon.MessageType.INFO);
		// The pause leaves time for the shutdown message to show before the icon is removed and
		// the JVM exits.
		waitFor(5);
		tray.remove(trayIcon);
		System.exit(0);
	    }
	});
	String title = getMessage("sdk.startup.init.title");
	String message = getMessage("sdk.startup.init.message");
	trayIcon.displayMessage(title, message, TrayIcon.MessageType.INFO);
    }

    /**
     * init open SDK root Folder
     */
    private void initOpenSdkFolderItem() {
	openSdkFolderItem = new MenuItem(getMessage("open.sdk.root.folder"));
	openSdkFolderItem.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		String sdkHome = Bootstrap.SDK_HOME_PATH;
		try {
		    // The folder path is passed to explorer as one argument, spaces and all. This item
		    // exists only on Windows.
		    Runtime.getRuntime().exec(new String[] { "explorer", sdkHome });
		} catch (IOException ex) {
		    String title = getMessage("open.sdk.root.folder.failed.title");
		    String message = getMessage("open.sdk.root.folder.failed.message", sdkHome);
		    trayIcon.displayMessage(title, message, TrayIcon.MessageType.ERROR);
		}
	    }
	});
    }

    /**
     * Browse SDK index page
     */
    private void initBrowseSdkIndexItem() {
	// The status starts as STOPPED, so the browse item starts disabled until the poll sees the
	// server answer.
	if (sdkWebServerStatus != SdkWebServerStatus.STARTED) {
	    browseSdkIndexItem.setEnabled(false);
	}
	browseSdkIndexItem.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		browse(Bootstrap.SDK_INDEX_URL);
	    }
	});
    }

    private void initAutoStartUpSdkCheckboxMenuItem() {
	autoStartUpSdkCheckboxMenuItem.setEnabled(true);
	boolean isAutoStartup = isAutoStartup();
	autoStartUpSdkCheckboxMenuItem.setState(isAutoStartup);
	autoStartUpSdkCheckboxMenuItem.addItemListener(new ItemListener() {
	    @Override
	    public void itemStateChanged(ItemEvent e) {
		int state = e.getStateChange();
		if (ItemEvent.SELECTED == state) {
		    enableAutoStartup();
		} else if (ItemEvent.DESELECTED == state) {
		    disableAutoStartup();
		}
	    }
	});
    }

    private boolean isAutoStartup() {
	WindowsRegistry currentUserWindowsRegistry = WindowsRegistry.currentUser();
	String path = currentUserWindowsRegistry.get(RUN_REGISTRY_PATH, AUTO_STARTUP_SDK_REGISTRY_NAME);
	// Auto-startup counts as on only when the stored value equals the launcher path exactly. A
	// value pointing anywhere else reads as off, and enabling overwrites it.
	return AUTO_STARTUP_SDK_REGISTRY_VALUE.equals(path);
    }

    private void enableAutoStartup() {
	WindowsRegistry currentUserWindowsRegistry = WindowsRegistry.currentUser();
	// The registry is written and flushed only when the value is not already the launcher path.
	if (!isAutoStartup()) {
	    currentUserWindowsRegistry.set(RUN_REGISTRY_PATH, AUTO_STARTUP_SDK_REGISTRY_NAME,
		    AUTO_STARTUP_SDK_REGISTRY_VALUE);
	    currentUserWindowsRegistry.flush(RUN_REGISTRY_PATH);
	}
    }

    private void disableAutoStartup() {
	if (isAutoStartup()) {
	    WindowsRegistry currentUserWindowsRegistry = WindowsRegistry.currentUser();
	    currentUserWindowsRegistry.remove(RUN_REGISTRY_PATH, AUTO_STARTUP_SDK_REGISTRY_NAME);
	    currentUserWindowsRegistry.flush(RUN_REGISTRY_PATH);
	}
    }

    /**
     * The interrupt flag is kept, so an interrupted caller returns early and can see it.
     */
    private void waitFor(int seconds) {
	try {
	    Thread.sleep(seconds * 1000);
	} catch (InterruptedException e1) {
	    Thread.currentThread().interrupt();
	}
    }

    private void initTrayIcon() {
	trayIcon.setImageAutoSize(true);
	trayIcon.setPopupMenu(popup);
	trayIcon.addMouseMotionListener(new MouseMotionAdapter() {
	    @Override
	    public void mouseMoved(MouseEvent e) {
		// The key comes from the status name, e.g. STARTED gives "started.sdk.tooltip". Every
		// status needs such a message, or getMessage throws.
		String tooltipKey = sdkWebServerStatus.name().toLowerCase() + ".sdk.tooltip";
		String tooltip = getMessage(tooltipKey, Bootstrap.SDK_WEB_SERVER_HOST,
			Bootstrap.SDK_WEB_SERVER_PORT);
		trayIcon.setToolTip(tooltip);
	    }
	});
    }

    private void initResourceLinkMenuItems() {
	String resourceLinksItems = getMessage("resource.links.items");
	// Entries look like "type:title" and are separated by commas. For example, "docs:Docs" reads
	// its link from "docs.resource.link". Each entry must contain a colon, or index 1 does not
	// exist.
	String[] resourceLinksItemsArray = StringUtils.split(resourceLinksItems, ",");
	for (String resourceLinksItem : resourceLinksItemsArray) {
	    String[] resourceTypeAndTitle = StringUtils.split(resourceLinksItem, ":");
	    String resourceType = resourceTypeAndTitle[0];
	    String resourceLinkMessageKey = resourceType + ".resource.link";
	    final String resourceLink = getMessage(resourceLinkMessageKey);
	    final String resourceTitle = resourceTypeAndTitle[1];
	    MenuItem resourceLinkMenuItem = createResourceLinkMenuItem(trayIcon, resourceLink, resourceTitle);
	    resourceLinksMenu.add(resourceLinkMenuItem);
	}
    }

    private MenuItem createResourceLinkMenuItem(final TrayIcon trayIcon, final String resourceLink,
	    final String resourceTitle) {
	final MenuItem menuItem = new MenuItem(resourceTitle);
	menuItem.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		String message = getMessage("resource.link.menu.item.message", resourceLink);
		trayIcon.displayMessage(resourceTitle, message, TrayIcon.MessageType.INFO);
		browse(resourceLink);
	    }
	});
	return menuItem;
    }

    private void browse(String resourceLink) {
	Desktop desktop = Desktop.getDesktop();
	try {
	    // Any failure, including a malformed URI, is ignored without a message.
	    desktop.browse(new URI(resourceLink));
	} catch (Exception ex) {
	}
    }

    /**
     * Creates an Image from the specified location.
     * 
     * @param path
     *            A string containing a relative resource path, such as "images/sdk.png"
     * @param description
     *            Description of the image.
     * @return An Image created from the specified resource, or null.
     */
    protected static Image createImage(String path, String description) {
	URL imageURL = ClassLoaderUtil.getResource(path);
	if (imageURL == null) {
	    System.err.println("Resource not found: " + path);
	    return null;
	} else {
	    return (new ImageIcon(imageURL, description)).getImage();
	}
    }

    public static void main(String[] args) {
	SdkSystemTray sdkSystemTray = new SdkSystemTray("mysql");
	sdkSystemTray.display();
    }

}
