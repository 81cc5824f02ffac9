// Stand-in of the host platform, written from the project's callers.
package kd.bos.form;

import com.fasterxml.jackson.databind.JsonNode;

import standin.Metadata;

/** A form's configuration from its metadata ("app" names its application); null for a form without metadata. */
public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        JsonNode meta = Metadata.of(formId);
        return meta.isEmpty() ? null : new FormConfig(meta.path("app").asText(null));
    }
}
