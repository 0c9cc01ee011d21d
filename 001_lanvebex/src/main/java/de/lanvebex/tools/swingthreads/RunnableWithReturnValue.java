/*
 * Runnable base whose subclasses store a value in result_.
 */
package de.lanvebex.tools.swingthreads;

public abstract class RunnableWithReturnValue implements Runnable 
{
    protected Object result_;
    
    public Object getResult()
    {
        return result_;
    }
}
