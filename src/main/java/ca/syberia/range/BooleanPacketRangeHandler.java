package ca.syberia.range;

/**
 * A class that accomplishes some range operation and remembers when some condition is met. The
 * boolean value can be queried to recall if some condition was met.
 */
public abstract class BooleanPacketRangeHandler<E extends PacketRange> implements PacketRangeHandler<E>
{
    /**
     * Holds only the latest value set, with no history kept. A handler must set it last to the
     * value it wants reported when handling ends.
     */
    private boolean m_answer;
    
    /**
     * Sets the answer to the default provided.
     * 
     * @param defaultAnswer The default answer.
     */
    public BooleanPacketRangeHandler(boolean defaultAnswer)
    {
        m_answer = defaultAnswer;
    }
    
    /**
     * Default constructor that assumes the answer defaults to false.
     */
    public BooleanPacketRangeHandler()
    {
        this(false);
    }

    /**
     * @return The current or final answer depending on where in the range handling it is. Default 
     *      is false. 
     */
    public boolean getAnswer()
    {
        return m_answer;
    }

    /**
     * Set the current answer based on if some condition is met.  There is no logic about the
     * answer so that any state can be recovered later. 
     *
     * @param answer The current or final answer.
     */
    protected void setAnswer(boolean answer)
    {
        m_answer = answer;
    }
    
}
