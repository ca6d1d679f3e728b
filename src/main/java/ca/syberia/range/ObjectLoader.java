package ca.syberia.range;

import java.io.DataInput;
import java.io.IOException;

/**
 * LongRangeList's stream constructor calls readObject once per entry, in stream order.
 */
public interface ObjectLoader<T> {

	/**
	 * Read an object from the stream.
	 *
	 * @param stream    the stream to read from.
	 * @return          an object read from the stream.  
	 * @throws IOException
	 */
	T readObject(DataInput stream) throws IOException;

}
