package com.renvivel.ycf;

/**
 * Constants shared by the DAO classes.
 */
public final class DatabaseConstants {
    private DatabaseConstants() {
    }

    /**
     * "1", for LIMIT clauses.
     */
    public static final String ONE_STRING = DatabaseManager.ONE_STRING;
}
