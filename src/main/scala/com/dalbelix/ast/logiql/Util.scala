/*
 * Throws IllegalArgumentException, building the message only when the condition fails.
 */
package com.dalbelix.ast.logiql

object Util {

  def assert(condition: Boolean, message: => String = "") =
    if (!condition)
      throw new IllegalArgumentException(message)
}
