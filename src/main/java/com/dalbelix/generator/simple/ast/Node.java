/*
 * Base class for AST nodes whose toString delegates to the StringBuildable helper's default
 * rendering.
 */
package com.dalbelix.generator.simple.ast;

import com.dalbelix.generator.simple.StringBuildable;

/**
 * Common behaviour of AST nodes.
 */
public abstract class Node implements StringBuildable {
  
  @Override
  public String toString() {
    return StringBuildableHelper.defaultString(this);
  }
}
