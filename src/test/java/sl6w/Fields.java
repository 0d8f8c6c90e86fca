package sl6w;

import java.lang.reflect.Field;

/** Reads a field that the class under test keeps to itself. */
public class Fields {
	public static Object get(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	public static double level(Object unit, String lag) {
		return ((com.softsynth.jsyn.LinearLag) get(unit, lag)).input.get();
	}
}
