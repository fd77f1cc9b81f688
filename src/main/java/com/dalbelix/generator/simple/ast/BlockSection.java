package com.dalbelix.generator.simple.ast;

import com.dalbelix.generator.simple.StringBuildable;

/**
 * Represents a section in a block.
 */
public class BlockSection extends Node implements StringBuildable {

    /**
     * Types for block sections: export, sealed or clauses.
     */
    public enum BlockSectionType {
        /**
         * Constant names are printed verbatim as the section keyword, so renaming one changes the
         * output.
         */
        export, sealed, clauses;
    }

    // Section type
    final BlockSectionType type;

    // Section code
    final ClauseList code;

    /**
     * Constructs a section for block from a section type and a
     * {@linkplain ClauseList}.
     *
     * @param type
     *            of block section
     * @param code
     *            within block
     */
    public BlockSection(BlockSectionType type, ClauseList code) {
        this.type = type;
        this.code = code;
    }

    /**
     * Returns <tt>true</tt> if this section contains no code clauses.
     *
     * @return <tt>true</tt> or <tt>false</tt>
     */
    public boolean isEmpty() {
        // Comments do not count; a section of comments alone is empty.
        for (Clause clause : code.getClauses()) {
            if (clause.isCode())
                return false;
        }
        return true;
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        // Empty sections print nothing at all, though Block still emits their indent and any
        // separating comma.
        if (!isEmpty()) {
            // Add header.
            request.builder.append(type).append("(`{").append('\n');

            // Add clauses.
            StringBuildable.StringBuildableHelper.print(code, request.builder, request.indentPrefix
                    + indentIncrement);

            // Add footer.
            request.builder.append('\n').append(request.indentPrefix)
                    .append("})");
        }
    }
}
