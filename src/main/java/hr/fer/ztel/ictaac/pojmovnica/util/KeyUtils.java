package hr.fer.ztel.ictaac.pojmovnica.util;

public class KeyUtils {

	private static String packageName = null;

	/** Prefixes the given key with this class's package name */
	public static final String key(String key) {
		// The package name is looked up once and then cached. The check is not synchronized, but
		// concurrent callers would all compute the same string.
		if (packageName == null) {
			// An anonymous class's enclosing class is KeyUtils, so this yields this file's package
			// without writing it out.
			packageName = new Object() {
			}.getClass().getEnclosingClass().getPackage().getName();
		}
		return packageName + "." + key;
	}

}
