package ca.syberia.range;

/**
 * Class that can accomplish some range operation and remembers nothing else. The
 * accomplished range operation leaves its answer or result as some range and 
 * this class makes it easy to recall it later. If no range result is found then
 * it will remain null.
 *
 * @param <E> The type of PacketRange returned as the final answer.
 */
public abstract class FinderPacketRangeHandler<E extends PacketRange> implements PacketRangeHandler<E>
{
    /**
     * Stays null until setAnswer is called. Setting null again means no result was found.
     */
    private E m_answer;
    
    /**
     * @return The current or final answer depending on where in the range handling it is. Default 
     *      is null. 
     */
    public E getAnswer()
    {
        return m_answer;
    }

    /**
     * Set the current answer.  There is no logic about the answer so that any state can be
     * recovered later. 
     *
     * @param range The current or final answer.
     */
    protected void setAnswer(E range)
    {
        m_answer = range;
    }
    
}
