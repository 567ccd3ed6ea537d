/*
 * Holds the state every validator shares. The setters store the container object, the optional
 * parameter and the value to check. A subclass's validate() computes isValid from these, and
 * callers then read isValid() and getErrorMessage().
 */
package com.obnoria.erp.validators;

/**
 * Base validator
 *
 */
public abstract class BaseValidator implements IValidator {
    /**
     * Stays false until validate() runs. The setters never reset it, so it keeps the last result.
     */
    protected boolean isValid;
    protected String errorMessage;
    //Optional param
    protected String validationParam;
    //object to search information for validation
    protected Object containerObj;
    //value to validate
    protected Object validateObj;

    @Override
    public void setContainerObject(Object containerObject) {
        this.containerObj = containerObject;
    }

    @Override
    public void setValiDationParam(String value) {
        this.validationParam = value;
    }

    @Override
    public void setValiDationObject(Object objToValidate) {
        this.validateObj = objToValidate;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public void setErrorMessage(String message) {
        errorMessage = message;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public abstract void validate();
}
