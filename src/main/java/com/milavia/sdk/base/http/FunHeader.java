/*
 * Builder collects pairs, and build copies the list into a fixed array where pair i sits at slots
 * 2i and 2i+1. For example, after add("A","1").add("B","2"), name(1) reads "B" at slot 2 and
 * value(1) reads "2" at slot 3. Because build copies, later adds to the same builder never reach a
 * header already built.
 */
package com.milavia.sdk.base.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable header list kept as one flat array of alternating names and values. Duplicate names
 * are kept in insertion order.
 */
public final class FunHeader {
    private final String[] namesAndValues;

    private FunHeader(Builder builder) {
        namesAndValues = builder.namesAndValues.toArray(new String[0]);
    }

    public int size() {
        // The array length is always even, so this is the pair count.
        return namesAndValues.length / 2;
    }

    public String name(int index) {
        return namesAndValues[index * 2];
    }

    public String value(int index) {
        return namesAndValues[index * 2 + 1];
    }

    /**
     * The last value added under the name, matched case-insensitively; null when there is none.
     */
    public String get(String name) {
        // Walks the pairs backwards from the last name, so the newest duplicate wins. A null name
        // throws NullPointerException.
        for (int i = namesAndValues.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) {
                return namesAndValues[i + 1];
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("FunHeader: [");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // Pairs are separated by a comma and a line break.
            if (i > 0) sb.append(",\n");
            sb.append(namesAndValues[i]).append(':').append(namesAndValues[i + 1]);
        }
        return sb.append(']').toString();
    }

    public static final class Builder {
        final List<String> namesAndValues = new ArrayList<>();

        /**
         * A null value becomes "", and the value is trimmed.
         */
        public Builder add(String name, String value) {
            // An empty or null name is rejected before anything is added, so names and values stay
            // paired.
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("[FunHeader.Builder.add] name is empty");
            }
            namesAndValues.add(name);
            namesAndValues.add(value == null ? "" : value.trim());
            return this;
        }

        public FunHeader build() {
            return new FunHeader(this);
        }
    }
}
