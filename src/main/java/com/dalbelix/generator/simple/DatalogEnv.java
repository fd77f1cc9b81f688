/*
 * Keeps an immutable list of Datalog clauses together with a map from predicate name to the atom
 * declared for it, taken from constraints that have a single head expression. validateEnv walks
 * the heads and bodies of every rule and constraint and compares each atom's argument count with
 * its declared atom. On the first mismatch it throws InvalidDatalogException. toString renders the
 * clause list with an empty starting indent.
 */
package com.dalbelix.generator.simple;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.dalbelix.generator.simple.ast.Assign;
import com.dalbelix.generator.simple.ast.Atom;
import com.dalbelix.generator.simple.ast.Clause;
import com.dalbelix.generator.simple.ast.ClauseList;
import com.dalbelix.generator.simple.ast.ConstraintClause;
import com.dalbelix.generator.simple.ast.Expr;
import com.dalbelix.generator.simple.ast.ExprList;
import com.dalbelix.generator.simple.ast.NamedAtom;
import com.dalbelix.generator.simple.ast.Not;
import com.dalbelix.generator.simple.ast.RuleClause;

/**
 * DatalogEnv holds a list of Datalog clauses and the predicates declared by
 * their constraints.
 *
 */
public final class DatalogEnv {

  /**
   * Maps a predicate name to the atom declared for it; derived from the clauses unless a map is
   * passed in.
   */
  private final ImmutableMap<String, NamedAtom> predicates;
  private final ClauseList clauses;

  public DatalogEnv(Clause... clauses) {
    this(ImmutableList.copyOf(clauses));
  }

  public DatalogEnv(ClauseList clauses) {
    this(clauses.getClauses());
  }

  public DatalogEnv(ImmutableList<? extends Clause> all) {
    clauses = new ClauseList(all);
    predicates = getPredicates(clauses.getClauses());
  }

  /**
   * Uses the given map as is, without deriving it from the clauses or checking it against them.
   */
  public DatalogEnv(
      ImmutableMap<String, NamedAtom> predicates, ImmutableList<Clause> all) {
    this.predicates = predicates;
    clauses = new ClauseList(all);
  }

  public void validateEnv() {
    // Only constraint and rule clauses are checked; every other clause kind is skipped.
    for (Clause clause : clauses.getClauses()) {
      if (clause instanceof ConstraintClause) {
        ConstraintClause constraint = (ConstraintClause) clause;
        check(constraint.getHead());
        check(constraint.getBody());
      } else if (clause instanceof RuleClause) {
        RuleClause rule = (RuleClause) clause;
        check(rule.getHead());
        // A rule built without a body has only its head checked.
        if (rule.hasBody()) {
          check(rule.getBody());
        }
      }
    }
  }

  private void check(ExprList list) {
    for (Expr e : list.getExprs()) {
      check(e);
    }
  }

  private void check(Expr e) {
    // A negation is unwrapped and its inner expression is checked. Expressions that are neither
    // Not nor Atom are not inspected at all.
    if (e instanceof Not) {
      check(((Not) e).getExpr());
    } else if (e instanceof Atom) {
      Atom at = (Atom) e;
      // Atoms whose names have no declaration are accepted without a check.
      if (predicates.containsKey(at.getName())) {
        check(at, predicates.get(at.getName()));
      }
    }
  }

  private void check(Atom at, NamedAtom atom) {
    // Only the argument count is compared. For example, a predicate declared with 2 arguments and
    // used with 3 throws with "Expected 2, but got 3".
    if (at.getArgs().size() != atom.getArgs().size()) {
      throw new InvalidDatalogException(
          "Wrong number of atom arguments for " + at.getName() +
              ". Expected " + atom.getArgs().size() +
              ", but got " + at.getArgs().size());
    }
  }

  public static ImmutableMap<String, NamedAtom> getPredicates(
      ImmutableList<? extends Clause> all) {
    ImmutableMap.Builder<String, NamedAtom> b = ImmutableMap.builder();
    for (Clause clause : all) {
      if (clause instanceof ConstraintClause) {
        ConstraintClause c = (ConstraintClause) clause;

        // Only constraints with a single head expression declare a predicate.
        if (c.getHead().getExprs().size() == 1) {
          Expr head = c.getHead().getExprs().iterator().next();
          NamedAtom t = null;

          // For an assignment the declared atom is its left-hand side
          if (head instanceof Assign) {
            Assign assign = (Assign) head;
            // The left-hand side is cast to NamedAtom, so a head whose left side is not a
            // NamedAtom throws ClassCastException.
            t = (NamedAtom) assign.lhs;
          } else {
            t = (NamedAtom) head;
          }
          // If two single-head constraints declare the same name, build() throws
          // IllegalArgumentException.
          b.put(t.getName(), t);
        }
      }
    }

    return b.build();
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Renders with an empty indent and the request's default settings.
    clauses.toString(new StringBuildable.StringBuildableRequest(sb, ""));
    return sb.toString();
  }

  public String toString(boolean simplified) {
    StringBuilder sb = new StringBuilder();
    // Same as toString() except that the caller picks the simplified flag; newScope is always
    // false here.
    clauses.toString(new StringBuildable.StringBuildableRequest(sb, "",
        /* newScope = */false,
        /* simplified = */simplified));
    return sb.toString();
  }
}
