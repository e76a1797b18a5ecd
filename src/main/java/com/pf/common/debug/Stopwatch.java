/*
 * Times repeated sections of code and keeps their count, total, minimum, maximum and average. Each
 * lap is reported to a listener that prints it to the Android debug log under the stopwatch's
 * name. start hands out a Lap, and stopping or closing that lap records one sample into the
 * Stopwatch that created it. The createIf factories return NO_OP when timing is off; its laps
 * record nothing.
 */
package com.pf.common.debug;

import static com.pf.common.checks.Checks.checkNotNull;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.util.LogPrinter;
import android.util.Printer;

import java.util.concurrent.TimeUnit;

public class Stopwatch {
    public static interface Listener {
        void onLap(Stopwatch stopwatch, long nanos);
    }

    /**
     * Prints one line per lap with the running figures. They are read after stop has already
     * updated them, so they include this lap.
     */
    private static class LogPrinterListener implements Listener {
        private final Printer printer;

        protected LogPrinterListener(Printer printer) {
            checkNotNull(printer);
            this.printer = printer;
        }

        @Override
        public final void onLap(Stopwatch stopwatch, long elapsed) {
            String message = "#" + stopwatch.getCount() +
                    " elapsed:" + elapsed +
                    " total:" + stopwatch.getTotal() +
                    " avg/min/max:" +  stopwatch.getAverage() + "/" + stopwatch.getMin() + "/" + stopwatch.getMax();
            printer.println(message);
        }
    }

    /**
     * Its laps never touch its fields, so its getters keep their initial values.
     */
    public static final Stopwatch NO_OP = new Stopwatch(null, null) {
        @Override
        public Lap start() {
            return NO_OP_LAP;
        }
    };

    private static final Lap NO_OP_LAP = new Lap() {
        @Override
        public long stop() {
            return 0;
        }

        @Override
        public void close() {
        }
    };

    public static Stopwatch create(String name, TimeUnit unit) {
        return new Stopwatch(name, unit);
    }

    public static Stopwatch createIfMillis(boolean condition, String name) {
        return createIf(condition, name, TimeUnit.MILLISECONDS);
    }

    public static Stopwatch createIf(boolean condition, String name, TimeUnit unit) {
        return condition ? create(name, unit) : NO_OP;
    }

    private final String name;
    private final TimeUnit unit;
    private long totalNanos;
    /**
     * Both start at opposite extremes so the first lap sets both. They hold values already
     * converted to unit, unlike totalNanos.
     */
    private long minNanos = Long.MAX_VALUE;
    private long maxNanos = Long.MIN_VALUE;
    private long count;
    private Listener listener;

    private long toUnit(long nanos) {
        return unit.convert(nanos, TimeUnit.NANOSECONDS);
    }

    /**
     * Averages in nanoseconds and converts once: 3,500,000 ns over 2 laps gives 1,750,000 ns,
     * which MILLISECONDS truncates to 1. With no laps the result is 0.
     */
    public long getAverage() {
        return count > 0 ? toUnit(Math.round((double)totalNanos / count)) : 0;
    }

    public long getMax() {
        return maxNanos;
    }

    public long getMin() {
        return minNanos;
    }

    public long getCount() {
        return count;
    }

    public long getTotal() {
        return toUnit(totalNanos);
    }

    public Lap start() {
        return new ActiveLap();
    }

    private Stopwatch(String name, TimeUnit unit) {
        this.name = name;
        this.unit = unit;
        // Every stopwatch built here logs each lap at DEBUG level, tagged with its name.
        this.listener = new LogPrinterListener(new LogPrinter(Log.DEBUG, name));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static interface Lap extends AutoCloseable {
        long stop();

        @Override
        void close();
    }

    private class ActiveLap implements Lap {
        private long startNanos;

        private ActiveLap() {
            startNanos = System.nanoTime();
        }

        @Override
        public void close() {
            // stop sets startNanos to -1, so closing a lap that was already stopped records
            // nothing more.
            if (startNanos >= 0) {
                stop();
            }
        }

        @Override
        public long stop() {
            // The raw nanoseconds go into the total. The converted value updates min and max, is
            // passed to the listener and is returned.
            long elapsed = System.nanoTime() - startNanos;
            startNanos = -1;

            Stopwatch sw = Stopwatch.this;
            sw.totalNanos += elapsed;
            elapsed = sw.toUnit(elapsed);
            if (sw.minNanos > elapsed) {
                sw.minNanos = elapsed;
            }
            if (sw.maxNanos < elapsed) {
                sw.maxNanos = elapsed;
            }
            sw.count++;
            sw.listener.onLap(Stopwatch.this, elapsed);
            return elapsed;
        }
    }
}
