/*
 * Checks that names are interned, one instance per text, so building the same text by any route
 * returns the same object. It also checks that fresh names skip every text already held.
 */
package com.dalbelix

import com.dalbelix.ast.Name
import org.junit.Assert._
import org.junit.Test

class NameTest {
  @Test def oneInstancePerText(): Unit = {
    assertSame(Name.of("x"), Name.of("x"))
    assertNotEquals(Name.of("x"), Name.of("y"))
    // The dot, the space, both parentheses and "!" each become an underscore.
    assertEquals("a_b_c_d__", Name.of("a.b c(d)!").logiQLName)
    assertSame(Name.of("ab"), Name.of("a") :+ "b")
    assertSame(Name.of("ab"), Name.of("a") :+ Name.of("b"))
    assertSame(Name.of("ba"), "b" +: Name.of("a"))
    assertSame(Name.of("ba"), Name.of("b") +: Name.of("a"))
  }

  /**
   * The counter is read from a first fresh name and the next three texts are held. The following
   * fresh name must skip all three, and the default prefix is "name".
   */
  @Test def freshNeverReturnsAHeldName(): Unit = {
    val first = Name.fresh(Some("tmp"))
    val next = first.text.stripPrefix("tmp").toInt + 1
    val held = (next until next + 3).map(i => Name.of("tmp" + i))
    val fresh = Name.fresh(Some("tmp"))
    assertTrue(fresh.text.startsWith("tmp"))
    assertFalse(fresh.text, held.map(_.text).contains(fresh.text))
    assertFalse((held :+ first).exists(_ eq fresh))
    assertTrue(Name.fresh().text.startsWith("name"))
  }
}
