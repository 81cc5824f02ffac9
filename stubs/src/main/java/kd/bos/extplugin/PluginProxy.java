// Stand-in of the host platform's extension plug-in proxy, written from the project's callers.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Calls an extension point's plug-ins; no extensions are registered, so it calls the default one. */
public class PluginProxy<T> {
    private final T defaultPlugin;

    private PluginProxy(T defaultPlugin) {
        this.defaultPlugin = defaultPlugin;
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extPoint, Object filter) {
        return new PluginProxy<>(defaultPlugin);
    }

    public <R> List<R> callAfter(Function<T, R> call) {
        List<R> results = new ArrayList<>(1);
        results.add(call.apply(defaultPlugin));
        return results;
    }
}
