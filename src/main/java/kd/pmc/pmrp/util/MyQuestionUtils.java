package kd.pmc.pmrp.util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 我的问题
 */
public class MyQuestionUtils {

    /**
     * The question as a query row (a reference column holds the id), or null.
     */
    public static DynamicObject getMyQuestionForId(long id, String selectFields) {
        return QueryServiceHelper.queryOne("pmrp_myquestion", selectFields, new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * The HTML of the question's exposition, stored as the rich text's data tag.
     */
    public static String getExpositionHtml(String richTextTag) {
        return richTextTag == null ? "" : richTextTag;
    }

    /**
     * The processing records of the question (written by the handling dialog), latest first.
     */
    public static DynamicObject[] getMyQuestionProcess(String questionId) {
        DynamicObject[] records = BusinessDataServiceHelper.load("pmrp_questionprocess", "id,createtime,handler",
                new QFilter[]{new QFilter("myquestion", "=", Long.parseLong(questionId))});
        Arrays.sort(records, Comparator.comparing((DynamicObject r) -> r.getDate("createtime"),
                Comparator.nullsLast(Comparator.reverseOrder())));
        return records;
    }

    public static String getDateStr(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * The id of the person (the handler of questions) that belongs to the user; 0 when there is none.
     */
    public static Long getHmResPoForUserId(long userId) {
        DynamicObject row = QueryServiceHelper.queryOne("pmrp_hmrespo", "id", new QFilter[]{new QFilter("user", "=", userId)});
        return row == null ? 0L : row.getLong("id");
    }
}
