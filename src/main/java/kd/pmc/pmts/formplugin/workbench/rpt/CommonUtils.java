/*
 * Static helpers for form plugins. They provide an emptiness test that covers strings, string
 * buffers, collections, arrays and maps. They also decide whether a field change is a real value
 * change, working either from a ChangeData event or from two raw values. A last helper sets the
 * intercept-operation flag in the page cache.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;

/**
 * @description 应用通用工具类 包含一些基本的工具方法和常量定义
 */
public class CommonUtils {

    /**
     * The private constructor throws, so the class can be used only through its static methods,
     * even when reached through reflection.
     */
    private CommonUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * <p>
     * 加强版判空方法
     *
     * @param o 入参
     * @return 判空结果
     */
    public static boolean isNull(Object o) {
        if (o == null) {
            return true;
        }
        // Only a zero-length string counts as empty; a string of spaces is not null here.
        if (o instanceof String && ((String) o).length() == 0) {
            return true;
        }
        if (o instanceof StringBuffer && ((StringBuffer) o).length() == 0) {
            return true;
        }
        if (o instanceof List && ((List<?>) o).isEmpty()) {
            return true;
        }
        if (o instanceof Collection && ((Collection<?>) o).isEmpty()) {
            return true;
        }
        if (o instanceof Object[] && ((Object[]) o).length == 0) {
            return true;
        }
        if (o instanceof Map && ((Map<?, ?>) o).size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * @param changeSet CallBack事件中返回的ChangeSet对象
     * @return true-真实变化; false-未发生真实变化
     */
    public static boolean isRealChanged(ChangeData changeSet) {
        // A missing change event is treated as no change.
        if (changeSet == null) {
            return false;
        }
        Object oldObject = changeSet.getOldValue();
        Object newObject = changeSet.getNewValue();
        return isRealChanged(oldObject, newObject);
    }

    /**
     * <p>
     * 判断传入两个对象是否真实发生变化
     *
     * @param oldObject 修改前
     * @param newObject 修改后
     * @return true-真实变化; false-未发生真实变化
     */
    public static boolean isRealChanged(Object oldObject, Object newObject) {
        // 值都为空，则未发生真实变化，可以提前返回
        if (oldObject == null && newObject == null) {
            return false;
        }
        // 值其中一个为空，则已经发生真实变化，可以提前返回
        if (oldObject == null) {
            return true;
        }
        if (newObject == null) {
            return true;
        }
        // 都不为空：BigDecimal按数值比较，其余同类型对象按主键、多语言值或equals比较
        if (oldObject instanceof BigDecimal) {
            if (newObject instanceof BigDecimal) {
                if (((BigDecimal) oldObject).compareTo((BigDecimal) newObject) != 0) {
                    return true;
                }
            } else if (newObject instanceof String) {
                // A BigDecimal compared with a String parses the string, so "1.0" against 1.00
                // counts as no change. A non-numeric string throws NumberFormatException. Any
                // other new type falls through to false.
                if (((BigDecimal) oldObject).compareTo(new BigDecimal(newObject.toString())) != 0) {
                    return true;
                }
            }
        } else {
            // When the new value's class is neither the old value's class nor a subclass of it,
            // the values count as unchanged.
            if (!oldObject.getClass().isAssignableFrom(newObject.getClass())) {
                return false;
            }
            if (newObject instanceof DynamicObject) {
                // 基础资料
                if (!((DynamicObject) newObject).getPkValue().equals(((DynamicObject) oldObject).getPkValue())) {
                    return true;
                }
            } else if (newObject instanceof OrmLocaleValue) {
                // 多语言
                if (!((OrmLocaleValue) oldObject).getLocaleValue().equals(((OrmLocaleValue) newObject).getLocaleValue())) {
                    return true;
                }
            } else {
                // All remaining types are compared with the old value's equals.
                return !oldObject.equals(newObject);
            }
        }
        return false;
    }

    /**
     * <p>
     * 设置拦截操作标识，单据ready时,根据该标识判断该动作是否需要恢复
     *
     * @param view 当前页面
     */
    public static void setInterceptOperation(IFormView view) {
        // Readers of intercept_operation compare it against the string TRUE; nothing here clears
        // it.
        view.getPageCache().put("intercept_operation", "TRUE");
    }
}
