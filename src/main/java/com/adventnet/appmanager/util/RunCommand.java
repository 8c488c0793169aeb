package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs a command line on its own thread; the caller polls finished, and reads stdout (output and
 * error streams), result (the command ran to its end) and exitValue. stopCommand kills it.
 */
public class RunCommand extends Thread {

	private final String command;
	private Process process;

	public volatile boolean finished = false;
	public volatile boolean result = false;
	public volatile int exitValue = -1;
	public StringBuffer stdout = new StringBuffer();

	public RunCommand(String command) {
		this.command = command;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			// The command is split on whitespace, with no quoting. For example, "ls 'a b'" becomes
			// "ls", "'a" and "b'".
			ProcessBuilder pb = new ProcessBuilder(command.trim().split("\\s+"));
			pb.redirectErrorStream(true);
			// Guarded with the same lock as stopCommand, so a stop sees the started process.
			synchronized (this) {
				process = pb.start();
			}
			// Closes stdin, so a command that reads input gets end of file instead of waiting.
			process.getOutputStream().close();
			try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = br.readLine()) != null) {
					stdout.append(line).append('\n');
				}
			}
			exitValue = process.waitFor();
			result = true;
		} catch (Exception e) {
			// On failure stdout ends with the message, and result stays false.
			stdout.append(e.getMessage());
		} finally {
			finished = true;
		}
	}

	/** Kills the command if it still runs. */
	public synchronized void stopCommand() {
		if (process != null) {
			process.destroyForcibly();
		}
	}
}
