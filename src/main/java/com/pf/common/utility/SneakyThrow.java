package com.pf.common.utility;

public final class SneakyThrow {
    /**
     * Throws the given throwable without declaring it; the return type lets callers write
     * {@code throw sneakyThrow(t)}.
     */
    public static RuntimeException sneakyThrow( Throwable t ) {
        throwUnchecked(t);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T throwUnchecked(Throwable t) throws T {
        // The cast is erased, so t is thrown unchanged while the compiler demands no throws
        // clause.
        throw (T)t;
    }
}
