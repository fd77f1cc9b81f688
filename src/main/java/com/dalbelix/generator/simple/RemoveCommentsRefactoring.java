/*
 * Drops every Comment clause from clause lists by returning null, which the list refactorings
 * skip.
 */
package com.dalbelix.generator.simple;

import com.dalbelix.generator.simple.ast.Clause;
import com.dalbelix.generator.simple.ast.Comment;

public class RemoveCommentsRefactoring extends Refactoring {

    @Override
    public Clause refactor(Comment comment) {
        return null;
    }

}
