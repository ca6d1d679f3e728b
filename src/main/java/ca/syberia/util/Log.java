package ca.syberia.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes messages through java.util.logging under the name of the class that reports them.
 */
public final class Log {

	private Log() {}

	/**
	 * @param source the class reporting the message.
	 * @param id     the caller's number for this message, printed before it.
	 * @param message the warning text.
	 */
	public static void warning(Class<?> source, int id, String message) {
		Logger.getLogger(source.getName()).logp(Level.WARNING, source.getName(), null, id + ": " + message);
	}
}
