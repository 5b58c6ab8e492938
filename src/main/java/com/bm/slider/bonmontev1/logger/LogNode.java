package com.bm.slider.bonmontev1.logger;

/**
 * Basic interface for a logging system.
 */
public interface LogNode {

    /**
     * Instructs the LogNode to print the log data provided.
     *
     * @param priority Log level of the data being logged. Verbose, Error, etc.
     * @param tag      Tag for the log data. Can be used to organize log statements.
     * @param msg      The actual message to be logged.
     * @param tr       If an exception was thrown, this can be sent along for the logging
     *                 facilities to extract and print useful information.
     */
    void println(int priority, String tag, String msg, Throwable tr);
}
