/*
 * Read-only accessors for a span with long start and end values.
 */
package ca.syberia.range;

public interface Range {

	long getStart();
	
	long getEnd();

}
