/*
 * Models one field of a protobuf message and renders it as a .proto line such as optional int32 x
 * = 1 [(a) = "b"]; with each option written by FieldOption. Equality and hashing cover name, type,
 * qualifier, id and options, so two fields that differ only in option order are unequal.
 */
package com.dalbelix.generator.proto.ast;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.dalbelix.generator.simple.StringBuildable;

/**
 * A field in a protobuf file.
 */
public final class Field implements StringBuildable {
  public final String type;
  public final String name;
  public final Qualifier qualifier;
  public final ImmutableList<FieldOption> options;
  public final int id;
  public enum Qualifier {
    REQUIRED("required"), OPTIONAL("optional"), REPEATED("repeated");

    private String value;

    Qualifier(String value) {
      this.value = value;
    }

    /**
     * Compares against the lowercase labels ignoring case, so "REPEATED" and "repeated" both give
     * REPEATED, while any other text, including null, throws.
     */
    public static Qualifier fromString(String text) {
      for (Qualifier b : Qualifier.values()) {
        if (b.value.equalsIgnoreCase(text)) {
          return b;
        }
      }
      throw new IllegalArgumentException(
          "No enum constant with string value of " + text);
    }

    @Override
    public String toString() {
      return value;
    }
  }

  public Field(Qualifier qualifier, String type, String name, int id,
               ImmutableList<FieldOption> options) {
    this.type = type;
    this.name = name;
    this.qualifier = qualifier;
    this.id = id;
    this.options = options;
  }
  /**
   * Uses an empty option list, so rendering writes no bracket section.
   */
  public Field(Qualifier qualifier, String type, String name, int id) {
    this(qualifier, type, name, id, ImmutableList.of());
  }

  @Override
  public String toString() {
    // Short form with a leading space and without the id or options; the .proto text comes from
    // the request-based method.
    return " " + qualifier.toString() + " " + type + " " + name;
  }

  @Override
  public void toString(StringBuildableRequest request) {
    request.indent().append(qualifier).append(' ');
    request.builder.append(type).append(' ');
    request.builder.append(name).append(" = ").append(id);
    if (options.size() > 0) {
      request.builder.append(" [");
      // Separators go only between options: with two options, ", " follows index 0 but not index
      // 1.
      for (int i = 0; i < options.size(); i++) {
        StringBuildableHelper.print(options.get(i), request);
        if (i < options.size() - 1) {
          request.builder.append(", ");
        }
      }
      request.builder.append(']');
    }
    request.builder.append(";\n");
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name, type, qualifier, id, options);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;

    Field that = (Field) obj;
    return Objects.equal(this.name, that.name)
        && Objects.equal(this.type, that.type)
        && Objects.equal(this.qualifier, that.qualifier)
        && Objects.equal(this.id, that.id)
        && Objects.equal(this.options, that.options);
  }
}
