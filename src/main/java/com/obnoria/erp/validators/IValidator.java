/*
 * Contract for a field validator: set the inputs, call validate(), then read isValid() and the
 * error message.
 */
package com.obnoria.erp.validators;

/**
 * Interface for validation of field values
 *
 */
public interface IValidator {
    public void setContainerObject(Object containerObject);
    public void setValiDationParam(String value);
    public void setValiDationObject(Object objToValidate);
    public boolean isValid();
    public void setErrorMessage(String message);
    public String getErrorMessage();
    public void validate();
}
