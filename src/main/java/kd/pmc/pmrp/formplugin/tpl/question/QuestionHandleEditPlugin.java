/*
 * Drives a question-handling dialog in which the user either picks a new status in statustaggroup
 * or switches on transfer and picks a handler, and must write an opinion in desc. beforeBindData
 * loads the question named by pmrp_myquestion_id and hides status options and controls depending
 * on whether the current user is its handler or its creator. propertyChanged keeps status and
 * transfer mutually exclusive. Attachment uploads and removals are recorded in the page cache
 * under two keys. On btnok, beforeDoOperation writes the surviving files to attachmentpanelap_data
 * and validates the input, and afterDoOperation returns a success map to the parent and closes the
 * dialog.
 */
package kd.pmc.pmrp.formplugin.tpl.question;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.pmc.pmrp.enums.IssueStatusEnum;
import kd.pmc.pmrp.util.CommonUtils;
import kd.pmc.pmrp.util.MyQuestionUtils;

/**
 * Receives upload events from the attachment panel it registers itself on in registerListener.
 */
public class QuestionHandleEditPlugin extends AbstractFormPlugin implements UploadListener, BeforeF7SelectListener {


    /**
     * Page-cache key for a JSON list in which each upload event adds one map of the form
     * {"attachmentpanelap": [files of that upload]}.
     */
    private static String CACHEKEY_URLS = "urls_cache";

    /**
     * Page-cache key for a JSON array of the uids of files removed from the panel.
     */
    private static String REMOVED_URLS = "removed";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 获取对象id
        Map<String, Object> paramsMap = this.getView().getFormShowParameter().getCustomParams();
        // The id is parsed from its string form, so a Long or a numeric string both work; a
        // non-numeric value throws NumberFormatException.
        if (paramsMap.get("pmrp_myquestion_id") != null) {
            String id = paramsMap.get("pmrp_myquestion_id").toString();
            this.initData(Long.parseLong(id));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        super.propertyChanged(event);
        if (event == null) {
            return;
        }
        IDataEntityProperty iDataEntityProperty = event.getProperty();
        String name = iDataEntityProperty == null ? null : iDataEntityProperty.getName();
        if (StringUtils.isBlank(name)) {
            return;
        }
        ChangeData[] changeDatas = event.getChangeSet();
        for (ChangeData changeData : changeDatas) {
            this.propertyChanged(changeData, name);
        }

    }

    private void propertyChanged(ChangeData changeData, String name) {
        Object oldObject = changeData.getOldValue();
        Object newObject = changeData.getNewValue();
        DynamicObject dataEntity = changeData.getDataEntity();
        // A change whose old and new values have the same string form, ignoring case, is dropped.
        // This also stops the cascading setValue calls below from reacting when a field already
        // holds the value being set.
        if (oldObject != null && newObject != null
                && oldObject.toString().equalsIgnoreCase(newObject.toString())) {
            return;
        }
        int rowIndex = changeData.getRowIndex();
        // Only statustaggroup and transfer are handled; changes to other fields are ignored.
        if (StringUtils.equalsIgnoreCase(name, "statustaggroup")) {
            this.statusTagGroupChange(oldObject, newObject, dataEntity, rowIndex);
        } else if (StringUtils.equalsIgnoreCase(name, "transfer")) {
            this.transferChange(oldObject, newObject, dataEntity, rowIndex);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attachmentPanelAp = this.getView().getControl("attachmentpanelap");
        attachmentPanelAp.addUploadListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> qfilters = new ArrayList<>();
        if (!qfilters.isEmpty()) {
            listShowParameter.getListFilterParameter().getQFilters().addAll(qfilters);
        }
    }


    private void transferChange(Object oldObject, Object newObject, DynamicObject dataEntity, int rowIndex) {
        // Turning transfer on enables handler and clears the status, and turning it off disables
        // and clears handler. Clearing the status re-enters statusTagGroupChange with null, which
        // does nothing, so the two handlers do not loop.
        Boolean transferOn = (Boolean) newObject;
        if (transferOn) {
            this.getView().setEnable(Boolean.TRUE, "handler");
            this.getModel().setValue("statustaggroup", null);
        } else {
            this.getView().setEnable(Boolean.FALSE, "handler");
            this.getModel().setValue("handler", null);
        }
    }

    private void statusTagGroupChange(Object oldObject, Object newObject, DynamicObject dataEntity, int rowIndex) {
        String status = (String) newObject;
        // A blank status is ignored, so the clearing done by transferChange does not switch
        // transfer back off; a real status turns transfer off and clears handler.
        if (StringUtils.isNotBlank(status)) {
            this.getModel().setValue("transfer", Boolean.FALSE);
            this.getModel().setValue("handler", null);
        }
    }

    private void initData(long id) {
        // The current user is mapped to a resource id, which is compared with the question's
        // handler to decide which role applies.
        Long hmResPoId = MyQuestionUtils.getHmResPoForUserId(RequestContext.get().getCurrUserId());
        String selectFields = CommonUtils.getSelects("issuestatus", "handler", "creator", "project");
        DynamicObject myQuestionDyn = MyQuestionUtils.getMyQuestionForId(id, selectFields);
        if (myQuestionDyn != null) {
            // Status options are hidden by the enum value used as the control key; PENDING is
            // never offered, and transfer starts off with handler disabled and empty.
            this.getView().setVisible(Boolean.FALSE, IssueStatusEnum.PENDING.getValue());
            this.transferChange(null, Boolean.FALSE, null, 0);
            this.getModel().setValue("project", myQuestionDyn.getLong("project"));
            this.getModel().setValue("myquestion", id);
            // 根据当前用户是处理人还是创建人，控制可选状态与按钮
            if ((IssueStatusEnum.PENDING.getNumber().equals(myQuestionDyn.getInt("issuestatus")) || IssueStatusEnum.PROCESSING.getNumber().equals(myQuestionDyn.getInt("issuestatus")))
                    && myQuestionDyn.getLong("handler") == hmResPoId) {
                // Pending or in-progress, and the user is the handler: only the CLOSE option is
                // hidden, so the handler can move the question to processing or complete.
                this.getView().setVisible(Boolean.FALSE, IssueStatusEnum.CLOSE.getValue());
            } else if (IssueStatusEnum.COMPLETE.getNumber().equals(myQuestionDyn.getInt("issuestatus")) && myQuestionDyn.getLong("handler") == hmResPoId && RequestContext.get().getCurrUserId() != myQuestionDyn.getLong("creator")) {
                //这里代表处理员测试成功
                this.getView().setVisible(Boolean.FALSE, IssueStatusEnum.PROCESSING.getValue(), IssueStatusEnum.CLOSE.getValue());

                // The handler's own completed question, not created by that user: the confirm
                // button is disabled and transfer and handler are hidden, so the form cannot be
                // submitted here.
                this.getView().setEnable(Boolean.FALSE, "btnok");
                this.getView().setVisible(Boolean.FALSE, "transfer", "handler");
            } else if (IssueStatusEnum.COMPLETE.getNumber().equals(myQuestionDyn.getInt("issuestatus")) && RequestContext.get().getCurrUserId() == myQuestionDyn.getLong("creator")) {
                //测试人员阶段
                this.getView().setVisible(Boolean.FALSE, IssueStatusEnum.PROCESSING.getValue(), IssueStatusEnum.COMPLETE.getValue());
                // The creator reviewing a completed question: of the four enum options only CLOSE
                // stays visible. This branch also catches a creator who is the handler, because
                // the previous branch requires the two users to differ.
                this.getView().setVisible(Boolean.FALSE, "transfer", "handler");
            } else if (myQuestionDyn.getLong("handler") != hmResPoId) {
                // Any other user who is not the handler also sees only CLOSE among the enum
                // options, with transfer hidden.
                this.getView().setVisible(Boolean.FALSE, IssueStatusEnum.COMPLETE.getValue(), IssueStatusEnum.PROCESSING.getValue());
                this.getView().setVisible(Boolean.FALSE, "transfer", "handler");

            }
            // Checked independently of the branches above: a creator who is not the handler cannot
            // confirm while the question is not yet complete.
            if (!IssueStatusEnum.COMPLETE.getNumber().equals(myQuestionDyn.getInt("issuestatus")) && myQuestionDyn.getLong("handler") != hmResPoId && RequestContext.get().getCurrUserId() == myQuestionDyn.getLong("creator")) {
                // 如果当前人员不是该问题关联的处理人员 不可点中测试通过
                this.getView().setEnable(Boolean.FALSE, "btnok");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        FormOperate formOperate = (FormOperate) e.getSource();
        String operateKey = formOperate.getOperateKey();
        if (StringUtils.equals(operateKey, "btnok")) {
            // Example: a cache of [{attachmentpanelap:[f1,f2]}] with f2's uid in the removed list
            // becomes [{attachmentpanelap:[f1]}]. A map whose files were all removed is kept with
            // an empty list.
            String cacheString = this.getPageCache().get(CACHEKEY_URLS);
            if (StringUtils.isNotEmpty(cacheString)) {
                List<Map<String, Object>> attachmentpanelap_data = new ArrayList<>(1);
                List<Map<String, Object>> attachmentInfos = JSONObject.parseObject(cacheString, List.class);
                String removed = this.getPageCache().get(REMOVED_URLS);
                for (Map<String, Object> attachmentInfo : attachmentInfos) {
                    if (StringUtils.isNotEmpty(removed)) {
                        List<Object> uidList = JSONObject.parseArray(removed, Object.class);
                        List<Map<String, Object>> files = (List<Map<String, Object>>) attachmentInfo.get("attachmentpanelap");
                        Iterator<Map<String, Object>> iterator = files.iterator();
                        while (iterator.hasNext()) {
                            Map<String, Object> file = iterator.next();
                            if (uidList.contains(file.get("uid"))) {
                                iterator.remove();
                            }
                        }
                    }
                    attachmentpanelap_data.add(attachmentInfo);
                }
                // The attachment JSON is written before validation, so a cancelled save still
                // leaves the merged list in the model.
                this.getModel().setValue("attachmentpanelap_data", JSONObject.toJSONString(attachmentpanelap_data));
            }
            String status = (String) this.getModel().getValue("statustaggroup");
            boolean transfer = (boolean) this.getModel().getValue("transfer");
            DynamicObject handler = (DynamicObject) this.getModel().getValue("handler");
            String desc = (String) this.getModel().getValue("desc");
            // The checks run in order (a status or transfer, then a handler when transferring,
            // then an opinion), and the first failure shows a three-second tip and cancels the
            // operation.
            if ((status == null || status.isEmpty()) && !transfer) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("保存失败，请选择问题处理状态或转交人员。", "QuestionHandleEditPlugin_0", "mmc-pmts-formplugin"), 3000);
                e.setCancel(true);
                return;
            }
            if (transfer && handler == null) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("保存失败，转交处理人不能为空。", "QuestionHandleEditPlugin_1", "mmc-pmts-formplugin"), 3000);
                e.setCancel(true);
                return;
            }
            if (desc == null || desc.isEmpty()) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("保存失败，请填写处理意见。", "QuestionHandleEditPlugin_2", "mmc-pmts-formplugin"), 3000);
                e.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        FormOperate formOperate = (FormOperate) e.getSource();
        String operateKey = formOperate.getOperateKey();
        // 保存操作成功回调
        if (StringUtils.equals(operateKey, "btnok")) {
            // The parent form receives {"status":"success"} and can use it to refresh its view.
            Map<String, Object> map = new HashMap<>(1);
            map.put("status", "success");
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }


    @Override
    public void upload(UploadEvent evt) {
        Control source = (Control) evt.getSource();
        // 附件
        if (StringUtils.equals(source.getKey(), "attachmentpanelap")) {
            // Each upload event appends one map to the cached list, so three uploads give three
            // entries, each holding the files of its own event.
            Object[] urls = evt.getUrls();
            List<Map<String, Object>> cache = new ArrayList<>();
            String cacheString = this.getPageCache().get(CACHEKEY_URLS);
            if (StringUtils.isNotEmpty(cacheString)) {
                cache = JSONObject.parseObject(cacheString, List.class);
            }
            Map<String, Object> fileUrls = new HashMap<>();
            fileUrls.put("attachmentpanelap", Arrays.asList(urls));
            cache.add(fileUrls);
            cacheString = SerializationUtils.toJsonString(cache);
            this.getPageCache().put(CACHEKEY_URLS, cacheString);
        }
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        // Every file of a removal event is recorded; a uid already in the list is not added again.
        String cacheString = this.getPageCache().get(REMOVED_URLS);
        List<Object> uidList = new ArrayList<>(10);
        if (StringUtils.isNotEmpty(cacheString)) {
            uidList = JSONObject.parseArray(cacheString, Object.class);
        }
        for (Object url : urls) {
            // Each removed entry is expected to be a map carrying a "uid"; beforeDoOperation
            // matches files against these uids.
            Object uid = ((Map<String, Object>) url).get("uid");
            if (!uidList.contains(uid)) {
                uidList.add(uid);
            }
        }
        // The whole uid list is rewritten on each removal, so earlier removals are kept across
        // events.
        this.getPageCache().put(REMOVED_URLS, JSONObject.toJSONString(uidList));
    }
}
