/*
 * Holds an immutable sequence of clauses, and the list constructor drops NoOp.NOOP entries.
 * append, prepend and union return new lists and leave this one unchanged. union and unique drop
 * later duplicates by equals while keeping the first-seen order. toString prints each clause and
 * adds a newline after it unless it is the last clause or its snap() returns true.
 */
package com.dalbelix.generator.simple.ast;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.dalbelix.generator.simple.StringBuildable;

import java.util.List;

public class ClauseList extends Node implements StringBuildable {

    final ImmutableList<? extends Clause> list;

    public ClauseList() {
        this.list = ImmutableList.of();
    }

    public ClauseList(ImmutableList<? extends Clause> list) {
        ImmutableList.Builder<Clause> builder = ImmutableList.builder();
        for (Clause clause : list) {
            // The comparison is by identity, so only the NOOP instance itself is removed. append,
            // prepend and union rebuild through this constructor, so their results are filtered
            // too.
            if (clause != NoOp.NOOP) {
                builder.add(clause);
            }
        }
        this.list = builder.build();
    }

    public ImmutableList<? extends Clause> getClauses() {
        return list;
    }

    public ClauseList append(ClauseList that) {
        assert that != null;
        return new ClauseList(ImmutableList.<Clause> builder().addAll(this.list)
                .addAll(that.list).build());
    }

    public ClauseList append(Iterable<? extends Clause> that) {
        assert that != null;
        return new ClauseList(
                ImmutableList.<Clause> builder().addAll(list).addAll(that).build());
    }

    public ClauseList prepend(ClauseList that) {
        assert that != null;
        return new ClauseList(ImmutableList.<Clause> builder().addAll(that.list)
                .addAll(this.list).build());
    }

    /**
     * Static helper that copies a list and adds the given elements after it. For example,
     * list(of(a), b, c) gives [a, b, c].
     */
    @SafeVarargs
    public static <E> ImmutableList<E> list(ImmutableList<? extends E> list,
            E... elements) {
        assert list != null;
        return ImmutableList.<E> builder().addAll(list).add(elements).build();
    }

    public ClauseList union(ClauseList that) {
        List<Clause> all = Lists.newArrayList(list);
        all.addAll(that.list);

        // Keeps the first occurrence by equals and preserves order. For example, [a, b] union [b,
        // c] gives [a, b, c]. Each contains call scans the kept list, so the cost grows with the
        // square of the combined size.
        List<Clause> comparable = Lists.newArrayList();
        for (Clause clause : all) {
            if (!comparable.contains(clause)) {
                comparable.add(clause);
            }
        }
        return new ClauseList(ImmutableList.copyOf(comparable));
    }

    public ClauseList unique() {
        // Union with an empty list simply removes duplicates from this list.
        return union(new ClauseList());
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Clause clause = list.get(i);
            StringBuildable.StringBuildableHelper.print(clause, request);
            // A snapping clause is followed directly by the next one; Comment, for instance, ends
            // its own output with a newline.
            if (i + 1 != size && !clause.snap()) {
                request.builder.append('\n');
            }
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ClauseList that = (ClauseList) object;
        if (!this.list.equals(that.list)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }
}
