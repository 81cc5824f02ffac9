// Stand-in of the host platform's operation validator, written from the project's callers.
package kd.bos.entity.validate;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

/** Checks the records of an operation; a record with an error message is not operated on. */
public abstract class AbstractValidator {
    protected String entityKey;
    private ExtendedDataEntity[] dataEntities;
    private ValidateContext validateContext;
    private final Map<ExtendedDataEntity, String> errors = new LinkedHashMap<>();

    public void initializeConfiguration() {
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void setValidateContext(ValidateContext validateContext) {
        this.validateContext = validateContext;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.merge(dataEntity, message, (a, b) -> a + " " + b);
    }

    public Map<ExtendedDataEntity, String> getErrors() {
        return errors;
    }
}
