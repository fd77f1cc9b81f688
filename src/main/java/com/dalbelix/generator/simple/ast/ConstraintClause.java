/*
 * Represents a constraint clause printed as "head -> body." followed by a newline. The body stays
 * on the head's line in single-line mode or when it is unary or empty. Otherwise it starts on the
 * next line, one indent step deeper. It always counts as code. The snap flag is left out of equals
 * and hashCode, so a snapped copy from snapper() equals its original.
 */
package com.dalbelix.generator.simple.ast;

import com.dalbelix.generator.simple.StringBuildable;

public final class ConstraintClause extends Node implements Clause {

    // Head of constraint.
    private final ConList head;

    // Body of constraint.
    private final ExprList body;

    // Flag to indicate if the next clause follows without a separating newline.
    private final boolean snap;

    public ConstraintClause(ConList head, ExprList body, boolean snap) {
        this.head = head;
        this.body = body;
        this.snap = snap;
    }

    public ConstraintClause(ConList head, ExprList body) {
        this(head, body, false);
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        String indent = request.indentPrefix + indentIncrement;

        // The head starts at the caller's indent. Only a body that moves to its own line uses the
        // deeper indent.
        request.indent();

        StringBuildable.StringBuildableHelper.print(head, request);

        // For example, head p(x) with the two-expression body q(x), r(x) and no single-line mode
        // prints "p(x) ->", then the body on the next line at the deeper indent.
        if (request.singleLine || body.isUnary() || body.isEmpty()) {
            request.builder.append(" -> ");
        } else {
            request.builder.append(" ->\n").append(indent);
        }
        // The body is always printed with the deeper indent, so continuation lines of a
        // multi-expression body line up under its first element.
        StringBuildable.StringBuildableHelper.print(body, request.builder, indent);
        request.builder.append('.').append('\n');
    }

    public ExprList getBody() {
        return body;
    }

    public ConList getHead() {
        return head;
    }

    /**
     * Returns a new clause with the same head and body. A following clause will then come directly
     * after it in a ClauseList, with no separating newline.
     */
    public ConstraintClause snapper() {
        return new ConstraintClause(head, body, true);
    }

    @Override
    public boolean snap() {
        return snap;
    }

    @Override
    public boolean isCode() {
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((body == null) ? 0 : body.hashCode());
        result = prime * result + ((head == null) ? 0 : head.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ConstraintClause other = (ConstraintClause) obj;
        if (body == null) {
            if (other.body != null) {
                return false;
            }
        } else if (!body.equals(other.body)) {
            return false;
        }
        if (head == null) {
            if (other.head != null) {
                return false;
            }
        } else if (!head.equals(other.head)) {
            return false;
        }
        return true;
    }
}
