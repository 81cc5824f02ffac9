/*
 * Maps a material attribute code to the toolbar item that pushes down and saves the matching
 * target bill. It then fires that item's click on a given toolbar as if the user had pressed it.
 */
package kd.pmc.pmts.business.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.Toolbar;

/**
 * 物资需求按物料属性自动下推
 */
public class MaterialAutoBotpHelper {
    /**
     * 物料属性 -> 下推并保存的按钮：自制生成生产工单，委外生成委外工单，外购生成采购申请
     */
    private static final Map<String, String> PUSH_ITEMS = new HashMap<>(4);

    static {
        PUSH_ITEMS.put("10010", "pushandsvprodorder");
        PUSH_ITEMS.put("10030", "pushandsvoutsrcorder");
        PUSH_ITEMS.put("10040", "pushandsvpurchase");
    }

    /**
     * 模拟点击工具栏上与物料属性对应的下推按钮；没有对应按钮的属性不处理
     */
    public static void simulateButtonClick(String materialattr, IFormView view, String toolbarKey) {
        // Attribute codes missing from the map, null included, give null here, so nothing is
        // clicked.
        String itemKey = PUSH_ITEMS.get(materialattr);
        if (itemKey != null) {
            Toolbar toolbar = view.getControl(toolbarKey);
            toolbar.itemClick(itemKey, itemKey);
        }
    }
}
