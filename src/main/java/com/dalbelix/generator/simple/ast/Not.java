/*
 * Wraps one expression and prints it with a leading '!' and no added parentheses. Equality and
 * hashing go through the wrapped expression.
 */
package com.dalbelix.generator.simple.ast;

import com.dalbelix.generator.simple.StringBuildable;

import java.util.Objects;

/**
 * A negated expression, printed as "!" followed by the expression.
 */
public final class Not extends Node implements Expr {

    private final Expr expr;

    public Not(Expr expr) {
        this.expr = expr;
    }

    public Expr getExpr() {
        return expr;
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        request.builder.append('!');
        // No grouping is added here, so Not(Not(x)) prints as "!!x"; any parentheses a compound
        // operand needs must come from its own printing.
        StringBuildable.StringBuildableHelper.print(expr, request);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expr);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Not that = (Not) obj;
        return Objects.equals(expr, that.expr);
    }
}
