package com.torletro.uma.internal;

@SuppressWarnings("UnusedDeclaration")
public final class SneakyThrow {

    /**
     * Throws the given throwable <b>without</b> it being declared in the method definition.
     * Never returns normally.
     */
    public static RuntimeException propagate(final Throwable thrown) {
        // Always throws, so callers can write "throw SneakyThrow.propagate(e)".
        throwUnchecked(thrown);
        return null; // Return is impossible to be reached but compiler requires it.
    }

    /**
     * Throws the given throwable <b>without</b> it being declared in the method definition.
     */
    public static void throwUnchecked(final Throwable thrown) {
        sneakyThrow(thrown);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(final Throwable t) throws T {
        // Generic casts are erased, so no cast runs here; T becomes an unchecked type at the call
        // site.
        throw (T) t;
    }

}
