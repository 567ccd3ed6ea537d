package com.obnoria.erp.validators;

import com.obnoria.erp.data.CodeTable;
import com.obnoria.erp.helpers.SQLiteHelper;

/**
 * This validator checks if passed parameter value is unique for code
 *
 */
public class IsCodeFieldUniqueValidator extends BaseValidator {
    @Override
    public void validate() {
        // A null value is never valid.
        isValid = validateObj != null;
        if (isValid) {
            //we should check only if new value
            CodeTable codeTable = (CodeTable)containerObj;
            // Only a changed code is looked up, so a record keeping its own code does not match
            // itself.
            if (codeTable.getCode() == null || !codeTable.getCode().equals(validateObj)) {
                // containerObj must be a CodeTable, or the cast throws; the lookup uses the
                // record's own class and the value's toString().
                Object existingCodeTable = SQLiteHelper.getRecordByField(codeTable.getClass(), "code", validateObj.toString());
                isValid = existingCodeTable == null;
            }
        }
    }
}
