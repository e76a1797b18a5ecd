/*
 * Loads a fixed list of countries from a bundled CSV asset once, when the class is first
 * initialized, and exposes each entry's code, name and display label. The static block reads the
 * file line by line, builds one Country per row and publishes them as the immutable list ALL.
 * EMPTY is a blank placeholder instance. Each instance computes its display label once in the
 * constructor, and instances order by English name.
 */
package com.torletro.beautycircle.model;

import com.google.common.collect.ImmutableList;
import com.pf.common.AppContext;
import com.pf.common.objects.Charsets;
import com.pf.common.utility.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class Country implements Comparable<Country> {
    /**
     * All five fields are empty strings, so getKey returns "_" and the display label is "".
     */
    public static final Country EMPTY;

    /**
     * Assigned in the finally block, so after an IOException it still holds the rows parsed so
     * far. It keeps CSV order and is not sorted.
     */
    public static List<Country> ALL;

    static {
        EMPTY = new Country();
        ImmutableList.Builder<Country> builder = ImmutableList.builder();
        final String CSV_PATH = "country_list.csv";

        // try-with-resources closes both readers on every exit, including the exception thrown for
        // a malformed line.
        try (InputStreamReader fileReader = new InputStreamReader(AppContext.get().getAssets().open(CSV_PATH), Charsets.DEFAULT);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String line;
            int row = 0;
            while ((line = bufferedReader.readLine()) != null) {
                ++row;
                // A plain comma split with no quote handling, so a field containing a comma shifts
                // the columns and can change which constructor is chosen.
                String[] split = line.split(",");
                if (split.length == 3) { // country code, name, english name
                    builder.add(new Country(split[0], split[1], split[2]));
                }
                else if (split.length >= 4) {
                    // Fields after the fourth are ignored.
                    builder.add(new Country(split[0], split[1], split[2], split[3]));
                }
                else {
                    // Not an IOException, so the catch below does not handle it and it leaves the
                    // static initializer; the finally still builds ALL first.
                    throw new IllegalArgumentException("asset file " + CSV_PATH + " at line " + row + " with wrong format: " + line);
                }
            }

        }
        catch (IOException e) {
            Log.logException(e);
        }
        finally {
            ALL = builder.build();
        }
    }

    private final String code;
    private final String name;
    private final String englishName;
    private final String localName;
    private final String displayName;

    private Country() {
        code = name = englishName = localName = displayName = "";
    }

    public Country(String code, String name, String englishName) {
        // Uses the English name as the local name, e.g. ("DE", n, "Germany") gets the label
        // "Germany" alone.
        this(code, name, englishName, englishName);
    }

    public Country(String code, String name, String englishName, String localName) {
        this.code = code;
        this.name = name;
        this.englishName = englishName;
        this.localName = localName;

        this.displayName = buildLabel();
    }

    private String buildLabel() {
        if (englishName == null)
            return "";

        if (englishName.equals(localName))
            return englishName;

        // Example: English "Germany" with local "Deutschland" gives "Germany (Deutschland)".
        return englishName + " (" + localName + ")";
    }

    public String getKey() {
        return code + "_" + name;
    }

    public String getName() {
        return this.name;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public String toString() {
        return this.code + "_" + this.name + "_" + this.displayName;
    }

    @Override
    public int compareTo(Country other) {
        String name = this.englishName;
        String otherName = other.englishName;

        if (name == null && otherName == null) {
            return 0;
        }
        else if (otherName == null) {
            return 1;
        }
        else if (name == null) {
            return -1;
        }
        for (int i = 0; i < name.length(); ++i) {
            if (otherName.length() <= i ||
                name.charAt(i) > otherName.charAt(i)) {
                return 1;
            }
            else if (name.charAt(i) < otherName.charAt(i)) {
                return -1;
            }
        }

        // Reached only when every character of name matched, so name is equal to or a prefix of
        // otherName.
        if (otherName.length() > name.length()) {
            return -1;
        }

        return 0;
    }
}
