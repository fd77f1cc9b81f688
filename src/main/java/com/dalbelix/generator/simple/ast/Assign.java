/*
 * Holds an assignment node as two sub-expressions and prints it by writing the left side, the text
 * " = ", then the right side into the request's builder. Equality and hashing compare both sides
 * by value.
 */
package com.dalbelix.generator.simple.ast;

import com.dalbelix.generator.simple.StringBuildable;

import java.util.Objects;

/**
 * An assignment, printed as "lhs = rhs", e.g. age[p] = a.
 */
public final class Assign extends Node implements Expr {

    // Left-hand-side.
    public final Expr lhs;

    // Right-hand-side.
    public final Expr rhs;

    public Assign(Expr lhs, Expr rhs) {
        this.lhs = lhs;
        this.rhs = rhs;
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        // The left side is printed through the shared helper, not by appending it directly, so
        // nested nodes write into the same request.
        StringBuildable.StringBuildableHelper.print(lhs, request);
        request.builder.append(" = ");
        StringBuildable.StringBuildableHelper.print(rhs, request);
    }

    @Override
    public int hashCode() {
        // This hashes the same two fields that equals compares, so equal assignments land in the
        // same hash bucket; either side may be null.
        return Objects.hash(lhs, rhs);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Nodes only match when their runtime classes are exactly the same, so an Assign never
        // equals a different node type that prints the same text.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Assign that = (Assign) obj;
        return Objects.equals(lhs, that.lhs) && Objects.equals(rhs, that.rhs);
    }
}
