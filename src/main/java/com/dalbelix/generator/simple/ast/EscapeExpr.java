/*
 * Wraps one expression so it prints as a backtick followed by the wrapped expression, written
 * through the shared print helper. Equality and hashing depend only on the wrapped expression, so
 * escapes of equal expressions behave as equal keys.
 */
package com.dalbelix.generator.simple.ast;

import static com.dalbelix.generator.simple.StringBuildable.StringBuildableHelper.print;

public final class EscapeExpr extends Node implements Expr
{
  private final Expr expr;

  public EscapeExpr(Expr expr)
  {
    this.expr = expr;
  }

  public Expr getExpr()
  {
    return expr;
  }

  @Override
  public void toString(StringBuildableRequest req)
  {
    // The backtick goes into the builder before delegating, so the wrapped expression's text
    // follows it directly with no space.
    req.builder.append('`');
    print(expr, req);
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((expr == null) ? 0 : expr.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    EscapeExpr other = (EscapeExpr) obj;
    if (expr == null)
    {
      if (other.expr != null)
        return false;
    }
    else if (!expr.equals(other.expr))
      return false;
    return true;
  }
}
