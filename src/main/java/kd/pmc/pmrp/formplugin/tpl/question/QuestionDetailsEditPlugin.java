/*
 * Fills a read-only question detail view for the question whose id arrives as the custom parameter
 * question_id. afterCreateNewData writes placeholder labels into the model. beforeBindData loads
 * the question and its process log and replaces those labels with real values, a colored status
 * and priority, the rich-text exposition, and the handler with its assignment time. afterBindData
 * then pushes the stored attachments to the client and embeds the operation-record card form,
 * passing it the same id. The private setters turn the creation time, priority code and status
 * code into display text and control colors.
 */
package kd.pmc.pmrp.formplugin.tpl.question;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.pmc.pmrp.enums.IssueStatusEnum;
import kd.pmc.pmrp.enums.QuestionPriorityEnum;
import kd.pmc.pmrp.util.CommonUtils;
import kd.pmc.pmrp.util.MyQuestionUtils;

/**
 * 问题详情表单插件
 */
public class QuestionDetailsEditPlugin extends AbstractFormPlugin {

    /**
     * Seeds every display field with a localized placeholder; these stay visible when no
     * question_id is passed, because beforeBindData only overwrites them when it finds a question.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.getModel().setValue("creator",
                ResManager.loadKDString("未指定", "QuestionDetailsEditPlugin_10", "mmc-pmts-formplugin"));
        this.getModel().setValue("billno",
                ResManager.loadKDString("问题编号", "QuestionDetailsEditPlugin_11", "mmc-pmts-formplugin"));
        this.getModel().setValue("billname",
                ResManager.loadKDString("问题名称：", "QuestionDetailsEditPlugin_12", "mmc-pmts-formplugin"));
        this.getModel().setValue("issuetype",
                ResManager.loadKDString("问题类型：XX类型", "QuestionDetailsEditPlugin_13", "mmc-pmts-formplugin"));
        this.getModel().setValue("priority", ResManager.loadKDString("中", "QuestionDetailsEditPlugin_14", "mmc-pmts-formplugin"));
        this.getModel().setValue("issuestatus",
                ResManager.loadKDString("待处理", "QuestionDetailsEditPlugin_15", "mmc-pmts-formplugin"));
        this.getModel().setValue("createtime",
                ResManager.loadKDString("发现时间：2021-01-01 15:00:00", "QuestionDetailsEditPlugin_16", "mmc-pmts-formplugin"));
        this.getModel().setValue("handler",
                ResManager.loadKDString("未指定", "QuestionDetailsEditPlugin_17", "mmc-pmts-formplugin"));
        this.getModel().setValue("distributiontime",
                ResManager.loadKDString("分配时间：", "QuestionDetailsEditPlugin_18", "mmc-pmts-formplugin"));
    }

    @Override
    public void beforeBindData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramsMap = formShowParameter.getCustomParams();
        // The caller must put a Long under question_id, since any other type fails this cast; the
        // bill number is used only as the window title.
        Long questionId = (Long) paramsMap.get("question_id");
        String questionBillno = (String) paramsMap.get("question_billno");
        if (questionId != null) {
            // The title comes from the passed bill number, not from the loaded record, so the two
            // can differ if the caller passes a mismatched pair.
            this.getView().setFormTitle(
                    new LocaleString(questionBillno));
            // Dotted names such as creator.name read the name through the referenced record, so
            // the model receives display text rather than ids.
            String selectFields = CommonUtils.getSelects(
                    "id", "billno", "billname", "issuestatus", "issuetype.name", "priority",
                    "creator.name", "createtime", "richtexteditorap_data_tag", "project.name", "project.customer.name",
                    "desc", "wbs.name",
                    "pmtstask.name", "handler.name"
            );
            DynamicObject myQuestionDyn = MyQuestionUtils.getMyQuestionForId(questionId, selectFields);
            if (myQuestionDyn != null) {
                // 问题基本信息
                this.getModel().setValue("billno", myQuestionDyn.getString("billno"));
                this.getModel().setValue("billname", myQuestionDyn.getString("billname"));
                this.setIssueStatus(myQuestionDyn.getInt("issuestatus"));
                this.getModel().setValue("issuetype", myQuestionDyn.getString("issuetype.name"));
                this.setPriority(myQuestionDyn.getString("priority"));
                this.getModel().setValue("creator", myQuestionDyn.getString("creator.name"));
                // 问题详情说明
                this.setCreateTime(myQuestionDyn.getDate("createtime"));
                this.getModel().setValue("project", myQuestionDyn.getString("project.name"));
                // The optional fields wbs, pmtstask, customer and desc are written only when
                // non-null, so an absent value leaves whatever the model already holds.
                if (myQuestionDyn.getString("wbs.name") != null) {
                    this.getModel().setValue("wbs", myQuestionDyn.getString("wbs.name"));
                }
                if (myQuestionDyn.getString("pmtstask.name") != null) {
                    this.getModel().setValue("pmtstask", myQuestionDyn.getString("pmtstask.name"));
                }
                if (myQuestionDyn.getString("project.customer.name") != null) {
                    this.getModel().setValue("customer", myQuestionDyn.getString("project.customer.name"));
                }
                if (myQuestionDyn.getString("desc") != null) {
                    this.getModel().setValue("desc", myQuestionDyn.getString("desc"));
                }

                // 富文本
                Html htmlAp = this.getControl("htmlap");
                htmlAp.setConent(MyQuestionUtils.getExpositionHtml(myQuestionDyn.getString("richtexteditorap_data_tag")));
                // Reads question_id again as a plain object; the process log is queried with its
                // text form.
                Object pk = this.getView().getFormShowParameter().getCustomParam("question_id");
                DynamicObject[] result = MyQuestionUtils.getMyQuestionProcess(pk.toString());
                String handler = null;
                String distributiontime = null;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Takes the first log entry that has both a createtime and a non-blank handler,
                // formatting the time as yyyy-MM-dd HH:mm:ss. An entry with a handler but no time
                // is skipped, so which entry wins depends on the order getMyQuestionProcess
                // returns.
                if (result != null && result.length > 0) {
                    for (int i = 0; i < result.length; i++) {
                        DynamicObject operatorLog = result[i];
                        DynamicObject receiver = operatorLog.getDynamicObject("handler");
                        if (operatorLog.get("createtime") != null) {
                            String createdate = simpleDateFormat.format(operatorLog.get("createtime"));
                            if (StringUtils.isNotBlank(receiver)) {
                                handler = receiver.getString("name");
                                distributiontime = createdate;
                                break;
                            }
                        }
                    }
                }

                // With no qualifying log entry, the question's own handler and its creation time
                // are shown instead.
                if (handler == null) {
                    handler = myQuestionDyn.getString("handler.name");
                }
                if (distributiontime == null) {
                    distributiontime = simpleDateFormat.format(myQuestionDyn.getDate("createtime"));
                }
                this.getModel().setValue("handler", handler);
                // The label prefix and the formatted time are joined, giving text of the form
                // prefix followed by yyyy-MM-dd HH:mm:ss.
                this.getModel().setValue("distributiontime",
                        new StringBuilder(ResManager.loadKDString("分配时间：", "QuestionDetailsEditPlugin_3", "mmc-pmts-formplugin")).append(distributiontime));
            }

        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // 附件
        Object pk = this.getView().getFormShowParameter().getCustomParam("question_id");
        // Attachments are looked up by entity pmrp_myquestion, the question id and panel key
        // attachmentpanel; the client panel is only updated when at least one file exists.
        List<Map<String, Object>> uploadFileInfoList = AttachmentServiceHelper.getAttachments("pmrp_myquestion", pk, "attachmentpanel");
        if (uploadFileInfoList != null && uploadFileInfoList.size() > 0) {
            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            clientViewProxy.setEntryProperty("attachmentpanelap", "data", uploadFileInfoList);
        }

        // 操作记录
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("pmrp_questionopcard");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flexpanelap10");
        formShowParameter.setCustomParam("question_id", pk);
        this.getView().showForm(formShowParameter);
        super.afterBindData(e);
    }

    /**
     * 设置发现时间
     */
    private void setCreateTime(Date date) {
        // The stored value is display text (label plus MyQuestionUtils.getDateStr output), not a
        // date, which is why createtime holds a string in this form.
        this.getModel().setValue("createtime",
                new StringBuilder(
                        ResManager.loadKDString("发现时间：", "QuestionDetailsEditPlugin_4", "mmc-pmts-formplugin"))
                        .append(MyQuestionUtils.getDateStr(date)));
    }

    /**
     * 设置优先级
     */
    private void setPriority(String priority) {
        // Unknown or null codes keep the default text and leave the map empty, so no background
        // color ("bc") is applied; a matching code sets both the enum name and its color.
        String value = ResManager.loadKDString("中", "QuestionDetailsEditPlugin_5", "mmc-pmts-formplugin");
        Map<String, Object> map = new HashMap<>(1);
        if (QuestionPriorityEnum.HIGH.getValue().equals(priority)) {
            value = QuestionPriorityEnum.HIGH.getName();
            map.put("bc", QuestionPriorityEnum.HIGH.getColor());
        } else if (QuestionPriorityEnum.IN.getValue().equals(priority)) {
            value = QuestionPriorityEnum.IN.getName();
            map.put("bc", QuestionPriorityEnum.IN.getColor());
        } else if (QuestionPriorityEnum.LOW.getValue().equals(priority)) {
            value = QuestionPriorityEnum.LOW.getName();
            map.put("bc", QuestionPriorityEnum.LOW.getColor());
        }
        this.getModel().setValue("priority", value);
        this.getView().updateControlMetadata("priority", map);
    }

    /**
     * 设置问题状态
     */
    private void setIssueStatus(Integer issueStatus) {
        // An unmatched status code leaves name null, clearing the field, and sends an empty map,
        // so no font color ("fc") is set.
        String name = null;
        Map<String, Object> map = new HashMap<>(1);
        if (IssueStatusEnum.PENDING.getNumber().equals(issueStatus)) {
            name = IssueStatusEnum.PENDING.getName();
            map.put("fc", IssueStatusEnum.PENDING.getColor());
        } else if (IssueStatusEnum.PROCESSING.getNumber().equals(issueStatus)) {
            name = IssueStatusEnum.PROCESSING.getName();
            map.put("fc", IssueStatusEnum.PROCESSING.getColor());
        } else if (IssueStatusEnum.COMPLETE.getNumber().equals(issueStatus)) {
            name = IssueStatusEnum.COMPLETE.getName();
            map.put("fc", IssueStatusEnum.COMPLETE.getColor());
        } else if (IssueStatusEnum.CLOSE.getNumber().equals(issueStatus)) {
            name = IssueStatusEnum.CLOSE.getName();
            map.put("fc", IssueStatusEnum.CLOSE.getColor());
        }
        this.getModel().setValue("issuestatus", name);
        this.getView().updateControlMetadata("issuestatus", map);
    }

}
