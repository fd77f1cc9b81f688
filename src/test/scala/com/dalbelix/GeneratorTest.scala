package com.dalbelix

import com.dalbelix.generator.simple.DatalogBuilder._
import com.dalbelix.generator.simple.{DatalogEnv, FindExprVisitor, InvalidDatalogException,
  Refactoring, RemoveCommentsRefactoring, RenameVarRefactoring, Util}
import com.dalbelix.generator.simple.ast.{BinaryOp, Block, Cases, Clause, ClauseList, Comment, Expr, Literal}
import com.google.common.collect.ImmutableList
import java.util.Optional
import org.junit.Assert._
import org.junit.Test

class GeneratorTest {
  import BinaryOp.Operator._

  /**
   * Backticks are needed because var is a Scala keyword.
   */
  private def v(name: String) = `var`(name)

  @Test def rulesFactsAndConstraints(): Unit = {
    val r = rule(conList(funAssign("age", "p", "a")),
      conList(atom("person", "p"), op(v("a"), GT, literal("18"))))
    assertEquals("age[p] = a <-\n    person(p),\n    a > 18.\n", toCode(r))
    assertEquals("adult(p) <- person(p).\n",
      toCode(rule(singleAtomList("adult", "p"), singleAtomList("person", "p"))))
    assertEquals("fact(a).\n", toCode(rule(atom("fact", "a"))))

    // The constraint head comes first, followed by -> and then each consequence on its own
    // indented line.
    val c = constraint(atom("person", "p")).implies(atom("name", "p", "n"), notAtom("banned", "p"))
    assertEquals("person(p) ->\n    name(p, n),\n    !banned(p).\n", toCode(c))

    // The key is printed before a semicolon that separates it from the other arguments.
    assertEquals("score(k ; p, s)", toCode(keyed_atom("score", v("k"), "p", "s")))
    assertEquals("price[item, day] = v", toCode(funAssignWithVal("price", Array("item", "day"), "v")))
    // The embedded double quote is escaped with a backslash.
    assertEquals("x = \"a\\\"b\"", toCode(assign(v("x"), stringLiteral("a\"b"))))
    assertEquals("+p(x)", toCode(insert(atom("p", "x"))))
    assertEquals("^f[x] = y", toCode(upsert(funAssign("f", "x", "y"))))
    assertEquals("-p(x)", toCode(delete(atom("p", "x"))))
    // The char argument is printed as a delta sign between the negation and the predicate.
    assertEquals("!-p(x)", toCode(notAtom('-', "p", "x")))
    assertEquals("!`p", toCode(not(esc(v("p")))))
    assertEquals("person:name(p:n)", toCode(refmode("person:name", v("p"), v("n"))))
    // Given the operator first, op chains all operands. Addition prints flat, while the same chain
    // with subtraction puts the right-hand pair in parentheses.
    assertEquals("a + b + c", toCode(op(ADD, v("a"), v("b"), v("c"))))
    assertEquals("x - (y - z)", toCode(op(SUB, v("x"), v("y"), v("z"))))
    // Parentheses appear around the sum that is multiplied and around the product to the right of
    // the division, and nowhere else.
    assertEquals("(x + y) * z > x / (y * z)", toCode(op(op(op(v("x"), ADD, v("y")), MUL, v("z")), GT,
      op(v("x"), DIV, op(v("y"), MUL, v("z"))))))
    // Atoms that differ only in their key are not equal, so the key takes part in equality.
    assertNotEquals(keyed_atom("score", v("j"), "p"), keyed_atom("score", v("k"), "p"))
    // A function with no arguments prints empty brackets.
    assertEquals("f[]", toCode(fun("f")))
  }

  /**
   * Only "_" maps to the shared ANON instance; other text such as "=" stays a plain literal and is
   * printed as given.
   */
  @Test def literalMapsOnlyUnderscoreToAnon(): Unit = {
    assertSame(Literal.ANON, literal("_"))
    assertEquals("_", toCode(literal("_")))
    assertEquals("=", toCode(literal("=")))
  }

  @Test def pragmasAndFileBindings(): Unit = {
    // The predicate is backtick-quoted inside the brackets, and an empty predicate gives empty
    // brackets.
    assertEquals("lang:physical:filePath[`p] = \"f\".\n", toCode(pragma("lang:physical:filePath", "p", "\"f\"")))
    assertEquals("k[] = v.\n", toCode(pragma("k", "", "v")))
    assertEquals("lang:pulse(`p).\n", toCode(pulsePredicate("p")))
    assertEquals("lang:physical:storageModel[`p] = \"ScalableSparse\".\n", toCode(scalable("p")))
    assertEquals("lang:constructor(`p).\n", toCode(constructor("p")))
    assertEquals("lang:autoNumbered(`p).\n", toCode(autoNumberPredicate("p")))

    // Expected five-line binding for a given file mode. Passing true as the extra argument to
    // import_file gives the same text as import_detailed_file.
    def binding(mode: String) =
      "lang:physical:filePath[`p] = \"in.csv\".\n" +
      "lang:physical:delimiter[`p] = \",\".\n" +
      "lang:physical:fileMode[`p] = \"" + mode + "\".\n" +
      "lang:physical:hasColumnNames[`p] = true.\n" +
      "lang:physical:columnNames[`p] = \"a,b\".\n"
    assertEquals(binding("import"), toCode(import_file("p", "in.csv", ",", "a,b")))
    assertEquals(binding("import_detailed"), toCode(import_detailed_file("p", "in.csv", ",", "a,b")))
    assertEquals(binding("import_detailed"), toCode(import_file("p", "in.csv", ",", "a,b", true)))
    assertEquals(binding("export"), toCode(export_file("p", "in.csv", ",", "a,b")))
    // With no column names, the columnNames line is left out and hasColumnNames is false. The
    // optional extra text is appended to the mode after a space.
    assertEquals(
      "lang:physical:filePath[`p] = \"in.csv\".\n" +
      "lang:physical:delimiter[`p] = \",\".\n" +
      "lang:physical:fileMode[`p] = \"import header\".\n" +
      "lang:physical:hasColumnNames[`p] = false.\n",
      toCode(file("p", "in.csv", ",", Optional.empty[String](), "import", Optional.of("header"))))
  }

  @Test def blocksWithAliasesAndSections(): Unit = {
    // The first array becomes alias(`x, `y) and the second becomes alias_all(`lib). The sealed
    // section holding only a comment prints as a lone comma.
    val b = block("b", Block.BlockType.INACTIVE, Array("x", "y"), Array("lib"),
      sections(export(list(rule(atom("p", "x")))), `sealed`(list(comment("only a comment"))),
        clauses(list(rule(atom("q", "y"))))))
    assertEquals(
      "block(`b) {\n" +
      "    inactive(),\n" +
      "    alias_all(`lib),\n" +
      "    alias(`x, `y),\n" +
      "    export(`{\n        p(x).\n\n    }),\n" +
      "    ,\n" +
      "    clauses(`{\n        q(y).\n\n    })\n" +
      "} <-- .\n", toCode(b))
    // A block whose only section holds only a comment counts as empty.
    assertTrue(block("e", sections(`sealed`(list(comment("c"))))).isEmpty)
    assertEquals("block(`e) {\n    execute(),\n    clauses(`{\n        e().\n\n    })\n} <-- .\n",
      toCode(block("e", Block.BlockType.EXECUTE, sections(clauses(list(rule(atom("e"))))))))
  }

  @Test def casesOrElseAggAndScript(): Unit = {
    // When every branch has a single guard and value, the cases expression stays on one line. A
    // branch with a list of two values makes the whole expression break over several lines, as the
    // next assertion shows.
    val simple = cases(v("x"), v("y"), simpleBranch(op(v("x"), GT, literal("0")), literal("1")),
      simpleBranch(literal("0")))
    assertEquals("cases(x => y) (x > 0 => 1 else 0)", toCode(simple))
    val long = cases(vars("x"), v("y"), simpleBranch(v("a"), v("b")),
      branch(conList(v("c")), conList(v("d"), v("e"))), simpleBranch(v("f")))
    assertEquals("cases(x => y) (\n         a => b\n    else c => \n             d,\n             e\n    else f\n)",
      toCode(long))
    // The orelse expression is put in parentheses on the right of the assignment.
    assertEquals("v = (f[x] orelse 0)", toCode(orelse(v("v"), fun("f", "x"), literal("0"))))
    assertEquals("total(t) <-\n    agg <<t = count()>>\n        item(i).\n",
      toCode(agg(atom("total", "t"), assign(v("t"), literal("count()")), atom("item", "i"))))
    assertEquals("a() <-\n    script <<\n\n        b().\n\n    >>\n        c().\n",
      toCode(script(atom("a"), rule(atom("b")), atom("c"))))
  }

  /**
   * The Cases constructor itself rejects a single branch, before any printing.
   */
  @Test def casesNeedTwoBranches(): Unit = {
    try {
      new Cases(vars("x"), vars("y"), ImmutableList.of(simpleBranch(v("x"))))
      fail()
    } catch {
      case e: InvalidDatalogException => assertEquals("Cases expression must have at least two branches.", e.getMessage)
    }
  }

  @Test def commentsAndLists(): Unit = {
    // One line gives a // comment; more lines give a block comment with " * " before each line. An
    // empty list of lines is rejected.
    assertEquals("\n// one\n", toCode(comment("one")))
    assertEquals("\n/**\n * a\n * b\n */\n", toCode(comment("a\nb")))
    try {
      new Comment(new java.util.ArrayList[String]())
      fail()
    } catch {
      case e: InvalidDatalogException => assertEquals("Comment cannot be empty.", e.getMessage)
    }

    val p = rule(atom("p")); val q = rule(atom("q")); val r = rule(atom("r"))
    // The comment is printed just before the clauses it wraps.
    assertEquals("\n// c\np().\n\nq().\n", toCode(comment("c", list(p, q))))
    // Nested lists flatten into one, and noop prints nothing.
    assertEquals("p().\n\nq().\n", toCode(list(list(p), list(noop(), q))))
    assertEquals(list(p, q, r), list(p).append(list(q)).append(ImmutableList.of(r)))
    assertEquals(list(r, p), list(p).prepend(list(r)))
    // union keeps the order of both lists but drops q the second time; unique keeps the first of
    // any repeats.
    assertEquals(list(p, q, r), list(p, q).union(list(q, r)))
    assertEquals(list(p, q), list(p, q, p).unique())

    val (a, b, c) = (v("a"), v("b"), v("c"))
    assertEquals(conList(a, b, c), conList(a, b).union(conList(b, c)))
    assertEquals(conList(a, b), conList(a, b).union(b))
    assertEquals(conList(a, b, c), conList(a, b).union(c))
    assertEquals(conList(a, b, c), conList(c, a, b).sorted())
    assertEquals(conList(a, b, c), conList(c, a, b, a).asSet().sorted())
    // A nested conjunction list flattens into its parent.
    assertEquals(conList(a, b, c), conList(a, conList(b, c)))
    // With a leading false the first expression is left out; with true all expressions are kept.
    assertEquals(conList(b, c), conList(false, a, b, c))
    assertEquals(conList(a, b, c), conList(true, a, b, c))
    assertEquals(disList(a, b), disList(b, a, b).asSet().sorted())
    // A disjunction prints in parentheses, with ";" and a newline between its members.
    assertEquals("(a;\nb)", toCode(disList(b, disList(a)).sorted()))

    // ns joins its parts with colons, localNs also adds a leading underscore, and entityAttr joins
    // with an underscore.
    assertEquals("a:b:c", ns("a", "b", "c"))
    assertEquals("_a:b", localNs("a", "b"))
    assertEquals("person_age", entityAttr("person", "age"))
  }

  /**
   * These constraints declare age with one key and one value, and likes with two arguments.
   * DatalogEnv takes the arities it checks from them.
   */
  private val declarations = Array[Clause](
    constraint(funAssign("age", "p", "a")).implies(atom("person", "p"), atom("int", "a")),
    constraint(atom("likes", "p", "q")).implies(atom("person", "p"), atom("person", "q")))

  @Test def declaredPredicatesAndArityCheck(): Unit = {
    val env = new DatalogEnv((declarations :+ comment("people") :+ rule(atom("likes", "x", "y"))): _*)
    env.validateEnv()
    // getPredicates is keyed by the name of each declared predicate.
    assertEquals(Set("age", "likes"),
      scala.collection.JavaConverters.asScalaSet(DatalogEnv.getPredicates(ImmutableList.copyOf(declarations)).keySet).toSet)
    val declared = "age[p] = a ->\n    person(p),\n    int(a).\n\nlikes(p, q) ->\n    person(p),\n    person(q).\n\n"
    assertEquals(declared + "\n// people\nlikes(x, y).\n", env.toString)
    // Passing true leaves the comment out of the printed environment.
    assertEquals(declared + "likes(x, y).\n", env.toString(true))

    // The argument count is checked wherever an atom appears: in a rule head, inside a negation in
    // a body, and in a constraint consequence.
    for (bad <- Seq[Clause](rule(conList(atom("likes", "x")), conList(atom("person", "x"))),
                    rule(conList(atom("person", "x")), conList(not(atom("likes", "x", "y", "z")))),
                    constraint(atom("person", "x")).implies(atom("likes", "x")))) {
      try {
        new DatalogEnv((declarations :+ bad): _*).validateEnv()
        fail(toCode(bad))
      } catch {
        case e: InvalidDatalogException => assertTrue(e.getMessage, e.getMessage.startsWith("Wrong number of atom arguments for likes."))
      }
    }
  }

  /**
   * Places the given variable inside a rule body, a constraint negation, a cases expression, an
   * aggregation and a script, so rename and search reach every kind of node.
   */
  private def tree(name: String) = list(
    comment("rules"),
    rule(conList(atom("p", name)), conList(atom("q", name, "z"))),
    constraint(atom("r", name)).implies(not(atom("s", name))),
    rule(conList(funAssign("f", name, "w")), conList(cases(v(name), v("w"),
      simpleBranch(op(v(name), GT, literal("0")), literal("1")), simpleBranch(literal("0"))))),
    agg(atom("total", "t"), assign(v("t"), literal("count()")), atom("item", name)),
    script(atom("a"), rule(keyed_atom("b", v(name), "k")), atom("c", name)))

  @Test def refactoringAndSearch(): Unit = {
    val original = tree("x")
    // The base refactoring returns a copy that prints the same but is a different object.
    val copy = new Refactoring().refactor(original)
    assertEquals(toCode(original), toCode(copy))
    assertNotSame(original, copy)

    val renamed = new RenameVarRefactoring("x", "y").refactor(original)
    assertEquals(toCode(tree("y")), toCode(renamed))
    // Removing comments from the renamed tree drops only the leading comment text.
    assertEquals(toCode(tree("y")).replace("\n// rules\n", ""),
      toCode(new RemoveCommentsRefactoring().refactor(renamed)))

    def finds(e: Expr, clauses: ClauseList) = {
      val visitor = new FindExprVisitor(e)
      visitor.visit(clauses)
      visitor.found()
    }
    // The first clause is the comment, which holds no variable, so it is skipped.
    for (clause <- scala.collection.JavaConverters.asScalaBuffer(original.getClauses).tail)
      assertTrue(toCode(clause), finds(v("x"), list(clause)))
    assertFalse(finds(v("x"), renamed))
    // The search also finds whole atoms, not only variables.
    assertTrue(finds(atom("s", "y"), renamed))
  }

  @Test def variableNames(): Unit = {
    // The dash is dropped, and an underscore is added in front of text that starts with a digit or
    // equals true. A plain identifier is returned unchanged.
    assertEquals("_2xy", Util.createVarName("2x-y"))
    assertEquals("_true", Util.createVarName("true"))
    assertEquals("person_name", Util.createVarName("person_name"))
  }
}
