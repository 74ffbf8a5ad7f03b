package com.garlenia;

/** One row of the call log, with how many calls it stands for. */
public class CallLogData {
	public String number;
	public String name;
	public String date;
	public String type;
	public String area;
	public int In_Phone = 1;
	/**
	 * Starts at 1 for the call the row itself stands for.
	 */
	public int times = 1;
}
