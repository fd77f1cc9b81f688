/*
 * Checks automata that accept text within a given number of edits of a pattern. The DFA is fed one
 * code point at a time, so a surrogate pair counts as one character. matches says the text so far
 * is close enough, and noMatch says that no continuation can be. The NFA is stepped by character,
 * or with no argument.
 */
package com.dalbelix

import com.dalbelix.common.{LevenshteinDFA, LevenshteinNFA}
import org.junit.Assert._
import org.junit.Test

class LevenshteinTest {
  /**
   * Returns the state reached after feeding every code point of the text in order.
   */
  private def read(dfa: LevenshteinDFA, text: String) = text.codePoints.toArray.foldLeft(dfa)(_ step _)

  @Test def dfaMatchesWithinMaxEdits(): Unit = {
    val cat = LevenshteinDFA.create("cat", 1)
    // "cut" is one substitution, "at" one deletion, and "cart" and "scat" are one insertion each.
    for (text <- Seq("cat", "cut", "at", "cart", "scat"))
      assertTrue(text, read(cat, text).matches)
    // "" and "dog" are three edits away, "cute" is two, and the last text inserts two code points.
    for (text <- Seq("", "dog", "cute", "ca\uD834\uDD1Et!"))
      assertFalse(text, read(cat, text).matches)
    assertFalse(cat.noMatch)
    assertFalse(read(cat, "xa").noMatch)
    // "xa" can still become "xat" with one edit, but "xy" already needs two.
    assertTrue(read(cat, "xy").noMatch)

    val empty = LevenshteinDFA.create("", 1)
    assertTrue(empty.matches)
    assertTrue(read(empty, "\uD834\uDD1E").matches)
    // One code point is a single edit from the empty pattern, while "ab" is two.
    assertTrue(read(empty, "ab").noMatch)
    assertEquals(4, LevenshteinDFA.create("ab", 0).size)
  }

  /**
   * State 2 is accepting and shaded grey. The ⊗ edge taken on any other code point leads to state
   * 1, which loops on itself.
   */
  @Test def dfaToDot(): Unit = {
    assertEquals(
      "digraph G {\n" +
      "  state1 [label=\"1\"];\n" +
      "  state2 [label=\"2\",style=\"filled\",fillcolor=\"lightgrey\"];\n" +
      "  state0 [label=\"0\"];\n" +
      "  state1 -> state1 [label=\"⊗\"];\n" +
      "  state2 -> state1 [label=\"⊗\"];\n" +
      "  state0 -> state1 [label=\"⊗\"];\n" +
      "  state0 -> state2 [label=\"\uD834\uDD1E\"];\n" +
      "}\n", LevenshteinDFA.create("\uD834\uDD1E", 0).toDot())
  }

  @Test def nfaSteps(): Unit = {
    val nfa = LevenshteinNFA.create("ab", 1)
    // The transitions are the characters of the pattern.
    assertEquals(Set('a'.toInt, 'b'.toInt), nfa.transitions())
    assertTrue(nfa.step('a').step('b').matches)
    // "b" alone matches, because deleting the "a" is the one allowed edit.
    assertTrue(nfa.step('b').matches)
    assertTrue(nfa.step().step('b').matches)
    assertFalse(nfa.step('x').step('y').canMatch)
    assertTrue(LevenshteinNFA.create("", 2).matches)
    // A pattern no longer than the edit limit matches empty input.
    assertTrue(LevenshteinNFA.create("a", 2).matches)
  }
}
