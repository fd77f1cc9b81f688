package com.dalbelix.generator.simple.ast;

import static com.dalbelix.generator.simple.StringBuildable.StringBuildableHelper.print;

import com.dalbelix.generator.simple.StringBuildable;

/**
 * A mapping between two predicates, which we named P2P. It has a head and a
 * body ({@code ConList}) around a named argument, printed as
 * {@code head <- name <<argument>> body}.
 */
public abstract class P2P<T extends StringBuildable> extends Node implements Clause
{

  /**
   * Head, argument and body are public and final; name is readable only by subclasses.
   */
  public final ConList head;
  protected final String name;
  public final T argument;
  public final ConList body;

  public P2P(ConList head, String name, T argument, ConList body)
  {
    this.head = head;
    this.name = name;
    this.argument = argument;
    this.body = body;
  }

  public boolean snap()
  {
    return false;
  };

  public boolean isCode()
  {
    return true;
  }

  public void toString(StringBuildableRequest req)
  {

    // The name line is indented one step past the request's prefix and the body two steps, e.g.
    // prefix "" gives 4 and 8 spaces.
    String indent = req.indentPrefix + indentIncrement;
    String indent2 = indent + indentIncrement;

    print(head, req);
    req.builder.append(" <-\n");

    req.builder.append(indent).append(name).append(" <<");
    printArgument(req.builder, indent);
    req.builder.append(">>\n").append(indent2);

    // The body line ends with the period and newline that close the whole clause.
    print(body, req.builder, indent2);
    req.builder.append(".\n");
  }

  /**
   * Package-private hook so subclasses such as Script can frame the argument differently.
   */
  void printArgument(StringBuilder builder, String indent)
  {
    print(argument, builder, indent);
  }
}
