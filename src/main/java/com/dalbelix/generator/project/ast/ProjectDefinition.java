/*
 * Holds a project name and its resources, and renders the project file as a header line with the
 * name and a projectname tag, followed by one entry per resource in list order.
 */
package com.dalbelix.generator.project.ast;

import com.google.common.collect.ImmutableList;
import com.dalbelix.generator.simple.StringBuildable;

import java.util.List;

public final class ProjectDefinition implements StringBuildable {
  private final String _projectName;
  private final ImmutableList<ProjectResource> _resources;

  public ProjectDefinition(String projectName, List<ProjectResource> resources) {
    _projectName = projectName;
    // The list is copied, so later changes to the caller's list do not change the output, and a
    // null element makes the copy throw.
    _resources = ImmutableList.copyOf(resources);
  }

  public String getFileName() {
    return _projectName + ".project";
  }

  @Override
  public void toString(StringBuildableRequest request) {
    request.builder.append(_projectName);
    request.builder.append(",");
    request.builder.append("projectname");
    request.builder.append("\n");

    for (ProjectResource resource : _resources) {
      StringBuildableHelper.print(resource, request);
    }
  }
}
