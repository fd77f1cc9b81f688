/*
 * Delta kinds whose toString gives their prefix symbol, while None prints as an empty string.
 */
package com.dalbelix.ast.logiql

object Delta {
  sealed abstract class T
  case object Assert extends T {
    override def toString() = "+"
  }
  case object Retract extends T {
    override def toString() = "-"
  }
  case object Upsert extends T {
    override def toString() = "^"
  }
  case object None extends T {
    override def toString() = ""
  }
}
