/*
 * Exercises the tray launcher end to end by driving its AWT menu items and reading back its
 * tooltip, balloons, dialogs, the registry and the server's port. Tests run in name order and
 * share the static icon, so the launcher started in the first one carries its running server
 * through start, browse and stop, and stopServer stops it if a test left it running. The item
 * helper finds entries by label, and click posts events to the system event queue. Because those
 * events act later, the tests use waitFor, which re-runs a check every 200 ms until it gives
 * neither null nor false. Cases that end a JVM or need a display with no tray run this class's
 * main in a child JVM through child.
 */
package com.taobao.tae.sdk.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.taobao.commons.lang.NetworkUtil;
import com.taobao.commons.util.windows.WindowsRegistry;
import com.taobao.tae.sdk.gui.SdkSystemTray;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * Tests of the tray launcher, against the stand-in SDK home stubs/sdk-home. The tests that
 * need a system tray skip where there is none; the others need at least a display. The letters
 * keep the order: the server is started, browsed and stopped in turn, and Exit ends a JVM, so it
 * runs in a child one. Java drops a balloon shown while the tray still moves its icon off screen,
 * so the tray should not resize as icons come (trayer: a fixed width).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BootstrapTest {

    /**
     * Made absolute so that the expected strings in kCommandFromConfFileAfterExtraOptions and
     * hOpenSdkFolder hold the full path, and the child JVM gets the same path through its -D
     * option.
     */
    private static final File SDK_HOME = new File("stubs/sdk-home").getAbsoluteFile();

    static {
        // before Bootstrap's fields are made from it
        System.setProperty(Bootstrap.SDK_HOME_PROPERTY_NAME, SDK_HOME.getPath());
    }

    /**
     * item matches labels exactly, so these must equal the tray's menu labels character for
     * character.
     */
    private static final String START = "Start SDK web server";
    private static final String STOP = "Stop SDK web server";
    private static final String BROWSE = "Browse SDK index page";

    /**
     * Set once by launcher() and kept across tests, so later tests in the fixed order act on the
     * same running server.
     */
    private static TrayIcon icon;

    /**
     * A new folder for each test; it holds the conf file written in
     * kCommandFromConfFileAfterExtraOptions and is removed after that test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aStartShowsIconBalloonAndStatus() throws Exception {
        // As the first test in name order, this call is the one that starts Bootstrap; later calls
        // return the cached icon.
        launcher();
        balloon("TAE SDK Launcher", "The launcher is ready");
        assertEquals("TAE SDK web server: stopped (port " + Bootstrap.SDK_WEB_SERVER_PORT + ")", status());
    }

    @Test
    public void bStartServer() throws Exception {
        PopupMenu menu = launcher().getPopupMenu();
        // Browse stays disabled until the server reports that it has started.
        assertFalse(item(menu, BROWSE).isEnabled());
        click(item(menu, START));
        // The server gets up to 120 s to come up before waitFor fails the test.
        waitFor(120, () -> status().equals("TAE SDK web server: started on " + Bootstrap.SDK_WEB_SERVER_HOST + ":"
                + Bootstrap.SDK_WEB_SERVER_PORT));
        balloon("SDK web server started", Bootstrap.SDK_INDEX_URL);
        assertTrue(item(menu, BROWSE).isEnabled());
        // A real HTTP request confirms that the index page is served, not only that the menu
        // changed.
        assertEquals(200, ((HttpURLConnection) new URL(Bootstrap.SDK_INDEX_URL).openConnection()).getResponseCode());
    }

    @Test
    public void cBrowseIndex() throws Exception {
        // Relies on bStartServer having left the server running, which the name ordering ensures.
        MenuItem browse = item(launcher().getPopupMenu(), BROWSE);
        assertTrue(browse.isEnabled());
        // hands the index URL to java.awt.Desktop, which ignores it where it offers no BROWSE
        for (ActionListener listener : browse.getActionListeners()) {
            listener.actionPerformed(new ActionEvent(browse, ActionEvent.ACTION_PERFORMED, BROWSE));
        }
    }

    @Test
    public void dStopServer() throws Exception {
        PopupMenu menu = launcher().getPopupMenu();
        // click only posts the event, so the balloon wait is what gives the tray time to act.
        click(item(menu, STOP));
        balloon("SDK web server stopped");
        assertTrue(status().contains("stopped"));
        // the server's process has ended: its port is free again
        waitFor(30, () -> NetworkUtil.isPortAvailable(NetworkUtil.getLocalHostName(),
                Integer.parseInt(Bootstrap.SDK_WEB_SERVER_PORT)));
        // Once stopped, the menu is back in its first state: Browse off, Start on.
        assertFalse(item(menu, BROWSE).isEnabled());
        assertTrue(item(menu, START).isEnabled());
    }

    @Test
    public void eAbout() throws Exception {
        click(item(launcher().getPopupMenu(), "About"));
        // dialog also closes the About dialog, so later window searches do not find it.
        assertEquals("TAE SDK Launcher", dialog("TAE SDK Launcher"));
    }

    @Test
    public void fResourceLinks() throws Exception {
        Menu links = (Menu) item(launcher().getPopupMenu(), "Resource links");
        // Each link's click must raise a balloon holding its label and the start of an https
        // address.
        assertTrue(links.getItemCount() >= 2);
        for (int i = 0; i < links.getItemCount(); i++) {
            click(links.getItem(i));
            balloon(links.getItem(i).getLabel(), "Opening https://");
        }
    }

    @Test
    public void gAutoStartupThroughRegistry() throws Exception {
        // A display is enough here: the item is built on a new tray that is never shown, so no
        // system tray is needed.
        assumeTrue("needs a display", !GraphicsEnvironment.isHeadless());
        String run = "\\Software\\Microsoft\\Windows\\CurrentVersion\\Run";
        String launcherPath = new File(SDK_HOME, "bin/TAE-SDK-Launcher.exe").getPath();
        CheckboxMenuItem autoStartup = windowsItem("initAutoStartUpSdkCheckboxMenuItem", "autoStartUpSdkCheckboxMenuItem");
        assertFalse(autoStartup.getState());
        click(autoStartup);
        // The value under the Run key must become the launcher's exe path within 10 s.
        waitFor(10, () -> launcherPath.equals(WindowsRegistry.currentUser().get(run, "Taobao TAE SDK 2")));
        CheckboxMenuItem nextStart = windowsItem("initAutoStartUpSdkCheckboxMenuItem", "autoStartUpSdkCheckboxMenuItem");
        assertTrue(nextStart.getState());
        // Unchecking must remove the value again, which also leaves the registry as the test found
        // it.
        click(nextStart);
        waitFor(10, () -> WindowsRegistry.currentUser().get(run, "Taobao TAE SDK 2") == null);
    }

    @Test
    public void hOpenSdkFolder() throws Exception {
        assumeTrue("needs a display", !GraphicsEnvironment.isHeadless());
        // The path comes from the environment; the file is deleted first so that an old copy
        // cannot satisfy the wait.
        File shown = new File(System.getenv("EXPLORER_STAND_IN_FILE"));
        shown.delete();
        click(windowsItem("initOpenSdkFolderItem", "openSdkFolderItem"));
        waitFor(10, () -> shown.exists() && FileUtils.readFileToString(shown, "UTF-8").contains("conf"));
        // The file's text must begin with the SDK home path on a line of its own.
        assertTrue(FileUtils.readFileToString(shown, "UTF-8").startsWith(SDK_HOME.getPath() + "\n"));
    }

    @Test
    public void iExitInChildJvm() throws Exception {
        assumeTray();
        // Exit would end this JVM, so it runs in a child on this display; child requires exit
        // status 0 within 60 s.
        String output = child(System.getenv("DISPLAY"), "exit");
        assertTrue(output, output.contains("chose Exit"));
    }

    @Test
    public void jNoTrayShowsDialog() throws Exception {
        assumeTrue("needs a display", !GraphicsEnvironment.isHeadless());
        // a display of its own, with no tray
        Process xvfb;
        try {
            // With -displayfd 1 the server writes the display number it chose to its standard
            // output, which is read below; its errors are discarded.
            xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp").redirectError(new File("/dev/null"))
                    .start();
        } catch (java.io.IOException e) {
            // assumeTrue(false) throws, so the return is never reached; it lets the compiler see
            // xvfb as assigned afterwards.
            assumeTrue("needs Xvfb", false);
            return;
        }
        try {
            // readLine blocks until the server has picked a display, so the child starts only once
            // that display exists.
            String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
            String output = child(":" + display, "no-tray");
            assertTrue(output, output.contains("System tray not supported: This desktop has no system tray"));
        } finally {
            // Done in finally so the server does not outlive a failed assertion.
            xvfb.destroy();
        }
    }

    @Test
    public void kCommandFromConfFileAfterExtraOptions() throws Exception {
        File conf = folder.newFile("sdk.vm.options.ini");
        // The blank and space-only lines must add nothing, and the ${...} placeholders must be
        // replaced by the SDK home and the web port.
        FileUtils.writeLines(conf, Arrays.asList("-Dhome=${SDK_HOME}", "", "  ", "-jar ${SDK_HOME}/s.jar --port ${sdk.web.port}"));
        File extra = Bootstrap.EXTRA_JVM_OPTIONS_FILE;
        extra.getParentFile().mkdirs();
        FileUtils.writeStringToFile(extra, "-Xmx64m", "UTF-8");
        try {
            String command = new Bootstrap().generateSdkStartupCommand(conf);
            // The extra options come right after "java" and before the conf file's lines.
            assertTrue(command, command.startsWith("java -Xmx64m -Dhome="));
            FileUtils.writeStringToFile(extra, "-Xmx64m\n", "UTF-8");
            // Kept lines follow the extra options after one space, each with a space after it:
            // "java " + "-Xmx64m\n" + " " + "-Dhome=H " + "-jar H/s.jar --port P ". The newline in
            // the extra file is kept as is.
            assertEquals("java -Xmx64m\n -Dhome=" + SDK_HOME + " -jar " + SDK_HOME + "/s.jar --port "
                    + Bootstrap.SDK_WEB_SERVER_PORT + " ", new Bootstrap().generateSdkStartupCommand(conf));
        } finally {
            // Removes the extra options so later Bootstrap instances do not pick them up; the
            // directory delete succeeds only if it is empty.
            extra.delete();
            extra.getParentFile().delete();
        }
    }

    @Test
    public void lFailedStartEndsThePoll() throws Exception {
        assumeTray();
        // A command that cannot be run, so the start must fail.
        SdkSystemTray tray = new SdkSystemTray("no-such-sdk-command");
        TrayIcon failing = display(tray);
        click(item(failing.getPopupMenu(), START));
        balloon("SDK web server failed");
        // Reads the private status through reflection; its string form must be STOPPED.
        assertEquals("STOPPED", String.valueOf(field(tray, "sdkWebServerStatus")));
        assertFalse(item(failing.getPopupMenu(), STOP).isEnabled());
        // The poll has ended once no thread has a frame of SdkRunningNotificationAction.
        waitFor(30, () -> !polling());
        // Leaves the tray holding only the shared launcher's icon.
        SystemTray.getSystemTray().remove(failing);
    }

    @Test
    public void mVerboseServerDrainedThenStopWhileStarting() throws Exception {
        assumeTray();
        // more output than a pipe holds, and no index page, so it is still starting when stopped
        SdkSystemTray tray = new SdkSystemTray("java -verbose:class -XX:+PrintFlagsFinal -version");
        TrayIcon verbose = display(tray);
        PrintStream out = System.out;
        // Anything printed to System.out meanwhile is discarded; the finally block restores the
        // stream.
        System.setOut(new PrintStream(new ByteArrayOutputStream()));
        try {
            click(item(verbose.getPopupMenu(), START));
            // waitFor returns the process once the tray has stored it in its field.
            Process server = waitFor(30, () -> (Process) field(tray, "sdkWebServerProcess"));
            assertTrue("its output is not read", server.waitFor(30, TimeUnit.SECONDS));
            // The process has ended but no index page answered, so the tray is still starting; a
            // stop must still give the stopped balloon and end the poll.
            click(item(verbose.getPopupMenu(), STOP));
            balloon("SDK web server stopped");
            waitFor(30, () -> !polling());
        } finally {
            System.setOut(out);
        }
        SystemTray.getSystemTray().remove(verbose);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Acts only if the shared launcher was started and its server still runs, such as after a
        // failure between bStartServer and dStopServer.
        if (icon != null && item(icon.getPopupMenu(), STOP).isEnabled()) {
            click(item(icon.getPopupMenu(), STOP));
            waitFor(30, () -> item(icon.getPopupMenu(), START).isEnabled());
        }
    }

    /**
     * Run in a child JVM: starts the launcher as its main does; then, with "exit", chooses Exit in
     * its tray menu, or else prints the dialog it shows.
     */
    public static void main(String[] args) throws Exception {
        Bootstrap.main(args);
        // args[0] is the mode that child passes.
        if ("exit".equals(args[0])) {
            click(item(trayIcon().getPopupMenu(), "Exit"));
            System.out.println("chose Exit");
        } else {
            System.out.println("System tray not supported: " + dialog("System tray not supported"));
            // Ends the child with status 0, which child checks, once the dialog's text is printed.
            System.exit(0);
        }
    }

    private static void assumeTray() {
        // The headless check comes first, so SystemTray.isSupported is asked only where a display
        // exists.
        assumeTrue("needs a display with a system tray", !GraphicsEnvironment.isHeadless() && SystemTray.isSupported());
    }

    /**
     * The tray icon of the launcher of this JVM, started once.
     */
    private static TrayIcon launcher() throws Exception {
        assumeTray();
        if (icon == null) {
            // Runs once per JVM, because the icon it finds is cached in the static field.
            Bootstrap.main(new String[0]);
            icon = trayIcon();
        }
        return icon;
    }

    /**
     * Shows a tray of its own and returns its icon.
     */
    private static TrayIcon display(SdkSystemTray tray) throws Exception {
        // Records the icons already shown so that the new one can be told apart.
        List<TrayIcon> shown = Arrays.asList(SystemTray.getSystemTray().getTrayIcons());
        tray.display();
        // Gives null until a new icon appears, which keeps waitFor polling.
        return waitFor(30, () -> Arrays.stream(SystemTray.getSystemTray().getTrayIcons())
                .filter(other -> !shown.contains(other)).findFirst().orElse(null));
    }

    /**
     * Whether a thread still polls for an index page.
     */
    private static boolean polling() {
        // Scans every live thread's stack for a frame of a nested class with that name.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().endsWith("$SdkRunningNotificationAction"));
    }

    private static TrayIcon trayIcon() throws Exception {
        // Takes the first icon in the tray, the only one in the child JVM and the launcher's in
        // this one when it is first called.
        return waitFor(30, () -> SystemTray.getSystemTray().getTrayIcons().length > 0 ? SystemTray.getSystemTray()
                .getTrayIcons()[0] : null);
    }

    /**
     * Runs this class's main in a child JVM on the display and returns its output once it has ended.
     */
    private static String child(String display, String mode) throws Exception {
        File output = File.createTempFile("launcher", ".out");
        // The child runs the same java, class path and SDK home property as this JVM.
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-D"
                + Bootstrap.SDK_HOME_PROPERTY_NAME + "=" + SDK_HOME, "-cp", System.getProperty("java.class.path"),
                BootstrapTest.class.getName(), mode);
        builder.environment().put("DISPLAY", display);
        // Output goes to a file with errors merged in, so the child never blocks on a full pipe.
        Process process = builder.redirectErrorStream(true).redirectOutput(output).start();
        try {
            assertTrue("the child JVM has not ended", process.waitFor(60, TimeUnit.SECONDS));
            // The child's output is the failure message, so a nonzero exit shows what it printed.
            assertEquals(FileUtils.readFileToString(output, "UTF-8"), 0, process.exitValue());
            return FileUtils.readFileToString(output, StandardCharsets.UTF_8);
        } finally {
            // Done in finally so a child that timed out is still ended.
            process.destroy();
            output.delete();
        }
    }

    private static <T> T waitFor(int seconds, Callable<T> check) throws Exception {
        // The seconds are widened to long before multiplying; waitFor(30, ...) checks about 150
        // times.
        long end = System.currentTimeMillis() + seconds * 1000L;
        T value = check.call();
        // Only null and Boolean.FALSE mean not yet; any other value, Boolean.TRUE or an object,
        // ends the wait and is returned, and an exception from the check ends it at once.
        while (value == null || Boolean.FALSE.equals(value)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(200);
            value = check.call();
        }
        return value;
    }

    private static MenuItem item(Menu menu, String label) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            // Returns the first item with that label at this level; submenus are searched only
            // when passed in themselves.
            if (label.equals(menu.getItem(i).getLabel())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /**
     * Clicks the item as the tray menu does: a check box turns over and tells its new state.
     */
    private static void click(MenuItem item) {
        AWTEvent event = new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand());
        if (item instanceof CheckboxMenuItem) {
            CheckboxMenuItem checkbox = (CheckboxMenuItem) item;
            // The state is turned over first so the ItemEvent reports the new state, as a real
            // check box does.
            checkbox.setState(!checkbox.getState());
            event = new ItemEvent(checkbox, ItemEvent.ITEM_STATE_CHANGED, item.getLabel(),
                    checkbox.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        }
        // Posted rather than dispatched, so the handlers run later on the event thread and callers
        // must wait for the effect.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
    }

    /**
     * The tooltip that the launcher sets when the mouse moves over its icon.
     */
    private static String status() throws Exception {
        // Runs the listeners on the event thread and waits, so the tooltip is set before it is
        // read; a new Label serves as the event's source component.
        EventQueue.invokeAndWait(() -> {
            for (MouseMotionListener listener : icon.getMouseMotionListeners()) {
                listener.mouseMoved(new MouseEvent(new Label(), MouseEvent.MOUSE_MOVED, 0, 0, 1, 1, 0, false));
            }
        });
        return icon.getToolTip();
    }

    /**
     * Waits for a balloon that holds all the texts, closing each balloon it sees, as a click on its
     * X does, so the next one queued shows in the same window.
     */
    private static void balloon(String... texts) throws Exception {
        waitFor(90, () -> {
            for (Window window : Window.getWindows()) {
                List<Button> buttons = new ArrayList<Button>();
                // Whitespace is stripped from both the shown and the wanted texts, so line
                // wrapping in a balloon cannot spoil a match.
                String shown = texts(window, buttons).replaceAll("\\s", "");
                // A showing window with a button is taken as a balloon, and its first button as
                // its close button.
                if (window.isShowing() && !buttons.isEmpty()) {
                    Button close = buttons.get(0);
                    EventQueue.invokeAndWait(() -> close.dispatchEvent(new ActionEvent(close,
                            ActionEvent.ACTION_PERFORMED, "")));
                    // the balloon hides in an event of its own
                    EventQueue.invokeAndWait(() -> { });
                    // Every wanted text must appear; a balloon that does not match is still
                    // closed, so the next queued one can show.
                    boolean all = true;
                    for (String text : texts) {
                        all &= shown.contains(text.replaceAll("\\s", ""));
                    }
                    if (all) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /**
     * Appends label texts depth first with no separator and gathers the buttons into the list as
     * it goes.
     */
    private static String texts(Container container, List<Button> buttons) {
        StringBuilder texts = new StringBuilder();
        for (Component component : container.getComponents()) {
            if (component instanceof Label) {
                texts.append(((Label) component).getText());
            } else if (component instanceof Button) {
                buttons.add((Button) component);
            } else if (component instanceof Container) {
                texts.append(texts((Container) component, buttons));
            }
        }
        return texts.toString();
    }

    /**
     * Waits for the option pane dialog with the title, closes it and returns its message.
     */
    private static String dialog(String title) throws Exception {
        JDialog dialog = waitFor(30, () -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            return null;
        });
        // A JOptionPane dialog holds its option pane as the first component of its content pane.
        Object message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
        dialog.dispose();
        return String.valueOf(message);
    }

    /**
     * Makes one of the tray's Windows-only menu items as createAndShowGUI does on Windows.
     */
    @SuppressWarnings("unchecked")
    private static <T> T windowsItem(String init, String field) throws Exception {
        // The command is empty because only the init method's item is used.
        SdkSystemTray tray = new SdkSystemTray("");
        // Gets the private, parameterless init method by name and calls it through reflection.
        Method method = SdkSystemTray.class.getDeclaredMethod(init);
        method.setAccessible(true);
        method.invoke(tray);
        return (T) field(tray, field);
    }

    private static Object field(SdkSystemTray tray, String name) throws Exception {
        // getDeclaredField finds only fields declared in SdkSystemTray itself, not inherited ones.
        Field field = SdkSystemTray.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(tray);
    }
}
