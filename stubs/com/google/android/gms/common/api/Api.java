// Stand-in for a Google Play services API token (com.google.android.gms.*), as LocationServices.API hands it to the
// client builder.
package com.google.android.gms.common.api;

public final class Api {
}
