package com.dalbelix.common

import scala.math.min

object LevenshteinNFA {
  private type State = (Vector[Int], Vector[Int])

  def create(word: String, maxEdits: Int): LevenshteinNFA = {
    // This uses code points, not UTF-16 chars, so a surrogate pair counts as one letter.
    val codePoints = word.codePoints.toArray
    // Entry i costs i edits, for i word letters skipped, up to the word's end. For maxEdits = 2
    // and a word of two or more letters the state is indices (0, 1, 2) and values (0, 1, 2); for
    // the word "a" it is (0, 1).
    val initial = (0 to min(maxEdits, codePoints.length)).toVector
    new LevenshteinNFA(codePoints, maxEdits, (initial, initial))
  }
}

/**
 * An NFA which accepts strings within a certain edit distance of a word.
 *
 * @param word  codepoints of the word matched by this NFA
 * @param maxEdits  maximum edit distance
 * @param state  "sparse matrix" representation of the state - essentially, a map from word indices (i) to error counts
 *               (k) in Levenshtein's steps matrix. As an optimization, entries are only stored if:
 *                - k is at most maxEdits
 *                - there is a path to k errors and i letters which leads to a valid match.
 *
 *               The entries are stored in parallel vectors, sorted by i.
 */
case class LevenshteinNFA private (
    word: Array[Int],
    maxEdits: Int,
    state: LevenshteinNFA.State
  ) {

  /** Advances the NFA by matching the given codepoint. */
  def step(cp: Int): LevenshteinNFA = step(Some(cp))

  /** Advances the NFA by deletion (not reading a codepoint). */
  def step(): LevenshteinNFA = step(None)

  private def step(optCp: Option[Int]): LevenshteinNFA = {
    val (indices, values) = state

    val (initialIndices, initialValues) =
      // A new zero entry is added if the old state had a zero entry that can still
      // absorb another edit. This is an epsilon move (insertion); in the initial state
      // it allows any number of insertions at the beginning of a word.
      if (indices.nonEmpty && indices(0) == 0 && values(0) < maxEdits)
        (Vector(0), Vector(values(0) + 1))
      else
        (Vector.empty[Int], Vector.empty[Int])

    // Assemble the new state vectors
    var newIndices = initialIndices
    var newValues = initialValues
    // i is a word index and j is its slot in the parallel vectors. Indices are read in ascending
    // order and each emits i + 1, so the new vectors stay sorted.
    for ((i, j) <- indices.zipWithIndex) {
      // Optimization: we only store entries where there is a possible suffix edit.
      if (i < word.length) {
        val cost = optCp match {
          case Some(cp) if word(i) == cp => 0 // transition
          case _ => 1 // substitution
        }

        // min of three numbers:
        // * Substitution or correct transition
        var value = values(j) + cost

        // * Inserting a char before word(i)
        if (!newIndices.isEmpty && newIndices.last == i)
          value = min(value, newValues.last + 1)

        // * Deleting word(i)
        if (j + 1 < indices.size && indices(j + 1) == i + 1)
          value = min(value, values(j + 1) + 1)

        // Dropping costs above maxEdits keeps the state bounded. Once every entry is dropped, the
        // state stays empty and canMatch is false.
        if (value <= maxEdits) {
          newIndices :+= (i + 1)
          newValues :+= value
        }
      }
    }

    copy(state = (newIndices, newValues))
  }

  /** Whether the string of codepoints fed so far is within maxEdits of the word. */
  def matches: Boolean = state._1.nonEmpty && state._1.last == word.length

  /** Whether it is possible to reach a matching state. */
  def canMatch: Boolean = state._1.nonEmpty

  /**
    * All codepoints for which there is a match transition. (There are also substitution transitions,
    * but substitutions ignore the specific codepoint.)
    */
  def transitions(): Set[Int] = state._1.filter(_ < word.length).map(word(_)).toSet
}
