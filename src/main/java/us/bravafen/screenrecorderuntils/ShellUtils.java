package us.bravafen.screenrecorderuntils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Runs a command in a shell, as root through su or as the app through sh, and waits until the
 * shell has ended.
 */
public class ShellUtils {

	public static class CommandResult {
		// The shell's exit code, or -1 if the shell could not be run.
		public int result = -1;
		public String successMsg;
		public String errorMsg;
	}

	/**
	 * The command and "exit" are written to the shell's input, which stays open while it runs.
	 */
	public static CommandResult execCommand(String command, boolean isRoot) {
		CommandResult commandResult = new CommandResult();
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			OutputStream os = process.getOutputStream();
			os.write((command + "\nexit\n").getBytes());
			os.flush();
			commandResult.successMsg = readAll(process.getInputStream());
			commandResult.errorMsg = readAll(process.getErrorStream());
			commandResult.result = process.waitFor();
		} catch (IOException | InterruptedException e) {
			commandResult.errorMsg = e.getMessage();
		} finally {
			if (process != null)
				process.destroy();
		}
		return commandResult;
	}

	private static String readAll(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null)
			text.append(line).append('\n');
		return text.toString();
	}
}
