package com.torletro.uma.internal;

/**
 * Rethrows a throwable as it is, checked or not; written as "throw ExceptionHelper.propagate(e)".
 */
public final class ExceptionHelper {
    private ExceptionHelper() {
    }

    public static RuntimeException propagate(Throwable error) {
        return SneakyThrow.propagate(error);
    }
}
