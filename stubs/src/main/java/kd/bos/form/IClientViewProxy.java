// Stand-in of the host platform's client view proxy, written from the project's callers.
package kd.bos.form;

/** Sends control properties to the user's browser. */
public interface IClientViewProxy {
    void setEntryProperty(String key, String property, Object value);
}
