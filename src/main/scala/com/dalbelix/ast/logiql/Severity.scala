/*
 * AST data structure that captures the concept of a diagnostic's severity.
 */

package com.dalbelix.ast.logiql

import com.dalbelix.common.protocol.CommonProto.{Severity => SeverityProto}

object Severity {

  /**
   * Not sealed, so matches on T get no exhaustiveness check; each case maps to one protobuf
   * severity.
   */
  abstract class T {
    def toProtoBuf: SeverityProto
  }

  case object ERROR extends T {
    override val toProtoBuf = SeverityProto.SEV_ERROR
  }

  case object WARNING extends T {
    override val toProtoBuf = SeverityProto.SEV_WARNING
  }

  case object NONE extends T {
    override val toProtoBuf = SeverityProto.SEV_NONE
  }
}
