package ca.syberia.range;

/**
 * A range hands itself to the method that matches its own kind; SeparatePacketRange calls
 * createSeparate.
 */
public interface PacketRangeLoader<P extends PacketRange> {

	/**
	 * Create a separate packet range from the recordRange.
	 * 
	 * @param recordRange.
	 * @return SeparatePacketRange
	 */
	P createSeparate(PacketRange recordRange);

	/**
	 * Create a contiguousPacketRange from the recordRange.
	 * 
	 * @param recordRange
	 *            PacketRange of the same type as the returned object.
	 * @return ContiguousPacketRange
	 */
	P createContiguous(PacketRange recordRange);
	
	/**
	 * Create a contiguousPacketRange from the recordRange.
	 * 
	 * @param recordRange
	 *            PacketRange of the same type as the returned object.
	 * @return ContiguousPacketRange
	 */
	P createContiguousTolerance(PacketRange recordRange);
}
