/*
 * Holds HTTP headers as one flat array that alternates names and values, so pair i is at indexes
 * 2i and 2i+1. Lookups ignore case and scan from the end, so the last pair with a matching name
 * wins. Headers are built either from a map through of(), which trims names and values and rejects
 * null or empty names, or through Builder. Builder adds, sets or removes pairs in a mutable list
 * that build() copies into a new instance. newBuilder copies the pairs back into a fresh Builder,
 * so edits never reach an existing header.
 */
package com.obterex.sdk.core.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FPHeader {
    /**
     * Flat name/value storage; its length is always even, and size() halves it.
     */
    private final String[] namesAndValues;

    private FPHeader(Builder builder) {
        // Copies the builder's list, so later builder edits do not change this header.
        namesAndValues = new String[builder.namesAndValues.size()];
        builder.namesAndValues.toArray(namesAndValues);
    }

    /**
     * Takes the array as given; only of() uses it, with an array it built itself.
     */
    private FPHeader(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    public int size() {
        return namesAndValues.length / 2;
    }

    public String name(int index) {
        return namesAndValues[index * 2];
    }

    public String value(int index) {
        return namesAndValues[index * 2 + 1];
    }

    @Nullable
    public String get(@NonNull String name) {
        return get(namesAndValues, name);
    }

    public Builder newBuilder() {
        Builder result = new Builder();
        Collections.addAll(result.namesAndValues, namesAndValues);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FPHeader: [");
        // Pairs are joined by a comma and newline; for example A=1, B=2 prints as "FPHeader:
        // [A:1,\nB:2]".
        for (int i = 0, size = namesAndValues.length; i < size; i += 2) {
            if (i > 0) {
                sb.append(",\n");
            }
            sb.append(namesAndValues[i]);
            sb.append(':');
            sb.append(namesAndValues[i + 1]);
        }
        return sb.append(']').toString();
    }

    @Nullable
    private static String get(String[] namesAndValues, @NonNull String name) {
        // Backward scan: after add("X","1") and add("x","2"), get("X") returns "2". It returns
        // null when no name matches.
        for (int i = namesAndValues.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) {
                return namesAndValues[i + 1];
            }
        }
        return null;
    }

    public static FPHeader of(Map<String, String> headers) {
        FPChecker.checkNotNull(headers, "[FPHeader|of] headers is null");
        // The pair order follows the map's iteration order. A null key or value throws. Values are
        // trimmed and may end up empty.
        String[] namesAndValues = new String[headers.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() == null || header.getValue() == null) {
                throw new IllegalArgumentException("[FPHeader.of] Headers cannot be null");
            }
            String name = header.getKey().trim();
            String value = header.getValue().trim();
            FPChecker.checkNotEmpty(name, "[FPHeader.of] name is empty");
            namesAndValues[i] = name;
            namesAndValues[i + 1] = value;
            i += 2;
        }
        return new FPHeader(namesAndValues);
    }

    public static final class Builder {
        final List<String> namesAndValues = new ArrayList<>();

        /**
         * Existing pairs with the same name are kept, so repeated names are allowed. Only the
         * value is trimmed, and a null value becomes "".
         */
        public Builder add(String name, String value) {
            FPChecker.checkNotEmpty(name, "[FPHeader.Builder.add] name is empty");
            value = checkValue(name, value);
            namesAndValues.add(name);
            namesAndValues.add(value.trim());
            return this;
        }

        public Builder set(String name, String value) {
            FPChecker.checkNotEmpty(name, "[FPHeader.Builder.set] name is empty");
            value = checkValue(name, value);
            // Drops every case-insensitive match first, so the new pair always ends up last.
            removeAll(name);
            namesAndValues.add(name);
            namesAndValues.add(value.trim());
            return this;
        }

        public Builder removeAll(String name) {
            // Two removes at i take out the name and then the value that shifted into its place.
            // Stepping i back by 2 rechecks the same index, so [a,1,A,2] with "a" ends empty.
            for (int i = 0; i < namesAndValues.size(); i += 2) {
                if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                    namesAndValues.remove(i);
                    namesAndValues.remove(i);
                    i -= 2;
                }
            }
            return this;
        }

        /**
         * A null value is logged and stored as "" instead of throwing.
         */
        private String checkValue(String name, String value) {
            if (value == null) {
                FPLog.ef("[FPHeader.Builder.checkValue] {0} is null, auto converts to empty", name);
                value = "";
            }
            return value;
        }

        public FPHeader build() {
            return new FPHeader(this);
        }
    }
}
