package com.dalbelix.generator.simple.ast;

import com.google.common.collect.ImmutableList;
import com.dalbelix.generator.simple.InvalidDatalogException;
import com.dalbelix.generator.simple.StringBuildable;

import java.util.ArrayList;
import java.util.List;

public class Comment extends Node implements Clause {

    private final List<String> comments;

    public Comment(List<String> comments) {
        ArrayList<String> newComments = new ArrayList<>(comments.size());
        for (String comment : comments) {
            // String.split drops trailing empty strings: "\n" yields no lines and "a\n" yields
            // just "a". An empty string, however, yields one empty line.
            String[] split = comment.split("\n");
            for (String item : split) {
                newComments.add(item);
            }
        }

        // This fires for an empty list, or when every input string splits to nothing, such as
        // "\n".
        if (newComments.isEmpty()) {
            throw new InvalidDatalogException("Comment cannot be empty.");
        }
        this.comments = ImmutableList.copyOf(newComments);
    }

    public Comment(String... comments) {
        this(ImmutableList.copyOf(comments));
    }

    public int getLineCount() {
        return comments.size();
    }

    public List<String> getComments() {
        return comments;
    }

    @Override
    public boolean snap() {
        return true;
    }

    @Override
    public boolean isCode() {
        return false;
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        if (!request.noComments) {
            if (!request.singleLine) {
                // In multi-line output, a newline is written before the comment to separate it
                // from the preceding code.
                request.builder.append('\n');
            }
            request.indent();
            if (comments.size() > 1) {
                request.builder.append("/**\n");
                for (String comment : comments) {
                    request.builder.append(" * ").append(comment).append("\n");
                }
                request.builder.append(" */\n");
            } else {
                request.builder.append("// ").append(comments.get(0)).append("\n");
            }
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((comments == null) ? 0 : comments.hashCode());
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
        Comment other = (Comment) obj;
        if (comments == null) {
            if (other.comments != null) {
                return false;
            }
        } else if (!comments.equals(other.comments)) {
            return false;
        }
        return true;
    }
}
