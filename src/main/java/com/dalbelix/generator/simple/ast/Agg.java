/*
 * Builds an "agg" node from a grouping list and input and output lists, and prints its argument on
 * a single line with no indent.
 */
package com.dalbelix.generator.simple.ast;

import com.dalbelix.generator.simple.StringBuildable;

public class Agg extends P2P<ConList> {

    public Agg(ConList grouping, ConList in, ConList out) {
        super(grouping, "agg", in, out);
    }

    @Override
    void printArgument(StringBuilder code, String indentPrefix) {
        StringBuildable.StringBuildableHelper.printSingleLine(argument, code);
    }
}
