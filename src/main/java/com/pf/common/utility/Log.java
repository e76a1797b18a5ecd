package com.pf.common.utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's log facade. Lines at or above the level set by {@link #setLevel(int)} go to the
 * printers added by {@link #addPrinter(LogTree)} (android.util.Log until one is added); the crash
 * logger set by {@link #setCrashLogger(LogTree)} gets the same lines and the reported exceptions.
 * Priorities are those of android.util.Log (2 verbose ... 7 assert).
 * <p>
 * Tagged forms take (tag, message[, throwable]); the forms with loose arguments join them into one
 * message and tag it with the calling class.
 */
public final class Log {
    private static final int VERBOSE = 2;
    private static final int DEBUG = 3;
    private static final int INFO = 4;
    private static final int WARN = 5;
    private static final int ERROR = 6;
    private static final int ASSERT = 7;

    /** A destination of log lines. */
    public interface LogTree {
        int println(int priority, String tag, String msg);

        default int wtf(String tag, String msg, Throwable tr) {
            return println(ASSERT, tag, withStackTrace(msg, tr));
        }

        default int logWithException(String tag, String msg, Throwable tr) {
            return println(ERROR, tag, withStackTrace(msg, tr));
        }
    }

    /** Formats one line as "D/tag: message". */
    public static final class LineFormatter {
        private static final String LETTERS = "??VDIWEA";

        private LineFormatter() {
        }

        public static String format(int priority, String tag, String msg) {
            char letter = priority >= 0 && priority < LETTERS.length() ? LETTERS.charAt(priority) : '?';
            return letter + "/" + tag + ": " + msg;
        }
    }

    /** A message made of loose arguments, placed at the calling code. */
    public static final class TraceMessage {
        public final String tag;
        public final String message;

        public TraceMessage(StackTraceElement caller, Object[] args) {
            String className = caller != null ? caller.getClassName() : "Log";
            String simple = className.substring(className.lastIndexOf('.') + 1);
            int inner = simple.indexOf('$');
            tag = inner > 0 ? simple.substring(0, inner) : simple;
            StringBuilder sb = new StringBuilder();
            if (caller != null) {
                sb.append('[').append(caller.getMethodName()).append(':').append(caller.getLineNumber()).append("] ");
            }
            if (args != null) {
                for (Object arg : args) {
                    sb.append(arg);
                }
            }
            message = sb.toString();
        }
    }

    private static final LogTree DEFAULT_PRINTER = new AndroidLogPrinter(VERBOSE);
    private static final List<LogTree> printers = new CopyOnWriteArrayList<>();
    private static volatile int level = VERBOSE;
    /** Whether debug lines are printed (the level is DEBUG or lower); kept by {@link #setLevel(int)}. */
    public static volatile boolean debugEnabled = true;
    private static volatile LogTree crashLogger;

    private Log() {
    }

    public static void setLevel(int minLevel) {
        level = minLevel;
        debugEnabled = minLevel <= DEBUG;
    }

    public static void setCrashLogger(LogTree logger) {
        crashLogger = logger;
    }

    public static void addPrinter(LogTree printer) {
        printers.add(printer);
    }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private static String withStackTrace(String msg, Throwable tr) {
        return tr == null ? msg : msg + '\n' + getStackTraceString(tr);
    }

    private static void println(int priority, String tag, String msg, Throwable tr) {
        if (priority < level) {
            return;
        }
        String line = withStackTrace(String.valueOf(msg), tr);
        if (printers.isEmpty()) {
            DEFAULT_PRINTER.println(priority, tag, line);
        } else {
            for (LogTree printer : printers) {
                printer.println(priority, tag, line);
            }
        }
        LogTree crash = crashLogger;
        if (crash != null) {
            crash.println(priority, tag, line);
        }
    }

    /** Logs and hands the throwable to the crash logger, which records it. */
    public static void logException(String tag, String msg, Throwable tr) {
        LogTree crash = crashLogger;
        if (crash == null) {
            println(ERROR, tag, msg, tr);
            return;
        }
        String line = String.valueOf(msg);
        if (printers.isEmpty()) {
            DEFAULT_PRINTER.println(ERROR, tag, withStackTrace(line, tr));
        } else {
            for (LogTree printer : printers) {
                printer.println(ERROR, tag, withStackTrace(line, tr));
            }
        }
        crash.logWithException(tag, line, tr);
    }

    /** Joins loose arguments; a Throwable as the last argument is logged as the throwable. */
    private static void loose(int priority, Object[] args) {
        if (priority < level) {
            return;
        }
        // the caller is the first frame after loose and the public method of this class
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StackTraceElement caller = null;
        boolean inLog = false;
        for (StackTraceElement frame : stack) {
            if (Log.class.getName().equals(frame.getClassName())) {
                inLog = true;
            } else if (inLog) {
                caller = frame;
                break;
            }
        }
        Throwable tr = null;
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            tr = (Throwable) args[args.length - 1];
            Object[] rest = new Object[args.length - 1];
            System.arraycopy(args, 0, rest, 0, rest.length);
            args = rest;
        }
        TraceMessage message = new TraceMessage(caller, args);
        println(priority, message.tag, message.message, tr);
    }

    // verbose

    public static void v(String tag, String msg) {
        println(VERBOSE, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        println(VERBOSE, tag, msg, tr);
    }

    public static void v(Object... args) {
        loose(VERBOSE, args);
    }

    // debug

    public static void d(String tag, String msg) {
        println(DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        println(DEBUG, tag, msg, tr);
    }

    public static void d(Object... args) {
        loose(DEBUG, args);
    }

    // info

    public static void i(String tag, String msg) {
        println(INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        println(INFO, tag, msg, tr);
    }

    public static void i(Object... args) {
        loose(INFO, args);
    }

    // warn

    public static void w(String tag, String msg, Throwable tr) {
        println(WARN, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        println(WARN, tag, msg, null);
    }

    public static void w(Object... args) {
        loose(WARN, args);
    }

    // error

    public static void e(String tag, String msg) {
        println(ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(ERROR, tag, msg, tr);
    }

    public static void e(Object... args) {
        loose(ERROR, args);
    }

    // errors that are also reported to the crash logger

    public static void logException(Throwable tr) {
        logException("Log", String.valueOf(tr), tr);
    }

    public static void logException(String tag, Throwable tr) {
        logException(tag, String.valueOf(tr), tr);
    }

    public static void reportError(String msg) {
        logException("Log", msg, new Throwable(msg));
    }

    public static void reportError(String tag, String msg) {
        logException(tag, msg, new Throwable(msg));
    }

    // assert

    public static void wtf(String tag, String msg, Throwable tr) {
        if (ASSERT < level) {
            return;
        }
        for (LogTree printer : printers.isEmpty() ? java.util.Collections.singletonList(DEFAULT_PRINTER) : printers) {
            printer.wtf(tag, msg, tr);
        }
        LogTree crash = crashLogger;
        if (crash != null) {
            crash.logWithException(tag, msg, tr);
        }
    }

    public static void wtf(Object... args) {
        loose(ASSERT, args);
    }
}
