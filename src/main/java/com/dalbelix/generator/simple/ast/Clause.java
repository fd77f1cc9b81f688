/*
 * Declares a printable clause that reports its snap and code flags.
 */
package com.dalbelix.generator.simple.ast;

import com.dalbelix.generator.simple.StringBuildable;

public interface Clause extends StringBuildable {

    public boolean snap();

    public boolean isCode();
}
