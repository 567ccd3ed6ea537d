package com.obnoria.erp.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.annotations.FieldValidator;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.helpers.Utils;

/**
 * Persisted display settings for one column of one table and layout. These rows are sorted by
 * position.
 */
@DatabaseTable(tableName = "column_settings")
public class ColumnSettings implements EmptyTable, Comparable<ColumnSettings> {
  /**
   * Alignment values stored in align: left 0, center 1, right 2.
   */
  public static final int CENTER_ALING = 1;
  public static final int LEFT_ALING = 0;
  public static final int RIGHT_ALING = 2;
  /**
   * Values stored in type. TYPE_WIDGET columns also carry widget_type, which setWidgetType sets.
   */
  public static final int TYPE_BOOLEAN = 4;
  public static final int TYPE_DATE = 3;
  public static final int TYPE_INTEGER = 1;
  public static final int TYPE_REAL = 2;
  public static final int TYPE_TEXT = 0;
  public static final int TYPE_WIDGET = 10;
  public static final int WIDGET_CHECKBOX = 11;
  public static final String TABLE = "table";
  public static final String LAYOUT = "layout";
  public static final String COLUMN_NAME = "column_name";
  public static final String WRAP_TEXT = "wrap_text";
  public static final String STRETCHABLE = "stretchable";
  public static final String FROM_NEW_LINE = "from_new_line";
  public static final String VISIBLE = "visible";
  public static final String ALIGN = "align";
  public static final String POSITION = "position";
  /**
   * Holds the same string as COLUMN_NAME, so either constant names the same database column.
   */
  public static final String TABLECOLUMN_NAME = "column_name";
  public static final String DISPLAY_NAME = "display_name";
  public static final String TABLECOLUMN_INDEX = "table_column_index";
  public static final String DECIMAL_MASK = "decimal_mask";

  public static final String VIEW_TYPE = "view_type";
  public static final String DYNAMIC = "dynamic";

  @DatabaseField(columnName = TABLE, index=true)
  public String table;

  @DatabaseField(canBeNull = true, columnName = LAYOUT, index=true)
  public String layout;

  @DatabaseField
  private String column_name;

  @UIHint(caption = "column_new_name", hintId = 1, hintView = "Text_Edit")
  @DatabaseField
  public String display_name;

  /**
   * The regex accepts only digits, so negative widths are rejected when the field is validated.
   */
  @UIHint(caption = "column_width", hintId = 3, hintView = "IntText_Edit")
  @DatabaseField
  @FieldValidator(fieldValidator = "RegularStrExpressioneValidator", validatorParam = "^\\d+$",
      errorMeaage = "validation_width_is_numeric")
  public int width;

  @UIHint(caption = "is_visible", hintId = 2, hintView = "Check_Box", canDisplayCaption = true, defaultValue = "true")
  @DatabaseField
  public boolean visible;

  @UIHint(caption = "begin_from_new_line", hintId = 6, hintView = "Check_Box", canDisplayCaption = true)
  @DatabaseField(columnName = FROM_NEW_LINE)
  public boolean from_new_line;

  @UIHint(caption = "column_num", hintId = 7, hintView = "IntText_Edit")
  @DatabaseField(columnName = POSITION, index=true)
  @FieldValidator(fieldValidator = "RegularStrExpressioneValidator", validatorParam = "^\\d+$",
      errorMeaage = "validation_number_column_is_numeric")
  public int position;

  @UIHint(caption = "column_aligment", hintId = 8, hintView = "IntAligne_DropDown")
  @DatabaseField
  public int align;

  @UIHint(caption = "column_type", hintId = 9, hintView = "TableTypes_DropDown")
  @DatabaseField
  public int type;

  @UIHint(caption = "stretchable", hintId = 4, hintView = "Check_Box", canDisplayCaption = true, defaultValue = "false")
  @DatabaseField(columnName = STRETCHABLE)
  public boolean stretchable;

  @Deprecated
  @DatabaseField(columnName = WRAP_TEXT)
  public boolean wrap_text;

  @UIHint(caption = "num_mask", hintId = 77, hintView = "Text_Edit")
  @DatabaseField
  private String decimal_mask;

  @DatabaseField
  private int widget_type;

  @DatabaseField
  private boolean dynamic;

  /**
   * Orders rows by position in ascending order, and equal positions compare as 0. It uses
   * comparisons rather than subtraction, so extreme int values cannot overflow.
   */
  @Override
  public int compareTo(ColumnSettings another) {
    return position < another.position ? -1 : position == another.position ? 0 : 1;
  }

  @DatabaseField(generatedId = true)
  private long _id;

  private static final long serialVersionUID = 1L;

  public ColumnSettings () {
    setDefault();
  }

  public ColumnSettings(String table, String layout, String columnName, int position) {
    setDefault();
    this.table = table;
    this.layout = layout;
    this.column_name = columnName;
    this.position = position;

  }

  /**
   * Defaults are layout "", width 100, visible, not from a new line, left aligned, text type. Only
   * the no-arg and four-argument constructors apply them.
   */
  private void setDefault () {
    this.layout = "";
    this.width = 100;
    this.visible = true;
    this.from_new_line = false;
    this.align = LEFT_ALING;
    this.type = TYPE_TEXT;
  }

  /**
   * Skips setDefault. Every field not passed in keeps its Java default: 0, false or null.
   */
  public ColumnSettings(String table, String layout, String columnName, int width, boolean visible, boolean fromNewLine, int position,
                        int align, int type) {

    this.table = table;
    this.layout = layout;
    this.column_name = columnName;
    this.width = width;
    this.visible = visible;
    this.from_new_line = fromNewLine;
    this.position = position;
    this.align = align;
    this.type = type;
  }

  /**
   * Also skips setDefault. The extra arguments set stretchable and the deprecated wrap_text.
   */
  public ColumnSettings(String table, String layout, String columnName, int width, boolean visible, boolean fromNewLine, int position,
                        int align, int type, boolean stretcheable, boolean wrapText) {
    this.table = table;
    this.layout = layout;
    this.column_name = columnName;
    this.width = width;
    this.visible = visible;
    this.from_new_line = fromNewLine;
    this.position = position;
    this.align = align;
    this.type = type;
    this.stretchable = stretcheable;
    this.wrap_text = wrapText;
  }

  @Override
  public long getId() {
    return _id;
  }

  /**
   * Get the value of table.
   * @return the value of table.
   */
  public String getTable() {
    return table;
  }

  /**
   * Set the value of table.
   * @param table the new value of table.
   */
  public ColumnSettings setTable(String table) {
    this.table = table;
    return this;
  }

  /**
   * Get the value of layout.
   * @return the value of layout.
   */
  public String getLayout() {
    return layout;
  }

  /**
   * Set the value of layout.
   * @param ref_layout the new value of layout.
   */
  public ColumnSettings setLayout(String ref_layout) {
    this.layout = ref_layout;
    return this;
  }

  /**
   * Get the value of width.
   * @return the value of width.
   */
  public int getWidth() {
    return width;
  }

  /**
   * Set the value of width.
   * @param width the new value of width.
   */
  public ColumnSettings setWidth(int width) {
    this.width = width;
    return this;
  }

  /**
   * Get the value of column_name.
   * @return the value of column_name.
   */
  public String getColumnName() {
    return column_name;
  }

  /**
   * Set the value of column_name.
   * @param column_name the new value of column_name.
   */
  public ColumnSettings setColumnName(String column_name) {
    this.column_name = column_name;
    return this;
  }

  /**
   * Get the value of display_name.
   *
   * Falls back to the string resource named by column_name when display_name is empty.
   * @return the value of display_name.
   */
  public String getDisplayName() {
    // The resource lookup by column_name always runs. A non-empty display_name then replaces its
    // result.
    String displayName;
    displayName = Utils.getStringResourceTextByResourceName(column_name);
    if(!Utils.isNullOrEmpty(display_name)) {
      displayName = display_name;
    }

    return displayName;
  }


  /**
   * Set the value of display_name.
   * @param display_name the new value of display_name.
   */
  public ColumnSettings setDisplayName(String display_name) {
    this.display_name = display_name;
    return this;
  }


  /**
   * Get the value of visible.
   *
   * True - if column show in table row.
   * @return the value of visible.
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * Set the value of visible.
   * @param visible the new value of visible.
   */
  public ColumnSettings setVisible(boolean visible) {
    this.visible = visible;
    return this;
  }


/**
   * Get the value of from_new_line.
   *
   * True - if begin data of column from new line.
   * @return the value of from_new_line.
   */
  public boolean isFromNewLine() {
    return from_new_line;
  }


  /**
   * Set the value of from_new_line.
   *
   * True - if begin data of column from new line.
   * @param fromNewLine the new value of from_new_line.
   */
  public ColumnSettings setFromNewLine(boolean fromNewLine) {
    this.from_new_line = fromNewLine;
    return this;
  }


  /**
   * Get the value of position.
   * @return the value of position.
   */
  public int getPosition() {
    return position;
  }


  /**
   * Set the value of position.
   * @param show_position the new value of position.
   */
  public ColumnSettings setPosition(int show_position) {
    this.position = show_position;
    return this;
  }


  /**
   * Get the value of aling.
   *
   * - Enum on view - list
   * - 0 - Left
   * - 1 - Center
   * - 2 - Rigth
   * @return the value of aling.
   */
  public int getAlign() {
    return align;
  }


  /**
   * Set the value of aling.
   *
   * Enum on view - list
   * - 0 - Left
   * - 1 - Center
   * - 2 - Rigth
   */
  public ColumnSettings setAlign(int align) {
    this.align = align;
    return this;
  }


  /**
   * Get the value of decimal_mask.
   * @return the value of decimal_mask.
   */
  public String getDecimalMask() {
    return decimal_mask;
  }


  /**
   * Set the value of type.
   *
   * Type of column.
   * @param type the new value of type.
   */
  public ColumnSettings setType(int type) {
    this.type = type;
    return this;
  }
  /**
   * Get the value of type.
   *
   * Type of column.
   * @return the value of type.
   */
  public int getType() {
    return type;
  }

  /**
   * Set the value of decimal_mask.
   * @param decimal_mask the new value of decimal_mask.
   */
  public ColumnSettings setDecimalMask(String decimal_mask) {
    this.decimal_mask = decimal_mask;
    return this;
  }

  /**
   * Set the value of stretchable.
   * @param stretcheable the new value of stretchable.
   */
  public ColumnSettings setStretcheable(boolean stretcheable) {
    this.stretchable = stretcheable;
    return this;
  }
  /**
   * Get the value of stretchable.
   * @return the value of stretchable.
   */
  public boolean isStretcheable() {
    return stretchable;
  }

  /**
   * Set the value of wrap_text.
   *
   * True - if need text in wrap view (breake by words)
   * @param wrapText the new value of wrap_text.
   */
  public ColumnSettings setWrapText(boolean wrapText) {
    this.wrap_text = wrapText;
    return this;
  }
  /**
   * Get the value of wrap_tex.
   *
   * True - if need text in wrap view (breake by words)
   * @return the value of wrap_text.
   */
  public boolean isWrapText() {
    return wrap_text;
  }


  public int getWidgetType() {
    return widget_type;
  }

  /**
   * The column type must already be TYPE_WIDGET, so call setType before this. Setting a widget
   * also marks the column dynamic.
   */
  public ColumnSettings setWidgetType(int view_type) {
    // Throws IllegalArgumentException otherwise, and leaves widget_type and dynamic unchanged.
    if (type != ColumnSettings.TYPE_WIDGET) {
      throw new IllegalArgumentException("Type of column should be TYPE_WIDGET");
    }

    this.dynamic = true;
    this.widget_type = view_type;
    return this;
  }

  public boolean isDynamic() {
    return dynamic;
  }

  public ColumnSettings setDynamic(boolean dynamic) {
    this.dynamic = dynamic;
    return this;
  }
}
