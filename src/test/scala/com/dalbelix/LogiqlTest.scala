/*
 * Checks the Scala LogiQL AST in several ways. It covers the text a block prints, its compiled
 * protobuf unit, the logic sort chosen from stage and lifetime, the declared predicates and types,
 * constraint conversion, atom arity checks and formula flattening. The fixture block holds an
 * entity with a refmode and the predicates age, adult and older, with different derivations. It
 * also holds a comment, two rules, a P2P aggregation and two severity overrides, so most kinds of
 * clause appear at least once.
 */
package com.dalbelix

import com.dalbelix.ast.Name
import com.dalbelix.ast.logiql._
import com.dalbelix.common.protocol.CommonProto
import com.dalbelix.compiler.ProtoBuf
import org.junit.Assert._
import org.junit.Test
import scala.collection.JavaConverters._

class LogiqlTest {
  private val person = Type.Entity(Name.of("person"))()
  private val name = Predicate(Name.of("person:name"), Seq(person), Seq(Type.String), DerivationType.EDB)(refmode = true)
  private val age = Predicate(Name.of("age"), Seq(person), Seq(Type.Int), DerivationType.EDB)(pulse = true)
  private val adult = Predicate(Name.of("adult"), Seq(person), Seq(), DerivationType.Inlined)()
  private val older = Predicate(Name.of("older"), Seq(person, person), Seq(), DerivationType.IDB)()
  private val Seq(p, q, a, b, n) = Seq("p", "q", "a", "b", "n").map(Name.of)

  /**
   * Keys and values are given as names and turned into variables; an empty second list means the
   * atom has no values.
   */
  private def atom(pred: Predicate, ks: Name*)(vs: Name*) = Formula.Atom(pred, ks.map(Term.Var), vs.map(Term.Var))
  private def decls(names: Name*) = names.map(Clause.VarDecl(_, person)).toSet

  private val adultRule = Clause.Rule(decls(p) + Clause.VarDecl(n, Type.String), Set(), Seq(atom(adult, p)()),
    Formula.Conj(Seq(atom(age, p)(a), atom(name, p)(n))))
  private val olderRule = Clause.Rule(decls(p, q), Set(), Seq(atom(older, p, q)()),
    Formula.Disj(Seq(atom(adult, p)(), Formula.Neg(atom(adult, q)()))))
  /**
   * Derives age[p]=b from library agg, with b the max of a over age[p]=a.
   */
  private val p2p = Clause.P2P(decls(p), Set(), Seq(atom(age, p)(b)), Name.of("agg"),
    Seq(Clause.Method.Max(a, b)), atom(age, p)(a))
  private def block(stage: Stage.T, lifetime: Lifetime.T) = Block(
    Seq(Clause.TypeDecl(person, Some(name)), Clause.PredDecl(age), Clause.PredDecl(adult), Clause.PredDecl(older),
      Clause.Comment("people"), adultRule, olderRule, p2p),
    stage, lifetime, Map("E1" -> Severity.ERROR, "W2" -> Severity.NONE), Name.of("b"))

  /**
   * Derivation types print as Extensional for EDB, Derived for Inlined, DerivedAndStored for IDB
   * and NotDerived for Unknown. A NONE severity turns off both the error and the warning flag.
   */
  @Test def blockText(): Unit = {
    assertEquals(
      "person(x), person:name(x:v) -> string(v).\nlang:entity(`person).\n\n\n" +
      "age[x0]=v0 -> person(x0), int(v0).\nlang:derivationType[`age]=\"Extensional\".\nlang:pulse(`age).\n\n\n" +
      "adult(x0) -> person(x0).\nlang:derivationType[`adult]=\"Derived\".\n\n\n" +
      "older(x0, x1) -> person(x0), person(x1).\nlang:derivationType[`older]=\"DerivedAndStored\".\n\n\n" +
      "// people\n\n\n" +
      "adult(p) <- (age[p]=a , person:name[p]=n).\n\n\n" +
      "older(p, q) <- (adult(p) ; !(adult(q))).\n\n\n" +
      "age[p]=b <- agg<<b = max(a)>>age[p]=a.\n" +
      "lang:compiler:error:E1[]=true.\n" +
      "lang:compiler:error:W2[]=false. lang:compiler:warning:W2[]=false.",
      block(Stage.Final, Lifetime.Database).toString)
    // Assert prints as a leading "+", and the Prev stage prints as "@prev".
    assertEquals("+age@prev[p]=a", Formula.Atom(age, Seq(Term.Var(p)), Seq(Term.Var(a)), Delta.Assert, Stage.Prev).toString())
    // An empty conjunction prints as 0=0 and an empty disjunction as 0=1.
    assertEquals("(cases (p => a) (adult(p) => age[p]=a else 0=0 => 0=1))", Formula.Cases(Seq(p), Seq(a), Seq(
      Formula.Cases.Branch(Set(), atom(adult, p)(), atom(age, p)(a)),
      Formula.Cases.Branch(Set(), Formula.Conj(Seq()), Formula.Disj(Seq())))).toString())
    // Several keys and values are split by a semicolon, each followed by its type check.
    assertEquals("a(x0, x1; v0, v1) -> int(x0), int(x1), string(v0), string(v1).\n" +
      "lang:derivationType[`a]=\"NotDerived\".\nlang:constructor(`a).\nlang:defaultValue[`a]=\"z\".\n",
      Clause.PredDecl(Predicate(Name.of("a"), Seq(Type.Int, Type.Int), Seq(Type.String, Type.String),
        DerivationType.Unknown)(constructor = true, defaultValue = Some(Term.StringConstant("z")))).toString)
  }

  @Test def blockProtoBuf(): Unit = {
    // Final stage with Database lifetime gives the ACTIVE sort.
    val unit = block(Stage.Final, Lifetime.Database).toProtoBuf
    assertEquals("b", unit.getName)
    assertEquals(ProtoBuf.Stage.BuiltIn.FINAL, unit.getRunStage.getBuiltin)
    assertEquals(CommonProto.Lifetime.DATABASE, unit.getLifetime)
    assertEquals(CommonProto.LogicSort.ACTIVE, unit.getSort)
    assertEquals(Map("E1" -> CommonProto.Severity.SEV_ERROR, "W2" -> CommonProto.Severity.SEV_NONE),
      unit.getSeverityList.asScala.map(s => s.getProblemCode -> s.getSeverity).toMap)
    // Predicates follow declaration order, and the inverse constructor is inserted right after the
    // refmode.
    assertEquals(Seq("person", "person:name", "person:name$inverseConstructor", "age", "adult", "older"),
      unit.getPredicateList.asScala.map(_.getName))

    val Seq(entity, refmode, inverse, ageDecl, _, _) = unit.getPredicateList.asScala.toSeq
    assertEquals(ProtoBuf.PredicateDeclaration.Kind.ENTITY, entity.getKind)
    assertEquals("person:name", entity.getRefmode)
    assertEquals(CommonProto.DerivationType.EXTENSIONAL, entity.getDerivationType)
    assertFalse(refmode.getOwn)
    assertTrue(refmode.getOneToOne)
    // The inverse takes the string as key and yields the person, is an owned constructor, and has
    // no pulse field set.
    assertEquals((1, 1, true, true, false), (inverse.getKeyArity, inverse.getValueArity, inverse.getConstructor,
      inverse.getOwn, inverse.hasPulse))
    assertEquals(Seq(Type.String.toProtoBuf, person.toProtoBuf), inverse.getArgumentTypeList.asScala)
    assertTrue(ageDecl.getPulse)
    assertFalse(refmode.hasPulse)

    // The rule into the derived predicate adult becomes a view; the others are clauses.
    assertEquals(1, unit.getViewCount)
    val view = unit.getView(0)
    assertEquals("adult", view.getPredicateName)
    assertEquals("b", view.getRule(0).getPosition.getBlockName)
    // In the view, the refmode atom is replaced by its inverse constructor with the roles swapped,
    // so n becomes the key and p the value.
    val Seq(ageAtom, nameAtom) = view.getRule(0).getBody.getFormula.getConjunction.getFormulaList.asScala.map(_.getAtom)
    assertEquals("age", ageAtom.getPredicateName)
    assertEquals("person:name$inverseConstructor", nameAtom.getPredicateName)
    assertEquals(("n", "p"), (nameAtom.getKeyArgument(0).getVariable.getName, nameAtom.getValueArgument(0).getVariable.getName))
    // The rule into older and the P2P mapping stay clauses, in block order.
    assertEquals(Seq(ProtoBuf.Clause.Kind.RULE, ProtoBuf.Clause.Kind.P2P), unit.getClauseList.asScala.map(_.getKind))
    assertEquals("older", unit.getClause(0).getRule.getHead.getHeadAtom(0).getAtom.getPredicateName)
    val mapping = unit.getClause(1).getP2P
    // The P2P keeps the library name, the method text and the block name.
    assertEquals(("agg", "b = max(a)", "b"), (mapping.getLibrary, mapping.getArgument, mapping.getPosition.getBlockName))

    // Upsert becomes DELTA_UPSERT, the named stage keeps its name, and the int constant reads back
    // as a long.
    val delta = Formula.Atom(age, Seq(Term.Var(p)), Seq(Term.IntConstant(3)), Delta.Upsert, Stage.Named(b)).toProtoBufAtom
    assertEquals((ProtoBuf.DeltaModifier.DELTA_UPSERT, "b", 3L),
      (delta.getDelta, delta.getStage.getNamed, delta.getValueArgument(0).getConstant.getIntConstant.getValue))
    assertFalse(atom(age, p)(a).toProtoBufAtom.hasDelta)
  }

  /**
   * Only three pairs map to a sort: Final with Database gives ACTIVE, Initial with Transaction
   * gives EXECUTE, and Initial with Database gives INACTIVE. The other pairs tried throw.
   */
  @Test def logicSortFromStageAndLifetime(): Unit = {
    def sort(stage: Stage.T, lifetime: Lifetime.T) =
      Block(Seq(), stage, lifetime, Map(), Name.of("s")).toProtoBuf.getSort
    assertEquals(CommonProto.LogicSort.ACTIVE, sort(Stage.Final, Lifetime.Database))
    assertEquals(CommonProto.LogicSort.EXECUTE, sort(Stage.Initial, Lifetime.Transaction))
    assertEquals(CommonProto.LogicSort.INACTIVE, sort(Stage.Initial, Lifetime.Database))
    for ((stage, lifetime) <- Seq(Stage.Final -> Lifetime.Transaction, Stage.Prev -> Lifetime.Database)) {
      try {
        sort(stage, lifetime)
        fail(s"$stage $lifetime")
      } catch {
        case e: RuntimeException => assertEquals("Could not infer logic sort", e.getMessage)
      }
    }
  }

  @Test def declaredPredsAndTypes(): Unit = {
    val b = block(Stage.Final, Lifetime.Database)
    // The refmode from the type declaration is counted along with the declared predicates.
    assertEquals(Set(name, age, adult, older), b.declaredPreds)
    assertEquals(Set(person), b.declaredTypes)
    assertEquals(Set(), Block(Seq(Clause.TypeDecl(person, None)), Stage.Final, Lifetime.Database, Map(),
      Name.of("s")).declaredPreds)
  }

  @Test def constraintProtoBuf(): Unit = {
    val c = Clause.Constraint(atom(adult, p)(), Formula.Conj(Seq(atom(age, p)(a))))
    // The body is printed first, then -> and the head.
    assertEquals("(age[p]=a) -> adult(p).\n", c.toString)
    val proto = c.toProtoBufConstraint
    assertEquals(atom(adult, p)().toProtoBuf, proto.getHead)
    assertEquals(ProtoBuf.Formula.Kind.CONJUNCTION, proto.getBody.getKind)
    assertEquals("age", proto.getBody.getConjunction.getFormula(0).getAtom.getPredicateName)
    // The generic toProtoBuf yields no message for a constraint; only toProtoBufConstraint builds
    // one.
    assertEquals(None, c.toProtoBuf)
  }

  /**
   * An atom checks its argument counts against its predicate as it is built, with one message for
   * values and one for keys.
   */
  @Test def atomArityIsChecked(): Unit = {
    try {
      atom(age, p)()
      fail()
    } catch {
      case e: IllegalArgumentException => assertEquals("Predicate " + age + " has 1 values, but got 0 values.", e.getMessage)
    }
    try {
      atom(older, p)()
      fail()
    } catch {
      case e: IllegalArgumentException => assertEquals("Predicate " + older + " has 2 keys, but got 1 keys.", e.getMessage)
    }
  }

  @Test def simplifyFlattensNestedFormulas(): Unit = {
    val (x, y, z) = (atom(adult, p)(), atom(adult, q)(), atom(age, p)(a))
    // Simplifying merges a conjunction nested in a conjunction, and a disjunction nested in a
    // disjunction.
    assertEquals(Formula.Conj(Seq(x, y, z)), Formula.Conj(Seq(x, Formula.Conj(Seq(y, Formula.Conj(Seq(z)))))).simplify)
    assertEquals(Formula.Disj(Seq(x, y, z)), Formula.Disj(Seq(Formula.Disj(Seq(x, y)), z)).simplify)
    // A one-member conjunction inside a disjunction is kept, and only the conjunction nested
    // within it is merged.
    assertEquals(Formula.Neg(Formula.Disj(Seq(x, Formula.Conj(Seq(y))))),
      Formula.Neg(Formula.Disj(Seq(x, Formula.Conj(Seq(Formula.Conj(Seq(y))))))).simplify)
    val cases = Formula.Cases(Seq(p), Seq(a), Seq(Formula.Cases.Branch(Set(), Formula.Conj(Seq(Formula.Conj(Seq(x)))), z)))
    assertEquals(Formula.Conj(Seq(x)), cases.simplify.asInstanceOf[Formula.Cases].branches.head.guard)
    assertEquals(Clause.Constraint(Formula.Conj(Seq(x, y)), z),
      Clause.Constraint(Formula.Conj(Seq(Formula.Conj(Seq(x)), y)), z).simplify)
    val rule = Clause.Rule(Set(), Set(), Seq(x), Formula.Conj(Seq(Formula.Conj(Seq(y, z)))))(Some("b"))
    assertEquals(Formula.Conj(Seq(y, z)), rule.simplify.body)
    // The block name held in the rule's second argument list survives simplifying.
    assertEquals("b", rule.simplify.toProtoBufRule.getPosition.getBlockName)
    assertEquals(Formula.Conj(Seq(y, z)), Clause.P2P(Set(), Set(), Seq(x), b, Seq(), Formula.Conj(Seq(Formula.Conj(Seq(y, z))))).simplify.body)
  }
}
