/*
 * A single do-nothing node that can serve as either an expression or a clause. It prints nothing
 * and reports false for both code and snap.
 */
package com.dalbelix.generator.simple.ast;

/**
 * The null thing.
 */
public class NoOp extends Node implements Expr, Clause 
{
	public static NoOp NOOP = new NoOp();
	
	private NoOp()
	{
	}
	
  @Override
  public void toString(StringBuildableRequest req) 
  {
  }
  
  @Override
  public boolean snap()
  {
    return false;
  }

  @Override
  public boolean isCode()
  {
    return false;
  }
}
