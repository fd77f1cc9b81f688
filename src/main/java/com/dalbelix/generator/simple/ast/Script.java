package com.dalbelix.generator.simple.ast;

import static com.dalbelix.generator.simple.StringBuildable.StringBuildableHelper.print;

/**
 * A rule that executes verbatim code.
 */
public class Script extends P2P<ClauseList> 
{
  
  public Script(ConList head, ClauseList argument, ConList body) 
  {
    super(head, "script", argument, body);
  }

  /**
   * The verbatim clauses start on their own line and are indented one step past the script name's
   * indent.
   */
  @Override
  void printArgument(StringBuilder builder, String indent) 
  {
    builder.append('\n');
    // if the script does not start with a comment, 
    // format a new line for increased readability!
    if ( !argument.getClauses().isEmpty() 
      && ! (argument.getClauses().get(0) instanceof Comment))
    {
      builder.append('\n');
    }
    
    print(argument, builder, indent + indentIncrement);
    // Closes by returning to the name's indent so the closing brackets line up with it.
    builder.append('\n').append(indent);
  }
}
