package com.taobao.commons.lang;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

/**
 * This machine's host name and address, and whether a port is free.
 */
public abstract class NetworkUtil {

	/**
	 * The address of this machine's host name, or the loopback address when the name does not
	 * resolve; never null.
	 */
	public static String getLocalHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	/**
	 * This machine's host name, or the loopback name when it does not resolve.
	 */
	public static String getLocalHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostName();
		}
	}

	/**
	 * True when the port can be bound on the host's address: binds and closes at once, sends nothing.
	 */
	public static boolean isPortAvailable(String host, int port) {
		ServerSocket serverSocket = null;
		try {
			serverSocket = new ServerSocket();
			serverSocket.bind(new InetSocketAddress(host, port));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
