// Stand-in machinery of the host platform: the start. It plays the host's part for a user, one script line per action.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.exception.KDBizException;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListShowParameter;
import kd.bos.form.container.Tab;

/**
 * Script commands: data FILE; user ID org ID; open FORM [key=value ...]; list FORM [key=value ...] (the entity's list); select PK ...; op KEY;
 * click KEY; f7 FIELD [ROW]; answer Yes|No|Cancel; return JSON|TEXT; set FIELD JSON; save ENTITY JSON-ARRAY; show;
 * upload|remove PANEL JSON-ARRAY (files as maps with their uid). Lines starting with # are comments.
 * Also: open FORM pk=ID (a stored bill); show FIELD ... (values, entry fields of the current row); row ENTRY INDEX; addrow ENTRY; tab CONTROL TAB; cache PAGEID KEY VALUE;  close;
 * query (a report's query); link FIELD ROW (a report list hyperlink); rowclick ROW (a click on a report list row).
 * search FIELD [VALUE ...] (pick filter panel values and search); filterf7 FIELD (a filter field's picker);
 * event CONTROL EVENT [ARGS] (a custom control's client event); edit CONTAINER FIELD JSON (a field of the form shown in a container);
 * close CONTAINER (close the form shown in a container of the current form).
 * A business exception a plug-in throws shows as an error on the current form.
 */
public class Run {
    private static final ObjectMapper MAPS = new ObjectMapper();

    public static void main(String[] args) throws IOException {
        FormView.out = System.out::println;
        Run run = new Run();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                run.exec(line.trim());
            }
        }
    }

    /** A new session: no form is open. */
    public Run() {
        FormView.closeAll();
    }

    public FormView getCurrent() {
        return FormView.latest();
    }

    public void exec(String line) throws IOException {
        try {
            command(line);
        } catch (KDBizException e) {
            FormView.latest().show("error: " + e.getMessage());
        }
    }

    private void command(String line) throws IOException {
        String[] words = line.split("\\s+", 3);
        String rest = line.substring(words[0].length()).trim();
        FormView current = FormView.latest();
        switch (words[0]) {
            case "data":
                Store.load(Path.of(words[1]));
                break;
            case "user":
                String[] ids = rest.split("\\s+");
                RequestContext.get().setCurrUserId(Long.parseLong(ids[0]));
                if (ids.length > 2) {
                    RequestContext.get().setOrgId(Long.parseLong(ids[2]));
                }
                break;
            case "list":
            case "open":
                FormShowParameter parameter = words[0].equals("list") ? new ListShowParameter()
                        : rest.contains(" pk=") ? new BillShowParameter() : new FormShowParameter();
                String[] parts = rest.split("\\s+");
                parameter.setFormId(parts[0]);
                for (int i = 1; i < parts.length; i++) {
                    String[] kv = parts[i].split("=", 2);
                    if (kv[0].equals("pk")) {
                        ((BillShowParameter) parameter).setPkId(value(kv[1]));
                    } else {
                        parameter.setCustomParam(kv[0], value(kv[1]));
                    }
                }
                FormView.open(parameter, null);
                break;
            case "select":
                List<Object> pks = new ArrayList<>();
                for (String pk : rest.split("\\s+")) {
                    pks.add(value(pk));
                }
                current.select(pks.toArray());
                break;
            case "op":
                current.invokeOperation(rest);
                break;
            case "click":
                current.click(rest);
                break;
            case "f7":
                current.f7(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                break;
            case "answer":
                current.answer(MessageBoxResult.valueOf(rest));
                break;
            case "return":
                current.returnDataToParent(plain(rest));
                current.close();
                break;
            case "set":
                current.getModel().setValue(words[1], value(words[2]));
                break;
            case "save":
                String entity = words[1];
                DynamicObjectCollection records = (DynamicObjectCollection) Store.fromJson(entity, words[2]);
                System.out.println("save " + entity + ": " + describe(Operations.execute("save", entity, records.toArray(new DynamicObject[0]))));
                break;
            case "upload":
            case "remove":
                current.upload(words[1], MAPS.readValue(words[2], List.class).toArray(), words[0].equals("remove"));
                break;
            case "row":
                current.getModel().setEntryCurrentRowIndex(words[1], Integer.parseInt(words[2]));
                break;
            case "addrow":
                current.getModel().createNewEntryRow(rest);
                break;
            case "tab":
                ((Tab) current.getControl(words[1])).select(words[2]);
                break;
            case "cache":
                String[] entry = rest.split("\\s+", 3);
                FormView.pageCache(entry[0]).put(entry[1], entry[2]);
                break;
            case "close":
                (rest.isEmpty() ? current : current.embedded(rest)).close();
                break;
            case "search":
                List<Object> values = new ArrayList<>();
                for (String v : words.length > 2 ? words[2].split("\\s+") : new String[0]) {
                    values.add(v);
                }
                current.search(words[1], values);
                break;
            case "filterf7":
                current.filterF7(rest);
                break;
            case "event":
                String[] event = rest.split("\\s+", 3);
                current.customEvent(event[0], event[1], event.length > 2 ? event[2] : "");
                break;
            case "edit":
                String[] edit = rest.split("\\s+", 3);
                current.embedded(edit[0]).getModel().setValue(edit[1], value(edit[2]));
                break;
            case "query":
                Reports.query(current);
                break;
            case "rowclick":
                Reports.rowClick(current, Integer.parseInt(words[1]));
                break;
            case "link":
                Reports.link(current, words[1], Integer.parseInt(words[2]));
                break;
            case "show":
                if (!rest.isEmpty()) {
                    for (String field : rest.split("\\s+")) {
                        System.out.println(field + " = " + current.getModel().getValue(field));
                    }
                    break;
                }
                System.out.println(current.getModel().getDataEntity());
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    private static String describe(kd.bos.entity.operate.result.OperationResult result) {
        StringBuilder text = new StringBuilder("saved " + result.getSuccessPkIds());
        result.getAllErrorInfo().forEach(e -> text.append("; failed ").append(e.getPkValue()).append(": ").append(e.getMessage()));
        return text.toString();
    }

    /** Data a form returns: JSON read as plain maps, lists and values, else the text itself. */
    private static Object plain(String text) {
        try {
            return MAPS.readValue(text, Object.class);
        } catch (IOException e) {
            return text;
        }
    }

    /** A script value: JSON when it reads as JSON, else the text itself. */
    public static Object value(String text) {
        try {
            return Store.fromJson("value", text);
        } catch (IOException e) {
            return text;
        }
    }
}
