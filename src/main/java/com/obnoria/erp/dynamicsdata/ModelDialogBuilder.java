/*
 * Builds a form of Android views from the public fields of a model annotated with UIHint, then
 * copies the edited values back into the model and validates them. BuildModelDialog walks the
 * fields in hintId order. It adds caption labels and one DynamicView per hinted field or array
 * element, and records each view under the field name plus an index suffix. getModelData uses
 * those keys to write values back, running the validators named by FieldValidator, and reBindData
 * pushes a new model into the existing views. The model instance is shared with every view and
 * validator, and BuildModelDialog must run before the other view methods because it creates the
 * key map.
 */
package com.obnoria.erp.dynamicsdata;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoria.erp.R;
import com.obnoria.erp.annotations.FieldValidator;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.validators.IValidator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class ModelDialogBuilder<TDialogModel> {
	private LinearLayout _rootLayout;
	private Context _context;
	private Class<TDialogModel> _modelClass;
	/**
	 * Maps a field name plus suffix, such as "lines[2]", to its view; it stays null until
	 * BuildModelDialog runs.
	 */
	private HashMap<String,DynamicView> views;
	private final int ERROR_TEXT_ID = -3;
	public Context contextOfDialog;
	/**
	 * Holds newline-separated validation messages and is reset by each getModelData call.
	 */
	StringBuilder errorsStr;
	protected boolean isValid;
	public boolean showErrorInDialog;
	/**
	 * The model instance that the views edit and getModelData returns; it is handed to each view
	 * and validator as their container.
	 */
	private TDialogModel buildedObj;
	

	public ModelDialogBuilder(LinearLayout rootLayout, Context cntxt, Class<TDialogModel> modelClass)
	{
		_rootLayout = rootLayout;
		_context = cntxt;
		_modelClass = modelClass;
		showErrorInDialog =true;
		// If instantiation fails, for example when there is no public no-arg constructor, the
		// error is logged and buildedObj stays null.
		InitializeNewInstanceOfBuildedObj();
	}

	private void InitializeNewInstanceOfBuildedObj() {
		try  
		{
			buildedObj = _modelClass.newInstance();
		} catch(Exception ex) {
			Log.e("ModelDialogBuilderErrorWhenCreateInstanceOfGenericType", ex.getMessage());
		}
	}
	
	/**
	 * A null argument is ignored, so the current model is kept.
	 */
	public void setModelData(TDialogModel data){
		if(data !=null)
		this.buildedObj = data;
	}

	public void BuildModelDialog()
	{
		// The map is fresh for each build, but the root layout is not cleared, so calling this
		// again adds views after the existing ones.
		views =new HashMap<String,DynamicView>();
		buildModelDialog(buildedObj, "");
	}

	private void buildModelDialog(Object objToBuild, String additionalName) 
	{
		Class modelClass = objToBuild.getClass();
		// getFields returns only public fields, inherited ones included; fields without UIHint are
		// skipped below.
		Field[] fields = modelClass.getFields();
		// Fields are ordered by UIHint hintId. Fields without a hint sort before hinted fields,
		// and fields with equal ids keep their relative order.
		Arrays.sort(fields,hintFieldComparator);
		for (Field field : fields) {
				try {
					UIHint field_info = field
							.getAnnotation(UIHint.class);

					if (field_info != null) {
						if(field_info.visible()==false) continue;
						String captionText ="";
						// Set label or text in dialog
						if (  !Utils.isNullOrEmpty(field_info.caption())  ) {

							
							// The caption is a string resource name that is resolved to localized
							// text; an unknown name throws, and the catch then skips the field.
							captionText = Utils.getLocaleString(Utils.getResourceIdFromAttributeOrThrow(field_info.caption(), "string"));
						}
						else
						{
						   captionText=field_info.caption();	
						}
						// A separate label is added only when the view will not draw the caption
						// itself.
						if(Utils.isNullOrEmpty(field_info.caption())==false && field_info.canDisplayCaption()==false)
                           {
							TextView caption = new TextView(_context);
							ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							caption.setLayoutParams(param);
							caption.setText(captionText);
							_rootLayout.addView(caption);
                           }
					// There are three cases. An array without hintView is expanded recursively. An
					// array with hintView gets one view per element, keyed fieldName[i]. Any other
					// value with hintView gets a single view. A non-array hinted field with no
					// hintView adds only its label.
					if (field.get(objToBuild) != null && field.get(objToBuild).getClass().isArray() && Utils.isNullOrEmpty(field_info.hintView()) ) 
					{
						Object[] items = (Object[]) field.get(objToBuild);
						for (int i=0;i<items.length;i++) 
						{
							// The suffix is "[i]" alone and is not appended to additionalName, so
							// nested element fields are keyed by their own name plus this index.
							buildModelDialog(items[i], "["+i+"]");
						}
					}
					else if (field.get(objToBuild) != null && field.get(objToBuild).getClass().isArray() && !Utils.isNullOrEmpty(field_info.hintView()))
					{
						Object[] items = (Object[]) field.get(objToBuild);
						for (int i=0;i<items.length;i++) 
						{
							addField(items[i], "["+i+"]", field, field_info);
						}
					}
					
						//Add field
						else if(Utils.isNullOrEmpty(field_info.hintView())==false)
						{
                          addField(field.get(objToBuild), additionalName, field, field_info);
						}
				    }
				} 
				catch (Exception ex) { 
					// A failure skips only this field, and the loop continues with the next one.
					Log.e("ModelDialogErrorWhenSetDataToDialogFromoGenericObj" , ex.getMessage());
				} 
			}
		}	
	
	protected void addField(Object data,String additionalName,Field field, UIHint field_info) throws Exception 
	{
		String captionText = "";
		if (  !Utils.isNullOrEmpty(field_info.caption())  ) {
			captionText = Utils.getLocaleString(Utils.getResourceIdFromAttributeOrThrow(field_info.caption(), "string"));
		}
		else
		{
		   captionText=field_info.caption();	
		}
		// A hintView without a dot names a class in this package, so "Text_Edit" becomes
		// com.obnoria.erp.dynamicsdata.Text_Edit; the class needs a public no-arg constructor.
		String controlClass = field_info.hintView().contains(".") ?field_info.hintView():"com.obnoria.erp.dynamicsdata."+ field_info.hintView();
       DynamicView edit = (DynamicView)Class.forName(controlClass).newInstance();
        edit.setObjectContainer(buildedObj);
    	// Hint info must go in before setContext, because views such as Text_Edit read it while
    	// creating their widget. setContext must also precede setData, since it creates that
    	// widget.
    	edit.setHintInfo(field_info);
    	edit.setContext(_context);
    	if(field_info.canDisplayCaption())
          edit.setDisplayCaption(captionText);
    	// The annotation's default is used only when the value is null and the default is
    	// non-empty.
    	if(data !=null)
    		edit.setData(data);
    	else if(data == null && !"".equals(field_info.defaultValue()) )
    		edit.setData(field_info.defaultValue());
    	if(edit.getView()!=null)
    	    edit.getView().setVisibility(field_info.visible() ?View.VISIBLE:View.GONE);
    	_rootLayout.addView(edit.getView());
		// A repeated key replaces the earlier view in the map, but both views stay in the layout.
		views.put(field.getName()+additionalName, edit);
    }
  
    public View getModelFieldView(String modelFieldName)
  {
    // Returns null for a key that has no view.
    return	views.get(modelFieldName)!=null?views.get(modelFieldName).getView():null;
  }
   
	// Get data from form dialog to class
	public TDialogModel getModelData() 
	{
		// Errors and validity restart on each call.
		errorsStr = new StringBuilder();
		isValid = true;
		setModelDataFromView(buildedObj,"");

		if(!isValid)
		{
		  if(showErrorInDialog)
			AlertHelper.showSimpleTextOkDialog(_context, Utils.getLocaleString(R.string.dynamic_dialog_error_title), errorsStr.toString(),null);
					
			// Fields that passed validation have already been written, so the model may be partly
			// updated even when null is returned.
			return null;
		}
		return buildedObj;
	}

	// Fill data form dialog to class
	private void setModelDataFromView(Object objToSet, String additionalFieldName) 
	{
		Field[] fields = objToSet.getClass().getFields();
	    for (Field field : fields)
      {
			UIHint field_info = field.getAnnotation(UIHint.class);

			// Only visible data views are read back; other fields keep their model value.
			if (field_info != null && field_info.isDataView() && field_info.visible()) 
			{
				try 
				{
					String viewKey = field.getName()+additionalFieldName;
					
					// For an array field with a hintView, each element view is validated and its
					// value is written back into the array.
					if (field.get(objToSet) != null && field.get(objToSet).getClass().isArray()) 
					{
						Object[] items = (Object[]) field.get(objToSet);
						for (int i=0;i<items.length;i++) {
							
							if (!Utils.isNullOrEmpty(field_info.hintView())) 
							{
								// Element keys omit additionalFieldName, matching the "[i]" suffix
								// that addField used.
								String viewItemKey = field.getName()+"["+i+"]";
								// Validation sees getData, the raw view content, while the model
								// receives getValue.
								Object data = views.get(viewItemKey).getData();
								if(Validatefield(data, field))
									items[i] = views.get(viewItemKey).getValue();
								 else  isValid = false;
							}
							
							else
								setModelDataFromView(items[i], "["+i+"]");
						}
						// Arrays that have element views are finished here; other arrays fall
						// through to the plain key lookup below.
						if(!Utils.isNullOrEmpty(field_info.hintView())) 
						   continue;
					}
					DynamicView view = views.get(viewKey);
					if(view !=null){
					Object data = views.get(viewKey).getData(); 
					if(Validatefield(data, field))
					   field.set(objToSet, views.get(viewKey).getValue());
					 else	isValid  = false;
					}
				} 
				catch (NullPointerException ne) 
				{
					Logger.exception("ModelDialogErrorWhenSetDataFromDialogToGenericObj", ne);
					// Either exception, such as a missing element view, stops processing of the
					// remaining fields of this object.
					break;
				} catch (IllegalAccessException iae) 
				{
					Logger.exception("ModelDialogErrorWhenSetDataFromDialogToGenericObj", iae);
				    break;				
				}
			}
		}
	}
	
	public boolean isValid()
	{
		return isValid;
	}
	
	public  void reBindData(TDialogModel data)
	{
		// A null argument means defaults are bound: a fresh model is created, and non-empty
		// default values take the place of field values.
		boolean bindDefaultData = data == null;
		buildedObj = data;
		if(buildedObj==null)
			InitializeNewInstanceOfBuildedObj();
		// Only top-level fields are looked up, by plain field name, so element views keyed with
		// "[i]" are not refreshed.
		Field[] fields = _modelClass.getFields();
		for (Field field : fields)
        {
			UIHint field_info = field.getAnnotation(UIHint.class);
			if (field_info != null && field_info.isDataView())
			{
				try
				{	
						DynamicView view = views.get(field.getName());
						if(view !=null){
						
					      if(bindDefaultData &&  field_info.defaultValue().length()>0)
						    view.setData(field_info.defaultValue());
					      else
						    view.setData(buildedObj != null ? field.get(buildedObj): null);
						}
                 }
				catch (Exception ex)
				{
					Log.e("ModelDialogErrorWhenSetDataFromDialogToGenericObj", ex.getMessage());
				}
			}
		}
	}
	
	private boolean Validatefield(Object data,Field field)
	{
		 boolean isValidField =true;
		for ( Annotation anotation : field.getAnnotations() )
		{	
			if( anotation instanceof FieldValidator)
			{
					
				FieldValidator  field_validator =(FieldValidator ) anotation;
				if(field_validator != null && field_validator.fieldValidator().length()>0)
				{
					
				 // A value of "A;B" runs com.obnoria.erp.validators.A and then B. The first
				 // failure stops the loop, and its message is appended to errorsStr.
				 String[] validators = field_validator.fieldValidator().split(";");
				try 
				{
					for (String validator_name : validators) 
					{
					    IValidator validator = (IValidator) Class.forName("com.obnoria.erp.validators."+validator_name).newInstance();
					    
						validator.setValiDationObject(data) ;
						validator.setContainerObject(buildedObj);
						validator.setValiDationParam(field_validator.validatorParam());
						
						// The message resource is resolved for each validator; an empty name gives
						// an empty message.
						String errorMsg = Utils.isNullOrEmpty(field_validator.errorMeaage())?"":LiteErp.getLocaleString(Utils.getResourceIdFromAttributeOrThrow(field_validator.errorMeaage(), "string"));
						validator.setErrorMessage(errorMsg);
						validator.validate();
						if(!validator.isValid())
							{
							errorsStr.append(validator.getErrorMessage()	+"\n");
							isValidField=false;
							break;
							}
					}
				} catch (Exception e) 
				{
					 // An exception ends the remaining validators for this field without marking
					 // it invalid.
					 Log.e("ModelDialogErrorWhenValidateDialogModelObj", "\nField :"+field.getName()+"\n:value"+data+"\nError :"+e.getMessage());
				}
				}
			}
		}
		return isValidField;
	}
	
	/**
	 * Hints with ids 2, none and 1 sort as none, 1, 2.
	 */
	private final Comparator<Field> hintFieldComparator = new Comparator<Field>() {
		@Override
		public int compare(Field field1, Field field2) {
			UIHint fieldHint1 = field1.getAnnotation(UIHint.class);
			UIHint fieldHint2 = field2.getAnnotation(UIHint.class);
			// Fields without a hint come first; hinted fields are ordered by hintId.
			if (fieldHint1 == null || fieldHint2 == null)
				return Boolean.compare(fieldHint1 != null, fieldHint2 != null);
			return Integer.compare(fieldHint1.hintId(), fieldHint2.hintId());
		}
	};
}
