/*
 * Abstract base for expression lists that are themselves expressions. Both constructors copy the
 * input into an immutable list, dropping the shared NoOp instance and any nested list that is
 * empty, so isUnary and isEmpty count only the entries that were kept. Subclasses supply the
 * sorted and set forms.
 */
package com.dalbelix.generator.simple.ast;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A list of expressions; no-ops and empty nested lists are left out.
 */
public abstract class ExprList extends Node implements Expr
{
  protected final List<? extends Expr> exprs;
  
  @SuppressWarnings("unchecked")
  public <T extends Expr> ExprList(List<T> exprs)
  {
    ImmutableList.Builder<Expr> b = ImmutableList.builder();
    for (Expr e : exprs)
    {
      // Identity comparison is enough because NoOp's private constructor leaves NOOP as its only
      // instance. For example, input [a, NOOP, emptyList, b] keeps [a, b], giving isUnary false. A
      // null entry makes ImmutableList.Builder throw NullPointerException.
      if (e != NoOp.NOOP)
        if (!(e instanceof ExprList) || !((ExprList)e).isEmpty())
          b.add(e);
      
    }
    this.exprs = b.build();
  }
  
  @SuppressWarnings("unchecked")
  public <T extends Expr> ExprList(Expr... exprs)
  {
    ImmutableList.Builder<Expr> b = ImmutableList.builder();
    for (Expr e : exprs)
    {
      if (e != NoOp.NOOP)
        if (!(e instanceof ExprList) || !((ExprList)e).isEmpty())
          b.add(e);
    }
    this.exprs = b.build();
  }
  
  public List<? extends Expr> getExprs()
  {
    return exprs;
  }

  public boolean isUnary()
  {
    return exprs.size() == 1;
  }
  
  public boolean isEmpty()
  {
    return exprs.isEmpty();
  }
  
  public abstract ExprList sorted();

  public abstract ExprList asSet();

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((exprs == null) ? 0 : exprs.hashCode());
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
    ExprList other = (ExprList) obj;
    if (exprs == null)
    {
      if (other.exprs != null)
        return false;
    }
    else if (!exprs.equals(other.exprs))
      return false;
    return true;
  }
}
