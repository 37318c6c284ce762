package in.my365;

import android.graphics.Typeface;

import in.my365.util.AppStorage;

import java.io.File;

/**
 * The diary font, HuiFont29.ttf as MyActivity unpacks it into the app's storage; the default
 * typeface until it is there.
 */
public final class AppFonts {

	public static Typeface font = load();

	private static Typeface load() {
		String dir = AppStorage.getDirPath("");
		if (dir != null && new File(dir + "HuiFont29.ttf").exists()) {
			try {
				return Typeface.createFromFile(dir + "HuiFont29.ttf");
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return Typeface.DEFAULT;
	}
}
