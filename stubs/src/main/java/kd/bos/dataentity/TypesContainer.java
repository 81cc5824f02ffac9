// Stand-in of the host platform's type loader, written from the project's callers.
package kd.bos.dataentity;

public class TypesContainer {
    /** A new instance of the named class (public no-argument constructor). */
    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + className, e);
        }
    }
}
