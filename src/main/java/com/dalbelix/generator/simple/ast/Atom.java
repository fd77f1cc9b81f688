/*
 * Models a named atom with ordinary arguments and optional key arguments, printed as name(k1, k2 ;
 * a1, a2). Both lists are held as unmodifiable views of the caller's lists, so later changes to
 * those lists show through. Equality and hashing cover the name, the arguments and the keys
 * Optional. An atom with an empty key list therefore differs from one built without keys.
 */
package com.dalbelix.generator.simple.ast;

import com.dalbelix.generator.simple.StringBuildable;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class Atom extends Node implements Expr, NamedAtom {

    private final String name;

    // Arguments.
    private final List<Expr> args;

    // Optional key arguments.
    private final Optional<List<Expr>> keys;

    /**
     * Creates an atom without any key arguments.
     */
    public Atom(String name, List<? extends Expr> args) {
        this.name = name;
        this.args = Collections.unmodifiableList(args);
        // Keys are Optional.empty() rather than null, which lets hashCode and equals use keys
        // without a null check.
        this.keys = Optional.empty();
    }

    /**
     * Creates an atom with key arguments.
     */
    public Atom(String name, List<? extends Expr> args,
            List<? extends Expr> keys) {
        this.name = name;
        this.args = Collections.unmodifiableList(args);
        this.keys = Optional.of(Collections.unmodifiableList(keys));
    }

    @Override
    public void toString(StringBuildable.StringBuildableRequest request) {
        // Add function name.
        request.builder.append(name);

        // Add opening parenthesis.
        request.builder.append('(');

        // Add key args if necessary.
        if (keys.isPresent()) {
            // This local count shadows the args field only inside this block. The argument loop
            // below reads the field's list again.
            int args = keys.get().size();
            for (int i = 0; i < args; i++) {
                StringBuildable.StringBuildableHelper.print(keys.get().get(i), request);
                if (i < args - 1) {
                    request.builder.append(", ");
                }
            }
            // The separator is written even when the key list is empty, so keys [] with argument x
            // prints as "name( ; x)". Absent keys print as "name(x)".
            request.builder.append(" ; ");
        }

        // Add arguments.
        for (int i = 0; i < args.size(); i++) {
            StringBuildable.StringBuildableHelper.print(args.get(i), request);
            if (i < args.size() - 1) {
                request.builder.append(", ");
            }
        }

        // Add closing parenthesis.
        request.builder.append(')');
    }

    /**
     * @see NamedAtom#getArgs()
     */
    @Override
    public List<Expr> getArgs() {
        return args;
    }

    /**
     * Optional list of keys.
     *
     * @return
     *         list of keys
     */
    public Optional<List<Expr>> getKeys() {
        return keys;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((args == null) ? 0 : args.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        // The keys Optional itself is hashed, so Optional.empty() and Optional.of(emptyList) give
        // different hashes, just as they compare unequal in equals.
        result = prime * result + keys.hashCode();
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
        Atom other = (Atom) obj;
        if (args == null) {
            if (other.args != null) {
                return false;
            }
        } else if (!args.equals(other.args)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return keys.equals(other.keys);
    }
}
