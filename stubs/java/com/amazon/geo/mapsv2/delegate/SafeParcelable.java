// Stand-in for the Amazon Maps API v2 engine side: delegate.SafeParcelable, the Parcelable type of the API's value classes.
package com.amazon.geo.mapsv2.delegate;

import android.os.Parcelable;

public interface SafeParcelable extends Parcelable {
}
