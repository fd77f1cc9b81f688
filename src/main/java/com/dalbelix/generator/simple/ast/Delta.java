/*
 * Prefixes an expression with a single character, printing the character and then the expression
 * with the same request. Equality and hashing combine the character with the wrapped expression.
 */
package com.dalbelix.generator.simple.ast;

import com.dalbelix.generator.simple.StringBuildable;

public final class Delta extends Node implements Expr {

    private final char delta;

    private final Expr expr;

    public Delta(char delta, Expr expr) {
        this.delta = delta;
        this.expr = expr;
    }

    public char getDelta() {
        return delta;
    }

    public Expr getExpr() {
        return expr;
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        // The character is appended as is, with no space, directly before the expression's text.
        request.builder.append(delta);
        StringBuildable.StringBuildableHelper.print(expr, request);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The char is widened to its int value for hashing, so two deltas with different
        // characters and the same expression usually hash apart.
        result = prime * result + delta;
        result = prime * result + ((expr == null) ? 0 : expr.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Delta other = (Delta) obj;
        // Both the character and the expression must match, so the same expression under different
        // prefix characters is not equal.
        if (delta != other.delta) {
            return false;
        }
        if (expr == null) {
            if (other.expr != null) {
                return false;
            }
        } else if (!expr.equals(other.expr)) {
            return false;
        }
        return true;
    }
}
