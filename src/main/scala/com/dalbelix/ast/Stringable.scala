/*
 * Helpers for rendering values, either as wrapped strings or by writing into a shared
 * StringBuilder.
 */
package com.dalbelix.ast

trait Stringable {
  def toString(builder:StringBuilder)
}

object Stringable {
  def paren(s: String): String = "(" + s + ")"
  def bracket(s: String): String = "[" + s + "]"
  def comma[A](xs: Seq[A]): String =
    xs map((x: A) => x.toString) mkString ", "

  // utilities to help with toString(StringBuilder)
  def paren(builder: StringBuilder, stringable: Stringable) {
    builder ++= "("
    stringable.toString(builder)
    builder ++= ")"
  }

  /**
   * Writes dflt when fmlas is empty; otherwise wraps all items in parentheses with sep between
   * them, so two items with sep " & " give (a & b).
   */
  def seq(builder: StringBuilder,
          dflt: String,
          sep: String,
          fmlas: Seq[Stringable]) {
    if (fmlas.isEmpty)
      builder ++= dflt
    else {
      builder ++= "("
      fmlas.head.toString(builder)
      for (fmla <- fmlas.tail) {
        builder ++= sep
        fmla.toString(builder)
      }
      builder ++= ")"
    }
  }
}
