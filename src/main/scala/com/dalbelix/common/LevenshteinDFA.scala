package com.dalbelix.common

object LevenshteinDFA {
  def create(word:String, maxEdits:Int):LevenshteinDFA = {
    var matching = Set.empty[Int]
    var transitions = Map.empty[Int, (Map[Int, Int], Int)]
    var states = Map.empty[LevenshteinNFA, Int]
    var counter = 0

    // Numbers each reachable NFA state depth-first and records its outgoing
    // transitions; returns the DFA state number assigned to the given NFA state.
    def explore(nfa:LevenshteinNFA):Int = {
      if (states.contains(nfa)) {
        states(nfa)
      } else {
        val state = counter
        // The state is registered before recursing so a transition that leads back to it returns
        // its number instead of recursing forever.
        states += nfa -> state
        counter += 1

        if (nfa.matches) {
          matching += state
        }

        // Only code points that lead somewhere other than the fallback state get an explicit transition.
        val failState = explore(nfa.step())
        val transMap =
        (for (cp <- nfa.transitions();
              newState = explore(nfa.step(cp))
              if newState != failState) yield
          cp -> newState).toMap
        transitions += state -> (transMap, failState)
        state
      }
    }

    explore(LevenshteinNFA.create(word, maxEdits))
    // Starting at 0 is correct because the initial NFA is explored first and receives counter
    // value 0.
    new LevenshteinDFA(transitions, matching, 0)
  }
}

case class LevenshteinDFA private (transitions:Map[Int, (Map[Int, Int], Int)],
                           matching:Set[Int],
                           state:Int) {
  def step(cp:Int):LevenshteinDFA = {
    val (map, alt) = transitions(state)
    // Any code point missing from the map takes the fallback state.
    val newState = map.getOrElse(cp, alt)
    this.copy(state = newState)
  }

  def matches = matching.contains(state)

  /**
   * A state is a dead end when it is not matching, has no explicit transitions and falls back to
   * itself, so no further input can reach a match.
   */
  def noMatch = if (matching.contains(state)) false else {
    val (map, fail) = transitions(state)
    (map.isEmpty && fail == state)
  }

  def size = transitions.keySet.size

  def toDot(): String = {
    val sb = new StringBuilder
    sb ++= "digraph G {\n"
    for (state <- transitions.keySet) {
      sb ++= "  state"
      sb ++= state.toString
      sb ++= " [label=\""
      sb ++= state.toString
      sb ++= "\""
      if (matching.contains(state)) {
        sb ++= ",style=\"filled\",fillcolor=\"lightgrey\""
      }
      sb ++= "];\n"
    }

    for ((state, (map, fail)) <- transitions) {
      sb ++= "  state"
      sb ++= state.toString
      sb ++= " -> state"
      sb ++= fail.toString
      // Fallback edges are labelled with a single symbol because they stand for every code point
      // not drawn explicitly.
      sb ++= " [label=\"⊗\"];\n"
      for ((cp, dest) <- map) {
        val chars = new String(Character.toChars(cp))
        sb ++= "  state"
        sb ++= state.toString
        sb ++= " -> state"
        sb ++= dest.toString
        sb ++= " [label=\""
        sb ++= chars
        sb ++= "\"];\n"
      }
    }
    sb ++= "}\n"
    sb.toString()
  }
}
