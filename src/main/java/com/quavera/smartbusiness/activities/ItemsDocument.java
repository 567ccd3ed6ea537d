package com.quavera.smartbusiness.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavera.smartbusiness.MyMetadata;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.documents.ItemsDocumentTable;
import com.quavera.smartbusiness.data.documents.ItemsDocumentTableTable;
import com.quavera.smartbusiness.data.documents.OrderSum;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.dialogs.OrderItemCountDialog;
import com.quavera.smartbusiness.docsubtables.presenters.DocPaymentItemsPresenter;
import com.quavera.smartbusiness.models.ItemsDocumentModel;
import com.quavera.smartbusiness.settings.BarCodeSettings;
import com.obnoria.erp.activities.DocumentActivity;
import com.obnoria.erp.activities.DocumentException;
import com.obnoria.erp.activities.TableActivityListener;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.dialogs.FilterTableDialog;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.LocaleHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.AssistentDialogManager;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.SubTable;
import com.obnoria.erp.widgets.ReferenceListSpinner;
import com.obnoria.erp.widgets.tabletree.Cell;
import com.obnoria.erp.widgets.tabletree.CursorUpdateListener;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * Base screen of the documents with an items sub-table (order, sale, purchase): counterpart,
 * notes, items picked from the items reference, discounts, totals and, where the metadata has a
 * "payment_items" sub-table, the payments made for the document. The subclasses (SaleDocument,
 * PurchaseDocument, OrderDocument) inflate their tabs and head fields.
 */
public abstract class ItemsDocument extends DocumentActivity implements DocPaymentItemsPresenter.PaymentsSumChanged {

	/**
	 * Intent extra; when it is missing, the counterpart stays editable.
	 */
	private static final String EXTRA_EDITABLE = "editable";

	/**
	 * Set only by changePaymentsSum; it stays 0 until the payments presenter reports a sum.
	 */
	private double paidSum;

	@Override
	public ItemsDocumentModel getModel() {
		return (ItemsDocumentModel) super.getModel();
	}

	public ItemsDocumentTable getTable() {
		return getModel().getTable();
	}

	public TableTreeLayout getItemsTable() {
		return (TableTreeLayout) findViewById(getMetadata().getSubTable(MyMetadata.DOC_SUBTABLE_ITEMS).getTableTreeViewId());
	}

	/**
	 * Sum of the payments listed in the payments tab, as last reported by its presenter.
	 */
	public double getPaidSum() {
		return paidSum;
	}

	/**
	 * The paid sum is shown in the payments tab and in the head.
	 */
	@Override
	public void changePaymentsSum(double cost) {
		paidSum = cost;
		((TextView) findViewById(R.id.paids_val)).setText(Utils.getRoundedDecimalString(cost));
		((TextView) findViewById(R.id.paidSum)).setText(Utils.getRoundedDecimalString(cost));
	}

	/**
	 * Builds text like "<title> 15 <from> 01.02.2024", as RouteDocumentActivity does.
	 */
	public String getDocumentDescription() {
		String text = "{doc} {number} {from} {date}";
		HashMap<String, String> tags = new HashMap<String, String>();
		tags.put("{doc}", Utils.getLocaleString(getMetadata().getLayout().getTitleId()));
		tags.put("{number}", getTable().getNumber());
		tags.put("{from}", getResources().getString(R.string.text_from));
		tags.put("{date}", Utils.getDateString(getTable().getDateTime()));
		return Utils.replaceTemplate(text, tags);
	}

	protected View.OnClickListener onCounterpartClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectFromReference(v, MyMetadata.REF_COUNTERPARTS, new TableActivityListener() {
				@Override
				public void onTableItemSelected(int viewId, EmptyTable selectedRecord) {
					setCounterpart((CounterpartsTable) selectedRecord);
					getModel().setModified(true);
				}
			});
		}
	};

	private View.OnClickListener onAddItemsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			addItems();
		}
	};

	/**
	 * A payment is made for the counterpart of the document, so none can be added before the
	 * counterpart is chosen.
	 */
	private View.OnClickListener onAddPaymentClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The notes field is written into the table before the payment row is added.
			updateModelTable();
			if (getTable().getCounterpart() == null) {
				AlertHelper.simpleAlert(ItemsDocument.this, R.string.alert_cant_add_payments, null).show();
			} else {
				getMetadata().getSubTable(ItemsDocumentModel.PAYMENT_SUB_TABLE).getModel()
						.addNewSubTableItem(getMetadata(), getModel(), null);
			}
		}
	};

	/**
	 * The barcode help is shown first while it is switched on; the pick list of items by barcode
	 * opens after its OK, or at once when the help is off.
	 */
	private View.OnClickListener onAddItemsByBarCodeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AssistentDialogManager.OnClickListener onHelpOk = new AssistentDialogManager.OnClickListener() {
				@Override
				public void onClick() {
					startItemsMultiSelect(MyMetadata.REF_DOC_BAR_CODE_ITEMS);
				}
			};
			if (!LiteErp.getConfiguration().getAssistenDialogManager()
					.showDialog(true, "BAR_CODE_SCAN_INFO", ItemsDocument.this, onHelpOk)) {
				startItemsMultiSelect(MyMetadata.REF_DOC_BAR_CODE_ITEMS);
			}
		}
	};

	/**
	 * A click on an item row opens the quantity dialog for that row.
	 */
	private TableTreeLayout.Listener itemsTableListener = new TableTreeLayout.Listener() {
		@Override
		public void onFilterDialogInit(FilterTableDialog filterDialog) {
		}

		@Override
		public void onTableCellDataBinding(Cell cell, TableTreeChildrenView.ItemTag tag, Cursor cursor) {
		}

		@Override
		public void onTableItemClick(int position, Cell view, TableTreeChildrenView.ItemTag tag) {
			// tag.id is the id of the row in the items sub-table.
			editItemCount(tag.id);
		}
	};

	@Override
	protected void initializeAddMenuItemByBarCode(ImageView menuAdd) {
		BarCodeSettings settings = (BarCodeSettings) LiteErp.getConfiguration().getSettingsManager()
				.getSettingsInstance("BAR_CODE_SETTINGS");
		menuAdd.setVisibility(settings.showBarCodeButton ? View.VISIBLE : View.GONE);
		menuAdd.setOnClickListener(onAddItemsByBarCodeClick);
	}

	/**
	 * Subclasses inflate their tabs first and call this last. The totals are recounted after every
	 * reload of the items list, so they follow picks, edits, discounts and deletions.
	 */
	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		findViewById(R.id.add_items).setOnClickListener(onAddItemsClick);
		// Documents without a payments sub-table get no handler on the payment button.
		if (getMetadata().getSubTable(ItemsDocumentModel.PAYMENT_SUB_TABLE) != null) {
			findViewById(R.id.button_add_payment).setOnClickListener(onAddPaymentClick);
		}
		TableTreeLayout itemsTable = getItemsTable();
		itemsTable.setListener(itemsTableListener);
		itemsTable.getChildrenView().setOnCursorUpdated(new CursorUpdateListener() {
			@Override
			public void cursorIsUpdated() {
				updateDocumentSum();
			}
		});
		super.onInitViews(savedInstanceState);
	}

	@Override
	protected void updateView(boolean isNew) {
		((TextView) findViewById(R.id.number)).setText(getDocumentDescription());
		updateCounterpartView();
		((EditText) findViewById(R.id.info)).setText(getTable().getInfo());
		super.updateView(isNew);
	}

	@Override
	public void updateModelTable() {
		String info = getTextData(R.id.info);
		String oldInfo = getTable().getInfo();
		if (info == null ? !Utils.isNullOrEmpty(oldInfo) : !info.equals(oldInfo)) {
			getTable().setInfo(info);
			getModel().setModified(true);
		}
	}

	/**
	 * A counterpart (from a route trade point) only fills the counterpart. Another items document
	 * (a journal inheritance) gives its counterpart, price category, notes and item rows. With the
	 * "editable" extra false the counterpart can not be changed afterwards.
	 */
	@Override
	protected void onBaseOnDocument(EmptyTable baseDocTable) {
		Bundle extras = getIntent().getExtras();
		if (baseDocTable instanceof CounterpartsTable) {
			setCounterpart((CounterpartsTable) baseDocTable);
		} else if (baseDocTable instanceof ItemsDocumentTable) {
			ItemsDocumentTable baseTable = (ItemsDocumentTable) baseDocTable;
			getTable().setCounterpart(baseTable.getCounterpart());
			getTable().setCatPrice(baseTable.getCatPrice());
			getTable().setInfo(baseTable.getInfo());
			// The extras must carry the base document name here. They select the metadata of the
			// base document, whose items table name is used as the source of the copy.
			Document baseDocument = LiteErp.getMetadataManager().getDocuments().get(extras.getString(EXTRA_BASE_DOC_NAME));
			String baseItemsTableName = LiteErpOrmHelper.getTableName(
					baseDocument.getSubTable(MyMetadata.DOC_SUBTABLE_ITEMS).getTableClass());
			// Item rows of the base document id are copied into the items of this document.
			getModel().fillSubTableFromTable(getModel().getId(), baseTable.getId(), baseItemsTableName);
			// The reload triggers the cursor listener, which recounts the totals for the copied
			// rows.
			getItemsTable().updateCursor(null);
		}
		// Every base marks the document modified, so it is saved even if the user changes nothing.
		getModel().setModified(true);
		if (!extras.getBoolean(EXTRA_EDITABLE, true)) {
			findViewById(R.id.counterpart).setEnabled(false);
		}
	}

	/**
	 * Opens the items pick list for this document. Items are priced by the price category, so
	 * without any the pick is refused as SaleDocument does: with a counterpart the client has none;
	 * without one the first price category, if any, is taken. SaleDocument adds the stockroom
	 * through addItemsSetExtraParams.
	 */
	protected void addItems() {
		// An empty price category spinner means no category is offered for this document.
		if (((ReferenceListSpinner) findViewById(R.id.cat_price)).getAdapter().getCount() == 0) {
			List<PricesTable> prices = ItemsDocumentModel.getCategoriesPrices();
			if (getTable().getCounterpart() != null) {
				// With a counterpart chosen, no fallback category is taken and the pick is
				// refused.
				AlertHelper.simpleAlertText(this, "Подбор товара невозможен из-за отсутствия категорий цен у клиента.", null).show();
				return;
			} else if (prices == null || prices.size() == 0) {
				AlertHelper.simpleAlertText(this, "Подбор товара невозможен из-за отсутствия категорий цен в табличной части.", null).show();
				return;
			}
			// Without a counterpart, the first price category is stored in the document and used
			// for the pick.
			getTable().setCatPrice(prices.get(0).getId());
		}
		startItemsMultiSelect(MyMetadata.REF_DOC_ITEMS);
	}

	protected void addItemsSetExtraParams(Bundle extras) {
	}

	private void startItemsMultiSelect(String referenceName) {
		// The notes field is written into the table before the pick list opens, and subclasses add
		// their extras before the launch.
		updateModelTable();
		Bundle extras = new Bundle();
		addItemsSetExtraParams(extras);
		referenceMultiSelect(0, getItemsTable(),
				LiteErp.getMetadataManager().getReferences().get(referenceName),
				new String[] {ItemsDocumentTableTable.COUNT}, extras);
	}

	protected void onCounterpartWasChanged(CounterpartsTable changedCounterpart) {
	}

	private void setCounterpart(CounterpartsTable counterpart) {
		getTable().setCounterpart(counterpart);
		updateCounterpartView();
		onCounterpartWasChanged(counterpart);
	}

	private void updateCounterpartView() {
		CounterpartsTable counterpart = getTable().getCounterpart();
		((TextView) findViewById(R.id.counterpart)).setText(Utils.getUnderLineText(counterpart != null
				? counterpart.getName() : Utils.getLocaleString(R.string.select_counterpart)));
	}

	/**
	 * The chosen price category is stored in the document. When it differs from the stored one
	 * and the document already has items, the user is asked whether to reprice them.
	 */
	protected void recalculatePriceForItemsQuestion(final long priceId) {
		// Choosing the stored category again neither changes anything nor asks the question.
		if (getTable().getCatPrice() == priceId) {
			return;
		}
		// The new category is stored before the question, so answering no keeps it but leaves the
		// item prices as they were.
		getTable().setCatPrice(priceId);
		List<EmptyTable> items = getModel().getDocumentItems();
		if (items != null && items.size() > 0) {
			AlertHelper.yesNoAlert(this, R.string.recalculate_price_question, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						getModel().recalculateOrderItemsSum(priceId);
						getItemsTable().updateCursor(null);
					}
				}
			}).show();
		}
	}

	/**
	 * Totals of the items list go into the document header; a change marks the document modified.
	 */
	private void updateDocumentSum() {
		OrderSum orderSum = getModel().calculateSum(getItemsTable().getCursor());
		ItemsDocumentTable table = getTable();
		// The values are rounded before comparing, so differences below the rounding do not mark
		// the document modified.
		double sum = Utils.getRoundedDecimal(orderSum.getSum());
		double sumNoDiscount = Utils.getRoundedDecimal(orderSum.getSumNoDiscount());
		if (table.getSum() != sum || table.getSumNoDiscount() != sumNoDiscount) {
			table.setSum(sum)
					.setSumNoDiscount(sumNoDiscount)
					.setDiscount(sumNoDiscount - sum);
			getModel().setModified(true);
		}
		((TextView) findViewById(R.id.sum)).setText(Utils.getRoundedDecimalString(table.getSum()));
	}

	/**
	 * A count of 0 removes the row, as in the items pick list.
	 */
	private void editItemCount(final long rowId) {
		final ItemsDocumentTableTable row = (ItemsDocumentTableTable) getModel().getSubTablerecordById(
				getMetadata().getSubTable(MyMetadata.DOC_SUBTABLE_ITEMS), rowId);
		// The item record supplies the packaging shown in the quantity dialog.
		ItemsTable item = SQLiteHelper.getRecordById(ItemsTable.class, row.getItemId());
		CounterpartsTable counterpart = getTable().getCounterpart();

		final OrderItemCountDialog dialog = new OrderItemCountDialog(this);
		dialog.setPackaging(item.getPackaging());
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (dialog.getSelectedItemCount() == 0) {
						actionDeleteSubTableRecord(getMetadata().getSubTable(MyMetadata.DOC_SUBTABLE_ITEMS), row);
					} else {
						getModel().updateItemCount(rowId, dialog.getSelectedItemCount(), dialog.getKoef(), dialog.getPrice());
					}
					// Only reached when the delete or update did not throw.
					getModel().setModified(true);
				} catch (SQLException e) {
					Logger.exception(e);
				} catch (DocumentException e) {
					Logger.exception(e);
				}
				// The dialog closes and the list reloads even after a logged exception; the reload
				// recounts the totals.
				dialog.closeDialog();
				getItemsTable().updateCursor(null);
			}
		});
		dialog.showSelectItemCountDialog(row.getCount(), new OrderItemCountDialog.DialogCounterpartItemInfo(
				counterpart != null ? counterpart.getId() : 0, row.getItemId(), row.getName(), row.getPrice(), row.getKoef()));
	}

	/**
	 * A deleted item row gives its quantity back to the item rest.
	 */
	@Override
	protected void actionDeleteSubTableRecord(SubTable subTable, EmptyTable rowToDelete) throws DocumentException {
		// The row is deleted first, then its rest is restored. Only item rows give rest back; rows
		// of other sub-tables do not.
		super.actionDeleteSubTableRecord(subTable, rowToDelete);
		if (rowToDelete instanceof ItemsDocumentTableTable) {
			ItemsDocumentTableTable row = (ItemsDocumentTableTable) rowToDelete;
			ItemsDocumentModel.restoreItemRest(row.getItemId(), row.getCount(), row.getKoef());
		}
	}

	@Override
	protected boolean onListMenuItemSelected(int menuId, TableTreeChildrenView view, Long recordId, int itemPosition) {
		if (menuId == R.id.discount_percent_record) {
			showDiscountDialog(recordId, true);
			return true;
		} else if (menuId == R.id.discount_sum_record) {
			showDiscountDialog(recordId, false);
			return true;
		}
		return super.onListMenuItemSelected(menuId, view, recordId, itemPosition);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.discount_percent) {
			showDiscountDialog(null, true);
			return true;
		} else if (item.getItemId() == R.id.discount_sum) {
			showDiscountDialog(null, false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks for a discount in percent or as a sum, for one item row (recordId) or, with a null
	 * recordId, for the whole document. A sum for the whole document is shared out over the rows
	 * in proportion to their sums.
	 */
	private void showDiscountDialog(final Long recordId, final boolean inPercent) {
		AlertHelper.showTextBoxAlert(this,
				Utils.getLocaleString(inPercent ? R.string.set_discount_by_procent : R.string.set_discount_by_sum),
				Utils.getLocaleString(inPercent ? R.string.input_discoutn_percent : R.string.input_discoutn_sum),
				"",
				new AlertHelper.OnTextBoxClickListener() {
					@Override
					public void onInitializeLayout(ViewGroup layout, Context context) {
					}

					@Override
					public void onClick(DialogInterface dialog, String textBoxValue) {
						double discount = LocaleHelper.parseDouble(textBoxValue);
						try {
							if (recordId != null) {
								if (inPercent) {
									getModel().updateDiscountInPercent(recordId, discount);
								} else {
									getModel().updateDiscountInSum(recordId, discount);
								}
							} else if (inPercent) {
								// A percentage for the whole document gives every item row the
								// same percentage.
								for (EmptyTable row : getModel().getDocumentItems()) {
									getModel().updateDiscountInPercent(row.getId(), discount);
								}
							} else {
								// The header's sum without discount is the base for sharing the
								// sum. It is kept current by the recount after each list reload.
								getModel().updateDiscountForDocumentInSum(discount, getTable().getSumNoDiscount());
							}
						} catch (SQLException e) {
							Logger.exception(e);
						}
						// The reload recounts the totals after the discount, including after a
						// logged SQLException.
						getItemsTable().updateCursor(null);
					}
				});
	}
}
