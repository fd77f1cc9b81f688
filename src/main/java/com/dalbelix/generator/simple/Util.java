package com.dalbelix.generator.simple;

public class Util {
    /**
     * Example: "2x-y" becomes "_2xy". Stripping runs after the prefix check, so "-a" gets "_" even
     * though "a" would not need it.
     */
    public static String createVarName(String name) {
        String prefix = needsPrefix(name) ? "_" : "";

        // Strip all characters other than letters, digits and underscores
        return prefix + name.replaceAll("[^A-Za-z0-9_]", "");
    }

    /**
     * Throws StringIndexOutOfBoundsException on an empty name.
     */
    public static boolean needsPrefix(String name) {
        // If start of the string is not a letter, we need to add an underscore.
        // Also, if the name is reserved. For now, just true and false.
        return !Character.isAlphabetic(name.charAt(0)) ||
                "true".equals(name) ||
                "false".equals(name);
    }
}
