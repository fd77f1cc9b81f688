/*
 * A named function term with an ordered argument list, printed as name[arg, arg]. It also
 * implements NamedAtom, so callers can read its name and arguments like any other named atom.
 * Equality and hashing combine the argument list and the name.
 */
package com.dalbelix.generator.simple.ast;

import static com.dalbelix.generator.simple.StringBuildable.StringBuildableHelper.print;

import java.util.Collections;
import java.util.List;

public final class Fun extends Node implements Expr, NamedAtom 
{
  private final String name;
  private final List<Expr> args;
  
  public Fun(String name, List<? extends Expr> args)
  {
    this.name = name;
    // Collections.unmodifiableList returns a view rather than a copy, so callers cannot change the
    // arguments through getArgs. Later changes the caller makes to its own list still show
    // through.
    this.args = Collections.<Expr>unmodifiableList(args);
  }

  public String getName()
  {
    return name;
  }

  public List<Expr> getArgs()
  {
    return args;
  }


  @Override
  public void toString(StringBuildableRequest req)
  {
    req.builder.append(name).append('[');
    for (int i = 0; i < args.size(); i++)
    {
      print(args.get(i), req);
      // The separator is written only between arguments: args [a, b] print as f[a, b], and no args
      // print as f[].
      if (i < args.size() - 1)
        req.builder.append(", ");
    }
    req.builder.append(']');
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((args == null) ? 0 : args.hashCode());
    result = prime * result + ((name == null) ? 0 : name.hashCode());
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
    Fun other = (Fun) obj;
    if (args == null)
    {
      if (other.args != null)
        return false;
    }
    else if (!args.equals(other.args))
      return false;
    if (name == null)
    {
      if (other.name != null)
        return false;
    }
    else if (!name.equals(other.name))
      return false;
    return true;
  }

}
