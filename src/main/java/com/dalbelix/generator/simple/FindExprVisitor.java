/*
 * Reports whether a tree holds a node equal to the target: each node passed to visit(Expr) is
 * compared with equals, and only non-matching nodes are descended into.
 */
package com.dalbelix.generator.simple;

import com.dalbelix.generator.simple.ast.Expr;

public class FindExprVisitor extends Visitor {
    final Expr expr;
    boolean found = false;

    public FindExprVisitor(Expr expr) {
        this.expr = expr;
    }

    public boolean found() {
        return found;
    }

    @Override
    public void visit(Expr expr) {
        if (this.expr.equals(expr)) {
            found = true;
        } else {
            super.visit(expr);
        }
    }
}
