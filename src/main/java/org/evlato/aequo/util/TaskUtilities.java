package org.evlato.aequo.util;

/**
 * Task utilities.
 */
public class TaskUtilities
{

    /**
     * Runs the given task on a newly started thread.
     */
    public static void invokeLater(final Runnable task)
    {
        // No thread is reused or joined; each call starts its own thread and returns at once.
        Thread thread = new Thread(task);
        thread.start();
    }
 
}
