/*
 * Null-tolerant string helpers; FunLog formats every message through formatStr.
 */
package com.lorlabex.tools;

public final class StrUtil {

    private StrUtil() {
    }

    /**
     * 0 for null.
     */
    public static int length(String str) {
        return str == null ? 0 : str.length();
    }

    /**
     * Replaces {0}, {1}... with the matching argument; placeholders without one stay as written.
     */
    public static String formatStr(String format, Object... args) {
        // With no arguments the format comes back unchanged, so even "{0}" stays as written.
        if (format == null || args == null || args.length == 0) return format;
        StringBuilder sb = new StringBuilder(format.length() + 32);
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            // Takes the first closing brace after this one. For example, in "{{0}" the text "{0"
            // fails to parse, so '{' is copied and the next pass replaces {0}.
            int end = c == '{' ? format.indexOf('}', i) : -1;
            // The check end > i + 1 skips "{}", which holds no digits.
            if (end > i + 1) {
                try {
                    int index = Integer.parseInt(format.substring(i + 1, end));
                    // Out-of-range and negative indexes, such as {5} with one argument or {-1},
                    // are copied literally. A null argument is appended as "null".
                    if (index >= 0 && index < args.length) {
                        sb.append(args[index]);
                        i = end + 1;
                        continue;
                    }
                } catch (NumberFormatException ignored) {
                    // not a placeholder, kept as it is
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
