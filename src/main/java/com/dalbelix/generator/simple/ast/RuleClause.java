/*
 * A rule made of a head and an optional body, or a fact with only a head. Printing emits the head
 * and then, when a non-empty body exists, the arrow followed by the body, either on the same line
 * or on a new indented line. Output always ends with a period and newline. Equality compares the
 * head and the Optional body, so a rule with an empty body is not equal to a fact, even though
 * both print the same.
 */
package com.dalbelix.generator.simple.ast;

import static com.dalbelix.generator.simple.StringBuildable.StringBuildableHelper.defaultString;
import static com.dalbelix.generator.simple.StringBuildable.StringBuildableHelper.print;

import java.util.Optional;

/**
 * A rule or fact (a rule without a body).
 */
public final class RuleClause extends Node implements Clause
{
  private final ConList head;
  private final Optional<ExprList> body;

  public RuleClause(ConList head)
  {
    this.head = head;
    this.body = Optional.empty();
  }
  
  public RuleClause(ConList head, ExprList body)
  {
    this.head = head;
    this.body = Optional.of(body);
  }
  
  @Override
  public void toString(StringBuildableRequest req)
  {
    // Body lines are placed one indentIncrement deeper than the clause itself.
    String indent = req.indentPrefix + indentIncrement;
    
    req.indent();
    print(head, req);
    // tricky: we suppress empty bodies!  
    if (body.isPresent() && !body.get().isEmpty())
    {
      req.builder.append(" <-");
      // Single-line mode, or a one-element head with a one-element body, keeps everything on one
      // line, as in h <- b. Otherwise the body starts on a new line at the deeper indent.
      if (req.singleLine || (body.get().isUnary() && head.isUnary()))
        req.builder.append(' ');
      else
        req.builder.append('\n').append(indent);
      
      print(body.get(), req.builder, indent);
    }
    req.builder.append(".\n");
  }
  
  @Override
  public String toString() 
  {
    return defaultString(this);
  }

  public ConList getHead()
  {
    return head;
  }

  public ExprList getBody()
  {
    // Throws NoSuchElementException for a fact, so call hasBody first.
    return body.get();
  }
  
  public boolean hasBody()
  {
    return body.isPresent();
  }
  
  public boolean snap()
  {
    return false;
  }

  public boolean isCode()
  {
    return true;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((body == null) ? 0 : body.hashCode());
    result = prime * result + ((head == null) ? 0 : head.hashCode());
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
    RuleClause other = (RuleClause) obj;
    if (body == null)
    {
      if (other.body != null)
        return false;
    }
    else if (!body.equals(other.body))
      return false;
    if (head == null)
    {
      if (other.head != null)
        return false;
    }
    else if (!head.equals(other.head))
      return false;
    return true;
  }
}
