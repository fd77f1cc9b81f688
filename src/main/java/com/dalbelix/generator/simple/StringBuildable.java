/*
 * Lets an object print itself into a shared StringBuilder: callers pass a request bundling the
 * builder with the current indent prefix and flags for single-line and comment-free output, and
 * the implementation appends to that builder. The helper wraps the common cases, such as rendering
 * to a fresh string with no indent, and the comparator orders objects by that rendered string.
 */
package com.dalbelix.generator.simple;

import java.util.Comparator;

public interface StringBuildable {
    static final String indentIncrement = "    ";

    public static class StringBuildableRequest {
        public final StringBuilder builder;
        public final String indentPrefix;
        public final boolean singleLine;
        public final boolean noComments;

        /**
         * Defaults to multi-line output with comments.
         */
        public StringBuildableRequest(StringBuilder builder, String indentPrefix) {
            this.builder = builder;
            this.indentPrefix = indentPrefix;
            this.singleLine = false;
            this.noComments = false;
        }

        public StringBuildableRequest(StringBuilder builder, String indentPrefix, boolean singleLine) {
            this.builder = builder;
            this.indentPrefix = indentPrefix;
            this.singleLine = singleLine;
            this.noComments = false;
        }

        public StringBuildableRequest(StringBuilder builder, String indentPrefix, boolean singleLine, boolean noComments) {
            this.builder = builder;
            this.indentPrefix = indentPrefix;
            this.singleLine = singleLine;
            this.noComments = noComments;
        }

        /**
         * Shares the same builder, so output still lands in the caller's buffer; noComments is not
         * carried over and ends up false.
         */
        public StringBuildableRequest toSingleLine() {
            return new StringBuildableRequest(builder, indentPrefix, true);
        }

        /**
         * Appends the prefix and returns the builder so the caller can chain the rest of the line.
         */
        public StringBuilder indent() {
            return builder.append(indentPrefix);
        }
    }

    void toString(StringBuildableRequest request);

    static class StringBuildableHelper {
        public static String defaultString(StringBuildable obj) {
            StringBuilder builder = new StringBuilder();
            StringBuildableHelper.print(obj, builder, "");
            return builder.toString();
        }

        public static void print(StringBuildable obj, StringBuilder builder, String prefix) {
            obj.toString(new StringBuildableRequest(builder, prefix));
        }

        public static void print(StringBuildable obj, StringBuildableRequest request) {
            obj.toString(request);
        }

        public static void printSingleLine(StringBuildable obj, StringBuilder builder) {
            obj.toString(new StringBuildableRequest(builder, "", true));
        }
    }

    /**
     * Renders both objects in full on every call, so sorting n items builds about 2·n·log n
     * strings; identical renderings compare as 0.
     */
    class StringBuildableComparator
    implements Comparator<StringBuildable> {
        @Override
        public int compare(StringBuildable obj1, StringBuildable obj2) {
            final String s1 = StringBuildableHelper.defaultString(obj1);
            final String s2 = StringBuildableHelper.defaultString(obj2);
            return s1.compareTo(s2);
        }

        /**
         * The comparator holds no state, so one shared instance serves all callers.
         */
        public static final StringBuildableComparator instance = new StringBuildableComparator();
    }
}
