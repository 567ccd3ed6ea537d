/*
 * Dialog for picking how many units of an item to order, showing the price and a running sum of
 * count × price × factor. showSelectItemCountDialog takes its state from DialogCounterpartItemInfo
 * and sets factor to either 1 or the packaging size. It then wires the number picker, the pack
 * checkbox and, when enabled, a price editor so that each change recomputes the sum. An edited
 * price is stored for the counterpart and item. The OK handler comes from setOkListener and must
 * be set before the show call; callers then read getSelectedItemCount, getKoef and getPrice.
 */
package com.quavera.smartbusiness.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.models.CoumterpartsLastItemsPricesModel;
import com.quavera.smartbusiness.models.ItemsDocumentModel;
import com.quavera.smartbusiness.models.OrderDocumentModel;
import com.quavera.smartbusiness.settings.OrderDocumentSettings;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.settings.adapters.BoolSettingsItem;
import com.obnoria.erp.widgets.NumberPicker;

import java.util.List;

public class OrderItemCountDialog extends Dialog {

    private NumberPicker numPicker;
    private TextView txTypeCalculation;
    private DialogCounterpartItemInfo itemInfo;
    private View layout;
    private String name;
    private Double price;
    private double packaging;
    /**
     * Multiplier in setSum: 1 when counting pieces, the packaging size when counting packs.
     */
    private double factor = 1;
    private View.OnClickListener okListener;
    private TextView txCountInPack;
    /**
     * Static, so the open/closed choice for additional info is shared by every instance and
     * carries over to later dialogs.
     */
    public static boolean addedInfoShowStatus;

    /**
     * Null hides the additional info panel. It must be set before showSelectItemCountDialog, which
     * reads it once.
     */
    private String additional_info_data = null;
    private CoumterpartsLastItemsPricesModel itemPricemodel = new CoumterpartsLastItemsPricesModel();
    private View.OnClickListener onDetailPriceClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // Loads the list of prices known for this counterpart and item, using a new model
            // rather than itemPricemodel.
            List<ValueListTable> prices = new CoumterpartsLastItemsPricesModel().getCounterpartItemPrices(itemInfo.counterpartId, itemInfo.itemId);
            AlertHelper.showChooseActionList(getContext(), Utils.getLocaleString(R.string.prices), prices, new AlertHelper.onValueListSelect() {
                @Override
                public void onItemSelected(ValueListTable selectedPrice) {
                    // Puts the chosen price into the edit_box next to the Detail button inside the
                    // price text box. The price itself only changes once that box is confirmed.
                    if (v.getParent() instanceof ViewGroup) {
                        ((EditText) (((ViewGroup) v.getParent()).findViewById(R.id.edit_box))).setText(selectedPrice.getValue());
                    }
                }
            });
        }
    };

    private View.OnClickListener onPriceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final TextView priceView = (TextView) layout.findViewById(R.id.price);
            AlertHelper.showTextBoxAlert(getContext(), getContext().getString(R.string.price_setting), R.layout.dialog_edit_price, priceView.getText().toString(), new AlertHelper.OnTextBoxClickListener() {

                @Override
                public void onClick(DialogInterface dialog, String textBoxValue) {
                    // Empty input keeps the old price; non-numeric text also keeps the old price.
                    if (textBoxValue != null && !"".equals(textBoxValue)) {
                        try {
                            price = Double.valueOf(textBoxValue);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // price is updated before setSum so the sum uses the new value, e.g. 3 ×
                        // 12.5 × 1 gives 37.5.
                        priceView.setText(Utils.getUnderLineText(Utils.getRoundedDecimalString(price)));
                        setSum(getSelectedItemCount());
                        // Saves the entered price for this counterpart and item.
                        itemPricemodel.setItemPriceForCustomer(itemInfo.counterpartId, itemInfo.itemId, price);
                    }
                }

                @Override
                public void onInitializeLayout(ViewGroup layout, Context context) {
                    // Hooks the Detail button inside the price text-box layout to the list of
                    // earlier prices.
                    Button btnDetail = (Button) layout.findViewById(R.id.btnDetail);
                    btnDetail.setOnClickListener(onDetailPriceClick);
                }
            });
        }
    };

    public OrderItemCountDialog(Activity activity) {
        super(activity, R.style.DialogLightTheme);
    }

    public double getKoef() {
        return this.factor;
    }

    /**
     * showSelectItemCountDialog overwrites factor from itemInfo, so a value set here before that
     * call is replaced.
     */
    public OrderItemCountDialog setKoef(double p) {
        this.factor = p;
        return this;
    }

    /**
     * Must be set before showSelectItemCountDialog, because factor takes this value whenever the
     * pack box is checked or a new line starts in packs.
     */
    public OrderItemCountDialog setPackaging(double p) {
        this.packaging = p;
        return this;
    }

    public void showSelectItemCountDialog(Double count, DialogCounterpartItemInfo itemInfo) {
        this.itemInfo = itemInfo;
        this.factor = itemInfo.itemFactor;
        this.name = itemInfo.itemName;
        // A null item price becomes 0, so setSum never unboxes null.
        this.price = itemInfo.itemPrice == null ? 0 : itemInfo.itemPrice;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.dialog_item_count_edit, null);
        txTypeCalculation = (TextView) layout.findViewById(R.id.text_count_type);
        txCountInPack = (TextView) layout.findViewById(R.id.text_count_in_pack);
        TextView name = (TextView) layout.findViewById(R.id.name);
        name.setText(this.name);

        // Underlines the label and price when ItemsDocumentModel allows custom prices. The click
        // handlers are attached separately in processSetCustomPrice under OrderDocumentModel's
        // check.
        if(ItemsDocumentModel.isSetCustomPriceEnabled()){
            TextView textPriceView = (TextView) layout.findViewById(R.id.text_price);
            textPriceView.setText(Utils.getUnderLineText((String) textPriceView.getText()));

            TextView priceView = ((TextView) layout.findViewById(R.id.price));
            priceView.setText(Utils.getUnderLineText(Utils.getRoundedDecimalString(price)));
        }
        else{
            TextView priceView = (TextView)layout.findViewById(R.id.price);
            priceView.setText(Utils.getRoundedDecimalString(price));
        }

        // count is unboxed here, so it must not be null. A count of 0 marks a new line; if
        // INPUT_ITEMS_IN_PACK is on, it starts in packs.
        if (count == 0) {
            OrderDocumentSettings docSettings =
                    (OrderDocumentSettings) LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("ORDER_DOCUMENT_SETTINGS");

            BoolSettingsItem itemsInPack = docSettings.getSettingsItem(OrderDocumentSettings.INPUT_ITEMS_IN_PACK);
            if(itemsInPack.getBoolStatus()) {
                factor = packaging;
            }
        }

        final CheckBox cbxPackaging = (CheckBox) layout.findViewById(R.id.cbx_packaging);
        // Packs are assumed whenever factor exceeds 1, e.g. factor 12 is checked while factor 1 is
        // unchecked.
        cbxPackaging.setChecked(factor > 1);

        setTypeCalculation(cbxPackaging.isChecked());
        cbxPackaging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only factor changes; the picker value stays the same. For example, 2 at price 5
                // goes from a sum of 10 to 120 with packaging 12.
                factor = ((CheckBox) v).isChecked() ? packaging : 1;
                setTypeCalculation(((CheckBox) v).isChecked());
                setSum(getNumberPicker().getCurrent());
            }
        });

        processSetCustomPrice();

        numPicker = (NumberPicker) layout.findViewById(R.id.np_item_count);
        numPicker.setFormatter(NumberPicker.THREE_DOUBLE_DIGIT_FORMATTER);
        numPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(NumberPicker picker, double oldVal, double newVal) {
                setSum(newVal);
            }
        });
        // A new line starts at one unit or pack instead of zero.
        if (count == 0) {
            count = 1.0;
        }
        numPicker.setCurrent(count);
        setSum(count);

        Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
        // Without a listener set beforehand, OK has no handler. With one, the dialog does not
        // close itself on OK, so the listener has to call closeDialog.
        if (okListener != null) {
            btnOk.setOnClickListener(okListener);
        }

        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        setContentView(layout);

        setTitle(Utils.getLocaleString(R.string.dialog_item_count_title));
        initializeAdditionalInfo();
        show();
    }

    private void processSetCustomPrice(){
        if (OrderDocumentModel.isSetCustomPriceEnabled()) {
            TextView priceView = (TextView) layout.findViewById(R.id.price);
            TextView textPriceView = (TextView) layout.findViewById(R.id.text_price);

            priceView.setOnClickListener(onPriceClickListener);
            textPriceView.setOnClickListener(onPriceClickListener);
        }
    }

    public void setAdditionalInfoData(String data) {
        this.additional_info_data = data;
    }

    private void initializeAdditionalInfo() {
        if (this.additional_info_data == null) {
            layout.findViewById(R.id.lt_additional_info).setVisibility(View.GONE);
        } else {
            CheckBox cbAdditionalInfo = (CheckBox) layout.findViewById(R.id.cb_additional_info);
            // The checkbox mirrors the shared static flag rather than a per-dialog value.
            cbAdditionalInfo.setChecked(addedInfoShowStatus);
            layout.findViewById(R.id.cb_additional_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the shared flag and then applies it to the panel.
                    changeAddedInfo();
                    showAddedInfo();
                }
            });

            TextView container = (TextView) layout.findViewById(R.id.additional_info);
            container.setText(additional_info_data);
            showAddedInfo();
        }
    }

    public void showAddedInfo() {
        View container = layout.findViewById(R.id.additional_info);
        container.setVisibility(addedInfoShowStatus ? View.VISIBLE : View.GONE);

        if (addedInfoShowStatus) {
            container.requestFocus();
        }
    }

    private void changeAddedInfo() {
        addedInfoShowStatus = !addedInfoShowStatus;
    }

    private void setTypeCalculation(boolean isPack) {
        if (txTypeCalculation != null) {
            txTypeCalculation.setText(isPack ? Utils.getLocaleString(R.string.packages_Dot) : Utils.getLocaleString(R.string.pcs_Dot));
        }

        if (txCountInPack != null) {
            String countInPack = "";
            if(isPack){
                // The pack size is shown with two decimals, e.g. 12 becomes 12.00, formatted in
                // the default locale.
                countInPack = getContext().getResources().getString(R.string.pcs_in_package, String.format("%.02f", packaging));
            }
            txCountInPack.setText(countInPack);
            txCountInPack.setVisibility(isPack ? View.VISIBLE : View.GONE);
        }
    }

    private void setSum(Double count) {
        // For example, 2 packs × price 5.0 × factor 12 gives 120.
        Double dSum = count * price * factor;
        TextView sum = (TextView) layout.findViewById(R.id.sum);
        sum.setText(Utils.getRoundedDecimalString(dSum));
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void closeDialog() {
        this.cancel();
    }

    public double getSelectedItemCount() {
        // numPicker is only assigned in showSelectItemCountDialog, so this must be called after
        // it.
        return this.numPicker.getCurrent();
    }

    public NumberPicker getNumberPicker() {
        return numPicker;
    }

    /**
     * Input for showSelectItemCountDialog: itemFactor sets the starting factor, and itemPrice may
     * be null, which is treated as 0.
     */
    public static class DialogCounterpartItemInfo {
        public String itemName;
        public long itemId;
        public long counterpartId;
        public Double itemPrice;
        public double itemFactor;

        public DialogCounterpartItemInfo(long cpId, long itemId, String itemName, Double itemPrice, double itemFactor) {
            this.counterpartId = cpId;
            this.itemId = itemId;
            this.itemName = itemName;
            this.itemPrice = itemPrice;
            this.itemFactor = itemFactor;
        }
    }
}
