/*
 * Passes only when the value is non-null and not blank after trimming.
 */
package com.obnoria.erp.validators;

public class RequiredStringValidator extends BaseValidator {
    @Override
    public void validate() {
        isValid = validateObj != null && ((String)validateObj).trim().length() != 0;
    }
}
