/*
 * A named reference-mode atom holding an entity expression and a reference-mode type expression,
 * printed as name(entity:type). getArgs presents the two expressions as a two-element argument
 * list, so the atom can be handled like other NamedAtom instances.
 */
package com.dalbelix.generator.simple.ast;

import static com.dalbelix.generator.simple.StringBuildable.StringBuildableHelper.print;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A reference mode atom, printed as {@code name(entity:refmodeType)}.
 */
public final class RefMode extends Node implements Expr, NamedAtom
{
  private final String name;
  private final Expr entity;
  private final Expr refmodeType;
  
  public RefMode(String name, Expr entityType, Expr refmodeType)
  {
    this.name = name;
    this.entity = entityType;
    this.refmodeType = refmodeType;
  }

  @Override
  public void toString(StringBuildableRequest req)
  {
    req.builder.append(name).append('(');
    print(entity, req);
    req.builder.append(':');
    print(refmodeType, req);
    req.builder.append(')');
  }
  
  @Override
  public List<? extends Expr> getArgs()
  {
    // ImmutableList.of rejects nulls, so a null entity or type throws NullPointerException here.
    // equals and hashCode also dereference all three fields.
    return ImmutableList.of(entity, refmodeType);
  }
  
  @Override
  public String getName()
  {
    return name;
  }
  
  public Expr getEntityExpr()
  {
    return entity;
  }

  public Expr getRefmodeTypeExpr()
  {
    return refmodeType;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null || this.getClass() != obj.getClass())
      return false;

    RefMode other = (RefMode) obj;
    if (!entity.equals(other.entity))
      return false;
    if (!name.equals(other.name))
      return false;
    if (!refmodeType.equals(other.refmodeType))
      return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    // This uses the 31-based mixing seen elsewhere: (31·name + entity)·31 + type. For example,
    // hashes 1, 2 and 3 give (31 + 2)·31 + 3 = 1026.
    return prime * (prime * name.hashCode() + entity.hashCode()) + refmodeType.hashCode();
  }
  
}
