/*
 * Logging sink that takes a priority, tag and message, or a message with a throwable, and returns
 * an int. NO_OP ignores both and returns 0.
 */
package com.torletro.uma;

public interface Logger {
    int logWithPriority( int priority, String tag, String msg );

    int logWithThrowable( String tag, String msg, Throwable throwable );

    Logger NO_OP = new Logger()
    {

        @Override
        public int logWithPriority(int priority, String tag, String msg)
        {
            return 0;
        }

        @Override
        public int logWithThrowable(String tag, String msg, Throwable throwable)
        {
            return 0;
        }
    };
}
