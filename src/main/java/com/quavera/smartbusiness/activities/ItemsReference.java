package com.quavera.smartbusiness.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quavera.smartbusiness.Constants;
import com.quavera.smartbusiness.MyMetadata;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.ItemsDocumentTableTable;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.quavera.smartbusiness.data.references.StockroomsTable;
import com.quavera.smartbusiness.dialogs.OrderItemCountDialog;
import com.quavera.smartbusiness.models.ItemsDocumentModel;
import com.quavera.smartbusiness.models.ItemsReferenceModel;
import com.quavera.smartbusiness.models.OrderItemsModel;
import com.obnoria.erp.activities.DocumentException;
import com.obnoria.erp.activities.MultiSelectReference;
import com.obnoria.erp.activities.ReferenceActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.settings.ReferenceImageSettings;
import com.obnoria.erp.widgets.tabletree.Cell;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Items (goods) reference. As a reference it lists the items with one column per price type and
 * the rest in stock, edits the item prices together with the item and shows the item picture in
 * the card. Opened by a document for multi-select (request code 20) it lists the items joined
 * with the document's item lines at the document's price type and stockroom; a click on an item
 * asks its quantity, packaging and price and writes the line into the document.
 */
public class ItemsReference extends ReferenceActivity<ItemsTable> {

	/**
	 * Stockroom (StockroomsTable) whose rest is shown in multi-select mode; without it the rest of
	 * all stockrooms is shown.
	 */
	public static final String EXTRA_STOCK_ROOM = "extra_stock_room";

	/**
	 * The document line's row id, read through the join; 0 (a NULL join) means the item has no
	 * line in the document yet.
	 */
	private static final String DOC_ITEMS_ID_FIELD = BaseColumns._ID;

	/**
	 * Bar code scanner application (ZXing) started for the bar code pick list, and its result
	 * extra.
	 */
	protected static final String BAR_CODE_SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	protected static final String BAR_CODE_SCAN_RESULT = "SCAN_RESULT";
	protected static final String BAR_CODE_SCANNER_PACKAGE = "com.google.zxing.client.android";
	/**
	 * onActivityResult tells the scan result apart by this code and passes every other code to the
	 * base class.
	 */
	protected static final int REQUEST_CODE_BAR_CODE_SCAN = REQUEST_CODE_USER + 1;

	@Override
	public ItemsReferenceModel getModel() {
		return (ItemsReferenceModel) super.getModel();
	}

	protected boolean isMultiSelectMode() {
		return requestCode == MULTI_SELECT_MODE;
	}

	/**
	 * The pick list opened by a document's bar code button.
	 */
	protected boolean isBarCodeMode() {
		// Only a multi-select list can be the bar code pick list, so this also implies the
		// document extras are present.
		return isMultiSelectMode() && MyMetadata.REF_DOC_BAR_CODE_ITEMS.equals(getMetadata().getName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isMultiSelectMode()) {
			LiteErp.getConfiguration().getAssistenDialogManager().showDialog(false,
					Constants.Keys.AssistentDialogsKeys.ADD_PRODUCT_COUNT_FOR_DOC, this, null);
		}
		// The scanner starts only on first creation, so recreating the screen, for example on
		// rotation, does not open it again.
		if (isBarCodeMode() && savedInstanceState == null) {
			startBarCodeScan();
		}
	}

	/**
	 * In the bar code pick list a scanned (or typed) code adds one piece of its item to the
	 * document.
	 */
	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		super.onInitViews(savedInstanceState);
		if (isBarCodeMode()) {
			EditText etBarCodeText = (EditText) findViewById(R.id.etBarCodeText);
			etBarCodeText.setVisibility(View.VISIBLE);
			etBarCodeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// DONE comes from the soft keyboard with a null event; for a hardware Enter
					// only the key-down counts, so the key-up does not add a second piece.
					if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						addItemByBarCode(v.getText().toString());
						return true;
					}
					return false;
				}
			});
		}
	}

	protected void startBarCodeScan() {
		try {
			// Thrown when no installed app handles the scan action.
			startActivityForResult(new Intent(BAR_CODE_SCAN_ACTION), REQUEST_CODE_BAR_CODE_SCAN);
		} catch (ActivityNotFoundException e) {
			AlertHelper.yesNoAlert(this, R.string.bar_code_install_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						try {
							// A device with no store app throws here too, and that is only logged.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BAR_CODE_SCANNER_PACKAGE)));
						} catch (ActivityNotFoundException ex) {
							Logger.exception(ex);
						}
					}
				}
			}).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_BAR_CODE_SCAN) {
			// A cancelled scan adds nothing. The code is put in the text field so it can be
			// corrected and sent again with Enter.
			if (resultCode == RESULT_OK && data != null) {
				String barCode = data.getStringExtra(BAR_CODE_SCAN_RESULT);
				((EditText) findViewById(R.id.etBarCodeText)).setText(barCode);
				addItemByBarCode(barCode);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The code must name exactly one item; its line in the document gets one more piece at the
	 * document's price type.
	 */
	protected void addItemByBarCode(String barCode) {
		List<EmptyTable> items;
		try {
			// Exact match on the bar code column; the count of rows decides between not found,
			// ambiguous and add.
			items = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(ItemsTable.class).getDao()
					.queryForEq(ItemsTable.BAR_CODE, barCode);
		} catch (SQLException e) {
			Logger.exception(e);
			// On a query failure nothing is added and no alert is shown.
			return;
		}
		if (items.size() == 0) {
			AlertHelper.simpleAlert(this, R.string.item_not_found_by_bar_code, null).show();
		} else if (items.size() > 1) {
			AlertHelper.simpleAlert(this, R.string.items_with_equal_bar_code, null).show();
		} else {
			ItemsDocumentModel docModel = getDocumentModel();
			docModel.addItemCountByItemId(items.get(0).getId(), 1, docModel.getTable().getCatPrice());
			// Re-queries the list so the joined count column shows the new quantity.
			getTableView().getChildrenView().updateCursor(null);
		}
	}

	@Override
	protected void initTableView(Bundle savedInstanceState) {
		if (!isMultiSelectMode()) {
			super.initTableView(savedInstanceState);
		} else if (getModel().getDaoModel() != null) {
			initColumnSettings();

			ItemsDocumentModel docModel = getDocumentModel();
			long priceId = docModel.getTable().getCatPrice();
			// A price id of 0 or less means the document has no price type yet, and the model
			// keeps its own price selection.
			if (priceId > 0) {
				getModel().selectPrice(priceId);
			}
			if (docModel.getTable().getCounterpart() != null) {
				getModel().setSelectedCounterpart(docModel.getTable().getCounterpart().getId());
			}

			// Extras must exist in multi-select mode. The stockroom may be absent (null), which
			// shows the rest of all stockrooms.
			StockroomsTable stockRoom = (StockroomsTable) getIntent().getExtras().getSerializable(EXTRA_STOCK_ROOM);
			String sqlTemplate = new OrderItemsModel().getOrderItemsSql(priceId, stockRoom, getExtraDocTableName(), 0, 0);

			getTableView().setSqlTemplate(ItemsTable.class, sqlTemplate,
					ReferenceModel.topParentCode, getModel().getSqLTemplateWithouHierarchy(sqlTemplate));
			getTableView().init(getTableState(savedInstanceState, getTableView()));
			getTableView().setColorColumn(COLOR_COLUMN_NAME);

			String[] docFields = getIntent().getExtras().getStringArray(MultiSelectReference.EXTRA_DOC_FIELDS);
			if (docFields != null) {
				// The document columns come through the join under aliased names, so the marked
				// columns must use the same aliases.
				String[] markedColumns = new String[docFields.length];
				for (int i = 0; i < docFields.length; i++) {
					markedColumns[i] = ReferenceModel.getAsJoinFieldName(getExtraDocTableName(), docFields[i]);
				}
				getTableView().setMarkedColumns(markedColumns);
			}
			registerForContextMenu(getTableView().getChildrenView());
		}
	}

	/**
	 * Items with their price columns and rest, as a hierarchy of groups.
	 */
	@Override
	protected void setTableViewSql() {
		getTableView().setSqlTableByCustomSqlTemplate(getMetadata().getTableName(),
				getModel().getSqlTemplate(), ReferenceModel.topParentCode);
	}

	protected String getExtraDocTableName() {
		return getIntent().getExtras().getString(MultiSelectReference.EXTRA_DOC_TABLE_NAME);
	}

	protected ItemsDocumentModel getDocumentModel() {
		// The cast needs the document that opened this list to have an items document model.
		return (ItemsDocumentModel) MultiSelectReference.getDocumentModel();
	}

	/**
	 * The joined document columns are not shown in the item card.
	 */
	@Override
	protected ArrayList<String> getExtraFields() {
		ArrayList<String> result = super.getExtraFields();
		if (isMultiSelectMode()) {
			String docTableName = getExtraDocTableName();
			result.add(ReferenceModel.getAsJoinFieldName(docTableName, ItemsDocumentTableTable.FACTOR));
			result.add(ReferenceModel.getAsJoinFieldName(docTableName, ItemsDocumentTableTable.COUNT));
			result.add(ReferenceModel.getAsJoinFieldName(docTableName, ItemsDocumentTableTable.PRICE));
			result.add(ReferenceModel.getAsJoinFieldName(docTableName, DOC_ITEMS_ID_FIELD));
		}
		return result;
	}

	@Override
	protected ReferenceImageSettings getDetailReferenceImagePath() {
		return (ReferenceImageSettings) LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("PRODUCT_IMAGES_SETTINGS");
	}

	/**
	 * The editor shows one price field per price type, filled from the item's saved prices.
	 */
	@Override
	protected void processReferenceBeforeEdit(EmptyTable refTable) {
		((ItemsTable) refTable).setPrices(ItemsReferenceModel.getItemPrices(refTable.getId()));
	}

	/**
	 * Runs after the item is saved, so a new item already has its id.
	 */
	@Override
	protected void processReferenceAfterEdit(EmptyTable refTable, boolean isNew) {
		ItemsReferenceModel.savePrices(refTable.getId(), ((ItemsTable) refTable).getPrices());
		// Refreshes the list so the price columns show the prices just saved.
		getTableView().getChildrenView().updateCursor(null);
	}

	@Override
	public void onTableItemClick(int position, Cell cell, TableTreeChildrenView.ItemTag it) {
		if (isMultiSelectMode()) {
			showItemCountDialog(position);
		} else {
			super.onTableItemClick(position, cell, it);
		}
	}

	/**
	 * A line already in the document starts from its count, packaging factor and price; a new
	 * line from the default factor and the item's price of the document's price type. OK writes
	 * the line (a count of 0 removes it) and refreshes the list.
	 */
	protected void showItemCountDialog(final int position) {
		// The adapter shares one cursor between rows, so it is positioned on the clicked row
		// first.
		final Cursor cursor = getCursorAt(position);
		final String docTableName = getExtraDocTableName();
		final long docItemsId = getLong(cursor, ReferenceModel.getAsJoinFieldName(docTableName, DOC_ITEMS_ID_FIELD));

		// The model reads the cursor's current row, so everything needed later is copied into
		// locals before detaching.
		getModel().attachCursor(cursor);
		final long itemId = getModel().getId();
		String itemName = getModel().getName();
		// A new line starts from a count of 0.
		double count = 0;
		double factor;
		Double price;
		if (docItemsId != 0) {
			count = getDouble(cursor, ReferenceModel.getAsJoinFieldName(docTableName, ItemsDocumentTableTable.COUNT));
			factor = getDouble(cursor, ReferenceModel.getAsJoinFieldName(docTableName, ItemsDocumentTableTable.FACTOR));
			price = getDouble(cursor, ReferenceModel.getAsJoinFieldName(docTableName, ItemsDocumentTableTable.PRICE));
		} else {
			factor = getModel().getDefaultKoef();
			price = getModel().getPrice();
		}
		// Packaging is an item column and is read for new and existing lines alike.
		double packaging = getDouble(cursor, ItemsTable.PACKAGING);
		String additionalInfo = getModel().getAdditionalInfoData();
		getModel().detachCursor();

		// 0 stands for a document with no counterpart.
		long counterpartId = getDocumentModel().getTable().getCounterpart() != null
				? getDocumentModel().getTable().getCounterpart().getId() : 0;

		final OrderItemCountDialog dialog = new OrderItemCountDialog(this);
		dialog.setPackaging(packaging);
		dialog.setAdditionalInfoData(additionalInfo);
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter moves the cursor while rows are drawn, so the row is selected again.
				Cursor itemCursor = getCursorAt(position);
				getModel().attachCursor(itemCursor);
				try {
					// docItemsId is taken when the dialog opened; 0 tells addItemCount to create
					// the line.
					getDocumentModel().addItemCount(docItemsId, getModel(), itemCursor,
							dialog.getSelectedItemCount(), dialog.getKoef(), dialog.getPrice());
				} catch (DocumentException e) {
					Logger.exception(e);
					AlertHelper.simpleAlertText(ItemsReference.this, e.getMessage(), null).show();
				} finally {
					// Detached even when the document rejects the line.
					getModel().detachCursor();
				}
				// Closing and refreshing run after a DocumentException too, so the alert stays
				// over the refreshed list.
				dialog.closeDialog();
				getTableView().getChildrenView().updateCursor(null);
			}
		});
		dialog.showSelectItemCountDialog(count, new OrderItemCountDialog.DialogCounterpartItemInfo(
				counterpartId, itemId, itemName, price, factor));
	}

	private Cursor getCursorAt(int position) {
		Cursor cursor = (Cursor) getTableView().getChildrenView().getAdapter().getItem(position);
		cursor.moveToPosition(position);
		return cursor;
	}

	/**
	 * An item with no line in the document has NULL joined columns, read as 0.
	 */
	private static long getLong(Cursor cursor, String column) {
		// Throws IllegalArgumentException when the column is not in the query, as with the joined
		// columns outside multi-select mode.
		return cursor.getLong(cursor.getColumnIndexOrThrow(column));
	}

	private static double getDouble(Cursor cursor, String column) {
		// Like getLong, a NULL joined column gives 0.
		return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
	}

	/**
	 * In multi-select mode the OK item closes the list and the menu add-ons are not offered.
	 */
	@Override
	protected void onMenuCreated(Menu menu) {
		if (isMultiSelectMode()) {
			// The base menu set-up is skipped entirely here.
			menu.findItem(R.id.ok).setVisible(true);
		} else {
			super.onMenuCreated(menu);
		}
	}
}
