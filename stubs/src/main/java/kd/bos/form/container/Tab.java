// Stand-in of the host platform's tab container, written from the project's callers.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String currentTab;

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    /** The user selects a tab page. */
    public void select(String tabKey) {
        currentTab = tabKey;
        TabSelectEvent evt = new TabSelectEvent(this, tabKey);
        listeners.forEach(l -> l.tabSelected(evt));
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /** The code selects a tab page: as if the user had. */
    public void activeTab(String tabKey) {
        select(tabKey);
    }
}
