/*
 * Models one LogiQL predicate as its key and value column types, its derivation kind, and a second
 * parameter list of flags and file options. The class writes itself out as either of two protobuf
 * messages: a descriptive PredicateInfo, or a PredicateDeclaration for the compiler that only
 * accepts predicates that are neither builtin nor calculated. The companion rebuilds a Predicate
 * from a PredicateInfo, so the two directions must agree on which fields carry which flag.
 */
package com.dalbelix.ast.logiql

import com.dalbelix.ast._
import com.dalbelix.ast.logiql.Util._
import com.dalbelix.compiler.ProtoBuf.PredicateDeclaration
import com.dalbelix.common.protocol._
import scala.collection.JavaConversions._
import Term._

case class Predicate(
  name:         Name,
  keys:         Seq[Type.T],
  values:       Seq[Type.T], 
  derv:         DerivationType.T)
 (
  val pulse:      Boolean = false,
  val defaultValue: Option[Constant] = None,
  val constructor: Boolean = false,
  val refmode:     Boolean = false,
  val autonumbered: Boolean = false,
  val builtin:     Boolean = false,
  val calculated:  Boolean = false,
  val filePath:    Option[String] = None,
  val fileMode:    Option[String] = None,
  val delimiter:   Option[String] = None
) {

  // A refmode predicate must have exactly one value column, and this is checked whenever one is
  // built.
  if (refmode) assert(valueArity == 1);

  def keyArity = keys.length

  def valueArity = values.length

  def arity = keyArity + valueArity

  def lastArg: Type.T = {
    // Returns the type of the final column: the single value if there is one, otherwise the last
    // key. For keys (A, B) and no values it gives B. More than one value, or no columns at all,
    // fails the assertion.
    assert(valueArity == 1 || (valueArity == 0 && keyArity > 0))

    if (valueArity > 0)
      return values.head
    else
      return keys.last
  }

  def toProtoBuf: CommonProto.PredicateInfo = {
    // Both name fields take name.text, and refmode sets both isRefMode and isOneToOne. The entity,
    // subtype, ordered and meta flags are fixed at false. isCalculated ends up equal to
    // calculated, because the later setter call replaces the earlier false.
    val builder = CommonProto.PredicateInfo.newBuilder
      .setName(name.text)
      .setQualifiedName(name.text)
      .setKeyArity(keyArity)
      .setArity(arity)
      .setValueArity(valueArity)
      .setIsEntity(false)
      .setIsSubtype(false)
      .setIsOrdered(false)
      .setHasRefMode(false)
      .setIsRefMode(refmode)
      .setIsOneToOne(refmode)
      .setIsCalculated(false)
      .setIsMetaPredicate(false)
      .setIsAutoNumbered(autonumbered)
      .addAllKeyArgument(keys.map(_.toString()))
      .addAllValueArgument(values.map(_.toString()).toList)
      .setHasDefaultValue(defaultValue.isDefined)
      .setDerivationType(derv.toProto)
      .setIsConstructor(constructor)
      .setLifetime(CommonProto.Lifetime.DATABASE)
      .setIsPulsePredicate(pulse)
      .setIsCalculated(calculated)
      .setIsBuiltIn(builtin)

    // Optional fields are set only when present, so their has-checks on the message report
    // presence.
    if (defaultValue.isDefined) {
      builder.setActualDefaultValue(defaultValue.get.toProtoBufConst)
    }
    if (filePath.isDefined) {
      builder.setFilePath(filePath.get)
    }
    if (fileMode.isDefined) {
      builder.setFileMode(fileMode.get)
    }
    if (delimiter.isDefined) {
      builder.setDelimiter(delimiter.get)
    }

    return builder.build()
  }

  def toProtoBufDecl: PredicateDeclaration = {
    import PredicateDeclaration._;
    
    // Builtin or calculated predicates cannot be turned into a declaration.
    assert(!builtin && !calculated)

    val builder = PredicateDeclaration.newBuilder
      .setKind(Kind.PREDICATE)
      .setName(name.text)
      .setOwn(true)
      .setOneToOne(false)
      .setKeyArity(keyArity)
      .setValueArity(valueArity)
      .setDerivationType(derv.toProto)

    // Flags are written only when true, so a false flag leaves the field unset rather than
    // explicitly false.
    if (pulse)
      builder.setPulse(pulse)

    if (constructor)
      builder.setConstructor(true)

    if (autonumbered)
      builder.setAutoNumbered(true)

    // Key and value types share one argument list with the keys first, and the key arity marks
    // where the values begin.
    for (key <- keys)
      builder.addArgumentType(key.toProtoBuf)

    for (value <- values)
      builder.addArgumentType(value.toProtoBuf)

    if (defaultValue.isDefined)
      builder.setDefaultValue(defaultValue.get.toProtoBufConst)

    if (filePath.isDefined) {
      builder.setFilePath(filePath.get)
    }
    if (fileMode.isDefined) {
      builder.setFileMode(fileMode.get)
    }
    if (delimiter.isDefined) {
      builder.setDelimiter(delimiter.get)
    }

    return builder.build
  } 

  // Like copy, but the second parameter list also defaults to this predicate's values
  def copyDefault(
    name:         Name = this.name,
    keys:         Seq[Type.T] = this.keys,
    values:       Seq[Type.T] = this.values,
    derv:         DerivationType.T = this.derv)
   (
    pulse:        Boolean = this.pulse,
    defaultValue: Option[Constant] = this.defaultValue,
    constructor:  Boolean = this.constructor,
    refmode:      Boolean = this.refmode,
    autonumbered: Boolean = this.autonumbered,
    builtin:      Boolean = this.builtin,
    calculated:   Boolean = this.calculated,
    filePath:     Option[String] = this.filePath,
    fileMode:     Option[String] = this.fileMode,
    delimiter:    Option[String] = this.delimiter
  ): Predicate =
    new Predicate(name, keys, values, derv)(pulse, defaultValue, constructor, refmode,
      autonumbered, builtin, calculated, filePath, fileMode, delimiter)
}

object Predicate {

  def fromProto(info: CommonProto.PredicateInfo)
               (implicit env: Environment): Predicate = {
    // Argument strings that Type.fromString cannot turn into a type are dropped, so the rebuilt
    // arity can be smaller than the one in the message.
    val keys = info.getKeyArgumentList.flatMap(
                 x => Type.fromString(x))

    val values = info.getValueArgumentList.flatMap(
                 x => Type.fromString(x))

    // A message without a derivation type is read as Unknown.
    val derv = if(info.hasDerivationType)
      DerivationType.fromProto(info.getDerivationType)
    else
      DerivationType.Unknown

    val defaultValue = if(info.hasActualDefaultValue()) {
      Some(Constant.fromProto(info.getActualDefaultValue()))
    } else None   
    
    // Each flag needs both its has-check and a true value, so a missing field reads as false. The
    // name comes from the qualified name. File path, mode and delimiter are not read back, so they
    // stay None.
    new Predicate(Name.of(info.getQualifiedName()), keys, values, derv)(
          info.hasIsPulsePredicate && info.getIsPulsePredicate(),
          defaultValue,
          info.hasIsConstructor && info.getIsConstructor(),
          info.hasIsRefMode && info.getIsRefMode(),
          info.hasIsAutoNumbered && info.getIsAutoNumbered(),
          info.hasIsBuiltIn && info.getIsBuiltIn(),
          info.hasIsCalculated && info.getIsCalculated())
  }
}
