// Stand-in of the host platform, written from the project's callers.
package kd.bos.dataentity.entity;

/** A multi-language text; the stand-in holds the text of the one language it knows. */
public class OrmLocaleValue {
    private final String value;

    public OrmLocaleValue(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }
}
