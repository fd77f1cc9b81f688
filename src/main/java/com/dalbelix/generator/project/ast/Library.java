/*
 * Writes one project-file line naming a library: the name, a comma, then a library tag.
 */
package com.dalbelix.generator.project.ast;

public final class Library implements ProjectResource {
  final String _name;

  public Library(String name) {
    _name = name;
  }

  @Override
  public void toString(StringBuildableRequest request) {
    request.builder.append(this._name).append(",").append("library").append("\n");
  }
}
