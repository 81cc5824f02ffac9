// Stand-in of the host platform's session, written from the project's callers.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import standin.FormView;

/** The user's session: it reaches the page cache of any page by its id. */
public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IPageCache getPageCache(String pageId) {
        return FormView.pageCache(pageId);
    }

    /** The open form of this page id; null when there is none. */
    public IFormView getView(String pageId) {
        return FormView.page(pageId);
    }
}
