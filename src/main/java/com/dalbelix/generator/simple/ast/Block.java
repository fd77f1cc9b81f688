package com.dalbelix.generator.simple.ast;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.dalbelix.generator.simple.StringBuildable;

import java.util.Map;

/**
 * Represents a block of code.
 */
public class Block extends Node implements StringBuildable {

    /**
     * ACTIVE prints no marker; only INACTIVE and EXECUTE add a line.
     */
    public enum BlockType {
        ACTIVE, INACTIVE, EXECUTE
    }

    public final String name;
    public final BlockType type;
    final Map<String, String> alias;
    public final ImmutableList<String> aliasAll;
    public final ImmutableList<BlockSection> sections;

    /**
     * Constructs a Block from a list of {@linkplain BlockSection} instances.
     *
     * @param name
     *            of block
     * @param sections
     *            as {@link BlockSection} instances
     */
    public Block(String name, ImmutableList<BlockSection> sections) {
        this.name = name;
        this.type = BlockType.ACTIVE;
        // The short constructor yields an active block with no aliases.
        this.alias = ImmutableMap.of();
        this.aliasAll = ImmutableList.of();
        this.sections = sections;
    }

    public Block(String name, BlockType type, Map<String, String> alias,
            ImmutableList<String> aliasAll, ImmutableList<BlockSection> sections) {
        this.name = name;
        this.type = type;
        // The map is stored as given; its iteration order decides the order of alias lines.
        this.alias = alias;
        this.aliasAll = aliasAll;
        this.sections = sections;
    }

    /**
     * Returns <tt>true</tt> if this block is empty.
     *
     * @return <tt>true</tt> or <tt>false</tt>
     */
    public boolean isEmpty() {
        // A block with no sections, or only sections holding comments, counts as empty.
        for (BlockSection section : sections) {
            if (!section.isEmpty())
                return false;
        }
        return true;
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        StringBuilder code = request.builder;
        // Everything inside the block is indented four spaces past the caller's prefix.
        String indentPrefix = request.indentPrefix + indentIncrement;

        // Add prefix and name of block.
        code.append("block(`").append(name).append(") {").append('\n');

        // Add block type.
        if (type == BlockType.INACTIVE) {
            code.append(indentPrefix).append("inactive(),").append('\n');
        } else if (type == BlockType.EXECUTE) {
            code.append(indentPrefix).append("execute(),").append('\n');
        }

        // Add block alias all markers.
        for (String alias : aliasAll) {
            code.append(indentPrefix).append("alias_all(`").append(alias)
                    .append("),").append('\n');
        }

        // Add block aliases.
        for (String var : alias.keySet()) {
            code.append(indentPrefix).append("alias(`").append(var).append(", `")
                    .append(alias.get(var)).append("),").append('\n');
        }

        // Add sections.
        int sectionCount = sections.size();
        for (int i = 0; i < sectionCount; i++) {
            BlockSection section = sections.get(i);

            // Add section.
            code.append(indentPrefix);
            StringBuildable.StringBuildableHelper.print(section, code, indentPrefix);
            // A comma follows every section but the last, as the block's entries form one list.
            if (i + 1 < sectionCount) {
                code.append(',');
            }
            code.append('\n');
        }

        // Add footer of block.
        code.append("} <-- .").append('\n');
    }
}
