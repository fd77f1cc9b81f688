/*
 * Checks the text printed for protobuf definitions and for project files. A definition prints its
 * package and java_package lines before its messages. Fields print qualifier, type, name and tag,
 * with options in brackets, strings quoted and numbers bare, and nested messages print inside the
 * outer one. A project file lists one resource per line as name and kind, with protobuf settings
 * appended only when they are set.
 */
package com.dalbelix

import com.dalbelix.generator.project.ast.{Library, Logic, ProjectDefinition, ProjectResource, Protobuf}
import com.dalbelix.generator.proto.ProtobufBuilder.{field, message, option}
import com.dalbelix.generator.proto.ast.{Field, Message, ProtobufDefinition}
import com.dalbelix.generator.simple.DatalogBuilder.toCode
import com.google.common.collect.ImmutableList
import org.junit.Assert._
import org.junit.Test

class ProtobufProjectTest {
  import Field.Qualifier._

  @Test def protoText(): Unit = {
    val person = message("Person", field(REQUIRED, "string", "name", 1),
      field(OPTIONAL, "int32", "age", 2, option("default", Int.box(5)), option("note", "years")))
    assertEquals(
      "package people;\noption java_package = \"com.people\";\n" +
      "message Person {\n    required string name = 1;\n" +
      "    optional int32 age = 2 [(default) = 5, (note) = \"years\"];\n\n};\n\n",
      new ProtobufDefinition("people", "com.people", ImmutableList.of(person)).toString)
    // With a null package, neither the package line nor the option line is printed.
    val outer = new Message("Outer", ImmutableList.of(field(REPEATED, "Person", "people", 1)),
      ImmutableList.of(message("Inner")))
    assertEquals("message Outer {\n    repeated Person people = 1;\n\n    message Inner {\n\n    };\n};\n\n",
      new ProtobufDefinition(null, ImmutableList.of(outer)).toString)
  }

  @Test def qualifierFromText(): Unit = {
    // The text is matched without regard to case, and unknown text throws.
    assertEquals(REPEATED, Field.Qualifier.fromString("Repeated"))
    // A field's own text starts with a space and leaves out the tag.
    assertEquals(" required string name", field(Field.Qualifier.fromString("required"), "string", "name", 1).toString)
    try {
      Field.Qualifier.fromString("many")
      fail()
    } catch {
      case e: IllegalArgumentException => assertEquals("No enum constant with string value of many", e.getMessage)
    }
  }

  @Test def projectFileText(): Unit = {
    val project = new ProjectDefinition("proj", java.util.Arrays.asList[ProjectResource](
      new Logic("a.logic", Logic.BlockType.INACTIVE_AFTER_FIXPOINT),
      new Library("lib"),
      new Protobuf.ProtobufBuilder("a.proto").build,
      new Protobuf.ProtobufBuilder("b.proto").descName("B").storageModel(Protobuf.StorageModel.DENSE)
        .lifetime(Protobuf.Lifetime.DATABASE).build,
      new Protobuf.ProtobufBuilder("c.proto").lifetime(Protobuf.Lifetime.TRANSACTION).build))
    // The file name adds ".project" to the project name.
    assertEquals("proj.project", project.getFileName)
    assertEquals("proj,projectname\na.logic,inactiveAfterFixpoint\nlib,library\na.proto,proto\n" +
      "b.proto,proto, descName=B storageModel=Dense lifetime=database\nc.proto,proto, lifetime=transaction\n",
      toCode(project))
  }
}
