package com.dalbelix.generator.simple.ast;

import com.dalbelix.generator.simple.StringBuildable;

/**
 * A capture of all those things that can be on the right hand side of an atom.
 */
public interface Expr extends StringBuildable
{
}
