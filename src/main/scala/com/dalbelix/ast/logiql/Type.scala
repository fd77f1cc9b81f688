/*
 * Models the types of LogiQL predicates as six fixed primitives and named entity types, all under
 * one base that orders them by a numeric id. Entities come from a PredicateInfo protobuf message,
 * and any type can be looked up by its source name, with other names resolved through the
 * Environment. Each type converts back to a CommonProto.Type message and can be wrapped as a unary
 * Predicate over itself.
 */
package com.dalbelix.ast.logiql

import com.dalbelix.ast.Name
import com.dalbelix.common.protocol.CommonProto
import com.dalbelix.common.protocol.CommonProto.{PredicateInfo, PrimitiveType, UnaryPredicateType}

object Type {
  def fromProto(info: PredicateInfo): Option[Entity] =
    // Only an explicitly set true isEntity yields an entity, and unset or false gives None; the
    // pulse flag likewise needs its field set and true.
    if (info.hasIsEntity && (info.getIsEntity == true)) {
      val refmode =
        if (info.hasRefModeName) Some(Name.of(info.getRefModeName)) else None
      Some(new Entity(Name.of(info.getQualifiedName),
                      refmode)(info.hasIsPulsePredicate &&
                               info.getIsPulsePredicate))
    } else {
      None
    }

  abstract class T extends Ordered[T] {
    def name: Name
    /**
     * The default predicate is named after the type's text, has the type itself as its only key,
     * and is marked builtin and calculated; Entity replaces it.
     */
    def predicate:Predicate = Predicate(Name.of(this.toString), Seq(this),
                                        Seq(), DerivationType.Unknown)(builtin = true,
                                                                       calculated = true)
    def toProtoBuf: CommonProto.Type
    def id: Int
    /**
     * Ordering is by id alone, so primitives sort int, float, decimal, boolean, string, datetime
     * (ids 1, 3, 5, 7, 11, 13).
     */
    override def compare(that:T) = id compare that.id
  }
  def fromString(s: String)(implicit env: Environment) : Option[T] = {
    // The six keywords are matched before the environment, so an environment type named "int" is
    // never returned from here.
    s match {
      case "int" => Some(Int)
      case "float" => Some(Float)
      case "decimal" => Some(Decimal)
      case "string" => Some(String)
      case "boolean" => Some(Boolean)
      case "datetime" => Some(Datetime)
      case s => env.types.get(Name.of(s))
    }
  }

  abstract class Primitive extends T {
    override def name: Name = Name.of(this.toString)

    override def toProtoBuf = {
      val builder = CommonProto.Type.newBuilder
                        .setKind(CommonProto.Type.Kind.PRIMITIVE)

      // Numeric kinds carry a capacity of 64, while boolean, string and datetime set only the
      // kind.
      val prim = this match {
        case Int => {
          PrimitiveType.newBuilder
              .setKind(PrimitiveType.Kind.INT)
              .setCapacity(64)
        }
        case Float => {
          PrimitiveType.newBuilder
              .setKind(PrimitiveType.Kind.FLOAT)
              .setCapacity(64)
        }
        case Decimal => {
          PrimitiveType.newBuilder
              .setKind(PrimitiveType.Kind.DECIMAL)
              .setCapacity(64)
        }
        case Boolean => {
          PrimitiveType.newBuilder.setKind(PrimitiveType.Kind.BOOL)
        }
        case String => {
          PrimitiveType.newBuilder.setKind(PrimitiveType.Kind.STRING)
        }
        case Datetime => {
          PrimitiveType.newBuilder.setKind(PrimitiveType.Kind.DATETIME)
        }
      }
      builder.setPrimitive(prim).build
    }
  }
  abstract class Numeric extends Primitive
  case object Int extends Numeric {
                         override val toString = "int"
                         override val id = 1
                       }
  case object Float extends Numeric {
                           override val toString = "float"
                           override val id = 3
                         }
  case object Decimal extends Numeric {
                             override val toString = "decimal"
                             override val id = 5
                           }
  case object Boolean extends Primitive {
                             override val toString = "boolean"
                             override val id = 7
                           }
  case object String extends Primitive {
                            override val toString = "string"
                            override val id = 11
                         }
  case object Datetime extends Primitive {
                              override val toString = "datetime"
                              override val id = 13
                              }
  /**
   * pulse sits in a second parameter list, so case-class equality, hashing and pattern matching
   * ignore it, and entities that differ only in pulse are equal.
   */
  case class Entity(
    name: Name,
    refmode: Option[Name] = None)(val pulse: Boolean = false) extends T {

    override val toString = name.text
    /**
     * Mixes the name and refmode hashes in Int arithmetic that wraps on overflow, so entity order
     * follows these hashes, not the name text.
     */
    override def id = 19 * (17 + name.hashCode) + refmode.hashCode
    override def predicate =
        Predicate(Name.of(toString),
                  Seq(this),
                  Seq(),
                  DerivationType.Unknown)(pulse)
    /**
     * Only the name is encoded; refmode and pulse are left out of the message.
     */
    override def toProtoBuf = {
      CommonProto.Type.newBuilder
                  .setKind(CommonProto.Type.Kind.UNARY)
                  .setUnary(UnaryPredicateType.newBuilder.setName(name.text))
                  .build
    }
  }
  val builtinTypes = Set(String, Datetime, Boolean, Int, Float, Decimal)
}
