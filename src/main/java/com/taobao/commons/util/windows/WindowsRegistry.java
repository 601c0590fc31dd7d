package com.taobao.commons.util.windows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String values of one hive of the Windows registry, read and written through Windows' reg
 * command. Key paths are given below the hive, like "\Software\Microsoft\Windows\CurrentVersion\Run".
 * Nothing runs before a method is called, so the class loads on any OS.
 */
public class WindowsRegistry {

	private static final WindowsRegistry CURRENT_USER = new WindowsRegistry("HKEY_CURRENT_USER");

	private final String hive;

	private WindowsRegistry(String hive) {
		this.hive = hive;
	}

	public static WindowsRegistry currentUser() {
		return CURRENT_USER;
	}

	/**
	 * The value's data, or null when the key or the value is absent.
	 */
	public String get(String keyPath, String valueName) {
		List<String> output = new ArrayList<String>();
		if (reg(output, "query", hive + keyPath, "/v", valueName) != 0) {
			return null;
		}
		// reg lists a value as four spaces, its name, four spaces, its type, four spaces, its data.
		Pattern valueLine = Pattern.compile(" {4}" + Pattern.quote(valueName) + " {4}REG_\\w+(?: {4}(.*))?");
		for (String line : output) {
			Matcher matcher = valueLine.matcher(line);
			if (matcher.matches()) {
				return matcher.group(1) == null ? "" : matcher.group(1);
			}
		}
		return null;
	}

	public void set(String keyPath, String valueName, String value) {
		change("add", hive + keyPath, "/v", valueName, "/t", "REG_SZ", "/d", value, "/f");
	}

	public void remove(String keyPath, String valueName) {
		change("delete", hive + keyPath, "/v", valueName, "/f");
	}

	/**
	 * reg writes each change through before it exits, so nothing is left to write here.
	 */
	public void flush(String keyPath) {
	}

	private void change(String... arguments) {
		List<String> output = new ArrayList<String>();
		if (reg(output, arguments) != 0) {
			throw new IllegalStateException("reg " + Arrays.toString(arguments) + ": " + output);
		}
	}

	/**
	 * Runs reg with the arguments, collects its output lines (errors included) and returns its exit
	 * code.
	 */
	private static int reg(List<String> output, String... arguments) {
		List<String> command = new ArrayList<String>();
		command.add("reg");
		command.addAll(Arrays.asList(arguments));
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					output.add(line);
				}
			} finally {
				reader.close();
			}
			return process.waitFor();
		} catch (IOException e) {
			throw new IllegalStateException("reg cannot run", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("reg was interrupted", e);
		}
	}
}
