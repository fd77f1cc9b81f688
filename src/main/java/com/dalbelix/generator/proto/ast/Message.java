/*
 * Models a protobuf message with its fields and nested messages and renders it as a brace-enclosed
 * block. Fields come first, then a blank line, then each nested message, all at the child indent.
 * Nested messages render through this same method, so each level of nesting adds one more
 * increment. toString yields the same text through the helper's default rendering.
 */
package com.dalbelix.generator.proto.ast;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.dalbelix.generator.simple.StringBuildable;

/**
 * a protobuf message definition.
 */
public final class Message implements StringBuildable {
  public final String name;
  public final ImmutableList<Field> fields;
  public final ImmutableList<Message> nestedMessages;

  public Message(String name, ImmutableList<Field> fields,
                 ImmutableList<Message> nestedMessages) {
    this.name = name;
    this.fields = fields;
    this.nestedMessages = nestedMessages;
  }

  public Message(String name, ImmutableList<Field> fields) {
    this(name, fields, ImmutableList.of());
  }

  @Override
  public String toString() {
    return StringBuildableHelper.defaultString(this);
  }

  @Override
  public void toString(StringBuildableRequest request) {
    // Fields and nested messages are indented four spaces deeper than this message, relative to the
    // current indent prefix.
    final String childIndent = request.indentPrefix + indentIncrement;

    request.indent().append("message ").append(name).append(" ");

    request.builder.append("{\n");
    for (Field field : fields) {
      StringBuildableHelper.print(field, request.builder, childIndent);
    }
    // This blank line is written even when there are no nested messages.
    request.builder.append("\n");
    for (Message message : nestedMessages) {
      StringBuildableHelper.print(message, request.builder, childIndent);
    }
    // The closing line uses this message's own indent rather than the child indent, and a
    // semicolon follows the brace.
    request.indent().append("};\n");
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name, fields, nestedMessages);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;

    Message that = (Message) obj;
    return Objects.equal(this.name, that.name)
        && Objects.equal(this.fields, that.fields)
        && Objects.equal(this.nestedMessages, that.nestedMessages);
  }
}
