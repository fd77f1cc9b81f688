/*
 * Models LogiQL terms, which are variables and typed literal constants, and converts them to and
 * from protobuf messages. T renders a term as source-like text, or wraps it in a ProtoBuf.Term
 * with a kind tag. For constants, T hands off to Constant.toProtoBufConst, which fills the
 * CommonProto.Constant kind and payload. Constant.fromProto reverses that for the kinds it
 * handles. Float and decimal values travel as their string form.
 */
package com.dalbelix.ast.logiql

import com.dalbelix.ast.Name
import java.lang.String
import com.dalbelix.common.protocol.CommonProto
import com.dalbelix.compiler.ProtoBuf

object Term {
  sealed abstract class T {
    /**
     * Suffixes mark the literal kind, so FloatConstant(1.5) prints as 1.5f and
     * DecimalConstant(2.50) prints as 2.50d. String values are wrapped in double quotes as they
     * stand.
     */
    override def toString() = this match {
      case Var(v) => v.text
      case IntConstant(v) => v.toString
      case FloatConstant(v) => v.toString + "f"
      case StringConstant(v) => "\"" + v + "\""
      case BoolConstant(v) => v.toString
      case DecimalConstant(v) => v.toString + "d"
    }

    /**
     * A variable carries only its name's text, while a constant's payload comes from
     * toProtoBufConst. The kind tag tells a reader which of the two fields is set.
     */
    def toProtoBuf: ProtoBuf.Term = {
      var builder = ProtoBuf.Term.newBuilder()

      this match {
        case Var(v) =>
          builder
            .setKind(ProtoBuf.Term.Kind.VARIABLE)
            .setVariable(ProtoBuf.Variable.newBuilder().setName(v.text))
        case cst: Constant =>
          builder
            .setKind(ProtoBuf.Term.Kind.CONSTANT)
            .setConstant(cst.toProtoBufConst)
      }

      builder.build()
    }
  }

  case class Var(v: Name) extends T

  object Constant {
    /**
     * Dispatches on the kind tag, and UINT, DATETIME and any unlisted kind throw RuntimeException.
     * Float text is read with Double.parseDouble, so malformed text throws NumberFormatException,
     * and decimal text goes through Scala BigDecimal.
     */
    def fromProto(const: CommonProto.Constant) = {
      if (const.getKind == CommonProto.Constant.Kind.INT) {
        IntConstant(const.getIntConstant.getValue)
      } else if (const.getKind == CommonProto.Constant.Kind.BOOL) {
        BoolConstant(const.getBoolConstant.getValue)
      } else if (const.getKind == CommonProto.Constant.Kind.FLOAT) {
        FloatConstant(java.lang.Double.parseDouble(const.getFloatConstant.getValue))
      } else if (const.getKind == CommonProto.Constant.Kind.STRING) {
        StringConstant(const.getStringConstant.getValue)
      } else if (const.getKind == CommonProto.Constant.Kind.UINT) {
        throw new RuntimeException("UINT constants currently unsupported")
      } else if (const.getKind == CommonProto.Constant.Kind.DECIMAL) {
        DecimalConstant(BigDecimal(const.getDecimalConstant.getValue))
      } else if (const.getKind == CommonProto.Constant.Kind.DATETIME) {
        throw new RuntimeException("DATETIME constants currently unsupported")
      } else {
        throw new RuntimeException("Unsupported constant kind: " + const.getKind)
      }

    }
  }

  sealed abstract class Constant extends T {
    /**
     * Each literal's static type. The match covers all five sealed constant cases, so a new
     * constant class must be added here too.
     */
    def typ: Type.T = this match {
      case IntConstant(_) => Type.Int
      case FloatConstant(_) => Type.Float
      case StringConstant(_) => Type.String
      case BoolConstant(_) => Type.Boolean
      case DecimalConstant(_) => Type.Decimal
    }

    /**
     * Int, float and decimal payloads also carry a type message, while string and bool payloads
     * set only the value.
     */
    def toProtoBufConst = {
      var builder = CommonProto.Constant.newBuilder()

      this match {
        case IntConstant(v) =>
          builder
            .setKind(CommonProto.Constant.Kind.INT)
            .setIntConstant(CommonProto.IntConstant.newBuilder().setValue(v).setType(Type.Int.toProtoBuf))
        case FloatConstant(v) =>
          builder
            .setKind(CommonProto.Constant.Kind.FLOAT)
            .setFloatConstant(CommonProto.FloatConstant
              .newBuilder()
              .setValue(v.toString)
              .setType(Type.Float.toProtoBuf))
        case StringConstant(v) =>
          builder
            .setKind(CommonProto.Constant.Kind.STRING)
            .setStringConstant(CommonProto.StringConstant.newBuilder().setValue(v))
        case BoolConstant(v) =>
          builder
            .setKind(CommonProto.Constant.Kind.BOOL)
            .setBoolConstant(CommonProto.BoolConstant.newBuilder().setValue(v))
        case DecimalConstant(v) =>
          builder
            .setKind(CommonProto.Constant.Kind.DECIMAL)
            .setDecimalConstant(CommonProto.DecimalConstant
              .newBuilder()
              .setValue(v.toString)
              .setType(Type.Decimal.toProtoBuf))
      }

      builder.build()
    }
  }

  private val factor = BigDecimal(100000)
  /**
   * Integers are held as 64-bit Long.
   */
  case class IntConstant(l: Long) extends Constant
  case class FloatConstant(d: Double) extends Constant
  case class StringConstant(s: String) extends Constant
  case class BoolConstant(b: Boolean) extends Constant
  case class DecimalConstant(d: BigDecimal) extends Constant
}
