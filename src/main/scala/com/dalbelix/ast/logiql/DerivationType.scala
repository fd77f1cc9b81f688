/*
 * Maps derivation kinds to and from the CommonProto DerivationType enum, and each kind's toString
 * yields its name wrapped in double quotes.
 */
package com.dalbelix.ast.logiql

import com.dalbelix.common.protocol._

/**
 * Enum representing the type of derivation rules that populate a
 * predicate.
 */
object DerivationType {
  sealed abstract class T {
    /**
     * Each case maps to one proto value, and fromProto inverts these four pairs, so a round trip
     * returns the same case.
     */
    def toProto() = {
      this match {
        case IDB => CommonProto.DerivationType.DERIVED_AND_STORED
        case EDB => CommonProto.DerivationType.EXTENSIONAL
        case Inlined => CommonProto.DerivationType.DERIVED
        case Unknown => CommonProto.DerivationType.NOT_DERIVED
      }
    }
  }

  case object IDB extends T {
    override val toString = "\"DerivedAndStored\""
  }

  case object EDB extends T {
    override val toString = "\"Extensional\""
  }

  case object Inlined extends T {
    override val toString = "\"Derived\""
  }

  case object Unknown extends T {
    override val toString = "\"NotDerived\""
  }

  def fromProto(derv: CommonProto.DerivationType) = {
    derv match {
      case CommonProto.DerivationType.DERIVED => Inlined
      case CommonProto.DerivationType.DERIVED_AND_STORED => IDB
      case CommonProto.DerivationType.EXTENSIONAL => EDB
      case CommonProto.DerivationType.NOT_DERIVED => Unknown
      // INTEGRITY_CONSTRAINT has no matching case here, so converting it throws instead of
      // returning a value.
      case CommonProto.DerivationType.INTEGRITY_CONSTRAINT =>
        throw new RuntimeException("Integrity constraints not implemented")
    }
  }
}
