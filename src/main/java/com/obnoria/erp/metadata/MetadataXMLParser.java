/*
 * Builds a MetadataManager from an XML file in the app's files directory. parse creates a parser
 * with a fresh manager and the current activity as context, then parseFile reads the DOM and fills
 * shortcuts first, followed by references, documents, journals, registers and reports, each keyed
 * by its name attribute. Class attributes are loaded by name after shortcut substitution and
 * default-package expansion, and resource attributes are looked up as Android resource
 * identifiers. The helpers record the element they are working on in lastNode, so a failure can be
 * reported with an approximate line number.
 */
package com.obnoria.erp.metadata;

import android.app.Activity;
import android.content.Context;

import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.data.Addon;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.PositionalXMLReader;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.MetadataManager;
import com.obnoria.erp.models.ModelBase;
import com.obnoria.erp.models.SubTableModel;
import com.obnoria.erp.models.SubTablePresenter;
import com.obnoria.erp.models.SyncExportBaseModel;
import com.obnoria.erp.models.SyncXmlImportBaseModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MetadataXMLParser
{
	private static final String ELEMENT_ICON = "icon";
	private static final String ELEMENT_LAYOUT = "layout";
	private static final String ELEMENT_ADDONS = "addons";
	private static final String ELEMENT_ADDON = "addon";
	private static final String ELEMENT_BASE_DOCUMENT = "baseDocument";
	private static final String ELEMENT_INHERIT_DOCUMENT = "inheritDocument";
	private static final String ELEMENT_REFERENCE = "reference";
	private static final String ELEMENT_SHORTCUT = "shortcut";
	private static final String ELEMENT_SUB_TABLE = "subTable";
	private static final String ELEMENT_REFERENCES = "references";
	private static final String ELEMENT_DOCUMENTS = "documents";
	private static final String ELEMENT_DOCUMENT = "document";
	private static final String ELEMENT_JOURNALS = "journals";
	private static final String ELEMENT_JOURNAL = "journal";
	private static final String ELEMENT_REGISTERS = "registers";
	private static final String ELEMENT_REGISTER = "register";
	private static final String ELEMENT_REPORTS = "reports";
	private static final String ELEMENT_REPORT = "report";

	private static final String ATTR_ADDON_INTEGRATION_CLASS = "addonIntegrationClass";
	private static final String ATTR_ADDON_IS_MENU_INTEGRATED = "isMenuIntegrated";
	private static final String ATTR_ADDON_IS_MAIN_ELEMENT_RELATED = "isMainElementRelated";

	private static final String ATTR_TEXT = "text";
	private static final String ATTR_IMAGE_ID = "imageId";
	private static final String ATTR_SHOW_IN_MAIN_MENU = "showInMainMenu";

	private static final String ATTR_TITLE = "title";
	private static final String ATTR_MENU = "menu";
	private static final String ATTR_TABLE_VIEM_MENU_ID = "tableViewMenuId";
	private static final String ATTR_ID = "id";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_PRESENTATION = "presentation";
	private static final String ATTR_MODEL = "model";
	private static final String ATTR_EXPORT_MODEL = "exportModel";
	private static final String ATTR_IMPORT_MODEL = "importModel";
	private static final String ATTR_ACTIVITY = "activity";
	private static final String ATTR_TABLE_CLASS = "tableClass";
	private static final String ATTR_TABLE_PRESENTER_CLASS = "presenterClass";
	private static final String ATTR_TABLE_MODEL_CLASS = "subTableModelClass";
	private static final String ATTR_PREFIX = "prefix";
	private static final String ATTR_EDITABLE = "editable";
	private static final String ATTR_PARENT_REFERENCE = "parentReference";
	private static final String ATTR_TABLE_NAME = "tableName";
	private static final String ATTR_VIEW = "view";
	private static final String ATTR_VALUE = "value";
	private static final String ATTR_DOCUMENT = "document";
	private static final String ATTR_REGISTER = "register";
	private static final String RELATED_SKU_ID = "relatedSkuId";

	private static final String RESOURCE_MENU = "menu";
	private static final String RESOURCE_STRING = "string";
	private static final String RESOURCE_DRAWABLE = "drawable";
	private static final String RESOURCE_VALUES = "values";
	private static final String RESOURCE_ID = "id";
	private static final String RESOURCE_LAYOUT = "layout";

	private static final String LOGGER_TAG = MetadataXMLParser.class.getName();
	/**
	 * Class names starting with "." are resolved relative to this package, e.g. ".Foo" becomes
	 * com.obnoria.erp.configuration.Foo.
	 */
	private static final String CONFIGURATION_PACKAGE = "com.obnoria.erp.configuration";

	/**
	 * The manager filled by the parse methods; it is created in parse and returned to the caller.
	 */
	private MetadataManager metadata;
	/**
	 * Supplies the files directory and the resources used for identifier lookups.
	 */
	private Context context;
	/**
	 * Most recent element visited, updated before each step that can throw so that parse can say
	 * where a failure arose; it is null until the first section begins.
	 */
	private Node lastNode = null;

	/**
	 * Maps a shortcut name to its replacement text; parseShortcuts fills it before any class
	 * attribute is resolved.
	 */
	private Map<String, String> shortcuts = new HashMap<String, String>();

	public static MetadataManager parse(String fileName)
			throws MetadataParseException {
		MetadataXMLParser parser = new MetadataXMLParser();
		parser.metadata = new MetadataManager();
		parser.context = LiteERPActivity.getActivity();
		// Any exception, including an unknown shortcut, a missing resource or a missing class, is
		// wrapped in one MetadataParseException; the lineNumber user data of lastNode is reported
		// as a lower bound for the failing line.
		try {
			parser.parseFile(fileName);
		} catch (Exception e) {
			String errorLine = "";
			if (parser.lastNode != null) {
				errorLine = " Error line number is >= "
						+ parser.lastNode.getUserData("lineNumber");
			}

			throw new MetadataParseException("Error of metadata parsing."
					+ errorLine, e);
		}

		return parser.metadata;
	}

	private void parseFile(String fileName) throws IOException,
			ParserConfigurationException, SAXException, ClassNotFoundException {
		// The path is relative to the app's private files directory; a file that does not exist
		// fails early with FileNotFoundException.
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			throw new FileNotFoundException();
		}

		org.w3c.dom.Document dom = PositionalXMLReader.readXML(file);
		Element root = dom.getDocumentElement();
		// Shortcuts must be read before the other sections, because getClassFromAttribute
		// substitutes them into class names.
		parseShortcuts(root);
		parseReferences(root);
		parseDocuments(root);
		parseJournals(root);
		parseRegisters(root);
		parseReports(root);
	}

	private void parseShortcuts(Element root) {
		lastNode = root;
		// getElementsByTagName searches all descendants, so shortcut elements are collected from
		// anywhere in the file; a repeated name keeps the last value put into the HashMap.
		NodeList nodeList = root.getElementsByTagName(ELEMENT_SHORTCUT);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element = (Element) nodeList.item(i);
			shortcuts.put(element.getAttribute(ATTR_NAME),
					element.getAttribute(ATTR_VALUE));
		}
	}

	private void parseReferences(Element root) throws ClassNotFoundException {
		lastNode = root;
		// Only the first direct references child of root is used, but within it reference elements
		// are collected at any depth.
		Element elements = getFirstElement(root, ELEMENT_REFERENCES);
		NodeList nodeList = elements.getElementsByTagName(ELEMENT_REFERENCE);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element = (Element) nodeList.item(i);
			Reference reference = new Reference();
			parseMetadataWithTable(reference, element);
			// getAttribute yields null for an absent parentReference, which the validator treats
			// as no parent, while an empty attribute stays an empty string.
			reference.setParentReference(getAttribute(element,
					ATTR_PARENT_REFERENCE, null));
			reference.setTableName(getAttribute(element, ATTR_TABLE_NAME, null));
			// An absent editable attribute gives parseBoolean(null), which is false; any value
			// other than a case-insensitive true is also false.
			reference.setEditAble(Boolean.parseBoolean(getAttribute(element, ATTR_EDITABLE, null)));
			metadata.getReferences().put(reference.getName(), reference);
		}
	}

	/* Returns the first direct child element with the given tag name, or null */
	public static Element getFirstElement(Node parent, String tagName) {
		Node child = parent.getFirstChild();
		while (child != null) {
			// Text, comment and other non-element nodes are skipped, as are elements with other
			// names.
			if (Node.ELEMENT_NODE != child.getNodeType()
					|| !child.getNodeName().equals(tagName)) {
				child = child.getNextSibling();
			} else {
				return (Element) child;
			}
		}
		return null;
	}

	private void parseDocuments(Element root) throws ClassNotFoundException {
		lastNode = root;

		Element elements = getFirstElement(root, ELEMENT_DOCUMENTS);
		NodeList nodeList = elements.getElementsByTagName(ELEMENT_DOCUMENT);

		for (int i = 0; i < nodeList.getLength(); i++) {
			Element documentElement = (Element) nodeList.item(i);
			Document document = new Document();
			parseMetadataWithTable(document, documentElement);
			// Element.getAttribute returns an empty string, not null, when prefix is absent.
			document.setPrefix(documentElement.getAttribute(ATTR_PREFIX));

			// These descendant searches also match nested elements, so any baseDocument,
			// inheritDocument, subTable or register element anywhere inside the document element
			// is attached to this document.
			NodeList nl = documentElement
					.getElementsByTagName(ELEMENT_BASE_DOCUMENT);
			for (int k = 0; k < nl.getLength(); k++) {
				document.addBaseDocument(((Element) nl.item(k))
						.getAttribute(ATTR_NAME));
			}

			nl = documentElement.getElementsByTagName(ELEMENT_INHERIT_DOCUMENT);
			for (int k = 0; k < nl.getLength(); k++) {
				document.addInheritDocument(((Element) nl.item(k))
						.getAttribute(ATTR_NAME));
			}

			nl = documentElement.getElementsByTagName(ELEMENT_SUB_TABLE);
			for (int k = 0; k < nl.getLength(); k++) {
				Element element = (Element) nl.item(k);
				// The casts are unchecked, so the class is loaded without a type test here;
				// MetadataValidator later checks that it extends the expected base.
				Class<? extends EmptyTable> tableClass = (Class<? extends EmptyTable>) getClassFromAttribute(
						element, ATTR_TABLE_CLASS);
				Class<? extends SubTablePresenter> presenterClass = (Class<? extends SubTablePresenter>) getClassFromAttribute(
						element, ATTR_TABLE_PRESENTER_CLASS);
				Class<? extends SubTableModel> subTableModelClass = (Class<? extends SubTableModel>) getClassFromAttribute(
						element, ATTR_TABLE_MODEL_CLASS);
				// The sub table's view must resolve to an id resource or parsing aborts, while its
				// menu becomes 0 when no menu resource is found.
				SubTable subTable = new SubTable(
						element.getAttribute(ATTR_NAME), tableClass,
						getResourceIdFromAttributeOrThrow(element,
								ATTR_VIEW, RESOURCE_ID),
						getResourceIdFromAttribute(element, ATTR_MENU,
								RESOURCE_MENU), presenterClass,
						subTableModelClass);
				document.addSubTable(subTable);
			}

			// These register elements link the document to registers by name; the validator checks
			// each name against the registers section parsed later.
			nl = documentElement.getElementsByTagName(ELEMENT_REGISTER);
			for (int k = 0; k < nl.getLength(); k++) {
				document.addRegister(((Element) nl.item(k))
						.getAttribute(ATTR_NAME));
			}

			metadata.getDocuments().put(document.getName(), document);
		}
	}

	private void parseJournals(Element root) throws ClassNotFoundException {
		lastNode = root;

		Element element = getFirstElement(root, ELEMENT_JOURNALS);
		NodeList nodeList = element.getElementsByTagName(ELEMENT_JOURNAL);

		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element2 = (Element) nodeList.item(i);
			Journal journal = new Journal();
			// Journals have no table, so only the common attributes are read; the document
			// attribute is stored as a name and resolved later by the validator.
			parseMetadata(journal, element2);

			journal.setDocumentName(element2.getAttribute(ATTR_DOCUMENT));

			metadata.getJournals().put(journal.getName(), journal);
		}
	}

	private void parseRegisters(Element root) throws ClassNotFoundException {
		lastNode = root;

		Element element = getFirstElement(root, ELEMENT_REGISTERS);
		NodeList nodeList = element.getElementsByTagName(ELEMENT_REGISTER);

		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element2 = (Element) nodeList.item(i);
			Register register = new Register();
			parseMetadataWithTable(register, element2);

			if (!Utils.isNullOrEmpty(element2.getAttribute(ATTR_PRESENTATION))) {
				getResourceIdFromAttribute(element2, ATTR_PRESENTATION,
						RESOURCE_STRING);
			}

			// The raw presentation attribute text is stored, not a resource id.
			register.setPresentation(element2.getAttribute(ATTR_PRESENTATION));

			metadata.getRegisters().put(register.getName(), register);
		}
	}

	private void parseReports(Element root) throws ClassNotFoundException {
		lastNode = root;

		Element element = getFirstElement(root, ELEMENT_REPORTS);
		NodeList nodeList = element.getElementsByTagName(ELEMENT_REPORT);

		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element2 = (Element) nodeList.item(i);
			Report report = new Report();
			// Reports also skip table parsing; their register attribute is kept as a name for
			// later lookup.
			parseMetadata(report, element2);

			report.setRegisterName(element2.getAttribute(ATTR_REGISTER));

			metadata.getReports().put(report.getName(), report);
		}
	}

	/**
	 * Reads the attributes shared by every metadata kind: activity, model, export and import model
	 * classes, name, presentation, addons, layout and icon. The metadata parameter shadows the
	 * manager field, so inside this method it is the object being filled.
	 */
	private void parseMetadata(MetadataBase metadata, Element element)
			throws ClassNotFoundException {
		lastNode = element;
		// An absent activity attribute gives a null class, because getClassFromAttribute maps an
		// empty value to null.
		Class<? extends Activity> clazz = (Class<? extends Activity>) getClassFromAttribute(
				element, ATTR_ACTIVITY);
		metadata.setActivityClass(clazz);

		if (element.getAttribute(ATTR_MODEL) != null) {
			Class<? extends ModelBase> modelClass = (Class<? extends ModelBase>) getClassFromAttribute(
					element, ATTR_MODEL);
			metadata.setModelClass(modelClass);
		}

		if (element.getAttribute(ATTR_EXPORT_MODEL) != null) {
			Class<? extends SyncExportBaseModel> exportModelClass = (Class<? extends SyncExportBaseModel>) getClassFromAttribute(
					element, ATTR_EXPORT_MODEL);
			metadata.setExportModelClass(exportModelClass);
		}

		if (element.getAttribute(ATTR_IMPORT_MODEL) != null) {
			Class<? extends SyncXmlImportBaseModel> importModelClass = (Class<? extends SyncXmlImportBaseModel>) getClassFromAttribute(
					element, ATTR_IMPORT_MODEL);
			metadata.setImportModelClass(importModelClass);
		}

		metadata.setName(element.getAttribute(ATTR_NAME));

		if (!Utils.isNullOrEmpty(element.getAttribute(ATTR_PRESENTATION))) {
			getResourceIdFromAttribute(element, ATTR_PRESENTATION,
					RESOURCE_STRING);
		}

		metadata.setPresentation(element.getAttribute(ATTR_PRESENTATION));

		// Addons are collected from any depth below the element; each defaults to not menu
		// integrated and not main element related.
		NodeList addons = element.getElementsByTagName(ELEMENT_ADDON);
		if (addons.getLength() > 0) {
			for (int i = 0; i < addons.getLength(); i++) {
				Element addonElement = (Element) addons.item(i);
				Addon addon = new Addon();
				if (addonElement.getAttribute(ATTR_ADDON_INTEGRATION_CLASS) != null) {
					addon.setAddonIntegrationClass((Class) getClassFromAttribute(
							addonElement, ATTR_ADDON_INTEGRATION_CLASS));
				}
				addon.setMenuIntegrated(getBooleanAttribute(addonElement,
						ATTR_ADDON_IS_MENU_INTEGRATED, false));
				addon.setMainElementRelated(getBooleanAttribute(addonElement,
						ATTR_ADDON_IS_MAIN_ELEMENT_RELATED, false));
				addon.setRelatedSkuId(addonElement.getAttribute(RELATED_SKU_ID));
				metadata.addAddon(addon);
			}
		}

		// Layout and icon may be absent, which leaves them null; when present, their required
		// resources must exist.
		metadata.setLayout(parseLayout(element));
		metadata.setIcon(parseIcon(element));
	}

	/**
	 * Runs the common parsing first and then loads tableClass, which is null when the attribute is
	 * absent.
	 */
	private void parseMetadataWithTable(MetadataWithTable metadata,
			Element element) throws ClassNotFoundException {
		lastNode = element;
		parseMetadata(metadata, element);

		Class<? extends EmptyTable> tableClass = (Class<? extends EmptyTable>) getClassFromAttribute(
				element, ATTR_TABLE_CLASS);
		metadata.setTableClass(tableClass);
		element.getAttribute(ATTR_TABLE_NAME);
	}

	private Layout parseLayout(Element parentElement) {
		// Only the first layout element in document order is used; its id and title resources are
		// required, while menu and table view menu become 0 when missing, since getIdentifier
		// returns 0 for unknown names.
		NodeList nl = parentElement.getElementsByTagName(ELEMENT_LAYOUT);
		if (nl.getLength() == 0) {
			return null;
		}

		Element element = (Element) nl.item(0);
		lastNode = element;
		Layout layout = new Layout();
		layout.setId(getResourceIdFromAttributeOrThrow(element, ATTR_ID,
				RESOURCE_LAYOUT));
		layout.setTitleId(getResourceIdFromAttributeOrThrow(element,
				ATTR_TITLE, RESOURCE_STRING));
		layout.setMenuId(getResourceIdFromAttribute(element, ATTR_MENU,
				RESOURCE_MENU));
		layout.setTableViewMenuId(getResourceIdFromAttribute(element,
				ATTR_TABLE_VIEM_MENU_ID, RESOURCE_MENU));
		return layout;
	}

	private Icon parseIcon(Element parentElement) {
		NodeList nl = parentElement.getElementsByTagName(ELEMENT_ICON);
		if (nl.getLength() == 0) {
			return null;
		}
		Element element = (Element) nl.item(0);
		lastNode = element;
		// Both the text and the image must resolve or an IllegalArgumentException is thrown;
		// showInMainMenu defaults to true.
		Icon icon = new Icon(getResourceIdFromAttributeOrThrow(element,
				ATTR_TEXT, RESOURCE_STRING), getResourceIdFromAttributeOrThrow(
				element, ATTR_IMAGE_ID, RESOURCE_DRAWABLE));
		icon.setShowInMainMenu(getBooleanAttribute(element,
				ATTR_SHOW_IN_MAIN_MENU, true));
		return icon;
	}

	/**
	 * Returns null for an empty or absent attribute; otherwise it substitutes a shortcut, prefixes
	 * the configuration package to names that start with a dot and loads the class, letting
	 * ClassNotFoundException propagate.
	 */
	private Class<?> getClassFromAttribute(Element element, String attrName)
			throws ClassNotFoundException {
		lastNode = element;
		String attrValue = element.getAttribute(attrName);
		if ("".equals(attrValue)) {
			return null;
		}

		// With shortcut m mapped to a.b, the value ($m).C becomes a.b.C before loading.
		String className = replaceShortcuts(attrValue);
		if (className.startsWith(".")) {
			className = CONFIGURATION_PACKAGE + className;
		}

		return Class.forName(className);
	}

	/**
	 * Replaces a single ($name) token, whose name runs from just after ($ up to the first ) in the
	 * string; an unknown name throws NullPointerException, which parse wraps.
	 */
	private String replaceShortcuts(String in) {
		int iShortcutStart = in.indexOf("($");
		if (iShortcutStart >= 0) {
			int iShortcutEnd = in.indexOf(")");
			String shortcut = in.substring(iShortcutStart + 2,
					iShortcutEnd);
			String shortcutValue = shortcuts.get(shortcut);
			if (shortcutValue == null) {
				throw new NullPointerException("Shortcut '" + shortcut
						+ "' isn't found");
			}
			// For ($m).C the start is 0 and the end is 3, so the name is m, and the result is the
			// text before the token, then the value of m, then .C.
			StringBuilder sb = new StringBuilder();
			sb.append(in.substring(0, iShortcutStart)).append(shortcutValue)
					.append(in.substring(iShortcutEnd + 1));
			in = sb.toString();
		}

		return in;
	}

	/**
	 * Returns 0 when no such resource exists, as Resources.getIdentifier does, so callers can
	 * treat the resource as optional.
	 */
	private int getResourceIdFromAttribute(Element element, String attrName,
			String type) {
		lastNode = element;
		String resourceName = element.getAttribute(attrName);
		int resourceId = context.getResources().getIdentifier(resourceName,
				type, context.getPackageName());
		return resourceId;
	}

	/**
	 * Same lookup, used for required resources: a 0 result becomes an IllegalArgumentException
	 * naming the resource and its type.
	 */
	private int getResourceIdFromAttributeOrThrow(Element element,
			String attrName, String type) {
		lastNode = element;
		String resourceName = element.getAttribute(attrName);
		int resourceId = context.getResources().getIdentifier(resourceName,
				type, context.getPackageName());
		if (resourceId == 0) {
			throw new IllegalArgumentException("Resource '" + resourceName
					+ "' of type '" + type + "' isn't found");
		}

		return resourceId;
	}

	/**
	 * Matches only the exact lowercase strings true and false; anything else, such as TRUE or an
	 * absent attribute, yields defaultValue.
	 */
	private boolean getBooleanAttribute(Element element, String attrName,
			boolean defaultValue) {
		String value = element.getAttribute(attrName);
		if ("true".equals(value)) {
			return true;
		} else if ("false".equals(value)) {
			return false;
		}

		return defaultValue;
	}
	
	/**
	 * Unlike Element.getAttribute, this tells an absent attribute, which yields defaultValue,
	 * apart from one that is present but empty, which yields an empty string.
	 */
	private String getAttribute(Element element, String attrName, String defaultValue)
	{
		Attr attr = element.getAttributeNode(attrName);
		return (attr != null) ? attr.getValue() : defaultValue;
	}
}
