/*
 * Wraps an indoor level delegate as a public object whose equality and hash depend only on that
 * delegate.
 */
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IIndoorLevelDelegate;

/**
 * Represents an indoor level.
 */
public final class IndoorLevel {
    /**
     * The indoor level delegate API that indoor wrapper objects depend
     * on to do work.
     */
    IIndoorLevelDelegate delegate;

    /**
     * Constructs a new IndoorLevel object.
     */
    public IndoorLevel(IIndoorLevelDelegate delegate) {
        this.delegate = delegate;
        // Links the delegate back to this wrapper; a null delegate throws a NullPointerException
        // here, so the null branches below are not reached through this constructor.
        this.delegate.setWrapper(this);
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // With start 1 and prime 31 the result is 31 plus the delegate hash, for example 31 + 5 =
        // 36 when the delegate hash is 5.
        result = prime * result + ((delegate == null) ? 0 : delegate.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison rather than instanceof; for a final class the two give the same
        // answer.
        if (getClass() != obj.getClass()) {
            return false;
        }

        IndoorLevel other = (IndoorLevel) obj;
        if (delegate == null) {
            if (other.delegate != null) {
                return false;
            }
        } else if (!delegate.equals(other.delegate)) {
            return false;
        }
        return true;
    }
}
