/*
 * Models a cases expression that maps input variables to output variables through an ordered list
 * of branches. Each branch is an optional guard with a consequence. The constructor rejects fewer
 * than two branches. toString uses a one-line "guard => value else value" form when isSimple
 * holds. Otherwise it prints one branch per line, where every line after the first starts with
 * "else ", and the first line has five spaces so that all guards line up.
 */
package com.dalbelix.generator.simple.ast;

import com.google.common.base.Joiner;
import com.dalbelix.generator.simple.InvalidDatalogException;
import com.dalbelix.generator.simple.StringBuildable;

import java.util.List;
import java.util.Optional;

public class Cases extends Node implements Expr {

    /**
     * One alternative of the expression: a consequence, optionally preceded by a guard. Its
     * toString gives the default string of each part, joined by " => " when a guard is present.
     */
    public static class Branch {
        final Optional<ConList> guard;

        final ConList consequence;

        public Branch(ConList consequence) {
            this.guard = Optional.empty();
            this.consequence = consequence;
        }

        public Branch(ConList guard, ConList consequence) {
            this.guard = Optional.of(guard);
            this.consequence = consequence;
        }

        @Override
        public String toString() {
            if (!guard.isPresent())
                return StringBuildable.StringBuildableHelper.defaultString(consequence);
            return StringBuildable.StringBuildableHelper.defaultString(guard.get()) + " => "
                    + StringBuildable.StringBuildableHelper.defaultString(consequence);
        }

        public Optional<ConList> getGuard() {
            return guard;
        }

        public ConList getConsequence() {
            return consequence;
        }
    }

    private final List<Var> input;
    private final List<Var> output;

    private final List<Branch> branches;

    public Cases(List<Var> input, List<Var> output, List<Branch> branches) {
        this.input = input;
        this.output = output;
        this.branches = branches;

        // The fields are assigned before this check, but a failing check still throws, so no
        // instance with zero or one branch is returned.
        if (branches.size() < 2) {
            throw new InvalidDatalogException(
                    "Cases expression must have at least two branches.");
        }
    }

    private boolean isSimple() {
        // Holds only for exactly two branches: a guarded first branch with a unary guard and a
        // unary consequence, then an unguarded unary fallback. The first branch must have a guard,
        // because its Optional is read with get before the other tests.
        return (branches.size() == 2 && branches.get(0).guard.get().isUnary()
                && branches.get(0).consequence.isUnary()
                && !branches.get(1).guard.isPresent() && branches.get(1).consequence
                        .isUnary());
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        Joiner joiner = Joiner.on(", ");
        StringBuilder builder = request.builder;

        builder.append("cases(");
        // Joiner writes each Var through its toString, separated by ", ". For example, inputs x, y
        // and output z print as "cases(x, y => z) (".
        joiner.appendTo(builder, input);
        builder.append(" => ");
        joiner.appendTo(builder, output);
        builder.append(") (");

        if (isSimple()) {
            // The guard is printed with an empty indent prefix, while the consequences below reuse
            // the caller's request.
            StringBuildable.StringBuildableHelper.print(branches.get(0).guard.get(), builder, "");
            builder.append(" => ");
            StringBuildable.StringBuildableHelper.print(branches.get(0).consequence, request);

            builder.append(" else ");
            StringBuildable.StringBuildableHelper.print(branches.get(1).consequence, request);
            builder.append(")");
        } else {
            String indent = request.indentPrefix + indentIncrement;
            // The five extra spaces equal the width of "else ", so guards start at the same column
            // on the first branch line and on every later one.
            String guardIndent = indent + "     ";
            String bodyIndent = guardIndent + indentIncrement;

            builder.append("\n");
            boolean first = true;
            for (Branch branch : branches) {
                builder.append(indent);

                if (first) {
                    builder.append("     ");
                } else {
                    builder.append("else ");
                }
                first = false;

                if (branch.guard.isPresent()) {
                    StringBuildable.StringBuildableHelper.print(branch.guard.get(), builder, guardIndent);
                    builder.append(" => ");
                }

                // Unguarded branches, and consequences of a single expression, stay on the same
                // line. A multi-expression consequence after a guard moves to a new line at
                // bodyIndent, one step deeper than the guard.
                if (!branch.guard.isPresent() || branch.consequence.isUnary()) {
                    StringBuildable.StringBuildableHelper.print(branch.consequence, builder, indent);
                } else {
                    builder.append("\n").append(bodyIndent);
                    StringBuildable.StringBuildableHelper.print(branch.consequence, builder, bodyIndent);
                }
                builder.append("\n");
            }
            request.indent().append(")");
        }
    }

    /**
     * @return the input
     */
    public List<Var> getInput() {
        return input;
    }

    /**
     * @return the output
     */
    public List<Var> getOutput() {
        return output;
    }

    /**
     * @return the branches
     */
    public List<Branch> getBranches() {
        return branches;
    }
}
