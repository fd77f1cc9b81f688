package com.dalbelix.ast.logiql

import scala.collection.JavaConversions._

import com.dalbelix.ast
import com.dalbelix.compiler.ProtoBuf
import com.dalbelix.common.protocol.CommonProto

// NOTE: the scope of a block is indicated by the transaction logic block
// delimiters: { ... }
case class Block(
  clauses: Seq[Clause.T],
  stage: Stage.T,
  lifetime: Lifetime.T,
  severities: Map[String, Severity.T] = Map(),
  blockName:ast.Name){

  private def severityClause(name:String, severity:Severity.T):String = {
    val prefix = "lang:compiler"
    severity match {
      // For example, name "x" with ERROR gives "lang:compiler:error:x[]=true."
      case Severity.ERROR => prefix + ":error:" + name + "[]=true."
      case Severity.WARNING => prefix + ":warning:" + name + "[]=true."
      // NONE sets both the error and warning flags to false, so the problem is reported at neither
      // level.
      case Severity.NONE =>
        prefix + ":error:" + name + "[]=false. " +
        prefix + ":warning:" + name + "[]=false."
    }
  }

  override def toString = {
    val svs = severities.map{case (name, severity) => severityClause(name, severity)}
    clauses.mkString("\n\n") + svs.mkString("\n")
  }

  /** Set of all Predicates that are declared in this Block. Includes the
    * refmode predicates declared by type declarations.
    */
  def declaredPreds: Set[Predicate] =
    clauses.foldLeft(Set[Predicate]()) { (decls, p) =>
      p match {
        case p:Clause.PredDecl => decls + p.pred
        // A type declaration without a refmode adds no predicate here.
        case p:Clause.TypeDecl =>
          p.refmode match {
            case Some(refmode) => decls + refmode
            case _ => decls
          }
        case _ => decls
      }
    }

  /** Set of all entity types that are declared in this Block by type
    * declarations.
    */
  def declaredTypes : Set[Type.Entity] = {
    clauses.foldLeft(Set[Type.Entity]()) { (decls, p) =>
      p match {
        case p:Clause.TypeDecl => decls + p.ent
        case _ => decls
      }
    }
  }

  def toProtoBuf:ProtoBuf.CompilationUnit = {
    val predDecls =
      clauses.foldLeft(Seq[ProtoBuf.PredicateDeclaration]()) { (decls, p) =>
        p match {
          case p:Clause.PredDecl => decls :+ p.pred.toProtoBufDecl
          // A type declaration can yield several predicate declarations, so they are appended as a
          // sequence.
          case p:Clause.TypeDecl => decls ++ p.toProtoBufDecl
          case _ => decls
        }
      }

    // Names of derived predicates; rules deriving into them become views instead of plain clauses.
    val inlinedPreds =
      predDecls.filter(_.getDerivationType() == CommonProto.DerivationType.DERIVED).
                map(_.getName()).toSet

    val sort =
      (stage, lifetime) match {
        case (Stage.Final, Lifetime.Database) => CommonProto.LogicSort.ACTIVE
        case (Stage.Initial, Lifetime.Transaction) => CommonProto.LogicSort.EXECUTE
        case (Stage.Initial, Lifetime.Database) => CommonProto.LogicSort.INACTIVE
        // Only three stage and lifetime pairs map to a logic sort; any other pair, such as Final
        // with Transaction, fails the whole build.
        case _ => throw new RuntimeException("Could not infer logic sort")
      }

    var builder = ProtoBuf.CompilationUnit.newBuilder()
      .setName(blockName.text)
      .setRunStage(stage.toProtoBuf.get)
      .setLifetime(lifetime.toProtoBuf)
      .setSort(sort)
      .setLegacy(true)
      .setLevel(false)

    for ((name, severity) <- severities) {
      builder.addSeverity(ProtoBuf.SeverityDeclaration.newBuilder()
        .setProblemCode(name)
        .setSeverity(severity.toProtoBuf));
    }

    for (decl <- predDecls) {
      builder.addPredicate(decl)
    }

    // A view is a set of Logic Blox style rules that share the same head.
    // Rules in a view can refer to themselves (are recursive) and/or to the
    // other rules of the same view (are mutually recursive rules about the
    // same predicate).
    //
    // We create a view for each derivation rule with a single head atom that
    // derives into a derived predicate.
    val vrules =
      clauses.foldLeft(Seq[ProtoBuf.Rule]()) { (vs, p) =>
        p match {
          case r:Clause.Rule => {
            val headName = r.head(0).pred.name
            // The copy carries the block name as a label.
            val rLabeled = r.copy()(Some(blockName.text))

            // Only a rule with exactly one head atom whose predicate is declared derived goes into
            // a view; every other rule, including multi-head rules, is added directly as a clause.
            if (r.head.size == 1 && inlinedPreds(headName.text))
              vs :+ rLabeled.toProtoBufRule
            else {
              builder.addClause(rLabeled.toProtoBuf.get)
              vs
            }
          }
          case r:Clause.P2P => {
              builder.addClause(r.copy()(Some(blockName.text)).
                toProtoBuf.get)
              vs
          }
          case _ => vs
        }
      }

    //populate views
    val vMap = vrules.groupBy(_.getHead.getHeadAtom(0).getAtom.getPredicateName)

    vMap foreach { (entry) =>
      val (name, rules) = entry
      val view = ProtoBuf.View.newBuilder()
        .setPredicateName(name)
      rules.foreach {
        rule => view.addRule(rule)
      }
      builder.addView(view)
    }

    builder.build()
  }
}
