// Stand-in of the host platform's JSON mapper factory, written from the project's callers.
package kd.bos.logorm.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMapperUtils {
    /** A mapper that fails on unknown properties only when asked to. */
    public static ObjectMapper getMapper(boolean failOnUnknownProperties) {
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, failOnUnknownProperties);
    }
}
