package com.dalbelix.generator.simple.ast;

import com.dalbelix.generator.simple.StringBuildable;

/**
 * A binary operator expression.
 */
public final class BinaryOp extends Node implements Expr {

    /**
     * Operators.
     */
    public enum Operator {
        /**
         * Each constant carries the exact text printed between the operands.
         */
        EQ("="), NE("!="), LT("<"), GT(">"), GE(">="), LE("<="),
        ADD("+"), SUB("-"), MUL("*"), DIV("/");

        // Code equivalent.
        private final String code;

        /**
         * Creates the operator from its code equivalent.
         * 
         * @param code
         *            code representation.
         */
        private Operator(String code) {
            this.code = code;
        }
    }

    // Left-hand-side.
    public final Expr lhs;

    // Right-hand-side.
    public final Expr rhs;

    // Operator.
    public final Operator operator;

    /**
     * Creates a binary operation.
     * 
     * @param lhs
     *            left-hand-side expression.
     * @param rhs
     *            right-hand-side expression.
     * @param operator
     *            binary operator.
     */
    public BinaryOp(Expr lhs, Expr rhs, Operator operator) {
        this.lhs = lhs;
        this.rhs = rhs;
        this.operator = operator;
    }

    /**
     * Creates a binary operation.
     * 
     * @param lhs
     *            left-hand-side expression.
     * @param operator
     *            binary operator.
     * @param rhs
     *            right-hand-side expression.
     */
    public BinaryOp(Expr lhs, Operator operator, Expr rhs) {
        // Same as the other constructor with the parameter order swapped; both store identical
        // fields.
        this.lhs = lhs;
        this.rhs = rhs;
        this.operator = operator;
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        StringBuildable.StringBuildableHelper.print(lhs, request);
        // Operands are printed without parentheses, so nesting keeps no precedence; x - (y - z)
        // renders as "x - y - z".
        request.builder.append(' ').append(operator.code).append(' ');
        StringBuildable.StringBuildableHelper.print(rhs, request);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Equality is exact class, operator and both sides in order, so a = b is not equal to b =
        // a.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        BinaryOp that = (BinaryOp) object;
        if (!lhs.equals(that.lhs)) {
            return false;
        }
        if (operator != that.operator) {
            return false;
        }
        if (!rhs.equals(that.rhs)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Null operands would throw here and in equals; both sides must be set.
        return 31 * (31 * lhs.hashCode() + rhs.hashCode()) + operator.hashCode();
    }
}
