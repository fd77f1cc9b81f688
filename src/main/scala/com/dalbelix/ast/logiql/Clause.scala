/*
 * Models LogiQL clauses (comments, entity and predicate declarations, constraints, rules and P2P
 * mappings) as a sealed family of case classes under T. Each clause renders itself as LogiQL
 * source through toString, with every statement ending in the shared lineterm. Rules and P2P
 * mappings also convert to ProtoBuf.Clause messages through T.toProtoBuf, which dispatches to
 * their own builders. TypeDecl separately emits a list of predicate declarations. The aggregation
 * methods used by P2P mappings render as text and travel in the protobuf as one joined string.
 */
package com.dalbelix.ast.logiql

import com.dalbelix.ast.Name

import com.dalbelix.common.protocol.CommonProto

import com.dalbelix.compiler.ProtoBuf

object Clause {
  /**
   * Line and column are always zero, so the block name is the only location information attached
   * to a rule or P2P message.
   */
  private def position(blockName: String): CommonProto.Position = CommonProto.Position.newBuilder().setStartLine(0).setStartColumn(0).setBlockName(blockName).build()
  private val lineterm = ".\n"

  sealed abstract class T {
    /**
     * Default is identity; Constraint, Rule and P2P override it to rebuild themselves with
     * simplified formulas.
     */
    def simplify: T = this
    /**
     * Only Rule and P2P map to a Clause message; any other clause kind returns None early from
     * inside the match.
     */
    def toProtoBuf: Option[ProtoBuf.Clause] = {
      val builder = ProtoBuf.Clause.newBuilder();
      this match {
        case rule: Rule => builder.setKind(ProtoBuf.Clause.Kind.RULE).setRule(rule.toProtoBufRule)
        case p2p: P2P => builder.setKind(ProtoBuf.Clause.Kind.P2P).setP2P(p2p.toProtoBufP2P)
        case _ => return None
      }
      return Some(builder.build)
    }
  }

  case class Comment(text: String) extends T {
    override def toString: String = {
      val sb = new StringBuilder()
      // Text containing any line break becomes a block comment, otherwise a single-line comment;
      // in the block form the closing marker follows the text directly.
      if (text.contains("\n") || text.contains("\r")) {
        sb ++= "/*\n"
        sb ++= text
        sb ++= "*/\n"
      } else {
        sb ++= "// "
        sb ++= text
        sb += '\n'
      }
      sb.toString()
    }
  }

  case class TypeDecl(ent: Type.Entity, refmode: Option[Predicate]) extends T {
    override def toString: String = {
      val (suffix1, body1, pragmas1) = refmode match {
        case Some(refmodePred) =>
          // A refmode must carry exactly one value; values.head below depends on this.
          Util.assert(refmodePred.valueArity == 1)
          val suffix = ", " + refmodePred.name.text + "(x:v)"
          val body = refmodePred.values.head.toString + "(v)"
          val pulsePragma =
            if (refmodePred.pulse)
              Seq("lang:pulse(`" + refmodePred.name.text + ")")
            else
              Nil
          val autoNumberedPragma =
            if (refmodePred.autonumbered)
              Seq("lang:autoNumbered(`" + refmodePred.name.text + ")")
            else
              Nil
          (suffix, body, pulsePragma ++ autoNumberedPragma)
        case None => ("", "", Nil)
      }

      val name = ent.name

      val sb = new StringBuilder()
      sb ++= name.text
      sb ++= "(x)"
      sb ++= suffix1
      sb ++= " -> "
      sb ++= body1
      sb ++= lineterm

      sb ++= "lang:entity(`"
      sb ++= name.text
      sb ++= ")"
      sb ++= lineterm

      if (ent.pulse) {
        sb ++= "lang:pulse(`"
        sb ++= name.text
        sb ++= ")"
        sb ++= lineterm
      }

      for (pragma <- pragmas1) {
        sb ++= pragma
        sb ++= lineterm
      }

      sb.toString
    }

    def toProtoBufDecl: Seq[ProtoBuf.PredicateDeclaration] = {
      /**
       * An entity type with a refmode may often have a constructor
       * creating its instance. This constructor corresponds to the pair
       * of hidden predicate declarations that are returned by this
       * method.
       */
      val optRefDecls = refmode match {
        case Some(ref) => {
          // Starts from the refmode's ordinary declaration and overrides only ownership and
          // one-to-one.
          val refBuilder = ref.toProtoBufDecl.toBuilder
          // The reference predicate is declared as a regular
          // predicate, even though by its semantics it is like a constructor.
          refBuilder.setOwn(false)
          refBuilder.setOneToOne(true)

          // We declare the constructor.
          val invBuilder = ProtoBuf.PredicateDeclaration.newBuilder
          // The inverse constructor swaps the refmode's argument types: the key is the refmode
          // value type (index 1) and the value is the entity (index 0), so the refmode declaration
          // needs both types in key-then-value order.
          invBuilder.setName(refBuilder.getName + "$inverseConstructor")
            .setKind(ProtoBuf.PredicateDeclaration.Kind.PREDICATE)
            .setKeyArity(1)
            .setValueArity(1)
            .addArgumentType(refBuilder.getArgumentType(1))
            .addArgumentType(refBuilder.getArgumentType(0))
            .setConstructor(true)
            .setOwn(true)
            .setOneToOne(false)
            .setDerivationType(refBuilder.getDerivationType)
          // Pulse is copied only when present and true; otherwise the field stays unset.
          if (refBuilder.hasPulse()) {
            if (refBuilder.getPulse) {
              invBuilder.setPulse(true)
            }
          }
          Seq(refBuilder.build, invBuilder.build)
        }
        case None => Seq()
      }

      val entBuilder = ProtoBuf.PredicateDeclaration.newBuilder.setKind(ProtoBuf.PredicateDeclaration.Kind.ENTITY)
        .setName(ent.name.text).setOneToOne(false).setOwn(true)

      // If there is a refmode then the entity takes the refmode's derivation type.
      if (refmode != None) {
        // The entity declaration records the refmode by its name text.
        entBuilder.setRefmode(refmode.get.name.text)
        if (refmode.get.pulse) {
          entBuilder.setPulse(refmode.get.pulse)
        }
        entBuilder.setOneToOne(false)
        // Without a refmode the entity falls back to EDB in the else branch.
        entBuilder.setDerivationType(refmode.get.derv.toProto())
      } else {
        entBuilder.setDerivationType(DerivationType.EDB.toProto())
      }

      // Order of the result: the entity declaration first, then the refmode and its inverse
      // constructor when present.
      Seq(entBuilder.build) ++ optRefDecls
    }
  }

  case class PredDecl(pred: Predicate) extends T {
    override def toString: String = {
      // Key variables are named x0, x1, … and value variables v0, v1, …, each paired with its type
      // in the right-hand side.
      val keyArgs = (0 until pred.keyArity).map("x" + _)
      val keyArgsString = keyArgs.mkString(", ")
      val keyTypes = (pred.keys zip keyArgs).map(p => p._1.toString + "(" + p._2 + ")")
      val valueArgs = (0 until pred.valueArity).map("v" + _)
      val valueArgsString = valueArgs.mkString(", ")
      val valueTypes = (pred.values zip valueArgs).map(p => p._1.toString + "(" + p._2 + ")")
      val types = keyTypes ++ valueTypes
      val args =
        // Example with two keys: no value gives "(x0, x1)", one value gives functional form "[x0,
        // x1]=v0", two values give "(x0, x1; v0, v1)".
        pred.valueArity match {
          case 0 => "(" + keyArgsString + ")"
          case 1 => "[" + keyArgsString + "]=" + valueArgsString
          case n => "(" + keyArgsString + "; " + valueArgsString + ")"
        }

      val name = pred.name

      val sb = new StringBuilder()
      sb ++= name.text
      sb ++= args
      sb ++= " -> "
      sb ++= types.mkString(", ")
      sb ++= lineterm

      sb ++= "lang:derivationType[`"
      sb ++= name.text
      sb ++= "]="
      sb ++= pred.derv.toString
      sb ++= lineterm

      if (pred.pulse) {
        sb ++= "lang:pulse(`"
        sb ++= name.text
        sb ++= ")"
        sb ++= lineterm
      }

      if (pred.constructor) {
        sb ++= "lang:constructor(`"
        sb ++= name.text
        sb ++= ")"
        sb ++= lineterm
      }

      pred.defaultValue match {
        case Some(dv) =>
          sb ++= "lang:defaultValue[`"
          sb ++= name.text
          sb ++= "]="
          sb ++= dv.toString
          sb ++= lineterm
        case None =>
      }

      sb.toString
    }
  }

  case class Constraint(head: Formula.T, body: Formula.T) extends T {
    override def toString: String =
      // The body is printed before the head, as "body -> head.", matching the arrow's direction.
      body.toString + " -> " + head.toString + lineterm
    override def simplify: Constraint = Constraint(head.simplify, body.simplify)
    def toProtoBufConstraint: ProtoBuf.Constraint =
      ProtoBuf.Constraint.newBuilder.setHead(head.toProtoBuf).setBody(body.toProtoBuf).build
  }

  /**
   * all holds the rule's variable declarations and headEx those attached to the head; the implicit
   * block name, when given, becomes the message position.
   */
  case class Rule(all:Set[VarDecl],
                  headEx: Set[VarDecl],
                  head: Seq[Formula.Atom],
                  body: Formula.T)(implicit optBlockName: Option[String] = None) extends T {
    override def toString: String = head.mkString(", ") + " <- " + body.toString + lineterm
    override def simplify: Rule = Rule(all, headEx, head.map(_.simplify), body.simplify)
    def toProtoBufRule: ProtoBuf.Rule = {
      val clauseHead = ProtoBuf.ClauseHead.newBuilder
      // Each head atom is wrapped in a HeadAtom; headEx variables go on the head, while all
      // variables are added to the rule itself below.
      head.foreach(atom => clauseHead.addHeadAtom(ProtoBuf.HeadAtom.newBuilder.setAtom(atom.toProtoBufAtom)))
      headEx.foreach(ex => clauseHead.addVar(ex.toProtoBuf))
      val clauseBody = ProtoBuf.ClauseBody.newBuilder.setFormula(body.toProtoBuf)
      val rule = ProtoBuf.Rule.newBuilder.setHead(clauseHead).setBody(clauseBody)
      optBlockName.foreach(blockName => rule.setPosition(position(blockName)))
      all.foreach {v => rule.addVar(v.toProtoBuf)}
      rule.build
    }
  }

  case class P2P(all: Set[VarDecl],
                 headEx: Set[VarDecl],
                 head: Seq[Formula.Atom],
                 library: Name,
                 methods: Seq[Method.T],
                 body: Formula.T)(implicit optBlockName: Option[String] = None) extends T {
    /**
     * Rendered as "head <- library<<m1, m2>>body." with the methods' own toString output between
     * the angle brackets.
     */
    override def toString: String = head.mkString(", ") + " <- " + library.text + "<<" + methods.mkString(", ") + ">>" + body.toString + lineterm
    override def simplify: P2P = P2P(all, headEx, head.map(_.simplify), library, methods, body.simplify)

    def toProtoBufP2P: ProtoBuf.P2PMapping = {
      val clauseHead = ProtoBuf.ClauseHead.newBuilder
      head.foreach(atom => clauseHead.addHeadAtom(ProtoBuf.HeadAtom.newBuilder.setAtom(atom.toProtoBufAtom)))
      headEx.foreach(ex => clauseHead.addVar(ex.toProtoBuf))
      val clauseBody = ProtoBuf.ClauseBody.newBuilder.setFormula(body.toProtoBuf)
      val p2p = ProtoBuf.P2PMapping.newBuilder.setHead(clauseHead).setBody(clauseBody)
      optBlockName.foreach(blockName => p2p.setPosition(position(blockName)))
      all.foreach {v => p2p.addVar(v.toProtoBuf)}
      p2p.setLibrary(library.text)
      // The methods reach the protobuf only as their joined text, the same string used in
      // toString.
      p2p.setArgument(methods.mkString(", "))
      p2p.build
    }
  }

  case class VarDecl(name: Name, typ: Type.T) {
    def toProtoBuf: ProtoBuf.VariableDeclaration = ProtoBuf.VariableDeclaration.newBuilder.setName(name.text).setType(typ.toProtoBuf).build
    /**
     * Builds a term variable carrying only the name; the declared type is dropped.
     */
    def asVar = Term.Var(name)
  }

  object Method {
    abstract class T

    /**
     * Max(a, b) renders as "b = max(a)"; Min and Total follow the same out-then-in pattern.
     */
    case class Max(in: Name, out: Name) extends T {
      override def toString: String =
        out.text + " = max(" +
        in.text + ")"
    }

    case class Min(in: Name, out: Name) extends T {
      override def toString: String =
        out.text + " = min(" +
        in.text + ")"
    }

    /**
     * Count has no input, so only the output name appears: "n = count()".
     */
    case class Count(out: Name) extends T {
      override def toString: String =
        out.text + " = count()"
    }

    case class Total(in: Name, out: Name) extends T {
      override def toString: String =
        out.text + " = total(" + in.text + ")"
    }

    /**
     * Holds method text that is emitted verbatim, without any checking.
     */
    case class Unstructured(text: String) extends T {
      override def toString: String =
        text
    }
  }
}
