// Stand-in of the host platform's filter builder, written from the project's callers.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserService;
import standin.Metadata;

/**
 * Builds the text of a filter condition: per row the field's full caption, the compare type and the
 * values, rows joined by and/or. Compare type "17" (equal to any of a list) is written "in"; other
 * compare types are written by their code.
 */
public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private String filterString = "";

    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean forList) {
        this.entityType = entityType;
        this.condition = condition;
    }

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this(entityType, condition, false);
    }

    public void setUserService(UserService userService) {
    }

    public void buildFilter(boolean ignoreInvalid) {
        StringBuilder text = new StringBuilder();
        List<SimpleFilterRow> rows = condition.getFilterRow();
        for (int i = 0; i < rows.size(); i++) {
            SimpleFilterRow row = rows.get(i);
            List<String> values = new ArrayList<>();
            row.getValue().forEach(v -> values.add(String.valueOf(v.getValue())));
            String op = "17".equals(row.getCompareType()) ? "in" : "[" + row.getCompareType() + "]";
            text.append(row.getLeftBracket()).append(Metadata.caption(entityType.getName(), row.getFieldName()))
                    .append(' ').append(op).append(" (").append(String.join(", ", values)).append(')')
                    .append(row.getRightBracket());
            if (i < rows.size() - 1) {
                text.append("1".equals(row.getLogic()) ? " or " : " and ");
            }
        }
        filterString = text.toString();
    }

    public String getFilterString() {
        return filterString;
    }

    /**
     * The condition as one query filter: per row the field compared with its values ("17": in the list,
     * other compare types: equal to the first value), rows joined by and/or from left to right.
     */
    public List<QFilter> getQFilters() {
        List<QFilter> filters = new ArrayList<>(1);
        QFilter filter = null;
        String logic = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            List<Object> values = new ArrayList<>();
            row.getValue().forEach(v -> values.add(v.getValue()));
            QFilter next = "17".equals(row.getCompareType()) ? new QFilter(row.getFieldName(), "in", values)
                    : new QFilter(row.getFieldName(), "=", values.isEmpty() ? null : values.get(0));
            filter = filter == null ? next : "1".equals(logic) ? filter.or(next) : filter.and(next);
            logic = row.getLogic();
        }
        if (filter != null) {
            filters.add(filter);
        }
        return filters;
    }
}
