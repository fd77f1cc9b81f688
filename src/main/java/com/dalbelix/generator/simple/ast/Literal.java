/*
 * Holds a fixed piece of source text and appends it unchanged when printed, with equality and
 * hashing based on that text.
 */
package com.dalbelix.generator.simple.ast;

import com.dalbelix.generator.simple.StringBuildable;

import java.util.Objects;

/**
 * A literal, printed as its value exactly as given; quoting is left to the caller.
 */
public final class Literal extends Node implements Expr {

    /**
     * The anonymous variable.
     */
    public static final Literal ANON = new Literal("_");

    private final String value;

    public Literal(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        // The value is appended without quoting or escaping, so a string literal must already
        // carry its own quotes.
        request.builder.append(value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Literal that = (Literal) obj;
        return Objects.equals(value, that.value);
    }
}
