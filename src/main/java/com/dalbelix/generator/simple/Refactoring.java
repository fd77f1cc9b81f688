/*
 * Builds a new AST from an existing one, node by node. The dispatchers for Expr, ExprList and
 * Clause test the runtime class and forward to a per-type overload, which creates a fresh node
 * from recursively refactored children. Subclasses override single overloads to change one kind of
 * node; because the dispatchers are called on this, the override takes effect wherever that node
 * type appears. Where a refactor call returns null for an element of a list or clause list, that
 * element is left out of the rebuilt list.
 */
package com.dalbelix.generator.simple;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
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

public class Refactoring {
    
    /**
     * Java picks overloads by static type, so this chain recovers the runtime class; the first
     * matching test wins, and ConList or DisList arrive through the ExprList branch and
     * refactor(ExprList).
     */
    public Expr refactor(Expr expr) {
        if (expr instanceof Assign)
            return refactor((Assign)expr);
        if (expr instanceof Atom)
            return refactor((Atom)expr);
        if (expr instanceof BinaryOp)
            return refactor((BinaryOp)expr);
        if (expr instanceof Cases)
            return refactor((Cases)expr);
        if (expr instanceof Delta)
            return refactor((Delta)expr);
        if (expr instanceof EscapeExpr)
            return refactor((EscapeExpr)expr);
        if (expr instanceof Fun)
            return refactor((Fun)expr);
        if (expr instanceof Literal)
            return refactor((Literal)expr);
        if (expr instanceof Not)
            return refactor((Not)expr);
        if (expr instanceof OrElse)
            return refactor((OrElse)expr);
        if (expr instanceof RefMode)
            return refactor((RefMode)expr);
        if (expr instanceof Var)
            return refactor((Var)expr);
        if (expr instanceof ExprList)
            return refactor((ExprList)expr);

        // Any Expr subclass not tested above ends here; a null expr fails every instanceof test
        // and then throws NullPointerException from getClass().
        throw new RuntimeException("Refactoring class is missing a method for this type: " + expr.getClass());
    }

    /**
     * Goes through the Expr dispatcher so subclass overrides apply, then casts back to E; an
     * override that returns another node type causes a ClassCastException, while null passes
     * through the cast.
     */
    private <E extends Expr> E refactor_tight(Class<E> type, E expr) {
        return type.cast(refactor((Expr) expr));
    }

    /**
     * Like refactor(List) but keeps the element type: each rebuilt element must still be an E,
     * null results are dropped, and the returned list is immutable.
     */
    public <E extends Expr> List<E> refactor_tight(Class<E> type, List<E> exprs) {
        List<E> result = Lists.newArrayList();
        for (E expr : exprs) {
            E e = refactor_tight(type, expr);
            if (e != null)
                result.add(e);
        }

        return ImmutableList.copyOf(result);
    }

    public ExprList refactor(ExprList exprs) {
        if (exprs instanceof ConList)
            return refactor((ConList)exprs);
        if (exprs instanceof DisList)
            return refactor((DisList)exprs);

        throw new RuntimeException("Refactoring class is missing a method for this type: " + exprs.getClass());
    }

    public Clause refactor(Clause clause) {
        if (clause instanceof Agg)
            return refactor((Agg)clause);
        if (clause instanceof Comment)
            return refactor((Comment)clause);
        if (clause instanceof ConstraintClause)
            return refactor((ConstraintClause)clause);
        if (clause instanceof ExprClause)
            return refactor((ExprClause)clause);
        if (clause instanceof RuleClause)
            return refactor((RuleClause)clause);
        if (clause instanceof Script)
            return refactor((Script)clause);

        throw new RuntimeException("Refactoring class is missing a method for this type: " + clause.getClass());
    }

    /**
     * Each element goes through the Expr dispatcher; e.g. for [a, b, c] where b's refactor returns
     * null, the result is the immutable list [a', c'].
     */
    public List<Expr> refactor(List<? extends Expr> exprs) {
        List<Expr> result = Lists.newArrayList();
        for (Expr expr : exprs) {
            Expr e = refactor(expr);
            // Filtering here both drops the element and keeps nulls out of ImmutableList.copyOf,
            // which rejects null elements.
            if (e != null)
                result.add(e);
        }

        return ImmutableList.copyOf(result);
    }

    /**
     * Same drop-on-null rule at clause level; this is how RemoveCommentsRefactoring removes
     * comments, since its override returns null for each Comment reached through refactor(Clause).
     */
    public ClauseList refactor(ClauseList clauseList) {
        List<Clause> result = Lists.newArrayList();
        for (Clause clause : clauseList.getClauses()) {
            Clause c = refactor(clause);
            if (c != null)
                result.add(c);
        }
        return new ClauseList(ImmutableList.copyOf(result));
    }


    /**
     * Head, argument and body are read as fields and each is rebuilt through the overload that
     * fits its type.
     */
    public Clause refactor(Agg obj) {
        return new Agg(
            refactor(obj.head),
            refactor(obj.argument),
            refactor(obj.body));
    }

    /**
     * Leaf clause: the comment text is passed on unchanged, since it holds no expressions.
     */
    public Clause refactor(Comment obj) {
        return new Comment(
            obj.getComments());
    }

    public Clause refactor(ConstraintClause obj) {
        return new ConstraintClause(
            refactor(obj.getHead()),
            refactor(obj.getBody()));
    }

    /**
     * Only the wrapped expression is rebuilt; the snap() flag is carried over as is.
     */
    public Clause refactor(ExprClause obj) {
        return new ExprClause(
            refactor(obj.getExpr()),
            obj.snap());
    }
    
    /**
     * getBody() is read only when hasBody() is true, and a body-less rule is rebuilt with the
     * head-only constructor.
     */
    public Clause refactor(RuleClause obj) {
        if (obj.hasBody())
            return new RuleClause(
                refactor(obj.getHead()),
                refactor(obj.getBody()));
        else
            return new RuleClause(
                refactor(obj.getHead()));
    }

    public Clause refactor(Script obj) {
        return new Script(
            refactor(obj.head),
            refactor(obj.argument),
            refactor(obj.body));
    }

    public ConList refactor(ConList obj) {
        return new ConList(
            refactor(obj.getExprs()));
    }

    public DisList refactor(DisList obj) {
        return new DisList(
            refactor(obj.getExprs()));
    }

    public Expr refactor(Assign obj) {
        return new Assign(
            refactor(obj.lhs),
            refactor(obj.rhs));
    }

    /**
     * Keys are optional: when present they are refactored and the three-argument constructor is
     * used, otherwise the two-argument one; the name is copied unchanged.
     */
    public Expr refactor(Atom obj) {
        if (obj.getKeys().isPresent())
            return new Atom(
                obj.getName(),
                refactor(obj.getArgs()),
                refactor(obj.getKeys().get()));
        else
            return new Atom(
                obj.getName(),
                refactor(obj.getArgs()));
    }

    /**
     * The operator is copied as is; only the two operands are rebuilt.
     */
    public Expr refactor(BinaryOp obj) {
        return new BinaryOp(
            refactor(obj.lhs),
            refactor(obj.rhs),
            obj.operator);
    }

    /**
     * Builds the new branches into an array of the same size, so branch i of the result comes from
     * branch i of the input. A present guard is cast to ConList and goes straight to
     * refactor(ConList), so overrides of that overload still apply; a guard of another list type
     * would throw ClassCastException.
     */
    @SuppressWarnings("boxing")
    public Expr refactor(Cases cases) {
        final List<Branch> branches = cases.getBranches();
        final Branch newBranches[] = new Branch[branches.size()];
        for (int i = 0; i < newBranches.length; ++i) {
            final Branch branch = branches.get(i);
            if (branch.getGuard().isPresent())
                newBranches[i] = new Cases.Branch(refactor((ConList)branch.getGuard().get()), refactor(branch.getConsequence()));
            else
                newBranches[i] = new Cases.Branch(refactor(branch.getConsequence()));
        }

        // Input and output go through refactor_tight with Var.class, so an override that turns
        // them into anything but Var fails the cast.
        return new Cases(
            refactor_tight(Var.class, cases.getInput()),
            refactor_tight(Var.class, cases.getOutput()),
            ImmutableList.copyOf(newBranches));
    }

    /**
     * The delta marker is copied; only the inner expression is refactored.
     */
    public Delta refactor(Delta exp) {
        return new Delta(exp.getDelta(), refactor(exp.getExpr()));
    }

    public EscapeExpr refactor(EscapeExpr escape) {
        return new EscapeExpr(refactor(escape.getExpr()));
    }

    /**
     * The function name is copied; its arguments are rebuilt in order, with null results dropped.
     */
    public Fun refactor(Fun obj) {
        return new Fun(
            obj.getName(),
            refactor(obj.getArgs()));
    }

    /**
     * Leaf node: a new Literal with the same value, so the output tree does not reuse this
     * instance.
     */
    public Literal refactor(Literal obj) {
        return new Literal(
            obj.getValue());
    }

    public Not refactor(Not exp) {
        return new Not(refactor(exp.getExpr()));
    }
    
    /**
     * Target, function and fallback are each rebuilt independently, in that order.
     */
    public OrElse refactor(OrElse oe) {
        return new OrElse(refactor(oe.getTarget()), refactor(oe.getFunction()), refactor(oe.getOrElse()));
    }

    /**
     * The refmode name is copied; the entity and type expressions are refactored.
     */
    public RefMode refactor(RefMode refmode) {
        return new RefMode(refmode.getName(), refactor(refmode.getEntityExpr()), refactor(refmode.getRefmodeTypeExpr()));
    }

    /**
     * Leaf node copied by name; RenameVarRefactoring overrides this to change the name.
     */
    public Var refactor(Var obj) {
        return new Var(
            obj.getName());
    }
}
