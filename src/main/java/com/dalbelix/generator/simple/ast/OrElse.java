package com.dalbelix.generator.simple.ast;

import static com.dalbelix.generator.simple.StringBuildable.StringBuildableHelper.print;

/**
 * Assigns the value of a function to a target, falling back to another
 * expression: {@code target = (f[args] orelse fallback)}.
 */
public class OrElse extends Node implements Expr
{
  private final Var target;
  private final Fun function;
  private final Expr orElse;
  
  public OrElse(Var target, Fun function, Expr orElse)
  {
    this.target = target;
    this.function = function;
    this.orElse = orElse;
  }

  public Var getTarget()
  {
    return target;
  }

  public Fun getFunction()
  {
    return function;
  }

  public Expr getOrElse()
  {
    return orElse;
  }

  /**
   * Target and fallback go through their own toString, not the request, so they ignore its indent
   * and single-line settings.
   */
  @Override
  public void toString(StringBuildableRequest req)
  {
    req.builder.append(target).append(" = (");
    // The function is printed with an empty indent into the same builder.
    print(function, req.builder, "");
    req.builder.append(" orelse ").append(orElse).append(")");
  }
}
