/*
 * Represents a disjunction of expressions. It prints them in parentheses, separated by "; " in
 * single-line mode or by ";\n" plus the indent prefix otherwise. An empty disjunction prints
 * nothing, not even the parentheses. sorted and asSet return new instances built through the list
 * constructor.
 */
package com.dalbelix.generator.simple.ast;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.dalbelix.generator.simple.StringBuildable;

import java.util.Collections;
import java.util.List;

public final class DisList extends ExprList {

    /**
     * Flattens nested DisLists recursively. DisList(a, DisList(b, c)) built from a list therefore
     * holds [a, b, c], while ConList elements stay whole.
     */
    static <T extends Expr> List<Expr> inline(List<T> exprs) {
        ImmutableList.Builder<Expr> builder = ImmutableList.builder();
        for (Expr expr : exprs) {
            if (expr instanceof DisList) {
                builder.addAll(inline(((DisList) expr).getExprs()));
            } else {
                builder.add(expr);
            }
        }
        return builder.build();
    }

    public DisList(List<Expr> exprs) {
        super(inline(exprs));
    }

    @SafeVarargs
    public <T extends Expr> DisList(T... exprs) {
        // This varargs form passes the array straight to the parent without inline, so DisList
        // elements given here are not flattened.
        super(exprs);
    }

    @Override
    public DisList sorted() {

        List<Expr> all = Lists.newArrayList(exprs);

        Collections.sort(all, StringBuildable.StringBuildableComparator.instance);
        return new DisList(all);
    }

    @Override
    public DisList asSet() {
        // A HashSet removes duplicates but loses the original order.
        return new DisList(Lists.newArrayList(Sets.newHashSet(exprs)));
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        // An empty list prints nothing, so an enclosing printer sees no text for it.
        if (!exprs.isEmpty()) {
            request.builder.append("(");
            for (int i = 0; i < exprs.size(); i++) {
                StringBuildable.StringBuildableHelper.print(exprs.get(i), request);
                if (i < exprs.size() - 1) {
                    if (request.singleLine) {
                        request.builder.append("; ");
                    } else {
                        request.builder.append(";\n").append(request.indentPrefix);
                    }
                }
            }
            request.builder.append(")");
        }
    }

}
