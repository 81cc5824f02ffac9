// Stand-in machinery of the host platform: an open form with its model, page cache and plug-ins; it records what the user sees.
package standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;

/**
 * Stands in for the host's form and report view, driving a form's plug-ins through opening,
 * binding, toolbar clicks, pickers, confirmations, filter-panel searches and closing, and writing
 * what the user would see as lines to shown and to out instead of drawing a client. open builds
 * the view from the form's metadata and loads its plug-ins. It then calls preOpenForm,
 * registerListener, either a copy of the stored record or afterCreateNewData, beforeBindData, the
 * filter panel's setup, afterBindData and the list's load, in that order. Pages stay in a static
 * map by page id, and latest points at the form the user acts on; closeAll clears both.
 */
public class FormView implements IReportView {
    /** Where the lines the user sees go; the start prints them. */
    public static Consumer<String> out = line -> { };
    private static int pages;
    private static FormView latest;

    private final String formId;
    private final JsonNode meta;
    private final FormShowParameter parameter;
    private final FormView parent;
    private final String pageId;
    private static final Map<String, FormView> PAGES = new HashMap<>();
    private final Model model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private final List<String> shown = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, List<Object>> filterValues = new LinkedHashMap<>();
    private ConfirmCallBackListener confirm;
    private String confirmValue;
    private Object returnData;
    private boolean closed;

    protected FormView(FormShowParameter parameter, FormView parent) {
        this.formId = parameter.getFormId();
        this.meta = Metadata.of(formId);
        this.parameter = parameter;
        this.parent = parent;
        this.model = new Model(this, Metadata.entity(formId), meta.path("fields"));
        this.pageId = parameter.getPageId() != null ? parameter.getPageId() : "page" + ++pages;
        PAGES.put(pageId, this);
    }

    /** Opens a form as the host does: preOpenForm (cancel stops it), registerListener, new data, binding. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        JsonNode meta = Metadata.of(parameter.getFormId());
        if ("list".equals(Metadata.kind(meta)) && !(parameter instanceof ListShowParameter)) {
            ListShowParameter list = new ListShowParameter();
            list.setFormId(parameter.getFormId());
            list.getCustomParams().putAll(parameter.getCustomParams());
            parameter = list;
        }
        if (parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() == null) {
            ((ListShowParameter) parameter).setBillFormId(Metadata.entity(parameter.getFormId()));
        }
        FormView view = parameter instanceof ListShowParameter ? new ListView(parameter, parent) : new FormView(parameter, parent);
        boolean listPlugins = parameter instanceof ListShowParameter && meta.has("listPlugins");
        for (JsonNode name : meta.path(listPlugins ? "listPlugins" : "plugins")) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name.asText()).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load plug-in " + name.asText(), e);
            }
        }
        for (String name : parameter.getCustPlugins()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ClassNotFoundException e) {
                view.show("plug-in " + name + " is not in this host");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load plug-in " + name, e);
            }
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        view.plugins.forEach(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            view.show("open cancelled: " + pre.getCancelMessage());
            if (pre.getCancelFormShowParameter() != null) {
                open(pre.getCancelFormShowParameter(), parent);
            }
            return null;
        }
        if (parent != null) {
            parent.children.add(view);
        }
        view.show("opened");
        if (parameter.getOpenStyle().getShowType() != ShowType.InContainer) {
            latest = view;
        }
        EventObject e = new EventObject(view);
        view.plugins.forEach(p -> p.registerListener(e));
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject stored = pk == null ? null : Store.byId(view.model.getDataEntity().getTypeName(), pk);
        if (stored != null) {
            view.model.setDataEntity(Store.copy(stored));
            if (parameter instanceof BaseShowParameter && parameter.getStatus() == OperationStatus.ADDNEW) {
                view.model.getDataEntity().set("id", 0L);
                view.show("copy of " + pk);
            }
        } else {
            view.model.beginInit();
            view.plugins.forEach(p -> p.afterCreateNewData(e));
            view.model.endInit();
        }
        view.plugins.forEach(p -> p.beforeBindData(e));
        view.filterContainerInit();
        view.plugins.forEach(p -> p.afterBindData(e));
        view.loadList();
        return view;
    }

    /** The form opened last and not closed since: the one the user acts on. */
    public static FormView latest() {
        return latest;
    }

    public static void closeAll() {
        latest = null;
        PAGES.clear();
    }

    /** The form of the page with this id; null when no such page was opened. */
    public static FormView page(String pageId) {
        return PAGES.get(pageId);
    }

    /** The page cache of the page with this id; null when no such page was opened. */
    public static IPageCache pageCache(String pageId) {
        FormView view = PAGES.get(pageId);
        return view == null ? null : view.getPageCache();
    }

    public void show(String line) {
        shown.add(line);
        out.accept("[" + formId + "] " + line);
    }

    public String getFormId() {
        return formId;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public List<String> getShown() {
        return shown;
    }

    public List<FormView> getChildren() {
        return children;
    }

    public Map<String, Boolean> getVisible() {
        return visible;
    }

    public Map<String, Boolean> getEnabled() {
        return enabled;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Selects list rows by primary key, reading bill number and status from the list's entity. */
    public void select(Object... pks) {
        selected.clear();
        String entity = Metadata.entity(formId);
        for (Object pk : pks) {
            DynamicObject record = Store.byId(entity, pk);
            selected.add(new ListSelectedRow(record == null ? pk : record.getPkValue(),
                    record == null ? null : record.getString("billno"), record == null ? null : record.getString("billstatus")));
        }
    }

    public ListSelectedRowCollection getSelected() {
        return selected;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public Model getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return cache.get(key);
            }

            public void put(String key, String value) {
                cache.put(key, value);
            }

            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            String type = meta.path("controls").path(key).asText(null);
            String fieldType = meta.path("fields").path(key).path("type").asText("");
            try {
                control = type != null ? (Control) Class.forName(type).getDeclaredConstructor().newInstance()
                        : fieldType.equals("ref") ? new BasedataEdit() : fieldType.equals("multiref") ? new MulBasedataEdit()
                        : key.equals("billlistap") ? new BillList() : new Control();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make control " + key, e);
            }
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    /** A toolbar click: beforeItemClick (cancel stops it), then the operation of the same key. */
    public void click(String key) {
        Control control = getControl(key);
        if (!control.getClickListeners().isEmpty()) {
            EventObject clicked = new EventObject(control);
            control.getClickListeners().forEach(l -> l.click(clicked));
            return;
        }
        BeforeItemClickEvent evt = new BeforeItemClickEvent(this, key, key);
        plugins.forEach(p -> p.beforeItemClick(evt));
        if (evt.isCancel()) {
            show("click " + key + " cancelled");
        } else {
            invokeOperation(key);
        }
    }

    /**
     * Opens a reference field's picker: beforeF7Select, then the records of its entity that pass the filters. The
     * list form the plug-in sets may show fields of the entity under other names (its metadata's "aliases").
     */
    public List<DynamicObject> f7(String field, int row) {
        BasedataEdit edit = getControl(field);
        ListShowParameter list = new ListShowParameter();
        String entity = meta.path("fields").path(field).path("entity").asText();
        list.setFormId(entity);
        list.setBillFormId(entity);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(edit, list, row);
        for (BeforeF7SelectListener listener : edit.getF7Listeners()) {
            listener.beforeF7Select(evt);
        }
        if (evt.isCancel()) {
            show("picker " + field + " cancelled");
            return null;
        }
        List<QFilter> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
        filters.add(list.getListFilterParameter().getFilter());
        QFilter[] offerFilters = filters.toArray(new QFilter[0]);
        JsonNode aliases = Metadata.of(list.getFormId()).path("aliases");
        List<DynamicObject> offered = new ArrayList<>();
        for (DynamicObject record : Store.table(entity)) {
            DynamicObject shown = Store.copy(record);
            aliases.fields().forEachRemaining(a -> shown.set(a.getKey(), record.get(a.getValue().asText())));
            if (Store.test(offerFilters, shown, new HashMap<>())) {
                offered.add(record);
            }
        }
        List<Object> ids = new ArrayList<>();
        offered.forEach(o -> ids.add(o.getPkValue()));
        show("picker " + field + " offers " + ids);
        return offered;
    }

    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirm;
        confirm = null;
        String value = confirmValue;
        confirmValue = null;
        plugin(listener).confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result, value));
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirm = listener;
        show("confirm (" + options + "): " + msg);
    }

    @Override
    public void showTipNotification(String msg) {
        show("tip: " + msg);
    }

    @Override
    public void showTipNotification(String msg, Integer duration) {
        // The duration is ignored here, so this only shows the tip as the one-argument form does;
        // the host keeps the tip on screen for that long.
        show("tip: " + msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        show("error: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        show("success: " + msg);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        for (OperateErrorInfo error : result.getAllErrorInfo()) {
            show("operation error: " + error.getMessage());
        }
        if (result.isSuccess() || !result.getSuccessPkIds().isEmpty()) {
            show("operation succeeded: " + result.getSuccessPkIds());
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
        show((visible ? "shown: " : "hidden: ") + String.join(", ", keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enabled.put(key, enable);
        }
        show((enable ? "enabled: " : "disabled: ") + String.join(", ", keys));
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        show("show form " + parameter.getFormId() + (parameter.getCaption() == null ? "" : " \"" + parameter.getCaption() + "\"")
                + (parameter.getPageId() == null ? "" : " as page " + parameter.getPageId()) + " " + parameter.getCustomParams());
        open(parameter, this);
        if (parameter.getOpenStyle().getShowType() == ShowType.InContainer) {
            show("embedded in " + parameter.getOpenStyle().getTargetKey());
            latest = this;
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        show("returns " + data);
    }

    @Override
    public void close() {
        BeforeClosedEvent beforeClosed = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(beforeClosed));
        if ("bill".equals(Metadata.kind(meta)) && !model.getChangedFields().isEmpty()) {
            show("unsaved changes: " + model.getChangedFields());
        }
        // A plug-in's cancel in beforeClosed is not read here, so the form is marked closed and
        // its callback runs whatever the plug-ins did; in the host a cancelled beforeClosed keeps
        // the form open.
        closed = true;
        show("closed");
        if (latest == this) {
            latest = parent;
        }
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return Operations.run(this, operateKey);
    }

    @Override
    public void updateView() {
    }

    @Override
    public void setFormTitle(LocaleString title) {
        show("title: " + title);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        // Only IClientViewProxy is served, and its property sets are only shown as lines; any
        // other service type gives null here, where the host hands back the service asked for.
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (key, property, value) -> show(key + "." + property + " = " + value);
        }
        return null;
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        show("control " + key + " " + metadata);
    }

    /** A list's filter panel: the columns of its metadata ("filterColumns": {field: default}), set up by the plug-ins. */
    private void filterContainerInit() {
        if (!meta.has("filterColumns")) {
            return;
        }
        List<FilterColumn> columns = new ArrayList<>();
        meta.path("filterColumns").fields().forEachRemaining(f -> columns.add(new CommonFilterColumn(f.getKey(), f.getValue().asText(null))));
        FilterContainerInitArgs args = new FilterContainerInitArgs(columns);
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).filterContainerInit(args);
            }
        }
        Map<String, String> defaults = new LinkedHashMap<>();
        columns.forEach(c -> defaults.put(c.getFieldName(), c.getDefaultValue()));
        show("filter defaults: " + defaults);
        for (FilterColumn column : columns) {
            CommonFilterColumn common = (CommonFilterColumn) column;
            if (!common.getComboItems().isEmpty() || common.getDefaultValues().size() > 1) {
                show("filter " + common.getFieldName() + " offers " + common.getComboItems() + ", default " + common.getDefaultValues());
            }
            if (filterContainer() != null) {
                filterValues.putIfAbsent(filterField(column), new ArrayList<>(common.getDefaultValues()));
            }
        }
    }

    /** The filter field of a panel column: a name column filters by the id ("project.name" → "project.id"). */
    private static String filterField(FilterColumn column) {
        return column.getFieldName().replaceAll("\\.name$", ".id");
    }

    /** The list's filter panel (a control of class FilterContainer in the metadata), null when it has none. */
    private FilterContainer filterContainer() {
        Iterator<Map.Entry<String, JsonNode>> types = meta.path("controls").fields();
        while (types.hasNext()) {
            Map.Entry<String, JsonNode> type = types.next();
            if (type.getValue().asText().equals(FilterContainer.class.getName())) {
                return getControl(type.getKey());
            }
        }
        return null;
    }

    public Map<String, List<Object>> getFilterValues() {
        return filterValues;
    }

    /** The list loads its data with the filter panel's values as merged filters (setFilter). */
    private void loadList() {
        if (filterContainer() == null) {
            return;
        }
        List<QFilter> filters = new ArrayList<>();
        filterValues.forEach((field, values) -> {
            List<Object> ids = new ArrayList<>();
            values.stream().filter(v -> v != null && !v.toString().isBlank())
                    .forEach(v -> ids.add(v.toString().matches("-?\\d+") ? (Object) Long.valueOf(v.toString()) : v));
            if (!ids.isEmpty()) {
                filters.add(ids.size() == 1 ? new QFilter(field, "=", ids.get(0)) : new QFilter(field, "in", ids));
            }
        });
        show("search: " + filters);
        SetFilterEvent e = new SetFilterEvent(filters);
        listPlugins().forEach(p -> p.setFilter(e));
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> lists = new ArrayList<>();
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> lists.add((AbstractListPlugin) p));
        return lists;
    }

    /**
     * The user picks values of a filter field and searches: the panel is set up again with the values
     * held, search listeners may change the values sent, then after-search and the list's new data.
     */
    public void search(String field, List<Object> values) {
        filterValues.put(field, values);
        filterContainerInit();
        List<Map<String, List<Object>>> custom = new ArrayList<>();
        filterValues.forEach((name, held) -> {
            Map<String, List<Object>> value = new LinkedHashMap<>();
            value.put("FieldName", new ArrayList<>(List.of(name)));
            value.put("Value", new ArrayList<>(held));
            value.put("Compare", new ArrayList<>(List.of("")));
            custom.add(value);
        });
        Map<String, List<Map<String, List<Object>>>> sent = new HashMap<>();
        sent.put("customfilter", custom);
        FilterContainer container = filterContainer();
        SearchClickEvent evt = new SearchClickEvent(container, sent);
        container.getSearchClickListeners().forEach(l -> l.click(evt));
        custom.forEach(value -> filterValues.put(value.get("FieldName").get(0).toString(), value.get("Value")));
        Map<String, List<Object>> current = new HashMap<>();
        current.put("FieldName", List.of(field));
        current.put("Value", filterValues.get(field));
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(current);
        listPlugins().forEach(p -> p.filterContainerAfterSearchClick(args));
        loadList();
    }

    /** Opens the picker of a filter panel field (only audited records, as the host's pickers) and lists what it offers. */
    public List<DynamicObject> filterF7(String field) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("status", "=", "C"));
        BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(field, filters);
        listPlugins().forEach(p -> p.filterContainerBeforeF7Select(evt));
        String entity = meta.path("fields").path(field.split("\\.")[0]).path("entity").asText();
        List<DynamicObject> offered = Store.find(entity, filters.toArray(new QFilter[0]));
        List<Object> ids = new ArrayList<>();
        offered.forEach(o -> ids.add(o.getPkValue()));
        show("picker " + field + " offers " + ids + " with " + evt.getCustomParams());
        return offered;
    }

    /** The client sends an event of a custom control. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs e = new CustomEventArgs(getControl(key), key, eventName, eventArgs);
        plugins.forEach(p -> p.customEvent(e));
    }

    /** The open form shown in this form's container of the given key, null when there is none. */
    public FormView embedded(String containerKey) {
        FormView found = null;
        for (FormView child : children) {
            if (!child.closed && containerKey.equals(child.parameter.getOpenStyle().getTargetKey())) {
                found = child;
            }
        }
        return found;
    }

    /** The plug-in that hears a confirmation's answer: the listener's own, else this form's of the named class. */
    private AbstractFormPlugin plugin(ConfirmCallBackListener listener) {
        if (listener.getPlugin() != null) {
            return (AbstractFormPlugin) listener.getPlugin();
        }
        return plugins.stream().filter(p -> p.getClass().getName().equals(listener.getPluginClassName())).findFirst().orElse(null);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener,
            Map<Integer, String> btnNames) {
        confirm = listener;
        Map<String, String> buttons = new LinkedHashMap<>();
        btnNames.forEach((value, name) -> buttons.put(MessageBoxResult.values()[value].name(), name));
        show("confirm (" + options + " " + buttons + "): " + msg + (detail == null ? "" : " | " + detail));
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener,
            Map<Integer, String> btnNames, String customValue) {
        showConfirm(msg, detail, options, types, listener, btnNames == null ? Map.of() : btnNames);
        confirmValue = customValue;
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        // The option is ignored here, so this runs the same as invokeOperation(operateKey); the
        // host passes the option on to the operation.
        return Operations.run(this, operateKey);
    }

    @Override
    public void sendFormAction(IFormView view) {
        show("actions of page " + view.getPageId() + " sent");
    }

    /** The user uploads files to (or removes them from) an attachment panel. */
    public void upload(String key, Object[] files, boolean remove) {
        AttachmentPanel panel = getControl(key);
        if (remove) {
            panel.remove(files);
        } else {
            panel.upload(files);
        }
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public String getEntityId() {
        return Metadata.entity(formId);
    }

    @Override
    public void updateView(String key, int rowIndex) {
    }
}
