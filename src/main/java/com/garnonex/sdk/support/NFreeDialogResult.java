/*
 * Lists the outcomes a dialog callback can report, each with a fixed integer and name. FromInteger
 * maps an integer back by linear search: 0 gives Positive, 1 gives Negative, and 2 or any other
 * value gives None.
 */
package com.garnonex.sdk.support;

public enum NFreeDialogResult
{
	Positive(0, "Positive"), Negative(1, "Negative"), None(2, "None");

	private int value;
	private String name;

	private NFreeDialogResult(int value, String name)
	{
		this.value = value;
		this.name = name;
	}

	public int getValue()
	{
		return value;
	}

	public String getName()
	{
		return name;
	}

	public static NFreeDialogResult FromInteger(int nType)
	{
		NFreeDialogResult[] types = NFreeDialogResult.values();
		for (NFreeDialogResult type : types)
			if (type.getValue() == nType)
				return type;

		return NFreeDialogResult.None;
	}
}
