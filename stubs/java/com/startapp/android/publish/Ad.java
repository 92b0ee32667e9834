// Stand-in for the StartApp SDK (com.startapp.android.publish): Ad, the ad a load reports on.
package com.startapp.android.publish;

public class Ad {

    Ad() {
    }
}
