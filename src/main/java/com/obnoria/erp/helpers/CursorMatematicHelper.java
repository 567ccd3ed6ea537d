/*
 * Folds the rows of a TableTreeLayout's cursor into a map of result keys to strings. Each
 * requested field pairs a source column with one of SUM, MIN, MAX, FIRST_VALUE or LAST_VALUE.
 * calculate walks every row once. For each row it updates the string stored under each field's
 * result key, parsing the previous value back to a double for SUM, MIN and MAX. An empty cursor
 * instead yields fixed defaults for every requested field. getColumnIndexFromRange is a separate
 * lookup of a column name within a slice of column indexes.
 */
package com.obnoria.erp.helpers;

import android.database.Cursor;

import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

import java.util.HashMap;

public class CursorMatematicHelper {
    
    public enum MatematicOperation
    {
        SUM, MIN, MAX, FIRST_VALUE, LAST_VALUE
    }
    
    /**
     * Pairs a source column with the key its result is stored under; the one-argument constructor
     * reuses the column name as the key. Without equals or hashCode overrides, map keys compare by
     * identity, so two instances naming the same column are separate entries.
     */
    public static class OperationFieldInfo{
        public OperationFieldInfo(String fieldToCalculate) {
            this.fieldToCalculate = fieldToCalculate;
            this.resultFieldKey = fieldToCalculate;
        }
        
        public OperationFieldInfo(String fieldToCalculate, String resultFieldKey) {
            this.fieldToCalculate = fieldToCalculate;
            this.resultFieldKey = resultFieldKey;
        }
        
        public String resultFieldKey;
        public String fieldToCalculate;
    }
    
    public static final String DOC_SEPARATOR = "doc_separator";
    
    /**
     * Checks columns fromRange (inclusive) to toRange (exclusive). For example, with 5 columns,
     * the range 2 to 5 checks indexes 2, 3 and 4. Returns -1 when either bound exceeds the column
     * count or no name matches.
     */
    public static int getColumnIndexFromRange(Cursor rowCursor, String columnName, int fromRange, int toRange)
    {       
        int columnCount = rowCursor.getColumnCount();
        if(fromRange > columnCount || toRange > columnCount)
            return -1;
        
        for(int i=fromRange ; i< toRange ; i++)
        {
            String curColumnName = rowCursor.getColumnName(i);
            if(curColumnName.equals(columnName))
            {
                return i;
            }
        }
        
        return -1;
    }

    /**
     * Running values are stored as strings from Utils.getRoundedDecimalString and parsed back on
     * the next row, so that output must be parseable by Double.parseDouble. For example, SUM over
     * rows 1.5 and 2 stores 0+1.5 first, then adds 2 to the parsed value and stores 3.5.
     */
    public static HashMap<String, String> calculate(TableTreeLayout table, HashMap<OperationFieldInfo, MatematicOperation> fieldForOperation) {        
        Cursor cursor = table.getCursor();
        // Fields are processed in HashMap iteration order, not the order they were added.
        OperationFieldInfo[] fields = fieldForOperation.keySet().toArray(new OperationFieldInfo[0]);
        HashMap<String,String> calculatedFields = new HashMap<String,String>();

        // Moves the table's shared cursor. When the loop ends, move(1) has failed and the cursor
        // sits after the last row.
        if(cursor.moveToFirst()){
    	    do{
        		for(OperationFieldInfo fieldToCalulate : fields){
                    MatematicOperation operation = fieldForOperation.get(fieldToCalulate);
                    
                    // A column missing from the cursor is skipped, so in a non-empty cursor it
                    // produces no key at all.
                    int indx = cursor.getColumnIndex(fieldToCalulate.fieldToCalculate);
                    if(indx == -1)
                        continue;
                    
                    
                    // FIRST_VALUE stores the raw string of the first row and LAST_VALUE that of
                    // the last; on any other row these operations change nothing.
                    if(MatematicOperation.FIRST_VALUE == operation && cursor.isFirst() || (MatematicOperation.LAST_VALUE == operation && cursor.isLast()))
                    {
                        String passingValue = cursor.getString(indx);
                        calculatedFields.remove(fieldToCalulate.resultFieldKey);
                        calculatedFields.put(fieldToCalulate.resultFieldKey, passingValue);
                        
                        calculatedFields.remove(fieldToCalulate.resultFieldKey);
                        calculatedFields.put(fieldToCalulate.resultFieldKey, passingValue);
                    }
                        
                    
                    // A missing or empty running value counts as "0" for SUM. MIN and MAX store the
                    // first value seen and then keep only smaller or larger values.
                    String beforeSetFieldValue = calculatedFields.get(fieldToCalulate.resultFieldKey);
                    boolean hasValue = !Utils.isNullOrEmpty(beforeSetFieldValue);
                    if(!hasValue)
                        beforeSetFieldValue = "0";

                    String passingValue;
                    
                    Double value = 0d;
                    if(MatematicOperation.SUM == operation){
                        value = cursor.getDouble(indx);                    
                        
                        value = Double.parseDouble(beforeSetFieldValue) + value;
                        
                        passingValue = Utils.getRoundedDecimalString(value);
                        
                        calculatedFields.remove(fieldToCalulate.resultFieldKey);                    
                        calculatedFields.put(fieldToCalulate.resultFieldKey, passingValue);
                    }
                    else if(MatematicOperation.MIN == operation){
                        value = cursor.getDouble(indx);
                        Double currentVal = Double.parseDouble(beforeSetFieldValue);
                        // The first value always stores because hasValue is false then. For MIN
                        // over 5, 3, 7: 5 is stored, then 3 replaces it, and 7 is ignored.
                        if(!hasValue || currentVal >  value){
                            passingValue = Utils.getRoundedDecimalString(value);
                            
                            calculatedFields.remove(fieldToCalulate.resultFieldKey);
                            calculatedFields.put(fieldToCalulate.resultFieldKey, passingValue);
                        }
                    }
                    else if(MatematicOperation.MAX == operation){
                        value = cursor.getDouble(indx);
                        Double currentVal = Double.parseDouble(beforeSetFieldValue);
                        if(!hasValue || currentVal <  value){
                            passingValue = Utils.getRoundedDecimalString(value);
                            
                            calculatedFields.remove(fieldToCalulate.resultFieldKey);
                            calculatedFields.put(fieldToCalulate.resultFieldKey, passingValue);
                        }
                    }            
                }
    	    }while(cursor.move(1));   
    	}
    	else
    	{
            // With no rows, SUM, MIN and MAX get "0.00" and every other operation gets "". This
            // applies to each requested field, whether or not its column exists.
            for(OperationFieldInfo fieldToCalulate : fields){
                MatematicOperation operation = fieldForOperation.get(fieldToCalulate);
                if(MatematicOperation.SUM == operation || MatematicOperation.MAX == operation || MatematicOperation.MIN == operation)
                    calculatedFields.put(fieldToCalulate.resultFieldKey, "0.00");
                else
                    calculatedFields.put(fieldToCalulate.resultFieldKey, "");
    	    }
    	}         
        
        return calculatedFields;
    }
}
