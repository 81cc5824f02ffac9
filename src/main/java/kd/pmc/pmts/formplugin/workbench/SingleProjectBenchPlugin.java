/*
 * Drives the filter panel of a single-project workbench list. The panel picks one project, limits
 * the WBS and task filter choices to that project and its published version, and brings back the
 * user's last filter. On the first init it reads the filter that setFilter saved for the user, and
 * falls back to the most recently modified audited, enabled project. Later inits read the filter
 * container's cached values instead. The chosen project id goes into the page cache for the F7
 * hooks, search clicks cache the chosen WBS ids to narrow the task F7, and click restores the
 * default WBS and task ids that init cached.
 */
package kd.pmc.pmts.formplugin.workbench;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.pmc.pmts.common.util.workbench.ProjectTreeUtil;
import kd.pmc.pmts.common.util.workbench.SingleProjectBenchUtil;

/**
 * 单项目作业台
 */
public class SingleProjectBenchPlugin extends AbstractListPlugin implements SearchClickListener {

	private static Log logger = LogFactory.getLog(SingleProjectBenchPlugin.class);

	/**
	 * Page cache key for the WBS ids of the last WBS search. filterContainerAfterSearchClick sets
	 * and clears it, and the task F7 reads it.
	 */
	private static final String CACHE_WBS = "cache_wbs";

	/**
	 * Marker written on the first filterContainerInit. Its presence sends later inits to the
	 * container's cached values instead of the saved user setting.
	 */
	private static final String FIRST_INIT = "filterContainerInit_first";
	/**
	 * User config key under which setFilter stores the merged filters as JSON. The first init
	 * parses this back.
	 */
	private static final String USER_FILTER_KEY = "singleProjectBenchFilter";

	/**
	 * These keys hold the WBS and task ids that init applied as defaults. click copies them into
	 * the search values, and init removes them when no default applies.
	 */
	private static final String CACHE_WBS_DEFAULT = "cache_wbs_default";
	private static final String CACHE_TASK_DEFAULT = "cache_task_default";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Registering here makes click below receive the search events of this filter container.
		FilterContainer filtercontainerap = this.getControl("filtercontainerap");
		filtercontainerap.addSearchClickListener(this);
	}

	/**
	 * 将当前组织缓存为主组织
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The same current-org id string is stored under each org key, and mainOrgField names
		// "useorg" as the key holding the main org.
		long orgId = RequestContext.get().getOrgId();
		String orgIdStr = Long.toString(orgId);
		this.getPageCache().put("verifyOrg", orgIdStr);
		this.getPageCache().put("createOrg", orgIdStr);
		this.getPageCache().put("createorg", orgIdStr);
		this.getPageCache().put("useorg", orgIdStr);
		this.getPageCache().put("mainOrgField", "useorg");
	}

	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
		super.filterContainerBeforeF7Select(args);

		if(args.getFieldName().equals("wbs.id")){
			// Any incoming status condition is dropped. When a project is cached, the choices are
			// limited to it, and a display filter requires status C, enabled, and the published
			// version.
			args.getQfilters().removeIf(x -> StringUtils.equals(x.getProperty(), "status"));
			String project = SingleProjectBenchUtil.getProjectIdStr(this.getPageCache());
			if(StringUtils.isNotBlank(project)){
				args.getQfilters().add(new QFilter("projectnum", "=", Long.parseLong(project)));
				String publishVersion = SingleProjectBenchUtil.getPublishVersion(this.getPageCache());
				args.addCustomParam("versionId",publishVersion);
				// A blank published version becomes 0L here, so the display filter always carries
				// a numeric version.
				QFilter treeFilter =new QFilter("projectnum", QCP.equals,Long.parseLong(project))
						.and("status",QCP.equals,"C")
						.and("enable",QCP.equals,Boolean.TRUE)
						.and("version",QCP.equals,StringUtils.isBlank(publishVersion)?0L:Long.parseLong(publishVersion));
				args.addCustomParam("formTask","true");
				args.addCustomParam("display_filter",treeFilter.toSerializedString());
			}
		}else if(args.getFieldName().equals("task.id")){
			// The task F7 gets the same project restriction but no display filter. It is further
			// limited to the last searched WBS and the WBS it passes to queryWbsChild.
			args.getQfilters().removeIf(x -> StringUtils.equals(x.getProperty(), "status"));
			String project = SingleProjectBenchUtil.getProjectIdStr(this.getPageCache());
			if(StringUtils.isNotBlank(project)){
				args.getQfilters().add(new QFilter("projectnum", "=", Long.parseLong(project)));
				String publishVersion = SingleProjectBenchUtil.getPublishVersion(this.getPageCache());
				args.addCustomParam("versionId",publishVersion);
			}
			String wbsStr = this.getPageCache().get(CACHE_WBS);
			if(StringUtils.isNotBlank(wbsStr)){
				// The cached JSON ids may come back as numbers or text, so they are turned into
				// Long before they are used as WBS ids.
				List<Object> wbsList = SerializationUtils.fromJsonString(wbsStr, List.class);
				wbsList = wbsList.stream().map(x -> Long.parseLong(x.toString())).collect(Collectors.toList());
				List<Object> idList = new ArrayList<>();
				// idList starts with the selected WBS ids, so those WBS stay in the filter next to
				// whatever queryWbsChild yields.
				idList.addAll(wbsList);
				ProjectTreeUtil.queryWbsChild(wbsList, idList);
				// Collecting into a Set removes duplicate ids before the in-filter is built.
				args.getQfilters().add(new QFilter("wbs", QCP.in, idList.stream().map(x -> Long.parseLong(x.toString())).collect(Collectors.toSet())));
			}
		}
	}

	/*************************** 初始化查询条件 ************************************/
	/**
	 * wbs名称、工序名称、项目名称： filterContainer查询控件初始化；before：项目工作台初始化完毕后，自定义查询控件，初始化数据
	 * */
	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		// 0 means no project is chosen yet. It triggers the most-recently-modified fallback on the
		// first init.
		Long projectId = 0L;
		List<Long> wbsIdList = new ArrayList<>(10);
		List<Long> taskIdList = new ArrayList<>(10);

		// This branch runs on the first init only: the marker is blank until this line sets it.
		if(StringUtils.isBlank(this.getPageCache().get(FIRST_INIT))){
			this.getPageCache().put(FIRST_INIT,"false");
			String filterSetStr = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), USER_FILTER_KEY);

			//query 查询使用
			QFilter projectFilter = new QFilter("status", "=", "C"); // 项目状态：已审核
			projectFilter.and(new QFilter("enable", "=", "1")); // 启用状态：是

			// The query sorts by modifytime desc, so index 0 is the most recently modified
			// audited, enabled project that the fallback uses.
			DynamicObjectCollection projectDynColl = QueryServiceHelper.query("pmpd_project", "id, name",
					new QFilter[] { projectFilter }, "modifytime desc");
			if (StringUtils.isBlank(filterSetStr)) {
				projectId = 0L;
			} else {
				List<Map<String, Object>> qFilters = SerializationUtils.fromJsonString(filterSetStr,List.class);
				Set<String> projectIdSet = projectDynColl.stream().map(x -> x.getString("id")).collect(Collectors.toSet());
				for (Map<String, Object> qFilter : qFilters) {
					if(qFilter == null ){
						continue;
					}
					String property = (String) qFilter.get("property");
					Object value = qFilter.get("value");
					if(StringUtils.equals(property, "project.id")){
						// A saved project that is missing, 0, or no longer audited and enabled
						// stops the loop. WBS or task entries after it are ignored, and projectId
						// stays 0 for the fallback.
						if(value == null || StringUtils.equals("0", value.toString()) || !projectIdSet.contains(value.toString())){
							break;
						}
						projectId = Long.parseLong(value.toString());
					}else if(StringUtils.equals(property, "wbs.id")){
						// A saved value may be a single id or a list of ids, as numbers or text.
						if(value instanceof List){
							wbsIdList = ((List<Object>) value).stream().filter(x -> StringUtils.isNotBlank(x)).map(x -> Long.parseLong(x.toString())).collect(Collectors.toList());
						}else if(value != null){
							List<Long> objects = new ArrayList<>();
							objects.add(Long.parseLong(value.toString()));
							wbsIdList = objects;
						}
					}else if(StringUtils.equals(property, "task.id")){
						if(value instanceof List){
							taskIdList = ((List<Object>) value).stream().filter(x -> StringUtils.isNotBlank(x)).map(x -> Long.parseLong(x.toString())).collect(Collectors.toList());
						}else if(value != null){
							List<Long> objects = new ArrayList<>();
							objects.add(Long.parseLong(value.toString()));
							taskIdList = objects;
						}
					}
				}
			}
			// Example: with no saved setting, projects sorted as [12, 7] give projectId 12.
			if (projectId == 0 && CollectionUtils.isNotEmpty(projectDynColl)) {
				projectId = projectDynColl.get(0).getLong("id");
			}
		}else {
			// On later inits, each cached filter collection has a FieldName entry naming the
			// column and a Value entry holding its selected values.
			FilterContainer filtercontainerap = this.getControl("filtercontainerap");
			FilterContainerFilterValues cachedFilterValues = filtercontainerap.getCachedFilterValues();
			List<FilterKeyValueCollection> filterValueCollection = cachedFilterValues.getOtherFilterValues().getFilterValueCollection();
			for (FilterKeyValueCollection filterKeyValueCollection : filterValueCollection) {
				List<Object> values = new ArrayList<>();
				boolean isProject = false, isWbs = false, isTask = false;
				for (FilterKeyValue filterKeyValue : filterKeyValueCollection.getFilterKeyValues()) {
					String key = filterKeyValue.getKey();
					if(StringUtils.equals(key, "FieldName") && StringUtils.equals(filterKeyValue.getValue().get(0).toString(),"project.id")){
						isProject = true;
					}else if(StringUtils.equals(key, "FieldName") && StringUtils.equals(filterKeyValue.getValue().get(0).toString(),"wbs.id")){
						isWbs = true;
					}else if(StringUtils.equals(key, "FieldName") && StringUtils.equals(filterKeyValue.getValue().get(0).toString(),"task.id")) {
						isTask = true;
					}

					if(StringUtils.equals(key, "Value")){
						values = filterKeyValue.getValue();
					}
				}
				if(isProject){
					// Only the first value is taken as the project id.
					projectId = Long.parseLong(values.get(0).toString());
				}
				if(isWbs){
					wbsIdList = values.stream().filter(x -> StringUtils.isNotBlank(x)).map(x -> Long.parseLong(x.toString())).collect(Collectors.toList());
				}
				if(isTask){
					taskIdList = values.stream().filter(x -> StringUtils.isNotBlank(x)).map(x -> Long.parseLong(x.toString())).collect(Collectors.toList());
				}
			}
		}

		// 自定义查询项目名称
		List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
		for (FilterColumn filterColumn : commonFilterColumns) {
			CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
			// Only the project.name column is rebuilt, and the loop stops after the first match.
			if (!StringUtils.equals(commonFilterColumn.getFieldName(), "project.name")) {
				continue;
			}

			// Choices are rebuilt from a fresh query of audited, enabled projects. This second
			// query has no sort order.
			commonFilterColumn.getComboItems().clear();

			QFilter projectFilter = new QFilter("status", "=", "C"); // 项目状态：已审核
			projectFilter.and(new QFilter("enable", "=", "1")); // 启用状态：是

			// 项目名称
			DynamicObjectCollection projectDynColl = QueryServiceHelper.query("pmpd_project", "id, name",
					new QFilter[] { projectFilter });

			List<ComboItem> combos = new ArrayList<>(16);
			for (DynamicObject col : projectDynColl) {
				ComboItem item = new ComboItem();
				// The id and the value are both the project id string, so the default value set
				// below selects by id.
				item.setId(String.valueOf(col.getLong("id")));
				item.setCaption(new LocaleString(col.getString("name")));
				item.setValue(String.valueOf(col.getLong("id")));
				combos.add(item);
			}
			commonFilterColumn.setComboItems(combos);

			// 默认取用户上次查询的项目，否则取最近一次修改的项目
			commonFilterColumn.setDefaultValue(projectId.toString());
			// The project id is cached so filterContainerBeforeF7Select can restrict the WBS and
			// task F7 to this project.
			SingleProjectBenchUtil.cacheProjectIdStr(this.getPageCache(), projectId.toString());
			break;
		}

		// 查询wbs
		for (FilterColumn filterColumn : commonFilterColumns) {
			CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
			if (StringUtils.equals(commonFilterColumn.getFieldName(), "wbs.name")) { // wbs名称
				commonFilterColumn.getComboItems().clear();

				// WBS choices are limited to the chosen project, enabled rows, and the published
				// version, with 0 standing for no version.
				QFilter qFilter = new QFilter("projectnum", "=", projectId);
				qFilter.and(new QFilter("enable", "=", "1"));
				String publishVersion = SingleProjectBenchUtil.getPublishVersion(this.getPageCache());
				qFilter.and(new QFilter("version", "=", StringUtils.isBlank(publishVersion)?0L:Long.parseLong(publishVersion)));
				DynamicObjectCollection wbsDynColl = QueryServiceHelper.query("pmts_wbs", "id, name",
						new QFilter[] { qFilter });

				List<ComboItem> combos = new ArrayList<>(16);
				List<Long> wbsList = new ArrayList<>(wbsDynColl.size());
				for (DynamicObject col : wbsDynColl) {
					ComboItem item = new ComboItem();
					wbsList.add(col.getLong("id"));
					String id = String.valueOf(col.getLong("id"));
					item.setId(id);
					item.setCaption(new LocaleString(col.getString("name")));
					item.setValue(id);
					combos.add(item);
				}
				commonFilterColumn.setComboItems(combos);
				// Only saved ids that are still choices survive. For example, choices {1,2,3} and
				// saved {2,9} give the default {2}, which is also cached. An empty result clears
				// the default and its cache key.
				wbsList.retainAll(wbsIdList);
				if(CollectionUtils.isEmpty(wbsList)){
					commonFilterColumn.setDefaultValue(null);
					this.getPageCache().remove(CACHE_WBS_DEFAULT);
				}else{
					List<String> defaultValues = wbsList.stream().map(x -> x.toString()).collect(Collectors.toList());
					commonFilterColumn.setDefaultValues(defaultValues.toArray());
					this.getPageCache().put(CACHE_WBS_DEFAULT, SerializationUtils.toJsonString(wbsList));
				}
			} else if (StringUtils.equals(commonFilterColumn.getFieldName(), "task.name")) { // 工序名称
				commonFilterColumn.getComboItems().clear();

				QFilter qFilter = new QFilter("projectnum", "=", projectId);
				qFilter.and(new QFilter("enable", "=", "1"));
				String publishVersion = SingleProjectBenchUtil.getPublishVersion(this.getPageCache());
				qFilter.and(new QFilter("version", "=", StringUtils.isBlank(publishVersion)?0L:Long.parseLong(publishVersion)));
				// When WBS ids were saved, task choices are limited to those WBS and the ids
				// queryWbsChild adds for them.
				if(CollectionUtils.isNotEmpty(wbsIdList)){
					List<Object> idList = new ArrayList<>();
					idList.addAll(wbsIdList);
					ProjectTreeUtil.queryWbsChild(Arrays.asList((wbsIdList.toArray())), idList);
					qFilter.and(new QFilter("wbs", QCP.in, idList));
				}

				DynamicObjectCollection taskDynColl = QueryServiceHelper.query("pmts_task", "id, name",
						new QFilter[] { qFilter });

				List<ComboItem> combos = new ArrayList<>(16);
				List<Long> taskList = new ArrayList<>(taskDynColl.size());
				for (DynamicObject col : taskDynColl) {
					ComboItem item = new ComboItem();
					taskList.add(col.getLong("id"));
					String id = String.valueOf(col.getLong("id"));
					item.setId(id);
					item.setCaption(new LocaleString(col.getString("name")));
					item.setValue(id);
					combos.add(item);
				}
				commonFilterColumn.setComboItems(combos);
				// Saved task ids that are no longer choices are dropped, the same way as for WBS
				// above.
				taskList.retainAll(taskIdList);
				if(CollectionUtils.isEmpty(taskList)){
					commonFilterColumn.setDefaultValue(null);
					this.getPageCache().remove(CACHE_TASK_DEFAULT);
				}else{
					List<String> defaultValues = taskList.stream().map(x -> x.toString()).collect(Collectors.toList());
					commonFilterColumn.setDefaultValues(defaultValues.toArray());
					this.getPageCache().put(CACHE_TASK_DEFAULT, SerializationUtils.toJsonString(taskList));
				}
			}
		}
	}
	/*************************** 初始化查询条件 ************************************/

	/************************ after：项目工作台自定义查询控件内，动作处理 ***********************/
	/**
	 * 过滤：项目、wbs、工序名称按钮事件后
	 */
	@Override
	public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
		super.filterContainerAfterSearchClick(args);
		// 选择项目查询后清除wbs缓存，选择wbs查询后缓存所选wbs
		Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
		// The first FieldName entry tells which column was searched. This assumes the entry exists
		// and holds at least one name.
		List<Object> fieldNames = currentCommonFilter.get("FieldName");
		String fieldName = fieldNames.get(0).toString();
		if (StringUtils.equals("project.id", fieldName)) {
			// A new project search clears the WBS cache, so the task F7 is not limited by WBS from
			// another project.
			this.getPageCache().remove(CACHE_WBS);
		} else if (StringUtils.equals("wbs.id", fieldName)) {
			List<Object> valueList = currentCommonFilter.get("Value");
			if (CollectionUtils.isNotEmpty(valueList)) {
				// The selected WBS ids are cached as JSON. An empty selection removes the key, so
				// the task F7 is not limited by WBS.
				this.getPageCache().put(CACHE_WBS, SerializationUtils.toJsonString(valueList));
			} else {
				this.getPageCache().remove(CACHE_WBS);
			}
		}

	}
	/************************ after：项目工作台自定义查询控件内，动作处理 ***********************/

	/************************** 保存用户查询数据 ************************************/
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		// The merged QFilters are saved as JSON. The first init parses them back as maps with
		// property and value.
		List<QFilter> qFilters = e.getMergeQFilters();
		UserConfigServiceHelper.setSetting(RequestContext.get().getCurrUserId(), USER_FILTER_KEY, SerializationUtils.toJsonString(qFilters));
	}
	/************************** 保存用户查询数据 ************************************/

	@Override
	public void click(SearchClickEvent searchClickEvent) {
		Map<String, List<Map<String, List<Object>>>> filterValues = searchClickEvent.getFilterValues();
		// Only custom filter entries are checked. A WBS or task entry gets its Value replaced by
		// the defaults cached during init.
		List<Map<String, List<Object>>> customfilter = filterValues.get("customfilter");
		for (Map<String, List<Object>> stringListMap : customfilter) {
			if(StringUtils.equals(stringListMap.get("FieldName").get(0).toString(), "wbs.id")){
				setDefaultValue(stringListMap, CACHE_WBS_DEFAULT);
			}else if(StringUtils.equals(stringListMap.get("FieldName").get(0).toString(), "task.id")){
				setDefaultValue(stringListMap, CACHE_TASK_DEFAULT);
			}
		}
	}

	private void setDefaultValue(Map<String, List<Object>> stringListMap, String cacheKey){
		String defaultIdsJson = this.getPageCache().get(cacheKey);
		if(StringUtils.isBlank(defaultIdsJson)){
			// With no cached default, Value becomes an empty list, which clears any value the
			// search carried.
			stringListMap.put("Value", new ArrayList<Object>(1));
		}else{
			List<Object> valueList = SerializationUtils.fromJsonString(defaultIdsJson, List.class);
			// The cached ids are turned into strings to match the string ids of the combo items.
			stringListMap.put("Value", valueList.stream().map(x -> x.toString()).collect(Collectors.toList()));
		}
	}

}
