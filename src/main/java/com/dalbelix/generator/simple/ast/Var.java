/*
 * Represents a named variable, printed as its bare name and compared by that name alone.
 */
package com.dalbelix.generator.simple.ast;

import com.dalbelix.generator.simple.StringBuildable;

import java.util.Objects;

/**
 * A variable, printed as its name.
 */
public final class Var extends Node implements Expr {

    private final String name;

    public Var(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        request.builder.append(name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    /**
     * Var("x") and Literal("x") print the same text, but the class check below keeps them unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Var that = (Var) obj;
        return Objects.equals(name, that.name);
    }
}
