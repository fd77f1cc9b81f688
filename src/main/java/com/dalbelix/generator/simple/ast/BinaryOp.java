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
         * Each constant carries the exact text printed between the operands and how tightly it binds.
         */
        EQ("=", 0), NE("!=", 0), LT("<", 0), GT(">", 0), GE(">=", 0), LE("<=", 0),
        ADD("+", 1), SUB("-", 1), MUL("*", 2), DIV("/", 2);

        // Code equivalent.
        private final String code;

        // Precedence: a higher level binds more tightly.
        private final int level;

        /**
         * Creates the operator from its code equivalent.
         * 
         * @param code
         *            code representation.
         * @param level
         *            precedence level.
         */
        private Operator(String code, int level) {
            this.code = code;
            this.level = level;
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
        printOperand(lhs, false, request);
        request.builder.append(' ').append(operator.code).append(' ');
        printOperand(rhs, true, request);
    }

    /**
     * Parenthesizes an operand that binds more loosely than this operator, and a right operand of
     * - or / that binds as tightly, so x - (y - z) does not print as "x - y - z".
     */
    private void printOperand(Expr operand, boolean right, StringBuildable.StringBuildableRequest request) {
        int level = operand instanceof BinaryOp ? ((BinaryOp) operand).operator.level : Integer.MAX_VALUE;
        boolean group = level < operator.level || (right && level == operator.level
                && (operator == Operator.SUB || operator == Operator.DIV));
        if (group) {
            request.builder.append('(');
        }
        StringBuildable.StringBuildableHelper.print(operand, request);
        if (group) {
            request.builder.append(')');
        }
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
