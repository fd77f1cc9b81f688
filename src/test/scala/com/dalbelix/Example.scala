/*
 * Runs as a standalone program with no assertions, for reading the output by eye. The AST part
 * declares an entity with a refmode, an age predicate and an inlined known predicate, and a rule
 * over them. It prints that block twice, once as text and once as protobuf, and then one rule
 * produced by the Java builder.
 */
package com.dalbelix

import com.dalbelix.ast.Name
import com.dalbelix.ast.logiql._
import com.dalbelix.generator.simple.DatalogBuilder._

/** Builds a small LogiQL block with the Scala AST and a rule with the Java generator, and prints them. */
object Example {
  def main(args: Array[String]): Unit = {
    val person = Type.Entity(Name.of("person"))()
    val name = Predicate(Name.of("person:name"), Seq(person), Seq(Type.String), DerivationType.EDB)(refmode = true)
    val age = Predicate(Name.of("age"), Seq(person), Seq(Type.Int), DerivationType.EDB)()
    val known = Predicate(Name.of("known"), Seq(Type.String), Seq(), DerivationType.Inlined)()
    val (p, n) = (Name.of("p"), Name.of("n"))
    // The rule derives known(n) for each name n of a person p whose age is 30; both variables are
    // declared with their types.
    val knownNames = Clause.Rule(Set(Clause.VarDecl(p, person), Clause.VarDecl(n, Type.String)), Set(),
      Seq(Formula.Atom(known, Seq(Term.Var(n)))),
      Formula.Conj(Seq(Formula.Atom(name, Seq(Term.Var(p)), Seq(Term.Var(n))),
                       Formula.Atom(age, Seq(Term.Var(p)), Seq(Term.IntConstant(30))))))
    val block = Block(Seq(Clause.TypeDecl(person, Some(name)), Clause.PredDecl(age), Clause.PredDecl(known), knownNames),
      Stage.Final, Lifetime.Database, Map(), Name.of("people"))

    println("== LogiQL block ==")
    println(block)
    println("== Compiled protobuf ==")
    println(block.toProtoBuf)
    println("== Generated rule ==")
    // The builder output is the rule "age[p] = a <- person(p), a > 18." spread over three lines.
    print(toCode(rule(conList(funAssign("age", "p", "a")),
      conList(atom("person", "p"), op(`var`("a"), com.dalbelix.generator.simple.ast.BinaryOp.Operator.GT, literal("18"))))))
  }
}
