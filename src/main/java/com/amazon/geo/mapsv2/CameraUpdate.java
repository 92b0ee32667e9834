/*
 * Wraps an engine camera-update delegate in a public CameraUpdate. Building one registers the
 * wrapper on the delegate via setWrapper. Two CameraUpdate objects are equal exactly when their
 * delegates are equal.
 */
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.internal.ICameraUpdateDelegate;

public final class CameraUpdate {

  /**
   * Equality and hash use only this delegate, as in AmazonMap.
   */
  public final ICameraUpdateDelegate delegate;

  /**
   * The delegate must be non-null here, because setWrapper is called on it straight away.
   */
  CameraUpdate(final ICameraUpdateDelegate delegate) {
    this.delegate = delegate;
    delegate.setWrapper(this);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // With a null delegate the hash is 31; otherwise it is 31 plus the delegate's hash.
    int result = prime + ((delegate == null) ? 0 : delegate.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    CameraUpdate other = (CameraUpdate) obj;
    if (this.delegate == null) {
      if (other.delegate != null) return false;
    } else if (!this.delegate.equals(other.delegate)) return false;
    return true;
  }
}
