package com.adventnet.nms.util;

import java.util.Vector;

/**
 * Reads "NAME value" pairs from a process's arguments (the ARGS of its NmsProcessesBE.conf
 * entry, or a tool's command line). For each name in options that appears in args, the word after
 * it goes into values at the same index; names not given leave their value as it was. Arguments
 * that match no option are kept in remArgs.
 */
public class ParseOptions
{
	/** The arguments that matched no option, in their order. */
	public String[] remArgs;

	private String usage;

	public ParseOptions(String[] args, String[] options, String[] values, String usage)
	{
		this.usage = usage;
		Vector rest = new Vector();
		if(args != null)
		{
			for(int i = 0; i < args.length; i++)
			{
				int index = indexOf(options, args[i]);
				// An option given as the last word has no value and goes to remArgs; values must
				// be at least as long as options.
				if(index >= 0 && i + 1 < args.length)
				{
					// A name given twice keeps its last value.
					values[index] = args[i + 1];
					// Skips the value, so a value that equals an option name is not read as an
					// option. E.g. {"-p", "9090", "x"} with options {"-p"} sets values[0] to
					// "9090" and leaves {"x"}.
					i++;
				}
				else
				{
					rest.addElement(args[i]);
				}
			}
		}
		remArgs = new String[rest.size()];
		rest.copyInto(remArgs);
	}

	private static int indexOf(String[] options, String arg)
	{
		// A null argument never matches and so goes to remArgs.
		if(options == null || arg == null)
			return -1;
		for(int i = 0; i < options.length; i++)
		{
			if(arg.equals(options[i]))
				return i;
		}
		return -1;
	}

	/** Prints the usage message and the arguments that were not understood. */
	public void usage_error()
	{
		StringBuffer sb = new StringBuffer();
		// Only the words left over are listed, not those taken as options.
		for(int i = 0; i < remArgs.length; i++)
			sb.append(remArgs[i]).append(' ');
		System.err.println(NmsUtil.GetString("Invalid arguments: ") + sb.toString().trim());
		System.err.println(NmsUtil.GetString("usage: ") + usage);
	}
}
