/*
 * Stand-in for the host's base library (not part of this library): gives the configured command
 * line with surrounding white space trimmed; null stays null.
 */
package com.altaza.base.command;

public class CommandUtil
{
	public static String parseCommand(String command)
	{
		return command == null ? null : command.trim();
	}
}
