// Stand-in of the host platform's record state, written from the project's callers.
package kd.bos.dataentity.entity;

import java.util.Set;
import java.util.TreeSet;

/** Which properties (by ordinal) the user changed since the record was loaded or created. */
public class DataEntityState {
    private final Set<Integer> bizChanged = new TreeSet<>();

    public void setBizChanged(int ordinal, boolean changed) {
        if (changed) {
            bizChanged.add(ordinal);
        } else {
            bizChanged.remove(ordinal);
        }
    }

    public Set<Integer> getBizChangedOrdinals() {
        return bizChanged;
    }
}
