// Stand-in for the Play services exception of that name (see AdvertisingIdClient).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
