package com.dalbelix

import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Paths
import org.junit.Assert._
import org.junit.Test

class TestRunnerTest {
  /** Starts AllTests' main in a child JVM and gives its exit code and output. */
  private def run(arg: String): (Int, String) = {
    val java = Paths.get(System.getProperty("java.home"), "bin", "java").toString
    val process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), classOf[AllTests].getName, arg)
      .redirectErrorStream(true).start()
    val output = new String(process.getInputStream.readAllBytes(), UTF_8)
    (process.waitFor(), output)
  }

  private def check(arg: String, code: Int, text: String): Unit = {
    val (exit, output) = run(arg)
    assertEquals(output, code, exit)
    assertTrue(output, output.contains(text))
  }

  @Test def runsOneClassOrMethod(): Unit = {
    check("ScalaStringsTest", 0, "OK (1 test)")
    check("com.dalbelix.TrieTest#insertRemoveAndContains", 0, "OK (1 test)")
    check("TrieTest#noSuchMethod", 1, "No tests found matching Method noSuchMethod")
  }

  @Test def rejectsUnknownOrMalformedArguments(): Unit = {
    check("NoSuchTest", 1, "Could not find class NoSuchTest")
    check("NoSuchTest#a", 1, "Could not find class com.dalbelix.NoSuchTest")
    check("A#b#c", 1, "Argument A#b#c must consistent of a class name followed by # and then a test method name")
  }
}
