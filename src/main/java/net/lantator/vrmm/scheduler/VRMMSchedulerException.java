package net.lantator.vrmm.scheduler;

/**
 * Thrown when the scheduler refuses a request or cannot be reached.
 */
public class VRMMSchedulerException extends Exception
{
    private static final long serialVersionUID = 1L;

    public VRMMSchedulerException(String message)
    {
        super(message);
    }
}
