// Stand-in for Play services' Api: a token naming an API that a GoogleApiClient can add.
package com.google.android.gms.common.api;

public final class Api<O> {
    public Api() {
    }
}
