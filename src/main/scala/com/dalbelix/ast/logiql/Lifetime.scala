/*
 * Two lifetimes, Database and Transaction, each pairing its printed name with the matching
 * CommonProto.Lifetime value through toProtoBuf.
 */
package com.dalbelix.ast.logiql

import com.dalbelix.common.protocol._

object Lifetime {
  sealed abstract class T {
    def toProtoBuf: CommonProto.Lifetime
  }
  case object Database extends T {
    override val toString = "Database"
    override val toProtoBuf = CommonProto.Lifetime.DATABASE
  }
  case object Transaction extends T {
    override val toString = "Transaction"
    override val toProtoBuf = CommonProto.Lifetime.TRANSACTION
  }
}
