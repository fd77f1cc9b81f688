/*
 * Holds the names known to a LogiQL workspace: immutable maps of types and predicates, plus
 * derived indexes of constructor predicates and name tries used for suggestions. Each extend
 * method returns a new Environment; new entries replace old ones with the same name, and the
 * indexes are updated rather than rebuilt. Lookups throw on an unknown name and list similar known
 * names in the message.
 */
package com.dalbelix.ast.logiql

import com.dalbelix.ast.Name
import com.dalbelix.common.{ScalaStrings, LevenshteinDFA, Trie}
import com.dalbelix.common.protocol.CommonProto.PredicateInfo

object Environment {
  /**
   * Starts with only the builtin types, keyed by their string form, and no predicates.
   */
  val empty = {
    val types = Type.builtinTypes.map(t => (Name.of(t.toString), t)).toMap
    val predicates = Map[Name, Predicate]()

    new Environment(types, predicates)()
  }

  private[Environment] def constructors(preds: Iterable[Predicate])
  : Map[Name, Set[Predicate]] =
    // Only predicates flagged as constructors count, keyed by their last argument's name, so one
    // name can collect several constructors.
    preds.filter(_.constructor)
      .groupBy(_.lastArg.name)
      .mapValues(_.toSet)

  private[Environment] def unionConstructors(
    x: Map[Name, Set[Predicate]],
    y: Map[Name, Set[Predicate]]
  ) = {
    // A name in both maps gets the union of both sets, where a plain ++ would let y's set replace
    // x's.
    val overlap = x.keySet intersect y.keySet
    ((x -- overlap) ++ (y -- overlap)) ++
      overlap.map(name => (name, x(name) ++ y(name))).toMap
  }
}

case class Environment private (
  types: Map[Name, Type.T],
  predicates: Map[Name, Predicate])(
  val constructors: Map[Name, Set[Predicate]] = Environment.constructors(predicates.values),
  typesTrie: Trie = Trie.empty.insertAll(types.keys.map(_.text)),
  predicatesTrie: Trie = Trie.empty.insertAll(predicates.keys.map(_.text))) {

  import Environment._

  def extend(infos: Iterable[PredicateInfo]): Environment = {
    // An info for which Type.fromProto yields nothing adds no type.
    val infoTypes = infos.flatMap(info =>
      Type.fromProto(info).map(typ => (typ.name, typ)))
    val extTypes = types ++ infoTypes.toMap
    val extTypesTrie = typesTrie.insertAll(extTypes.keys.map(_.text))

    // Predicates are resolved against an environment that already knows the new types
    val tmpEnv = new Environment(
      extTypes, predicates)(constructors, extTypesTrie, predicatesTrie)

    val extPreds = infos.map(info => {
      // If two infos share a name, toMap keeps the later predicate.
      val pred = Predicate.fromProto(info)(tmpEnv)
      (pred.name, pred)
    }).toMap
    val extConstr = Environment.constructors(extPreds.values)

    new Environment(
      extTypes,
      predicates ++ extPreds)(
      unionConstructors(this.constructors, extConstr),
      extTypesTrie,
      predicatesTrie.insertAll(extPreds.keys.map(_.text)))
  }

  def similarTypes(name: Name): Set[Name] =
    // Suggestions are the trie's names accepted by a Levenshtein automaton built from the query
    // with a bound of 3.
    typesTrie.filter(LevenshteinDFA.create(name.text, 3))
      .toSet
      .map(text => Name.of(text))

  def similarPredicates(name: Name): Set[Name] =
    predicatesTrie.filter(LevenshteinDFA.create(name.text, 3))
      .toSet
      .map(text => Name.of(text))

  /**
   * Constructors stay as they are because no predicates are added.
   */
  def extendTypes(typs: Iterable[Type.Entity]): Environment = {
    val extTypes = typs.map(typ => (typ.name, typ)).toMap

    new Environment(
      types ++ extTypes,
      predicates)(
      constructors,
      typesTrie.insertAll(extTypes.keys.map(_.text)),
      predicatesTrie)
  }

  def extendPredicates(preds: Iterable[Predicate]): Environment = {
    val extPreds = preds.map(pred => (pred.name, pred)).toMap
    val extConstr = Environment.constructors(preds)

    new Environment(
      types,
      predicates ++ extPreds)(
      unionConstructors(this.constructors, extConstr),
      typesTrie,
      predicatesTrie.insertAll(extPreds.keys.map(_.text)))
  }

  def getPredicate(name: Name, context: String = ""): Predicate = {
    // The fallback block runs only for a missing name and throws rather than returning a value.
    predicates.getOrElse(name, {
      val altPreds = similarPredicates(name)
      throw new Exception(
        s"There is no predicate in the workspace named '${name}'${context}." +
        ScalaStrings.alternatives(altPreds))
    })
  }

  def getType(name: Name, context: String = ""): Type.T = {
    // Mirrors getPredicate, suggesting names from the types trie.
    types.getOrElse(name, {
      val altTypes = similarTypes(name)
      throw new Exception(
        s"There is no type in the workspace named '${name}'${context}." +
        ScalaStrings.alternatives(altTypes))
    })
  }
}
