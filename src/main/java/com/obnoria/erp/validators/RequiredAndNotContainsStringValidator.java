/*
 * Passes when the value is non-null and not equal to the validation parameter.
 */
package com.obnoria.erp.validators;

public class RequiredAndNotContainsStringValidator extends BaseValidator {
    @Override
    public void validate() {
        isValid = validateObj != null && !((String)validateObj).equals(validationParam);
    }
}
