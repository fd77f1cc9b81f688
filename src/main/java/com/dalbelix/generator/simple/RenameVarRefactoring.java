/*
 * Copies an AST while renaming each variable whose name equals from to the name to; every other
 * variable keeps its name.
 */
package com.dalbelix.generator.simple;

import com.dalbelix.generator.simple.ast.Var;

public class RenameVarRefactoring extends Refactoring {
    final String from;
    final String to;

    public RenameVarRefactoring(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public RenameVarRefactoring(Var from, Var to) {
        this.from = from.getName();
        this.to = to.getName();
    }

    @Override
    public Var refactor(Var var) {
        // Exact, case-sensitive match: with from "x", a variable named x1 is kept.
        if (from.equals(var.getName()))
            return new Var(to);
        else
            return new Var(var.getName());
    }
}
