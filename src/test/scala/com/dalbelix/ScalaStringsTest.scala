package com.dalbelix

import com.dalbelix.common.ScalaStrings.alternatives
import org.junit.Assert._
import org.junit.Test

class ScalaStringsTest {
  @Test def didYouMean(): Unit = {
    assertEquals("", alternatives(Nil))
    assertEquals(" Did you mean 'x'?", alternatives(Seq(" x ")))
    assertEquals(" Did you mean 'x' or 'y'?", alternatives(Seq("x", "y")))
    assertEquals(" Did you mean 'a', 'b', or 'c'?", alternatives(Seq("a", "b", "c")))
  }
}
