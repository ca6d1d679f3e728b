/*
 * Unchecked exception, an IllegalArgumentException, raised for inconsistent packet range
 * arguments.
 */
package ca.syberia.range;

public class InconsistentPacketRangeException extends IllegalArgumentException {

	public InconsistentPacketRangeException(String s, Throwable cause) {
		super(s, cause);
	}

	public InconsistentPacketRangeException(String msg) {
		super(msg);
	}
}
