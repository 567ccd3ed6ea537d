/*
 * Presents the payments recorded against a base document. initDocTableSql builds the list query
 * filtered by the base document's guid and type, and updateTableData sums the listed payments and
 * reports the total to the host activity when it implements PaymentsSumChanged. The list menu
 * opens the selected payment in the payment document screen.
 */
package com.quavera.smartbusiness.docsubtables.presenters;

import android.os.Bundle;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.docsubtables.models.PaymentsSubTableModel;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.ReferenceRelationSqlManager;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.SubTable;
import com.obnoria.erp.models.SubTablePresenter;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

import java.util.HashMap;

public class DocPaymentItemsPresenter extends SubTablePresenter{

    public DocPaymentItemsPresenter(SubTable table, MetadataBaseActivity parentContainer){
        super(table, parentContainer);
    }

    @Override
    public void updateTableData() {
        // The sum is reported only when the host activity's class is a PaymentsSumChanged;
        // otherwise nothing happens.
        if (Utils.checkClassHierarchy(subTableContext.getClass(), PaymentsSumChanged.class)) {
            TableTreeLayout tableLayuot = getTableView();
            TableTreeChildrenView paymentsViewTable = tableLayuot.getChildrenView();
            // The total is computed by the payments model from the cursor currently shown in the
            // children view.
            PaymentsSubTableModel subTableModel = (PaymentsSubTableModel)getSubTable().getModel();
            ((PaymentsSumChanged) subTableContext).changePaymentsSum(
                    subTableModel.calculatePaidSum(paymentsViewTable.getCursor()));
        }
    }

    @Override
    public void initDocTableSql(HashMap<String, String> sqlValTags) {
        String base_doc_template = "{base_doc}";
        String template = "{agent_code}";
        String baseDocTypeTemplate =
                "{base_doc_type}";
        // {table} becomes the sub-table's table name and {base_doc_type} its column name; the
        // value placeholders {base_doc_guid_val} and {base_doc_type_val} are then filled from
        // sqlValTags by Utils.replaceTemplate.
        String whereStatment = Utils.replaceTemplate(
                "WHERE {table}.[base_doc_guid_id] = '{base_doc_guid_val}' and {table}.{base_doc_type} = '{base_doc_type_val}'".
                        replace("{table}", LiteErpOrmHelper.getTableName(getSubTable().getTableClass()))
                        .replace(base_doc_template, "base_doc")
                        .replace(template, "agent_code")
                        .replace(baseDocTypeTemplate, "base_doc_type")
                , sqlValTags);
        // The WHERE clause is merged into the table's standard select and kept in sqlTemplate.
        this.sqlTemplate = ReferenceRelationSqlManager.GetSqlByTableclass(getSubTable().getTableClass(),
                whereStatment, "");
    }

    @Override
    public boolean onListMenuItemSelected(int menuId, TableTreeChildrenView view, Long recordId, int itemPosition) {
        boolean selected = true;
        switch (menuId){
            case R.id.change_record:{
                // Edits the tapped payment: its record id goes in the bundle under "id", with
                // request code 102 and this sub-table's tree view id passed along.
                Document paymentDoc = LiteErp.getMetadataManager().getDocuments().get("payment");
                Bundle bundle = new Bundle();
                bundle.putLong("id", recordId);
                subTableContext.startActivityForResult(paymentDoc, 102,
                        bundle, getSubTable().getTableTreeViewId());
                break;
            }
            // Any other menu id returns false, reporting that the item was not handled here.
            default:
                selected = false;

        }

        return selected;
    }

    /**
     * Implemented by a host activity that wants the paid total each time the payments list is
     * updated.
     */
    public interface PaymentsSumChanged{
        public void changePaymentsSum(double cost);
    }
}
