package com.dalbelix.generator.simple;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.dalbelix.generator.simple.ast.Agg;
import com.dalbelix.generator.simple.ast.Assign;
import com.dalbelix.generator.simple.ast.Atom;
import com.dalbelix.generator.simple.ast.BinaryOp;
import com.dalbelix.generator.simple.ast.Block;
import com.dalbelix.generator.simple.ast.BlockSection;
import com.dalbelix.generator.simple.ast.Cases;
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
import com.dalbelix.generator.simple.ast.Fun;
import com.dalbelix.generator.simple.ast.Literal;
import com.dalbelix.generator.simple.ast.NoOp;
import com.dalbelix.generator.simple.ast.Not;
import com.dalbelix.generator.simple.ast.OrElse;
import com.dalbelix.generator.simple.ast.RefMode;
import com.dalbelix.generator.simple.ast.RuleClause;
import com.dalbelix.generator.simple.ast.Script;
import com.dalbelix.generator.simple.ast.Var;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * DatalogBuilder - builder methods for creating a Datalog 'DOM'.
 *
 */
public class DatalogBuilder {

  /**
   * Joins entity and attribute with an underscore, for example ("person", "age") gives
   * "person_age"; neither part is escaped or checked.
   */
  public static String entityAttr(String entity, String attr) {
    StringBuilder sb = new StringBuilder(entity);
    sb.append("_");
    sb.append(attr);
    return sb.toString();
  }

  public static String localNs(String... namespaces) {
    // Same as ns but with a leading underscore, for example ("a", "b") gives "_a:b"; with no
    // arguments the result is just "_".
    return "_" + ns(namespaces);
  }

  public static String ns(String ... namespaces) {
    // Joins the parts with ":" between them and none at either end, so ("a", "b", "c") gives
    // "a:b:c" and an empty array gives an empty string.
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < namespaces.length; i++) {
      sb.append(namespaces[i]);
      // The separator goes in only before another element, which keeps the result free of a
      // trailing colon.
      if (i < namespaces.length - 1) {
        sb.append(":");
      }
    }
    return sb.toString();
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Constraints
  /////////////////////////////////////////////////////////////////////////////////

 public static RuleClause rule(ConList head, ConList body) {
    return new RuleClause(head, body);
  }

  /**
   * Uses the one-argument RuleClause constructor, so the rule has a head and no body.
   */
  public static RuleClause rule(ConList head) {
    return new RuleClause(head);
  }

  public static RuleClause rule(Expr head) {
    // Wraps the single head expression in a one-element ConList.
    return new RuleClause(conList(head));
  }

  public static ConstraintClause constraint(ConList head, ConList body) {
    return new ConstraintClause(head, body);
  }

  public static ConstraintClause constraint(Expr head, ConList body) {
    // Puts the one head expression into a ConList; the body is used as given.
    return new ConstraintClause(new ConList(head), body);
  }

  public static PartialConstraintClause constraint(ConList head) {
    // Returns an unfinished constraint holding only the head; a call to implies supplies the body,
    // as in constraint(head).implies(body).
    return new PartialConstraintClause(head);
  }

  public static PartialConstraintClause constraint(Expr head) {
    return new PartialConstraintClause(new ConList(head));
  }

  /**
   * Holds a constraint head until implies is called. Each implies call builds a new
   * ConstraintClause on the same head object, so one partial can produce several constraints.
   */
  public static class PartialConstraintClause {
    final ConList head;

    PartialConstraintClause(ConList head) {
      this.head = head;
    }

    public ConstraintClause implies(ConList body) {
      return new ConstraintClause(head, body);
    }

    public ConstraintClause implies(List<? extends Expr> body) {
      // Converts a plain expression list into the ConList body.
      return new ConstraintClause(head, new ConList(body));
    }

    public ConstraintClause implies(Expr... body) {
      return new ConstraintClause(head, new ConList(body));
    }
  }

  public static NoOp noop() {
    // Always returns the one shared NoOp instance; file() uses it to fill the column-names slot
    // when there are no column names.
    return NoOp.NOOP;
  }

  /////////////////////////////////////////////////////////////////////////////////
  // ExprClause
  /////////////////////////////////////////////////////////////////////////////////

  public static ExprClause exprClause(Expr expr) {
    return new ExprClause(expr);
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Pragma
  /////////////////////////////////////////////////////////////////////////////////

  public static ExprClause pragma(String key, String predicate, String value) {
    if (predicate == null || predicate.isEmpty()) {
      return new ExprClause(funAssign(key, "", value), true);
    } else {
      // The predicate goes in with a backtick in front. For example ("lang:physical:delimiter",
      // "p", "\",\"") builds an assignment whose left side is function lang:physical:delimiter
      // over Var "`p" and whose right side is Var "\",\"".
      return new ExprClause(funAssign(key, "`" + predicate, value), true);
    }
  }

  public static ExprClause pragma(String key, String predicate) {
    // Two-argument form: an atom named after the key whose one argument is the escaped Var of the
    // predicate. It is not built with the true flag that the three-argument form passes to
    // ExprClause.
    return exprClause(atom(key, esc(var(predicate))));
  }

  public static ExprClause pulsePredicate(String predicate) {
    return pragma("lang:pulse", predicate);
  }

  public static ExprClause scalable(String predicate) {
    return pragma("lang:physical:storageModel", predicate, quote(
        "ScalableSparse"));
  }

  public static ExprClause constructor(String predicate) {
    return pragma("lang:constructor", predicate);
  }

  public static ExprClause autoNumberPredicate(String predicate) {
    return pragma("lang:autoNumbered", predicate);
  }


  public static ClauseList file(String predicate, String filePath,
                                String delimiter, Optional<String> columnNames,
                                String fileMode, Optional<String> header) {

    // A header is appended to the mode after a space, so mode "import" with header "h" gives
    // "import h".
    if (header.isPresent()) {
      fileMode = fileMode + " " + header.get();
    }

    return list(pragma("lang:physical:filePath", predicate, quote(filePath)),
                pragma("lang:physical:delimiter", predicate, quote(delimiter)),
                pragma("lang:physical:fileMode", predicate, quote(fileMode)),
                pragma("lang:physical:hasColumnNames", predicate,
                       columnNames.isPresent() ? "true" : "false"),
                columnNames.isPresent() ?
                pragma("lang:physical:columnNames", predicate,
                       quote(columnNames.get())) : noop());
  }
  public static ClauseList file(String predicate, String filePath,
                                String delimiter, String columnNames,
                                String fileMode) {
    // Column names are always present here and there is no header.
    return file(predicate, filePath, delimiter, Optional.of(columnNames),
                fileMode, Optional.empty());
  }

  public static ClauseList import_file(String predicate, String filePath,
                                       String delimiter, String columnNames,
                                       boolean detailed) {
    // The detailed flag only picks the mode string, "import_detailed" or "import".
    return file(predicate, filePath, delimiter, Optional.of(columnNames),
                detailed ? "import_detailed" : "import", Optional.empty());
  }

  public static ClauseList import_file(String predicate, String filePath,
                                       String delimiter, String columnNames) {
    return file(predicate, filePath, delimiter, Optional.of(columnNames),
                "import", Optional.empty());
  }

  public static ClauseList import_detailed_file(String predicate, String filePath,
                                       String delimiter, String columnNames) {
    return file(predicate, filePath, delimiter, Optional.of(columnNames),
                "import_detailed", Optional.empty());
  }

  public static ClauseList export_file(String predicate, String filePath,
                                       String delimiter, String columnNames) {
    return file(predicate, filePath, delimiter, Optional.of(columnNames),
                "export", Optional.empty());
  }

  /////////////////////////////////////////////////////////////////////////////////
  // ConList
  /////////////////////////////////////////////////////////////////////////////////

  public static ConList conList(Expr fst, List<? extends Expr> expList) {
    // The result keeps fst first, then expList in its own order; neither input is changed.
    List<Expr> result = Lists.newArrayList();
    result.add(fst);
    result.addAll(expList);
    return new ConList(result);
  }

  public static ConList conList(Expr... exprs) {
    // Arrays.asList wraps the varargs array without copying it.
    return new ConList(Arrays.asList(exprs));
  }

  public static ConList conList(List<? extends Expr> c, Expr... exprs) {
    // Copies c into a new list before appending, so the caller's list is never changed.
    List<Expr> result = Lists.newArrayList(c);
    result.addAll(Arrays.asList(exprs));
    return new ConList(result);
  }

  public static ConList conList(boolean includeFirst, Expr... exprs) {
    List<Expr> newExprs = Lists.newArrayList();
    // Element 0 is kept only when includeFirst is true. For example (false, a, b, c) gives [b, c]
    // and (true, a, b, c) gives [a, b, c].
    if (exprs.length > 0 && includeFirst) {
      newExprs.add(exprs[0]);
    }
    // Starts at 1 because element 0 has already been dealt with above.
    for (int i = 1; i < exprs.length; i++) {
      newExprs.add(exprs[i]);
    }
    return new ConList(newExprs);
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Disjunction
  /////////////////////////////////////////////////////////////////////////////////

  public static DisList disList(Expr... exprs) {
    return new DisList(Arrays.asList(exprs));
  }

  public static ConList singleAtomList(String name, String... vars) {
    // A one-element ConList holding one atom whose arguments are Vars built from the given names.
    return new ConList(Arrays.asList(atom(name, vars)));
  }

  /**
   * Create an assignment for a function and a bunch of varibles.
   *
   * @param fun  function name
   * @param vars function arguments and return.
   * @return an assignment
   */
  public static Assign funAssign(String fun, String... vars) {
    // N arguments with vars.length - 1 arguments and the last one the return.
    Expr[] args = new Expr[vars.length - 1];
    // Every name except the last becomes an argument Var. At least one name is required: with
    // none, the array size works out to -1 and a NegativeArraySizeException is thrown.
    for (int i = 0; i < vars.length - 1; i++) {
      args[i] = new Var(vars[i]);
    }
    // The last name is the value assigned. For example ("f", "a", "b", "r") gives Fun f over Var a
    // and Var b, assigned to Var r.
    String lastArg = vars[vars.length - 1];

    return assign(fun(fun, args), var(lastArg));
  }

  public static Assign funAssign(String fun, List<String> vars) {
    return funAssign(fun, vars.toArray(new String[vars.size()]));
  }

  public static Assign funAssignWithVal(String fun, String[] args, String val) {
    // Unlike funAssign, every element of args is an argument and the assigned value comes
    // separately, so ("f", ["a"], "r") builds the same tree as funAssign("f", "a", "r").
    Expr[] arguments = new Expr[args.length];
    for (int i = 0; i < args.length; i++) {
      arguments[i] = new Var(args[i]);
    }

    Var lastArg = var(val);

    return assign(fun(fun, arguments), lastArg);
  }

  public static Assign funAssignWithVal(String fun, List<String> vars, String val) {

    return funAssignWithVal(fun, vars.toArray(new String[vars.size()]), val);
  }

  public static Delta funAssign(char type, String fun, String... vars) {
    // The leading char sets the overload apart from the String-only one and becomes the Delta
    // type, for example '+' as in insert.
    return delta(type, funAssign(fun, vars));
  }

  public static Delta funAssign(char type, String fun, String[] args, String val) {
    return delta(type, funAssignWithVal(fun, args, val));
  }

  public static Fun fun(String fun) {
    // Builds a function with an empty argument list.
    return new Fun(fun, Collections.<Expr>emptyList());
  }

  public static Fun fun(String fun, Expr... args) {
    return new Fun(fun, Arrays.asList(args));
  }

  public static Fun fun(String fun, List<? extends Expr> args) {
    return new Fun(fun, args);
  }

  public static Delta fun(char type, String fun, Expr... args) {
    return delta(type, fun(fun, args));
  }

  public static Fun fun(String fun, String... vars) {
    // Every name becomes a Var argument, in order.
    Expr[] args = new Expr[vars.length];
    for (int i = 0; i < vars.length; i++) {
      args[i] = new Var(vars[i]);
    }
    return new Fun(fun, Arrays.asList(args));
  }

  public static Delta fun(char type, String fun, String... vars) {
    return delta(type, fun(fun, vars));
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Atoms
  /////////////////////////////////////////////////////////////////////////////////

  public static Assign assign(Expr lhs, Expr rhs) {
    return new Assign(lhs, rhs);
  }

  public static Atom atom(String name, String... vars) {
    // Every name becomes a Var argument; for a zero-argument call, atom(String) is chosen instead.
    Expr[] args = new Expr[vars.length];
    for (int i = 0; i < vars.length; i++) {
      args[i] = new Var(vars[i]);
    }
    return new Atom(name, Arrays.asList(args));
  }

  public static Atom atom(String name) {
    return new Atom(name, Collections.<Expr>emptyList());
  }

  public static Atom atom(String name, Expr... args) {
    return new Atom(name, Arrays.asList(args));
  }

  public static Atom atom(String name, List<? extends Expr> args) {
    return new Atom(name, args);
  }

  public static Delta atom(char type, String name, String... vars) {
    // The same as atom(name, vars) wrapped in a Delta of the given type.
    return new Delta(type, atom(name, vars));
  }

  public static Atom keyed_atom(String name, Expr keyExpr, Expr[] args) {
    // The key expression is passed as a one-element list, apart from the ordinary arguments.
    return new Atom(name, Arrays.asList(args), ImmutableList.of(keyExpr));
  }

  public static Atom keyed_atom(String name, Expr keyExpr, String... args) {
    // The same as the array form, but the names are first turned into an immutable list of Vars.
    return new Atom(name, vars(args), ImmutableList.of(keyExpr));
  }

  public static Delta delta(char type, Expr atom) {
    return new Delta(type, atom);
  }

  public static Delta insert(Expr atom) {
    // insert, upsert and delete fix the Delta type to '+', '^' and '-'; delta takes any type char.
    return new Delta('+', atom);
  }

  public static Delta upsert(Expr atom) {
    return new Delta('^', atom);
  }

  public static Delta delete(Expr atom) {
    return new Delta('-', atom);
  }

  public static Not notAtom(String name, String... vars) {
    return new Not(atom(name, vars));
  }

  public static Not notAtom(char type, String name, String... vars) {
    // The negation wraps the Delta, so the result is "not" around the typed atom.
    return new Not(atom(type, name, vars));
  }

  public static Not not(Expr not) {
    return new Not(not);
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Refmode
  /////////////////////////////////////////////////////////////////////////////////

  public static RefMode refmode(String name, Expr lhs, Expr rhs) {
    return new RefMode(name, lhs, rhs);
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Operator
  /////////////////////////////////////////////////////////////////////////////////

  public static BinaryOp op(Expr lhs, BinaryOp.Operator op, Expr rhs) {
    return new BinaryOp(lhs, op, rhs);
  }

  public static BinaryOp op(BinaryOp.Operator op, Expr... exprs) {
    // At least two operands are required. If assertions are off and fewer are given, the loop
    // below never runs and null is returned.
    assert exprs.length > 1;

    // Use a right-associative way to chain expressions with an operator
    BinaryOp b = null;

    // Builds from the right. For operands e0, e1, e2, the first pass makes (e1 op e2) and the
    // second makes (e0 op (e1 op e2)).
    for (int i = exprs.length - 2; i >= 0; i--) {
      // Only the first pass (the last two operands) pairs two plain expressions; each later pass
      // nests the tree built so far as the right side.
      if (b == null) {
        b = new BinaryOp(exprs[i], op, exprs[i + 1]);
      } else {
        b = new BinaryOp(exprs[i], op, b);
      }
    }
    return b;
  }

  public static BinaryOp op(BinaryOp.Operator op, List<Expr> exprs) {
    return op(op, exprs.toArray(new Expr[exprs.size()]));
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Literal
  /////////////////////////////////////////////////////////////////////////////////

  public static Var var(String name) {
    return new Var(name);
  }

  /**
   * The text "_" maps to the shared Literal.ANON instead of creating a new Literal.
   */
  public static Literal literal(String literal) {
    // Equality is by text, so only the exact string "_" maps to the shared anonymous literal; any
    // other text gets a new Literal.
    if ("_".equals(literal)) {
      return Literal.ANON;
    }
    return new Literal(literal);
  }

  public static Literal stringLiteral(String literal) {
    // Escapes Java-style before quoting, so an input of a"b becomes "a\"b" in quotes and a newline
    // becomes \n.
    return new Literal("\"" + StringEscapeUtils.escapeJava(literal) + "\"");
  }

  static String quote(String str) {
    // Only adds the surrounding quotes; unlike stringLiteral, nothing inside is escaped.
    return "\"" + str + "\"";
  }

  public static String toCode(StringBuildable target) {
    // Renders the node to source text through the helper's default settings.
    return StringBuildable.StringBuildableHelper.defaultString(target);
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Convenience for 1..N var lists.
  /////////////////////////////////////////////////////////////////////////////////

  public static List<Var> vars(String... names) {
    // Keeps the order of the names; the builder throws NullPointerException if a name turns into a
    // null element, and the list cannot be changed afterwards.
    ImmutableList.Builder<Var> builder = ImmutableList.builder();
    for (String n : names) {
      builder.add(var(n));
    }
    return builder.build();
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Escape
  /////////////////////////////////////////////////////////////////////////////////

  public static EscapeExpr esc(Expr expr) {
    return new EscapeExpr(expr);
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Lists
  /////////////////////////////////////////////////////////////////////////////////

  public static Clause comment(String comment) {
    // Splits on newlines into one comment line each; String.split drops trailing empty pieces, so
    // "a\nb\n" gives ["a", "b"].
    return new Comment(Lists.newArrayList(comment.split("\n")));
  }

  public static Clause comment(List<String> comments) {
    return new Comment(comments);
  }

  public static Clause comment(String... comments) {
    return new Comment(comments);
  }

  public static ClauseList comment(String comment, ClauseList clauses) {
    // The comment clause is placed ahead of all the clauses in the list.
    return list(comment(comment), clauses);
  }

  public static ClauseList comment(List<String> comments, ClauseList clauses) {
    return list(comment(comments), clauses);
  }

  /**
   * Flattens the lists into one, keeping the order of the lists and of the clauses within each.
   */
  public static ClauseList list(ClauseList... clauses) {
    assert clauses != null;
    ImmutableList.Builder<Clause> builder = ImmutableList.builder();
    for (ClauseList l : clauses) {
      builder.addAll(l.getClauses());
    }
    return new ClauseList(builder.build());
  }

  public static ClauseList list(Clause fst, ClauseList snd) {
    assert fst != null;
    assert snd != null;
    // The result holds fst followed by the clauses of snd. Guava's builder rejects null elements
    // with NullPointerException whether or not assertions are on.
    return new ClauseList(ImmutableList.<Clause>builder().add(fst).addAll(
        snd.getClauses()).build());
  }

  public static ClauseList list(Clause fst, Collection<Clause> snd) {
    assert fst != null;
    assert snd != null;
    return new ClauseList(ImmutableList.<Clause>builder().add(fst).addAll(
        snd).build());
  }

  public static ClauseList list(ClauseList fst, Collection<Clause> snd) {
    assert fst != null;
    assert snd != null;
    // The clauses of fst come first, then every element of snd in its iteration order.
    return new ClauseList(ImmutableList.<Clause>builder().addAll(
        fst.getClauses()).addAll(snd).build());
  }

  public static ClauseList list(Collection<Clause> fst, Clause... src) {
    assert src != null;
    assert fst != null;
    ImmutableList.Builder<Clause> builder = ImmutableList.builder();
    // Elements of fst come first, then the varargs clauses, all in order.
    for (Clause c : fst) {
      builder.add(c);
    }
    for (Clause c : src) {
      builder.add(c);
    }
    return new ClauseList(builder.build());
  }

  public static ClauseList list(Clause... src) {
    assert src != null;
    ImmutableList.Builder<Clause> builder = ImmutableList.builder();
    for (Clause c : src) {
      builder.add(c);
    }
    return new ClauseList(builder.build());
  }
  /**
   * Copies the collection into a new immutable ClauseList, so later changes to fst do not reach
   * it.
   */
  public static ClauseList list(Collection<Clause> fst) {
    assert fst != null;
    ImmutableList.Builder<Clause> builder = ImmutableList.builder();
    for (Clause c : fst) {
      builder.add(c);
    }
    return new ClauseList(builder.build());
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Cases
  /////////////////////////////////////////////////////////////////////////////////

  public static Cases cases(List<Var> select, List<Var> return_,
                        List<Cases.Branch> branches) {
    assert select != null;
    assert return_ != null;
    assert branches != null;
    // A cases expression needs more than one branch; the same rule holds in every cases overload.
    assert branches.size() > 1;

    return new Cases(select, return_, branches);
  }

  public static Cases cases(
      List<Var> select, List<Var> return_, Cases.Branch... branches) {

    assert select != null;
    assert return_ != null;
    assert branches.length > 1;

    // Copies the varargs branches into an immutable list.
    return new Cases(select, return_, ImmutableList.copyOf(branches));
  }

  public static Cases cases(
      List<Var> select, Var return_,
      Cases.Branch... branches) {
    assert select != null;
    assert return_ != null;
    assert branches.length > 1;

    // The single return Var is wrapped in a one-element list.
    return new Cases(
        select, ImmutableList.of(return_), ImmutableList.copyOf(branches));
  }

  public static Cases cases(
      Var select, final Var return_,
      Cases.Branch... branches) {

    assert select != null;
    assert return_ != null;
    assert branches.length > 1;
    // Both the select Var and the return Var become one-element lists.
    return new Cases(
        ImmutableList.of(select), ImmutableList.of(return_), ImmutableList.copyOf(branches));
  }

  public static Cases.Branch branch(ConList if_, ConList then_) {

    assert if_ != null;
    assert then_ != null;
    // A branch with both a condition and a result.
    return new Cases.Branch(if_, then_);
  }

  public static Cases.Branch simpleBranch(Expr if_, Expr then_) {

    assert if_ != null;
    assert then_ != null;
    // Wraps each single expression in its own one-element ConList.
    return new Cases.Branch(conList(if_), conList(then_));
  }

  public static Cases.Branch branch(ConList if_) {
    assert if_ != null;
    // A branch with only a condition and no result part.
    return new Cases.Branch(if_);
  }

  public static Cases.Branch simpleBranch(Expr if_) {
    assert if_ != null;
    return new Cases.Branch(conList(if_));
  }

 public static OrElse orelse(Var retVar, Fun fun, Expr other) {
    // All three parts are required.
    assert retVar != null;
    assert fun != null;
    assert other != null;

   return new OrElse(retVar, fun, other);
 }

  /////////////////////////////////////////////////////////////////////////////////
  // Agg
  /////////////////////////////////////////////////////////////////////////////////

  public static Agg agg(ConList select, ConList from, ConList retVal) {
    assert select != null;
    assert from != null;
    assert retVal != null;
    // Select, from and return value are passed as given.
    return new Agg(select, from, retVal);
  }

  public static Agg agg(Expr select, Expr from, Expr retVal) {
    assert select != null;
    assert from != null;
    assert retVal != null;
    // Each single expression is wrapped in its own one-element ConList.
    return new Agg(conList(select), conList(from), conList(retVal));
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Script
  /////////////////////////////////////////////////////////////////////////////////

  public static Script script(ConList init, ClauseList body, ConList test) {
    assert(init != null);
    assert(body != null);
    assert(test != null);
    // Init, body and test are passed as given; the overloads below only wrap single expressions or
    // a single clause.
    return new Script(init, body, test);
  }

  public static Script script(Expr init, ClauseList body, Expr test) {
    assert(init != null);
    assert(body != null);
    assert(test != null);
    // Init and test each become a one-element ConList.
    return new Script(
        conList(init),
        body,
        conList(test));
  }

  public static Script script(Expr init, Clause body, Expr test) {
    assert(init != null);
    assert(body != null);
    assert(test != null);
    // The single body clause is wrapped in a one-element ClauseList through list(Clause...).
    return new Script(
        conList(init),
        list(body),
        conList(test));
  }

  public static Script script(ConList init, Clause body, ConList test) {
    assert(init != null);
    assert(body != null);
    assert(test != null);
    // Only the body is wrapped here; init and test already arrive as ConLists.
    return new Script(init, list(body), test);
  }

  /////////////////////////////////////////////////////////////////////////////////
  // BlockSection
  /////////////////////////////////////////////////////////////////////////////////

  public static BlockSection section(BlockSection.BlockSectionType type,
                                   ClauseList body) {
    assert type != null;
    assert body != null;
    // The caller picks the section type; export, sealed and clauses below fix it.
    return new BlockSection(type, body);
  }

  public static BlockSection export(ClauseList body) {
    assert body != null;
    return new BlockSection(BlockSection.BlockSectionType.export, body);
  }

  public static BlockSection sealed(ClauseList body) {
    assert body != null;
    return new BlockSection(BlockSection.BlockSectionType.sealed, body);
  }

  public static BlockSection clauses(ClauseList body) {
    assert body != null;
    return new BlockSection(BlockSection.BlockSectionType.clauses, body);
  }

  public static ImmutableList<BlockSection> sections(BlockSection... blocks) {
    assert blocks != null;
    ImmutableList.Builder<BlockSection> builder = ImmutableList.builder();
    // Keeps the order given; the builder throws NullPointerException on a null section.
    for (BlockSection b : blocks) {
      builder.add(b);
    }
    return builder.build();
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Block
  /////////////////////////////////////////////////////////////////////////////////

  public static Block block(String predicate, ImmutableList<BlockSection> body) {
    assert predicate != null;
    assert body != null;
    // A block must have at least one section; the same rule holds in every block overload.
    assert body.size() >= 1;
    return new Block(predicate, body);
  }

  public static Block block(String predicate, Block.BlockType blockType,
                      ImmutableList<BlockSection> body) {
    assert predicate != null;
    assert blockType != null;
    assert body != null;
    assert body.size() >= 1;
    // This form gives the block an empty pairs map and an empty names list.
    return new Block(predicate, blockType, ImmutableMap.<String, String>of(),
                     ImmutableList.<String>of(), body);
  }

  public static Block block(String predicate, Block.BlockType blockType,
                      String[] pairs, String[] names, ImmutableList<BlockSection> body) {
    assert predicate != null;
    assert blockType != null;
    assert pairs != null;
    // Pairs are flattened as key, value, key, value, so the array length must be even. With
    // assertions off, an odd length makes pairs[++i] run past the end and throws
    // ArrayIndexOutOfBoundsException.
    assert pairs.length % 2 == 0;
    assert names != null;
    assert body != null;
    assert body.size() >= 1;
    ImmutableMap.Builder<String, String> pairsMapBuilder =
        ImmutableMap.<String, String>builder();

    // The ++i inside the loop body moves i onto the value, so each pass uses two elements. For
    // example ["a", "1", "b", "2"] gives {a=1, b=2}, and a repeated key makes build() throw
    // IllegalArgumentException.
    for (int i = 0; i < pairs.length; i++) {
      pairsMapBuilder.put(pairs[i], pairs[++i]);
    }

    ImmutableList<String> namesList = ImmutableList.copyOf(names);

    return new Block(predicate, blockType, pairsMapBuilder.build(), namesList, body);
  }

  public static Block block(String predicate, Block.BlockType blockType,
                      Map<String, String> pairsMap, ImmutableList<String> names,
                      ImmutableList<BlockSection> body) {

    assert predicate != null;
    assert blockType != null;
    assert pairsMap != null;
    assert names != null;
    assert body != null;
    assert body.size() >= 1;
    // The map is passed on as given, not copied into an immutable map.
    return new Block(predicate, blockType, pairsMap, names, body);
  }
}
