/*
 * Walks an AST without changing it. The dispatchers for Expr, ExprList and Clause choose a
 * per-type overload from the runtime class, and each overload visits its children in a fixed
 * order, going through lists front to back. Comment, Literal and Var have empty bodies, so
 * subclasses override them or any other overload to act on nodes, calling super where they still
 * want to descend. Any state lives in subclasses, as with FindExprVisitor's found flag.
 */
package com.dalbelix.generator.simple;

import com.dalbelix.generator.simple.ast.Agg;
import com.dalbelix.generator.simple.ast.Assign;
import com.dalbelix.generator.simple.ast.Atom;
import com.dalbelix.generator.simple.ast.BinaryOp;
import com.dalbelix.generator.simple.ast.Cases;
import com.dalbelix.generator.simple.ast.Cases.Branch;
import com.dalbelix.generator.simple.ast.Clause;
import com.dalbelix.generator.simple.ast.ClauseList;
import com.dalbelix.generator.simple.ast.Comment;
import com.dalbelix.generator.simple.ast.ConList;
import com.dalbelix.generator.simple.ast.ConstraintClause;
import com.dalbelix.generator.simple.ast.Delta;
import com.dalbelix.generator.simple.ast.DisList;
import com.dalbelix.generator.simple.ast.EscapeExpr;
import com.dalbelix.generator.simple.ast.Expr;
import com.dalbelix.generator.simple.ast.ExprClause;
import com.dalbelix.generator.simple.ast.ExprList;
import com.dalbelix.generator.simple.ast.Fun;
import com.dalbelix.generator.simple.ast.Literal;
import com.dalbelix.generator.simple.ast.Not;
import com.dalbelix.generator.simple.ast.OrElse;
import com.dalbelix.generator.simple.ast.RefMode;
import com.dalbelix.generator.simple.ast.RuleClause;
import com.dalbelix.generator.simple.ast.Script;
import com.dalbelix.generator.simple.ast.Var;

import java.util.List;

public class Visitor {
    /**
     * Overload selection uses the static type, so this chain routes an Expr to its specific
     * overload; an unlisted subclass throws, and null throws NullPointerException from getClass().
     */
    public void visit(Expr expr) {
        if (expr instanceof Assign)
            visit((Assign)expr);
        else if (expr instanceof Atom)
            visit((Atom)expr);
        else if (expr instanceof BinaryOp)
            visit((BinaryOp)expr);
        else if (expr instanceof Cases)
            visit((Cases)expr);
        else if (expr instanceof Delta)
            visit((Delta)expr);
        else if (expr instanceof EscapeExpr)
            visit((EscapeExpr)expr);
        else if (expr instanceof Fun)
            visit((Fun)expr);
        else if (expr instanceof Literal)
            visit((Literal)expr);
        else if (expr instanceof Not)
            visit((Not)expr);
        else if (expr instanceof OrElse)
            visit((OrElse)expr);
        else if (expr instanceof RefMode)
            visit((RefMode)expr);
        else if (expr instanceof Var)
            visit((Var)expr);
        else if (expr instanceof ExprList)
            visit((ExprList)expr);
        else
            throw new RuntimeException("Visitor class is missing a method for this type: " + expr.getClass());
    }

    /**
     * Splits ExprList into its two list kinds; any other ExprList subclass throws.
     */
    public void visit(ExprList exprs) {
        if (exprs instanceof ConList)
            visit((ConList)exprs);
        else if (exprs instanceof DisList)
            visit((DisList)exprs);
        else
            throw new RuntimeException("Refactoring class is missing a method for this type: " + exprs.getClass());
    }

    /**
     * Each clause kind gets its own overload, so a subclass can handle one kind alone.
     */
    public void visit(Clause clause) {
        if (clause instanceof Agg)
            visit((Agg)clause);
        else if (clause instanceof Comment)
            visit((Comment)clause);
        else if (clause instanceof ConstraintClause)
            visit((ConstraintClause)clause);
        else if (clause instanceof ExprClause)
            visit((ExprClause)clause);
        else if (clause instanceof RuleClause)
            visit((RuleClause)clause);
        else if (clause instanceof Script)
            visit((Script)clause);
        else
            throw new RuntimeException("Refactoring class is missing a method for this type: " + clause.getClass());
    }

    /**
     * Visits elements in list order; an empty list does nothing.
     */
    public void visit(List<? extends Expr> exprs) {
        for (Expr e : exprs)
            visit(e);
    }

    public void visit(ClauseList clauses) {
        for (Clause clause : clauses.getClauses())
            visit(clause);
    }

    /**
     * Head, then argument, then body, the same order Refactoring rebuilds them in.
     */
    public void visit(Agg obj) {
        visit(obj.head);
        visit(obj.argument);
        visit(obj.body);
    }

    /**
     * Comments hold no expressions, so there is nothing to descend into.
     */
    public void visit(Comment obj) {
    }

    public void visit(ConstraintClause obj) {
        visit(obj.getHead());
        visit(obj.getBody());
    }

    public void visit(ExprClause obj) {
        visit(obj.getExpr());
    }
    
    /**
     * getBody() is only called when hasBody() reports a body.
     */
    public void visit(RuleClause obj) {
        visit(obj.getHead());
        if (obj.hasBody())
            visit(obj.getBody());
    }

    public void visit(Script obj) {
        visit(obj.head);
        visit(obj.argument);
        visit(obj.body);
    }

    public void visit(ConList obj) {
        visit(obj.getExprs());
    }

    public void visit(DisList obj) {
        visit(obj.getExprs());
    }

    public void visit(Assign obj) {
        visit(obj.lhs);
        visit(obj.rhs);
    }

    /**
     * Arguments come before keys; keys are visited only when present.
     */
    public void visit(Atom obj) {
        visit(obj.getArgs());
        if (obj.getKeys().isPresent())
            visit(obj.getKeys().get());
    }

    public void visit(BinaryOp obj) {
        visit(obj.lhs);
        visit(obj.rhs);
    }

    /**
     * Visits input, output, then for each branch its guard (if any) before its consequence, so a
     * visitor meets a guard ahead of the code it guards. The cast sends the guard straight to
     * visit(ConList).
     */
    @SuppressWarnings("boxing")
    public void visit(Cases cases) {
        visit(cases.getInput());
        visit(cases.getOutput());
        for (int i = 0; i < cases.getBranches().size(); ++i) {
            final Branch branch = cases.getBranches().get(i);
            if (branch.getGuard().isPresent())
                visit((ConList)branch.getGuard().get());
            visit(branch.getConsequence());
        }
    }

    public void visit(Delta exp) {
        visit(exp.getExpr());
    }

    public void visit(EscapeExpr escape) {
        visit(escape.getExpr());
    }

    public void visit(Fun obj) {
        visit(obj.getArgs());
    }

    /**
     * Leaf node with no children.
     */
    public void visit(Literal obj) {
    }

    public void visit(Not exp) {
        visit(exp.getExpr());
    }

    /**
     * Order is target, function, then the fallback expression.
     */
    public void visit(OrElse oe) {
        visit(oe.getTarget());
        visit(oe.getFunction());
        visit(oe.getOrElse());
    }

    /**
     * The refmode name is a plain value and is not visited; only the two expressions are.
     */
    public void visit(RefMode refmode) {
        visit(refmode.getEntityExpr());
        visit(refmode.getRefmodeTypeExpr());
    }

    /**
     * Leaf node; override to inspect variables.
     */
    public void visit(Var obj) {
    }
}
