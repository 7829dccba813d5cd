// Stand-in for android-gif-drawable's drawable, served only as an AAR: a bare type.
package pl.droidsonroids.gif;

public class GifDrawable {
}
