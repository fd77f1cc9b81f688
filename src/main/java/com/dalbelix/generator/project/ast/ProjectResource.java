/*
 * Marks entries that a project definition can list and render.
 */
package com.dalbelix.generator.project.ast;

import com.dalbelix.generator.simple.StringBuildable;

public interface ProjectResource extends StringBuildable {
}
