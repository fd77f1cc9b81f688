package com.dalbelix.common

/**
  * A simple trie implementation which supports fast Levenshtein distance
  * queries.  It is immutable, yet still reasonably efficient.
  *
  * @throws NullPointerException if the query string is `null`
  */
abstract class Trie {
  /**
    * Does this trie have any elements?
    */
  def isEmpty: Boolean

  /**
    * Does this trie have any elements?
    */
  def nonEmpty = !isEmpty

  /**
    * Does the trie contain the given string?
    */
  def contains(str: String): Boolean

  /**
    * Returns a new trie that includes the given string.  If the string is
    * already in the Trie, this will return a logically equivalent Trie.
    */
  def insert(str: String): Trie


  /**
    * Returns a new trie that includes all of the given strings.
    */
  def insertAll(strs: Iterable[String]): Trie = strs.foldLeft(this) {
    case (t, str) => t.insert(str)
  }

  /**
    * Returns a new tree that doesn't include the given string.  If the given
    * string isn't in the Trie, this will return a logically equivalent Trie.
    */
  def remove(str: String): Trie

  /**
    * Converts the Trie to a set of strings.  Note that for large tries, this
    * may not be the most efficient way to access its contents.
    */
  def toSet: Set[String]

  /**
    * Filters the trie down to strings with the given maximum Levenshtein
    * distance from the specified string.
    */
  def filter(dfa: LevenshteinDFA): Trie

}

object Trie {
  /**
    * The empty trie.
    */
  def empty: Trie = new MapTrie(false, Map())
}

/**
  * The implementation of a Trie, which operates internally on sequences of ints.
  */
private[common] abstract class TrieInternal extends Trie {
  /**
    * Does the trie contain a sequence of ints?
    */
  def contains(seq: Seq[Int]): Boolean

  override def contains(str: String): Boolean = {
    // Keys are Unicode code points, not chars, so a surrogate pair takes one node; toSet rebuilds
    // the strings with appendCodePoint.
    contains(str.codePoints.toArray: Seq[Int])
  }

  /**
    * Insert an integer sequence.
    */
  def insert(seq: Seq[Int]): TrieInternal

  override def insert(str: String): Trie = {
    insert(str.codePoints.toArray: Seq[Int])
  }

  /**
    * Remove an integer sequence.
    */
  def remove(seq: Seq[Int]): TrieInternal

  override def remove(str: String): Trie = {
    remove(str.codePoints.toArray: Seq[Int])
  }

  /**
    * Converts the trie to a set of strings. Note that for large tries, this
    * may not be the most efficient way to access its contents.
    */
  def toSet: Set[String] = {
    toSeqSet.map((seq) => {
      val sb = new java.lang.StringBuilder
      for (cp <- seq) { sb.appendCodePoint(cp) }
      sb.toString
    })
  }

  /**
    * Converts the trie to a set of integer sequences.
    */
  def toSeqSet: Set[Seq[Int]]

  /**
    * Filters the trie down to strings with the given maximum Levenshtein
    * distance from the specified string.
    */
  override def filter(dfa: LevenshteinDFA): TrieInternal
}

/**
  * A `Trie` implementation which uses maps from character to sub-trie.
  *
  * This implementation offers fast updates, removals, and membership queries,
  * though it's not the most space efficient option.
  *
  * This particular trie is _uncompressed_, so each node represents a single
  * character.  Also, in a given trie, each character leads to at most one
  * subtree.
  *
  * @param word       Does this trie contain the word associated with the empty string?
  * @param children   Maps characters to the sub-trie containing the remainder of their strings.
  */
private[common]
case class MapTrie(word: Boolean,
                   children: Map[Int, TrieInternal]) extends TrieInternal {

  override def isEmpty = !word && children.isEmpty

  override def contains(seq: Seq[Int]) = {
    (seq.isEmpty && word) ||
      (seq.nonEmpty && children.get(seq.head).exists(_.contains(seq.tail)))
  }

  override def insert(seq: Seq[Int]) = {
    if (seq.isEmpty) {
      // Reinserting a word that is already present returns the same node, so duplicates cost no
      // copy.
      if (word) {
        this
      } else {
        this.copy(word = true)
      }
    } else {
      val cp = seq.head
      val oldChild = children.getOrElse(cp, new MapTrie(false, Map()))
      val newChild = oldChild.insert(seq.tail)
      this.copy(children = children + (cp -> newChild))
    }
  }

  override def remove(seq: Seq[Int]) = {
    if (seq.isEmpty) {
      this.copy(word = false)
    } else {
      val cp = seq.head
      // Removing an absent string walks into a fresh empty node, which comes back empty and is
      // dropped, leaving the trie unchanged.
      val oldChild = children.getOrElse(cp, new MapTrie(false, Map()))
      val newChild = oldChild.remove(seq.tail)
      val newChildren = {
        // Empty children are dropped so that isEmpty, which only checks word and children, is true
        // exactly when no word remains.
        if (newChild.isEmpty) {
          children - cp
        } else {
          children + (cp -> newChild)
        }
      }
      this.copy(children = newChildren)
    }
  }

  def toSeqSet = {
    val childSets: Set[Set[Seq[Int]]] =
      for ((cp, t) <- children.toSet)
        yield t.toSeqSet.map(seq => cp +: seq)
    // The empty sequence stands for the word ending at this node. Child results get their code
    // point prepended, so child 'a' holding "b" yields "ab".
    val thisSet: Set[Seq[Int]] = if (word) Set(Seq()) else Set()
    childSets.flatten ++ thisSet
  }

  /**
   * An exhausted DFA means no string below this node can match, so the whole subtree is cut.
   * Otherwise this node's word survives only if the DFA accepts here, and each child is searched
   * with the DFA advanced by its code point.
   */
  def filter(dfa: LevenshteinDFA) = {
    if (dfa.noMatch) {
      new MapTrie(false, Map())
    } else {
      val newWord = word && dfa.matches
      val newChildren = for {
        (cp, child) <- children
        newChild = child.filter(dfa.step(cp))
        if newChild.nonEmpty
      } yield cp -> newChild
      new MapTrie(newWord, newChildren)
    }
  }
}
