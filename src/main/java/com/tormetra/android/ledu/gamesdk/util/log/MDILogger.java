/*
 * Declares a logging sink that callers open, write to and close. Messages go either through
 * println with an explicit integer priority or through the five level methods, each taking a tag
 * and a message. The interface leaves the meaning of the priority values, and any required call
 * order, to whatever class implements it.
 */
package com.tormetra.android.ledu.gamesdk.util.log;

public interface MDILogger {
	
	/**
	 * Paired with close; the interface sets no rule for repeated or missing calls.
	 */
	public void open();

	/**
	 * General entry point: the caller passes the priority value directly instead of choosing one
	 * of the level methods below.
	 */
	public void println(int priority, String tag, String msg);

	/**
	 * Send a VERBOSE log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public void v(String tag, String msg);

	/**
	 * Send a DEBUG log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public void d(String tag, String msg);

	/**
	 * Send an INFO log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public void i(String tag, String msg);

	/**
	 * Send a WARN log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public void w(String tag, String msg);
	/**
	 * Send an ERROR log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public void e(String tag, String msg);

	public void close();

}
