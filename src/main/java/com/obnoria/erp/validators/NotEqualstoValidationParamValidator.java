package com.obnoria.erp.validators;

/**
 * This validator checked if passed parameter value is not equals to validation param values
 */
public class NotEqualstoValidationParamValidator extends BaseValidator {
    @Override
    public void validate() {
        // validateObj must be a String, or the cast throws; a null validationParam makes any
        // non-null value valid.
        isValid = validateObj != null && !((String)validateObj).equals(validationParam);
    }
}
