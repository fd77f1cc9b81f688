/*
 * Holds one custom field option and renders it as "(qualifier) = value". The value is quoted only
 * when it is a String, so the text x appears in double quotes while 5 or true appear bare.
 * Equality and hashing compare the qualifier and the value.
 */
package com.dalbelix.generator.proto.ast;

import com.google.common.base.Objects;
import com.dalbelix.generator.simple.StringBuildable;

public final class FieldOption implements StringBuildable {
  public final String qualifier;
  public final Object value;

  public FieldOption(String qualifier, Object value) {
    this.qualifier = qualifier;
    this.value = value;
  }

  @Override
  public void toString(StringBuildableRequest request) {
    request.builder.append('(').append(qualifier).append(") = ");
    if (value instanceof String) request.builder.append('"').append(value).append('"');
    else request.builder.append(value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(qualifier, value);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;

    FieldOption that = (FieldOption) obj;
    return Objects.equal(this.qualifier, that.qualifier)
        && Objects.equal(this.value, that.value);
  }
}
