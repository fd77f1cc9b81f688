/*
 * Runs JUnit tests from the command line and ends the JVM with their outcome. With exactly one
 * argument it runs that class, or one method when written as Class#method; a name without a dot is
 * resolved in the default package. Any other argument count runs the default class.
 */
package com.dalbelix.common.junit

import org.junit.runner._
import org.junit.internal.TextListener

object TestRunner
{
    def runTests(defaultPackage: String, defaultClass: Class[_], args: Array[String]) {
        val core = new JUnitCore

        // Prints progress and a failure summary to standard output as the tests run.
        core.addListener(new TextListener(System.out))

        // Zero or two or more arguments all fall through to the default class.
        val result = if (args.length == 1) {
            val request = if(args(0).contains("#")) {
                val classAndMethod = args(0).split("#")
                // "A#b#c" gives three parts and "A#" gives one, since split drops trailing empty
                // strings, so both are rejected.
                if(classAndMethod.length != 2) {
                    System.err.println("Argument " + args(0) + " must consistent of a class name followed by # and then a test method name")
                    System.exit(1)
                    // The throw is never reached after exit, but it gives this branch a Request
                    // type so the if expression compiles.
                    throw new RuntimeException("Unreachable")
                }
                // "FooTest" becomes defaultPackage + ".FooTest".
                val className = if (classAndMethod(0).contains(".")) {
                    classAndMethod(0)
                } else {
                    defaultPackage + "." + classAndMethod(0)
                }
                try {
                    val testClass = Class.forName(className)
                    Request.method(testClass, classAndMethod(1))
                } catch {
                    case e: ClassNotFoundException =>
                        System.err.println("Could not find class " + className)
                        System.exit(1)
                        throw new RuntimeException("Unreachable")
                }
            } else {
                try {
                    val className = if (args(0).contains(".")) {
                        args(0)
                    } else {
                        defaultPackage + "." + args(0)
                    }
                    Request.classes(Class.forName(className))
                } catch {
                    case e: ClassNotFoundException =>
                        System.err.println("Could not find class " + args(0))
                        System.exit(1)
                        throw new RuntimeException("Unreachable")
                }
            }
            core.run(request)
        } else {
            core.run(defaultClass)
        }
        // Exit code 0 means every test passed.
        System.exit(if (result.wasSuccessful) 0 else 1)
    }
}
