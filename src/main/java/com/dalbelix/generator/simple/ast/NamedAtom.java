/*
 * A common view of atoms that have a name and argument expressions.
 */
package com.dalbelix.generator.simple.ast;

import java.util.List;

public interface NamedAtom
{
  String getName();
  List<? extends Expr> getArgs();
}
