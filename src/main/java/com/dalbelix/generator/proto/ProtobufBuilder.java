/*
 * Static shortcuts for building proto AST nodes: message and field copy their varargs into
 * immutable lists, and option wraps a qualifier and value. Calls nest, e.g. message("M",
 * field(OPTIONAL, "int32", "x", 1)).
 */
package com.dalbelix.generator.proto;

import com.google.common.collect.ImmutableList;
import com.dalbelix.generator.proto.ast.Field;
import com.dalbelix.generator.proto.ast.FieldOption;
import com.dalbelix.generator.proto.ast.Message;

/**
 * Utility class to make constructing AST types easier.
 */
public class ProtobufBuilder {

  public static Message message(String name, Field... fields) {
    return new Message(name, ImmutableList.copyOf(fields));
  }

  public static Field field(Field.Qualifier qualifier, String type, String name, int number,
      FieldOption... options) {
    return new Field(qualifier, type, name, number, ImmutableList.copyOf(options));
  }

  public static FieldOption option(String qualifier, Object value) {
    return new FieldOption(qualifier, value);
  }
}
