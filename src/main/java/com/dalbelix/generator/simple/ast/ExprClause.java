/*
 * Presents a single expression as a clause: printing indents through the request, prints the
 * expression, and ends with a period and newline. The snap flag is carried for callers but is left
 * out of equals and hashCode, so two clauses that differ only in snap compare equal.
 */
package com.dalbelix.generator.simple.ast;

import static com.dalbelix.generator.simple.StringBuildable.StringBuildableHelper.print;

/**
 * Just some expression as a clause.
 */
public class ExprClause extends Node implements Clause 
{
  private final Expr expr;
  private final boolean snap;

  /**
   * Defaults snap to false.
   */
  public ExprClause(Expr expr) 
  {
    this.expr = expr;
    this.snap = false;
  }
  
  public ExprClause(Expr expr, boolean snap) 
  {
    this.expr = expr;
    this.snap = snap;
  }
  
  @Override
  public void toString(StringBuildableRequest req) 
  {
    // Indenting first lines the clause up with the current nesting level before the expression
    // text is written.
    req.indent();
    print(expr, req);
    req.builder.append(".\n");
  }
  
  public Expr getExpr() {
    return expr;
  }

  public boolean snap()
  {
    return snap;
  }

  @Override
  public boolean isCode()
  {
    return true;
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
    ExprClause other = (ExprClause) obj;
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
