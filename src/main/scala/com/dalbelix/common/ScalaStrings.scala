package com.dalbelix.common

/**
  * Methods to work with strings.
  */
object ScalaStrings {

  /**
    * Returns a string of the form " Did you mean 'x'?", " Did you mean 'x' or 'y'?",
    * or " Did you mean 'x', 'y', or 'z'?", depending on the size of the input
    * collection.
    * <p/>
    * Returns the empty string if `alts` is empty.
    */
  def alternatives[T](alts: Iterable[T]): String = {
    val base = " Did you mean "
    val suffix = "?"

    def quote(t: Any) = s"'${t.toString.trim}'"

    val content = alts.size match {
      case 0 =>
        // Empty input skips both base and suffix.
        return ""

      case 1 =>
        quote(alts.head)

      case 2 =>
        s"${quote(alts.head)} or ${quote(alts.last)}"

      // Three or more items get a serial comma: "a", "b", "c" give " Did you mean 'a', 'b', or
      // 'c'?".
      case _ =>
        val last = quote(alts.last)
        val init = alts.init.map(quote)
        s"${init.mkString(", ")}, or $last"
    }
    s"$base$content$suffix"
  }
}
