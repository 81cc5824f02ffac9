// Stand-in of the host platform's page cache, written from the project's callers.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
