/*
 * Renders a whole proto file: an optional package line, an optional java_package option, then each
 * top-level message followed by a blank line. The two-argument constructor leaves the Java package
 * null, which drops the option line. Equality and hashing cover both namespaces and the ordered
 * message list.
 */
package com.dalbelix.generator.proto.ast;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.dalbelix.generator.simple.StringBuildable;

/**
 * represents a complete AST for a protobuf definition.
 * This includes all messages and java package stuff.
 */
public final class ProtobufDefinition implements StringBuildable {
  public final String packageNS;
  public final String javaPackageNS;
  public final ImmutableList<Message> messages;

  public ProtobufDefinition(String packageNS,
                            ImmutableList<Message> messages) {
    this(packageNS, null, messages);
  }

  public ProtobufDefinition(String packageNS, String java_packageNS,
                            ImmutableList<Message> messages) {
    this.packageNS = packageNS;
    this.javaPackageNS = java_packageNS;
    this.messages = messages;
  }

  @Override
  public String toString() {
    return StringBuildableHelper.defaultString(this);
  }

  @Override
  public void toString(StringBuildableRequest request) {
    // A null namespace leaves out its line entirely; e.g. packageNS "a.b" with javaPackageNS
    // "com.x" gives package a.b; and then option java_package = "com.x"; before the messages.
    if (packageNS != null)
      request.builder.append("package ").append(packageNS).append(";\n");
    if (javaPackageNS != null) {
      request.builder.append("option java_package = \"").append(javaPackageNS)
          .append("\";\n");
    }
    for (Message message : messages) {
      // The empty prefix restarts indentation, so top-level messages start at column zero whatever
      // indent the request carries.
      StringBuildableHelper.print(message, request.builder, "");
      request.builder.append("\n");
    }
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(javaPackageNS, packageNS, messages);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;

    ProtobufDefinition that = (ProtobufDefinition) obj;
    return Objects.equal(this.javaPackageNS, that.javaPackageNS)
        && Objects.equal(this.packageNS, that.packageNS)
        && Objects.equal(this.messages, that.messages);
  }
}
