// Stand-in machinery of the host platform: form metadata read from src/main/resources/metadata/<form id>.json.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class Metadata {
    private static final ObjectMapper JSON = new ObjectMapper();

    /** The form's metadata, or an empty object when the project ships none for it. */
    public static JsonNode of(String formId) {
        try (InputStream in = Metadata.class.getResourceAsStream("/metadata/" + formId + ".json")) {
            return in == null ? JSON.createObjectNode() : JSON.readTree(in);
        } catch (IOException e) {
            throw new IllegalStateException("bad metadata of " + formId, e);
        }
    }

    public static String kind(JsonNode meta) {
        return meta.path("kind").asText("form");
    }

    /** The entity of the form: the one named in its metadata, else the form id itself. */
    public static String entity(String formId) {
        return of(formId).path("entity").asText(formId);
    }

    /**
     * The full caption of a field path: per part the "caption" of the field in the metadata of the entity it
     * belongs to (a part without one shows its key), joined by ".".
     */
    public static String caption(String entity, String path) {
        List<String> captions = new ArrayList<>();
        for (String part : path.split("\\.")) {
            JsonNode field = of(entity).path("fields").path(part);
            captions.add(field.path("caption").asText(part));
            entity = field.path("entity").asText("");
        }
        return String.join(".", captions);
    }
}
