package ca.syberia.range;

/**
 * Interface for handling ranges where an exception may be thrown.
 * 
 * @param <E> The type of range handled.
 */
public interface CheckedPacketRangeHandler<E extends PacketRange>
{
    /**
     * Handles the specified range.
     * 
     * @param range The range to be handled. Cannot be null.
     * @throws Exception thrown if there is a problem handling the range. 
     */
    int handle(E range) throws Exception;
}
