/*
 * Represents a conjunction of expressions. Nested ConLists are flattened at construction, so the
 * list never directly holds another ConList. sorted, asSet and union build new instances. union
 * keeps first-seen order and returns this same instance when nothing new is added. toString joins
 * the elements with ", " in single-line mode, and with ",\n" plus the indent prefix otherwise.
 */
package com.dalbelix.generator.simple.ast;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.dalbelix.generator.simple.StringBuildable;

import java.util.Collections;
import java.util.List;

public class ConList extends ExprList {

    /**
     * Flattens recursively, so ConList(a, ConList(b, ConList(c))) holds [a, b, c]. Disjunctions
     * and other expressions are kept as single elements.
     */
    static <T extends Expr> List<Expr> inline(List<T> exprs) {
        ImmutableList.Builder<Expr> builder = ImmutableList.builder();
        for (Expr expr : exprs) {
            if (expr instanceof ConList) {
                builder.addAll(inline(((ConList) expr).getExprs()));
            } else {
                builder.add(expr);
            }
        }
        return builder.build();
    }

    public <T extends Expr> ConList(List<T> exprs) {
        super(inline(exprs));
    }

    @SafeVarargs
    public <T extends Expr> ConList(T... exprs) {
        this(Lists.newArrayList(exprs));
    }

    @Override
    public ConList sorted() {

        List<Expr> all = Lists.newArrayList(exprs);

        // The order comes from StringBuildableComparator. The sorted copy is rebuilt through the
        // constructor, so it is flattened again.
        Collections.sort(all, StringBuildable.StringBuildableComparator.instance);
        return new ConList(all);
    }

    @Override
    public ConList asSet() {
        // Going through a HashSet removes duplicates but gives no defined order.
        return new ConList(Lists.newArrayList(Sets.newHashSet(exprs)));
    }

    public ConList union(ConList that) {
        // Returns this same instance rather than a copy when there is nothing to add.
        if (that.isEmpty())
            return this;

        List<Expr> all = Lists.newArrayList(this.getExprs());
        all.addAll(that.getExprs());

        List<Expr> comparable = Lists.newArrayList();
        for (Expr expr : all) {
            if (!comparable.contains(expr)) {
                comparable.add(expr);
            }
        }
        return new ConList(comparable);
    }

    public ConList union(Expr that) {
        // Membership is checked by equals. An expression already present leaves the list, and the
        // instance, unchanged.
        if (this.getExprs().contains(that)) {
            return this;
        }

        List<Expr> all = Lists.newArrayList(this.getExprs());
        all.add(that);
        return new ConList(all);
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        for (int i = 0; i < exprs.size(); i++) {
            StringBuildable.StringBuildableHelper.print(exprs.get(i), request);
            if (i < exprs.size() - 1) {
                if (request.singleLine) {
                    request.builder.append(", ");
                } else {
                    request.builder.append(",\n").append(request.indentPrefix);
                }
            }
        }
    }
}
