/*
 * Works out, as static constants set when the class loads, where the SDK lives, which host and
 * port its web server uses and the index URL built from them. It then builds a java launch command
 * from a VM options file and hands it to a system tray component. Static initializers run in
 * textual order, so the home path, port and host are set before the static block builds the URL.
 * The command joins an optional extra-options file in the temp directory with the options file
 * lines, replacing placeholders for the home path and port.
 */
package com.taobao.tae.sdk.launch;

import com.taobao.commons.lang.NetworkUtil;
import com.taobao.commons.util.ClassLocationInfo;
import com.taobao.tae.sdk.gui.SdkSystemTray;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public class Bootstrap {

    public static final String SDK_HOME_PROPERTY_NAME = "SDK_HOME";

    public static final String SDK_WEB_SERVER_PORT_PROPERTY_NAME = "sdk.web.port";

    public static final String DEFAULT_SDK_BINDING_HOST = "tae-sdk.example";

    public static final String SDK_HOME_PATH = initSdkHome();

    /**
     * The port is chosen once, at class load; if 8080 and 8081 are taken, this holds "8082".
     */
    public static final String SDK_WEB_SERVER_PORT = String.valueOf(initSdkWebServerPort());

    public static final String SDK_WEB_SERVER_HOST = initSdkServerHost();

    public static final String SDK_INDEX_URL;

    public static final File SDK_CONFIG_DIRECTORY = new File(SDK_HOME_PATH, "conf");

    public static final File SDK_TEMP_DIRECTORY = new File(SDK_HOME_PATH, "temp");

    public static final File SDK_VM_OPTIONS_FILE = new File(SDK_CONFIG_DIRECTORY, "sdk.vm.options.ini");

    public static final File EXTRA_JVM_OPTIONS_FILE = new File(SDK_TEMP_DIRECTORY, ".extra-jvm-options");

    static {
        StringBuilder sdkIndexURLBuilder = new StringBuilder("http://");
        sdkIndexURLBuilder.append(SDK_WEB_SERVER_HOST);
        if (!"80".equals(SDK_WEB_SERVER_PORT)) {
            sdkIndexURLBuilder.append(":").append(SDK_WEB_SERVER_PORT);
        }
        sdkIndexURLBuilder.append("/").append("index/");
        SDK_INDEX_URL = sdkIndexURLBuilder.toString();
    }

    public static void main(String[] args) {
        Bootstrap instance = new Bootstrap();
        instance.startup();
    }

    /**
     * Counts upward from 8080 until a port is free on the local host name.
     */
    private static int initSdkWebServerPort() {
        int port = 8080;
        while (!isLocalPortAvailable(port)) {
            port++;
        }
        return port;
    }

    /**
     * The fixed host name is used only when it resolves to this machine; otherwise the local
     * address itself is used.
     */
    private static String initSdkServerHost() {
        String bindingHost;
        if (isBound2Local()) {
            bindingHost = DEFAULT_SDK_BINDING_HOST;
        } else {
            bindingHost = NetworkUtil.getLocalHostAddress();
        }
        return bindingHost;
    }

    private static boolean isBound2Local() {
        String localHostAddress = NetworkUtil.getLocalHostAddress();
        boolean isBound = false;
        try {
            InetAddress[] addresses = InetAddress.getAllByName(DEFAULT_SDK_BINDING_HOST);
            for (InetAddress address : addresses) {
                // An address matches if it is this machine's address or the loopback address. If
                // the name does not resolve, the method returns false.
                if (localHostAddress.equals(address.getHostAddress()) ||
                        "127.0.0.1".equals(address.getHostAddress())) {
                    isBound = true;
                    break;
                }
            }
        } catch (UnknownHostException ex) {
            isBound = false;
        }
        return isBound;
    }

    private static boolean isLocalPortAvailable(int port) {
        return NetworkUtil.isPortAvailable(NetworkUtil.getLocalHostName(), port);
    }

    protected String getSdkStartupVmOptions(File sdkVmOptionsFile) {
        List<String> lines;
        try {
            // A missing or unreadable options file gives an empty list, so the result may hold
            // only the extra options, or be empty.
            lines = FileUtils.readLines(sdkVmOptionsFile, SystemUtils.FILE_ENCODING);
        } catch (IOException e) {
            lines = Collections.emptyList();
        }

        StringBuilder sdkVmOptionsBuilder = new StringBuilder();
        // Extra options, when present and not blank, come first, before the options file lines, and are
        // followed by a space, so that their last option and the first line stay apart.
        if (EXTRA_JVM_OPTIONS_FILE.exists()) {
            try {
                String extraJvmOptions = FileUtils.readFileToString(EXTRA_JVM_OPTIONS_FILE, SystemUtils.FILE_ENCODING);
                if (StringUtils.isNotBlank(extraJvmOptions)) {
                    sdkVmOptionsBuilder.append(extraJvmOptions).append(" ");
                }
            } catch (IOException ignored) {
            }
        }
        // Blank lines are skipped, and each kept line is followed by a space, so a non-empty
        // result ends with a trailing space.
        for (String vmOptionLine : lines) {
            if (StringUtils.isNotBlank(vmOptionLine)) {
                String resolvedVmOptionLine;
                // With home /opt/sdk, the line "-Dhome=${SDK_HOME}" becomes "-Dhome=/opt/sdk".
                resolvedVmOptionLine = StringUtils.replace(vmOptionLine, "${SDK_HOME}", SDK_HOME_PATH);
                resolvedVmOptionLine = StringUtils.replace(resolvedVmOptionLine, "${sdk.web.port}", SDK_WEB_SERVER_PORT);
                sdkVmOptionsBuilder.append(resolvedVmOptionLine).append(" ");
            }
        }
        return sdkVmOptionsBuilder.toString();
    }


    String generateSdkStartupCommand(File sdkVmOptionsFile) {
        String javaCommand = "java";
        // On Windows, the JRE bundled under the home directory is preferred when it exists;
        // otherwise the bare command "java" is kept.
        if (SystemUtils.IS_OS_WINDOWS) {
            File javaExeFile = new File(SDK_HOME_PATH, "/jre/bin/java.exe");
            if (javaExeFile.exists()) {
                javaCommand = javaExeFile.getAbsolutePath();
            }
        }

        // With one options line "-Xmx512m", this gives "java -Xmx512m ".
        return javaCommand + " " + getSdkStartupVmOptions(sdkVmOptionsFile);
    }

    protected String generateSdkStartupCommand() {
        return generateSdkStartupCommand(SDK_VM_OPTIONS_FILE);
    }

    @Nonnull
    protected static String initSdkHome() {
        // A non-blank SDK_HOME system property wins over the location of the class.
        String sdkHome = System.getProperty(SDK_HOME_PROPERTY_NAME);
        if (StringUtils.isBlank(sdkHome)) {
            ClassLocationInfo classLocationInfo = new ClassLocationInfo(Bootstrap.class);
            File executiveFile = new File(classLocationInfo.getPath());
            // Home is two levels above the class location: a location of /opt/sdk/lib/x.jar gives
            // /opt/sdk.
            File sdkHomeDirectory = executiveFile.getParentFile().getParentFile();
            sdkHome = sdkHomeDirectory.getAbsolutePath();
        }
        return sdkHome;
    }

    /**
     * The full command string is built first and passed to the tray, which is then displayed.
     */
    protected void startup() {
        String sdkStartUpCommand = generateSdkStartupCommand();
        SdkSystemTray sdkSystemTray = new SdkSystemTray(sdkStartUpCommand);
        sdkSystemTray.display();
    }
}
