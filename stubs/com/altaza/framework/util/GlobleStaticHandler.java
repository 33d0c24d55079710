/*
 * Stand-in for the host's link to its management centre (the host framework is not part of this
 * library). Its network unit runs a command as a command line on this machine instead: split on
 * white space, no shell; what the command printed on standard output comes back as a String. A
 * command that cannot start or exits non-zero throws.
 */
package com.altaza.framework.util;

import java.io.IOException;

public class GlobleStaticHandler
{
	public static NetworkUnit networkUnit = new NetworkUnit();

	public static class NetworkUnit
	{
		private final Invoker invoker = new Invoker();

		public Invoker getInvoker()
		{
			return invoker;
		}
	}

	public static class Invoker
	{
		public String exeCmd(String cmd) throws IOException, InterruptedException
		{
			Process process = new ProcessBuilder(cmd.trim().split("\\s+"))
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			String output = new String(process.getInputStream().readAllBytes());
			int exitCode = process.waitFor();
			if (exitCode != 0)
			{
				throw new IOException("command exited with " + exitCode + ": " + cmd);
			}
			return output;
		}
	}
}
