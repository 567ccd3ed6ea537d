/*
 * Adds a price recalculation submenu to the items reference screen and runs the chosen
 * recalculation through a model edit dialog. processOnCreateMenu adds two entries under group
 * RECALCULATE_PRICES_MENU, and processOnOptioMenuItemSelected opens the by-valuta or by-percentage
 * dialog after an isAccessible check. A confirmed dialog passes its filled data object to
 * ItemsReferenceModel and then updates the activity's table view. The activity must be an
 * ItemsReference whose model is an ItemsReferenceModel, since both are cast without checks.
 */
package com.quavera.smartbusiness.addons.integrationmanager;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.activities.ItemsReference;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.data.references.RecalculatePricesByPercentageData;
import com.quavera.smartbusiness.data.references.RecalculatePricesByValutaData;
import com.quavera.smartbusiness.data.references.ValutaTable;
import com.quavera.smartbusiness.models.ItemsReferenceModel;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.data.Addon;
import com.obnoria.erp.data.ReferenceNotHierarchyTable;
import com.obnoria.erp.dialogs.ModelEditDialog;
import com.obnoria.erp.dynamicsdata.ModelDialogBuilder;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.interfaces.IMenuAddonIntegrationManager;
import com.obnoria.erp.settings.adapters.ReferenceListAdapter;
import com.obnoria.erp.widgets.ReferenceListSpinner;

public class RecalculateItemsPricesByValutaIntegrationManager  extends SkuAddonIntegrationManager implements IMenuAddonIntegrationManager {
    /**
     * Group id shared by the submenu and its entries; the selection handler filters on it.
     */
    public static final int RECALCULATE_PRICES_MENU = 7001;
    public static final int RECALCULATE_PRICES_MENU_ID = 7005;
    public static final int RECALCULATE_PRICES_BY_VALUTA_MENU_ID = 7055;
    public static final int RECALCULATE_PRICES_BY_PERCAENTAGE_MENU_ID = 7056;

    /**
     * Kept in fields so the OK and confirm listeners can read the dialog; each menu selection
     * replaces the field with a new dialog.
     */
    protected ModelEditDialog<RecalculatePricesByPercentageData>  dialogByPercentage;
    protected ModelEditDialog<RecalculatePricesByValutaData>  dialogByValuta;

    public RecalculateItemsPricesByValutaIntegrationManager(Addon addon) {
        super(addon);
    }

    @Override
    public void processOnCreateMenu(Menu menu) {
        // The submenu and its two entries are added only when showAddon returns true.
        if (showAddon()) {
            int id = R.drawable.ic_valuta_gray;

            SubMenu sm = menu.addSubMenu(RECALCULATE_PRICES_MENU, RECALCULATE_PRICES_MENU_ID, 1, R.string.recalculate_prices).setIcon(id);
            sm.add(RECALCULATE_PRICES_MENU, RECALCULATE_PRICES_BY_VALUTA_MENU_ID, 2, R.string.recalculate_by_valuta);
            sm.add(RECALCULATE_PRICES_MENU, RECALCULATE_PRICES_BY_PERCAENTAGE_MENU_ID, 2, R.string.recalculate_by_percantage);
        }
    }

    /**
     * Valid only on screens whose model is an ItemsReferenceModel.
     */
    private ItemsReferenceModel getModel() {
		return (ItemsReferenceModel)activityToManaged.getModel();
		
	}

    @Override
    public boolean processOnOptioMenuItemSelected(MenuItem item) {
        // Selections outside group 7001 are ignored; the submenu header (id 7005) matches the
        // group but no case, so it also does nothing. The method returns false in every case,
        // including after opening a dialog.
        if ( item != null && item.getGroupId() == RECALCULATE_PRICES_MENU) {
            switch (item.getItemId()) {
                case RECALCULATE_PRICES_BY_VALUTA_MENU_ID:
                    // The dialog opens only if isAccessible returns true; otherwise the selection
                    // has no effect here.
                    if (isAccessible()) {
                        showRecalculateByValutaDialog();
                    }
                    break;

                case RECALCULATE_PRICES_BY_PERCAENTAGE_MENU_ID:
                    if (isAccessible()) {
                        showRecalculateByPercentageDialog();
                    }

                    break;
            }
        }
        return false;
    }

    private void showRecalculateByValutaDialog() {
        // Built anew on each selection and typed by RecalculatePricesByValutaData, which
        // getModelDialogData later returns.
        dialogByValuta = new ModelEditDialog<RecalculatePricesByValutaData>(activityToManaged, RecalculatePricesByValutaData.class);
        dialogByValuta.setTitle(R.string.calculate_prices_base_on_valuta);

        dialogByValuta.setModelEvents(new ModelEditDialog.ModelEvent() {
            @Override
            public void applyEventsToMoelUis(final ModelDialogBuilder modelDialog) {
                // Field views are looked up by the model field names pricesToRecalculate,
                // baseValuta and valueRate, so these strings must match that data class.
                final ReferenceListSpinner pricesToRecalculateSpinner = (ReferenceListSpinner) modelDialog.getModelFieldView("pricesToRecalculate");
                final ReferenceListSpinner baseValutaSpinner = (ReferenceListSpinner) modelDialog.getModelFieldView("baseValuta");

                pricesToRecalculateSpinner.setListener(new ReferenceListAdapter.Listener() {

                    @Override
                    public void onItemSelected(ReferenceNotHierarchyTable item, boolean isInitialization) {
                        PricesTable selectPrice = (PricesTable)item;
                        // Choosing a price that has a base valuta moves the valuta spinner to that
                        // valuta's id; a price without one leaves the current choice.
                        if( selectPrice.hasBaseValuta()){
                            baseValutaSpinner.setSelection(selectPrice.getBaseValuta().getId());
                        }
                    }

                });
                baseValutaSpinner.setListener(new ReferenceListAdapter.Listener() {

                    @Override
                    public void onItemSelected(ReferenceNotHierarchyTable item, boolean isInitialization) {
                        // The chosen valuta's rate fills valueRate, e.g. a rate of 2.5 shows as
                        // "2.5"; a null rate clears the field.
                        ValutaTable selectValuta = (ValutaTable)item;
                        ((EditText)modelDialog.getModelFieldView("valueRate")).setText(selectValuta.getCurrencyRate()!=null?String.valueOf(selectValuta.getCurrencyRate()):"");
                    }

                });
            }

        });

        dialogByValuta.SetClickOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only opens a yes/no confirmation over the dialog's context; the edit dialog
                // stays open until the user confirms.
                AlertHelper.yesNoAlert(dialogByValuta.getDialog().getContext(), R.string.recalculate_confirm_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button recalculates. The data is read before
                        // closeDialog, and the table view is updated only after the model call
                        // returns.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            RecalculatePricesByValutaData data = dialogByValuta.getModelDialogData();
                            getModel().recalculatePricesByValuta(data);
						    dialogByValuta.closeDialog();
				    		((ItemsReference)activityToManaged).getTableView().updateCursor(null);
                        }
                    }
                }).show();

            }
        });

        dialogByValuta.showDialog();
    }

    private void showRecalculateByPercentageDialog() {
        // Same flow as the by-valuta dialog, using RecalculatePricesByPercentageData and no field
        // listeners.
        dialogByPercentage = new ModelEditDialog<RecalculatePricesByPercentageData>(activityToManaged, RecalculatePricesByPercentageData.class);
        dialogByPercentage.setTitle(R.string.calculate_pricces_by_percntage_title);

        dialogByPercentage.setModelEvents(new ModelEditDialog.ModelEvent() {
            // No linked fields, so no events are attached.
            @Override
            public void applyEventsToMoelUis(ModelDialogBuilder modelDialog) {

            }

        });

        dialogByPercentage.SetClickOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.yesNoAlert(dialogByPercentage.getDialog().getContext(), R.string.recalculate_by_percentage_confirm_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As in the by-valuta dialog: confirm, recalculate through the model,
                        // close, then update the table view.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            RecalculatePricesByPercentageData data = dialogByPercentage.getModelDialogData();
                            getModel().recalculatePricesByPercentage(data);
                            dialogByPercentage.closeDialog();
                    		((ItemsReference)activityToManaged).getTableView().updateCursor(null);
                        }
                    }
                }).show();

            }
        });

        dialogByPercentage.showDialog();
    }

    @Override
    public void setActivityToManage(MetadataBaseActivity activityToManaged) {
        super.setActivityToManage(activityToManaged);
    }
}
