package ca.syberia.range;

/**
 * handle returns one of the DO_ values below, telling the iteration what to do with the range just
 * passed in and whether to stop.
 */
public interface PacketRangeHandler<E extends PacketRange> extends CheckedPacketRangeHandler<E> {

	/**
	 * Value for handle to do nothing.
	 */
	public static final int DO_NOTHING = 0; 
	/**
	 * Value for handle to remove the packet range
	 */
	public static final int DO_REMOVE_RANGE = 1; 
	/**
	 * Value for handle to signal completion
	 */
	public static final int DO_COMPLETE = 2; 
	/**
	 * Value for handle to remove the packet range and signal completion
	 */
	public static final int DO_REMOVE_RANGE_AND_COMPLETE = 3; 
	/**
	 * Value for handle to remove the previous packet range
	 */
	public static final int DO_REMOVE_PREVIOUS_RANGE = 4; 
	/**
	 * Value for handle to remove previous packet range and signal completion
	 */
	public static final int DO_REMOVE_PREVIOUS_RANGE_AND_COMPLETE = 5; 

	/**
	 * Handle the next packet range in the iteration.
	 */
	@Override
	int handle(E range); 

}
