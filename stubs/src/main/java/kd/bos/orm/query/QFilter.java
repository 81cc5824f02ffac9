// Stand-in of the host platform's query filter, written from the project's callers.
package kd.bos.orm.query;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A condition on a property path; and/or change the receiver and return it. The store evaluates it. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Map.Entry<String, QFilter>> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** A condition written as text, "property op value" (e.g. "1!=1"); each ? takes the next parameter. */
    public static QFilter of(String expression, Object... params) {
        Matcher m = Pattern.compile("\\s*(\\S+?)\\s*(!=|<>|>=|<=|=|>|<)\\s*(.+?)\\s*").matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("cannot read filter " + expression);
        }
        String text = m.group(3);
        Object value = text.equals("?") ? params[0] : text.matches("-?\\d+") ? (Object) Long.valueOf(text)
                : text.replaceAll("^'(.*)'$", "$1");
        return new QFilter(m.group(1), m.group(2), value);
    }

    /** A null part is ignored. */
    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new SimpleEntry<>("and", other));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new SimpleEntry<>("or", other));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<Map.Entry<String, QFilter>> getNests() {
        return nests;
    }

    /** The filter as text, to hand to another form. */
    public String toSerializedString() {
        return toString();
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests);
    }
}
