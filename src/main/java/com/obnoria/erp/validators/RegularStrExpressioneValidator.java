package com.obnoria.erp.validators;

import java.util.regex.Pattern;

/**
 * This class checked if passed string expression is valid and matches passed regular expression
 *
 */
public class RegularStrExpressioneValidator extends BaseValidator {
    @Override
    public void validate() {
        //validationParam is regular expression
        Pattern pattern = Pattern.compile(validationParam);
        // matches() requires the whole string to match, not just a part; a null validationParam or
        // value throws.
        isValid = pattern.matcher((String)validateObj).matches();
    }
}
