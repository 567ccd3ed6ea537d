/*
 * Names metadata objects (references, registers, reports, documents, a document subtable and
 * journals) as string constants that implementing classes can use without qualification. Fields of
 * an interface are implicitly public, static and final, so each one is a compile-time constant.
 */
package com.quavera.smartbusiness;

public interface MyMetadata {
	final String REF_TASK_TYPE = "ref_task_types";
	final String REF_PRICES = "prices";
	final String REF_DOC_ITEMS = "ref_doc_items";
	final String REF_DOC_BAR_CODE_ITEMS = "ref_doc_barcode_items";
	final String REF_CHARGES = "ref_charges";
	final String REF_VALUTA = "valuta";
	final String REF_ADD_TASK_TO_TRADE_POINTS = "ref_add_task_to_trade_points";
	/**
	 * Same value as REPORT_DEBTS, so a comparison by value cannot tell the register from the
	 * report.
	 */
	final String REG_DEBTS = "debts";

	final String REPORT_ITEMS_FLOW = "items_flow";
	final String REPORT_ITEMS_FLOW_BY_TP = "items_flow_by_tp";
	final String REPORT_REST_ITEMS = "goods_stocks";
	final String REPORT_DEBTS = "debts";
	final String REPORT_CHARGES = "charges_details";
	final String REPORT_FIN_RESULTS = "fin_results";
	final String REPORT_ROUTES = "routes_details";

	/**
	 * Same value as REF_ITEMS; the value alone does not say whether a subtable or a reference is
	 * meant.
	 */
	final String DOC_SUBTABLE_ITEMS = "items";

	final String DOC_ROUTE = "route";
	final String DOC_ORDER = "order";
	final String DOC_SALE = "sale";
	final String DOC_CHARGE = "charge";
	final String DOC_PAYMENT = "payment";
	final String DOC_PURCHASE = "purchase";
	final String DOC_DEBT = "debt";

	final String REF_COUNTERPARTS = "counterparts";
	final String REF_ITEMS = "items";

	final String JOURNAL_ROUTES = "routes";
	final String JOURNAL_PURCHASES = "purchases";

}
