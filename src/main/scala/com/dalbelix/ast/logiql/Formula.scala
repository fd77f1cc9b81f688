/*
 * Models LogiQL formulas as an immutable tree rooted at T, with atoms as leaves and conjunctions,
 * disjunctions, negations and case expressions as inner nodes. Each node appends its LogiQL text
 * into one StringBuilder passed down the tree. It converts itself to a ProtoBuf.Formula by
 * recursing into its children and wrapping the result with a kind tag. simplify rebuilds the tree
 * bottom-up and flattens nested conjunctions and disjunctions; nodes without an override return
 * themselves.
 */
package com.dalbelix.ast.logiql

import com.dalbelix.ast
import com.dalbelix.compiler.ProtoBuf
import ast.Name
import ast.Stringable
import Util.assert

object Formula {

  sealed abstract class T extends Stringable {
    /**
     * Delegates to the builder overload so that nested nodes append into one buffer instead of
     * concatenating intermediate strings.
     */
    override def toString = {
      val builder = new StringBuilder()
      toString(builder)
      builder.toString
    }
    def toProtoBuf: ProtoBuf.Formula

    /**
     * The default leaves the node unchanged; nodes with children override it to recurse into them.
     */
    def simplify: T = this
  }

  object Cases {
    case class Branch(exVars: Set[Clause.VarDecl],
                      guard: T,
                      conseq: T) {
      /**
       * Guard and consequence are simplified, but the existential variables are kept as given.
       */
      def simplify = Branch(exVars, guard.simplify, conseq.simplify)
      def toProtoBuf = {
        val branchBuilder = ProtoBuf.CaseBranch.newBuilder()
          .setGuard(guard.toProtoBuf)
          .setConsequence(conseq.toProtoBuf)

        for (v <- exVars) {
          branchBuilder.addVar(v.toProtoBuf)
        }

        branchBuilder.build
      }

      /**
       * Existential variables are left out of the text form, so two branches that differ only in
       * exVars print the same.
       */
      override def toString = s"${guard.toString} => ${conseq.toString}"
    }
  }

  case class Cases(keys: Seq[Name],
                   values: Seq[Name],
                   branches: Seq[Cases.Branch]) extends T {
    /**
     * Only branches are simplified; key and value names carry no formula to rewrite.
     */
    override def simplify = Cases(keys, values, branches.map(_.simplify))

    override def toString(builder: StringBuilder) {
      builder ++= "(cases ("
      builder ++= keys.mkString(", ")
      builder ++= " => "
      builder ++= values.mkString(", ")
      builder ++= ") ("
      // Uses Branch.toString, so two branches print as "g1 => c1 else g2 => c2".
      builder ++= branches.mkString(" else ")
      builder ++= "))"
    }

    override def toProtoBuf = {
      // Keys become case variables and values become result variables, each built from the name
      // text alone.
      val caseBuilder = ProtoBuf.Cases2.newBuilder()
      for (k <- keys) {
        caseBuilder.addCaseVariables(ProtoBuf.Variable.newBuilder().setName(k.text))
      }
      for (v <- values) {
        caseBuilder.addResultVariables(ProtoBuf.Variable.newBuilder().setName(v.text))
      }
      for (b <- branches) {
        caseBuilder.addBranches(b.toProtoBuf)
      }

      ProtoBuf.Formula.newBuilder
        .setKind(ProtoBuf.Formula.Kind.CASES2)
        .setCases2(caseBuilder)
        .build
    }
  }

  case class Atom(pred: Predicate,
                  ks: Seq[Term.T],
                  vs: Seq[Term.T] = Seq(),
                  delta: Delta.T = Delta.None,
                  stage: Stage.T = Stage.None) extends T {
    // Construction fails when the argument counts differ from the predicate's key and value
    // arities, so every Atom matches its predicate.
    assert(
      ks.length == pred.keyArity,
      s"Predicate ${pred} has ${pred.keyArity} keys, but got ${ks.length} keys."
    )
    assert(
      vs.length == pred.valueArity,
      s"Predicate ${pred} has ${pred.valueArity} values, but got ${vs.length} values."
    )

    override def toString(builder: StringBuilder) {
      builder ++= delta.toString ++= pred.name.text ++= stage.toString
      def vars(xs: Seq[Term.T]) {
        if (!xs.isEmpty) {
          builder ++= xs.head.toString
          for (x <- xs.tail) builder ++= ", " ++= x.toString
        } else builder ++= ""
      }
      def ksVars = vars(ks)
      def vsVars = vars(vs)

      // The value count picks the syntax. Zero values gives p(k1, k2), one gives the functional
      // form p[k1]=v, and more gives p(k1;v1, v2).
      vs.length match {
        case 0 => builder ++= "("; ksVars; builder ++= ")"
        case 1 => builder ++= "["; ksVars; builder ++= "]" ++= "="; vsVars;
        case _ => builder ++= "("; ksVars; builder ++= ";"; vsVars; builder ++= ")"
      }
    }

    def toProtoBufAtom = {
      val atom = ProtoBuf.Atom.newBuilder
      // Non-refmode predicates and autonumbered refmodes keep their name and argument order.
      if (!pred.refmode || pred.autonumbered) {
        atom.setPredicateName(pred.name.text)
        for (tm <- ks)
          atom.addKeyArgument(tm.toProtoBuf)
        for (tm <- vs)
          atom.addValueArgument(tm.toProtoBuf)
      } else {
        // For simple refmode predicates, we use the inverse cosntructor.
        atom.setPredicateName(pred.name.text + "$inverseConstructor")
        // The inverse constructor swaps roles: the first value becomes the key argument and the
        // first key becomes the value argument.
        atom.addKeyArgument(vs.head.toProtoBuf)
        atom.addValueArgument(ks.head.toProtoBuf)
      }
      // For Delta.None the delta field is left unset in the message.
      delta match {
        case Delta.Assert =>
          atom.setDelta(ProtoBuf.DeltaModifier.DELTA_INSERT)
        case Delta.Retract =>
          atom.setDelta(ProtoBuf.DeltaModifier.DELTA_DELETE)
        case Delta.Upsert =>
          atom.setDelta(ProtoBuf.DeltaModifier.DELTA_UPSERT)
        case Delta.None => ()
      }
      // A stage is set only when stage.toProtoBuf yields one.
      stage.toProtoBuf.map(atom.setStage)
      atom.build
    }

    override def toProtoBuf = {
      ProtoBuf.Formula.newBuilder
        .setKind(ProtoBuf.Formula.Kind.ATOM)
        .setAtom(toProtoBufAtom)
        .build()
    }

    override def simplify() = this
  }

  // conjunction, disjunction, negation, ...
  case class Conj(fmlas: Seq[T]) extends T {
    override def toString(builder: StringBuilder) =
      // An empty conjunction prints as 0=0, which always holds.
      Stringable.seq(builder, "0=0", " , ", fmlas)

    /**
     * Children are simplified first, so they are already flat, and then any Conj child is spliced
     * in. For example, Conj(a, Conj(b, Conj(c))) becomes Conj(a, b, c).
     */
    override def simplify() = Conj(fmlas.map(_.simplify).flatMap({
      case Conj(inner) => inner
      case x => Seq(x)
    }))

    override def toProtoBuf = {
      val conj = ProtoBuf.Conjunction.newBuilder
      for (f <- fmlas)
        conj.addFormula(f.toProtoBuf)
      ProtoBuf.Formula.newBuilder
        .setKind(ProtoBuf.Formula.Kind.CONJUNCTION)
        .setConjunction(conj)
        .build()
    }
  }

  case class Disj(fmlas: Seq[T]) extends T {
    override def toString(builder: StringBuilder) =
      // An empty disjunction prints as 0=1, which never holds.
      Stringable.seq(builder, "0=1", " ; ", fmlas)

    /**
     * Flattens nested Disj children in the same way as Conj.simplify.
     */
    override def simplify() = Disj(fmlas.map(_.simplify).flatMap({
      case Disj(inner) => inner
      case x => Seq(x)
    }))

    override def toProtoBuf = {
      val disj = ProtoBuf.Disjunction.newBuilder
      for (f <- fmlas)
        disj.addFormula(f.toProtoBuf)
      ProtoBuf.Formula.newBuilder
        .setKind(ProtoBuf.Formula.Kind.DISJUNCTION)
        .setDisjunction(disj)
        .build()
    }
  }

  case class Neg(fmla: T) extends T {
    override def toString(builder: StringBuilder) {
      builder ++= "!"
      Stringable.paren(builder, fmla)
    }

    /**
     * Only the operand is simplified, so a double negation stays as two Neg nodes.
     */
    override def simplify() = Neg(fmla.simplify)

    override def toProtoBuf = {
      ProtoBuf.Formula.newBuilder
        .setKind(ProtoBuf.Formula.Kind.NEGATION)
        .setNegation(ProtoBuf.Negation.newBuilder.setFormula(fmla.toProtoBuf))
        .build()
    }
  }
}
