package com.dalbelix

import com.dalbelix.common.junit.TestRunner
import org.junit.runner.RunWith
import org.junit.runners.Suite

/** Every test class; `AllTests [Class | Class#method]` runs them, one class or one method. */
@RunWith(classOf[Suite])
@Suite.SuiteClasses(Array(
  classOf[GeneratorTest], classOf[ProtobufProjectTest], classOf[LogiqlTest], classOf[EnvironmentTest],
  classOf[NameTest], classOf[TrieTest], classOf[LevenshteinTest], classOf[ScalaStringsTest],
  classOf[TestRunnerTest]))
class AllTests

object AllTests {
  def main(args: Array[String]): Unit = TestRunner.runTests("com.dalbelix", classOf[AllTests], args)
}
