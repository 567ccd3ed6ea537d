/*
 * Builds the list of exchange entries the app offers. load reads exchange.xml from the app's files
 * directory into Exchange objects with their Get and Post items, then appends built-in entries.
 * Parsing failures are reported in an alert dialog rather than thrown, and a missing file is
 * silently ignored. parseXmlFile walks the exchange elements and hands each post block to
 * parsePost, and the attribute helpers turn absent required attributes into SAXException.
 */
package com.obnoria.erp.extensions.exchange;

import android.app.Dialog;
import android.content.Context;

import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.R;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ExchangeManager {

    /**
     * addDefault gives these names to its built-in entries.
     */
    public static final String LOAD_EXCHANGE_FILE = "loadExchangeFile";

    public static final String LOAD_LICENSE_FILE = "loadLicenseFile";

    public static final String POST_DATABASE_LOG = "postDatabaseLog";

    private static final String DATABASE_NAME = "liteerp.db";

    private static final String LOG_FILE = "logcat.log";

    private static final String EXCHANGE_XML_NAME = "exchange.xml";

    private static final String ELEMENT_EXCHANGE = "exchange";

    private static final String ELEMENT_POST = "post";

    private static final String ELEMENT_DOCUMENT = "document";

    private static final String ELEMENT_SYNC_FIELDS = "syncFields";

    private static final String ELEMENT_FIELD = "field";

    private static final String ELEMENT_DOC_HEAD = "docHead";

    private static final String ELEMENT_DOC_TABLE = "docTable";

    private static final String ELEMENT_FILE = "file";

    private static final String ELEMENT_GET = "get";

    private static final String ELEMENT_DB = "db";

    private static final String ATTR_NAME = "name";

    private static final String ATTR_TABLE_NAME = "tableName";

    private static final String ATTR_VIEW = "view";

    private static final String ATTR_DELETE = "delete";

    private static final String ATTR_TYPE = "type";

    private static final String ATTR_VALUE = "value";

    private static final String ATTR_SET = "set";

    private static final String DB_EXTENSION = ".db";

    /**
     * Null until load runs; getExchanges returns this live list.
     */
    private List<Exchange> exchanges;

    private boolean isDebugMode;

    /**
     * Taken from LiteERPActivity at construction and used for the files directory, the database
     * path and alerts.
     */
    private Context context;

    public ExchangeManager() {
        context = LiteERPActivity.getActivity();
    }

    /**
     * Replaces any earlier list on each call. Because the exceptions are caught here, entries
     * parsed before a failure stay in the list and the built-in entries are still appended after
     * them.
     */
    public void load() {
        exchanges = new ArrayList<Exchange>();
        try {
            parseXmlFile();
        } catch (ParserConfigurationException e) {
            Logger.exception(e);
            StringBuffer text = new StringBuffer(LiteErp.getLocaleString(R.string.exchangeParsingException));
            text.append(" ").append(e.getMessage());
            Dialog alert = AlertHelper.simpleAlertText(context, text.toString(), null);
            alert.show();
        } catch (SAXException e) {
            Logger.exception(e);
            StringBuffer text = new StringBuffer(LiteErp.getLocaleString(R.string.exchangeParsingException));
            text.append(" ").append(e.getMessage());
            Dialog alert = AlertHelper.simpleAlertText(context, text.toString(), null);
            alert.show();
        } catch (FileNotFoundException e) {
            // it's Ok, there is no file
        } catch (IOException e) {
            Logger.exception(e);
            StringBuffer text = new StringBuffer(LiteErp.getLocaleString(R.string.exchangeIOException));
            text.append(" ").append(e.getMessage());
            Dialog alert = AlertHelper.simpleAlertText(context, text.toString(), null);
            alert.show();
        }
        addDefault();
    }

    /**
     * Only affects the next load, since addDefault reads the flag there.
     */
    public void setDebugMode(boolean debugMode) {
        this.isDebugMode = debugMode;
    }

    /**
     * Always adds the exchange-file entry. The license entry is added when there is no license or
     * it has fewer than 7 days left, so 6 days adds it and 7 does not. In debug mode an entry
     * posting the database file and the log file is added.
     */
    private void addDefault() {
        Exchange defaultExchange = new Exchange(LOAD_EXCHANGE_FILE, LiteErp.getLocaleString(R.string.loadExchangeFile));
        Get get = new Get(EXCHANGE_XML_NAME, 0);
        defaultExchange.addGet(get);
        exchanges.add(defaultExchange);
        if (LiteErp.getEnvironment().getLicense() == null ||
                LiteErp.getEnvironment().getLicense().daysBeforeExparation() < 7) {
            defaultExchange = new Exchange(LOAD_LICENSE_FILE, LiteErp.getLocaleString(R.string.loadLicenseFile));
            get = new Get("LiteErp.license", 0);
            defaultExchange.addGet(get);
            exchanges.add(defaultExchange);
        }
        if (isDebugMode) {
            defaultExchange = new Exchange(POST_DATABASE_LOG, LiteErp.getLocaleString(R.string.postDatabaseLog));
            Post post = new PostFile(context.getDatabasePath(DATABASE_NAME).getAbsolutePath(),
                    LiteErp.getLocaleString(R.string.database));
            defaultExchange.addPost(post);
            post = new PostFile(LOG_FILE,
                    LiteErp.getLocaleString(R.string.logFile));
            defaultExchange.addPost(post);
            exchanges.add(defaultExchange);
        }

    }

    /**
     * getElementsByTagName searches all descendants, so every exchange element anywhere in the
     * document becomes an entry, in document order. Within each, only the first post and the first
     * get element are read. Absent name or view attributes on exchange give empty strings, as DOM
     * getAttribute does.
     */
    private void parseXmlFile() throws FileNotFoundException, ParserConfigurationException, SAXException, IOException {
        File inputFile = new File(context.getFilesDir(), EXCHANGE_XML_NAME);

        if (!inputFile.exists()) {
            throw new FileNotFoundException();
        }

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document dom = documentBuilder.parse(inputFile);

        Element docElement = dom.getDocumentElement();
        NodeList exchangeList = docElement.getElementsByTagName(ELEMENT_EXCHANGE);

        for(int i=0; i < exchangeList.getLength(); i++) {
            Element exchangeElement = (Element) exchangeList.item(i);
            Exchange exchange = new Exchange(exchangeElement.getAttribute(ATTR_NAME),
                    exchangeElement.getAttribute(ATTR_VIEW));

            NodeList postList = exchangeElement.getElementsByTagName(ELEMENT_POST);
            if (postList.getLength() > 0) {
                Element postElement = (Element) postList.item(0);
                parsePost(postElement, exchange);
            }

            NodeList getList = exchangeElement.getElementsByTagName(ELEMENT_GET);
            if (getList.getLength() > 0) {
                Element getElement = (Element) getList.item(0);
                // file and db elements both become Get items, files first. Files get 0 as Get's
                // second argument and databases get 1.
                NodeList fileList = getElement.getElementsByTagName(ELEMENT_FILE);
                for (int fileIndex = 0; fileIndex < fileList.getLength(); fileIndex++) {
                    Element fileElement = (Element) fileList.item(fileIndex);
                    Get get = new Get(getMandatoryAttribute(fileElement, ATTR_NAME), 0);
                    exchange.addGet(get);
                }
                NodeList dbList = getElement.getElementsByTagName(ELEMENT_DB);
                for (int dbIndex = 0; dbIndex < dbList.getLength(); dbIndex++) {
                    Element dbElement = (Element) dbList.item(dbIndex);
                    String name = getMandatoryAttribute(dbElement, ATTR_NAME);
                    // Adds the extension unless the name already ends with it in any case: "goods"
                    // becomes "goods.db", while "Goods.DB" stays as is.
                    if (!name.toLowerCase().endsWith(DB_EXTENSION))
                    {
                        name += DB_EXTENSION;
                    }

                    Get get = new Get(name, 1);
                    exchange.addGet(get);
                }
            }
            exchanges.add(exchange);
        }

    }

    /**
     * Each document element becomes a PostDocument with a required name and tableName and a view
     * that defaults to the name. Every file element found anywhere under post then becomes a
     * PostFile. A missing required attribute throws SAXException, which aborts the whole parse.
     */
    private void parsePost(Element postElement, Exchange exchange) throws SAXException {
        NodeList documentsList = postElement.getElementsByTagName(ELEMENT_DOCUMENT);
        for (int i = 0; i < documentsList.getLength(); i++) {
            Element documentElement = (Element) documentsList.item(i);
            String name = getMandatoryAttribute(documentElement, ATTR_NAME);
            PostDocument post = new PostDocument(name,
                    getAttribute(documentElement, ATTR_VIEW, name),
                    getMandatoryAttribute(documentElement, ATTR_TABLE_NAME));

            NodeList syncFieldsList = documentElement.getElementsByTagName(ELEMENT_SYNC_FIELDS);
            if (syncFieldsList.getLength() > 0) {
                Element syncFieldsElement = (Element) syncFieldsList.item(0);

                NodeList fieldList = syncFieldsElement.getElementsByTagName(ELEMENT_FIELD);
                for (int fieldIndex = 0; fieldIndex < fieldList.getLength(); fieldIndex++) {
                    Element fieldElement = (Element) fieldList.item(fieldIndex);
                    post.addSyncField(getMandatoryAttribute(fieldElement, ATTR_NAME),
                            getMandatoryAttribute(fieldElement, ATTR_VALUE),
                            getMandatoryAttribute(fieldElement, ATTR_SET));
                }
            }
            // A document with no field elements under its first syncFields element is rejected.
            if (post.getSyncFields().size() == 0) {
                throw new SAXException("At lease one sync field should be specified for documents "
                        + post.getName());
            }

            // Only the first docHead element contributes head field names.
            NodeList docHeadList = documentElement.getElementsByTagName(ELEMENT_DOC_HEAD);
            if (docHeadList.getLength() > 0) {
                Element docHeadElement = (Element) docHeadList.item(0);

                NodeList headFieldList = docHeadElement.getElementsByTagName(ELEMENT_FIELD);
                for (int j = 0; j < headFieldList.getLength(); j++) {
                    Element headFieldElement = (Element) headFieldList.item(j);
                    post.addHeadField(getMandatoryAttribute(headFieldElement, ATTR_NAME));
                }
            }

            // Every docTable element becomes a sub-table, each holding the names of its field
            // elements.
            NodeList docTableList = documentElement.getElementsByTagName(ELEMENT_DOC_TABLE);
            for (int j = 0; j < docTableList.getLength(); j++) {
                Element docTableElement = (Element) docTableList.item(j);
                PostDocument.SubTable subTable = post.addSubTable(getMandatoryAttribute(docTableElement, ATTR_TABLE_NAME));

                NodeList tableFieldList = docTableElement.getElementsByTagName(ELEMENT_FIELD);
                for (int fieldIndex = 0; fieldIndex < tableFieldList.getLength(); fieldIndex++) {
                    Element tableFieldElement = (Element) tableFieldList.item(fieldIndex);
                    subTable.addField(getMandatoryAttribute(tableFieldElement, ATTR_NAME));
                }
            }
            exchange.addPost(post);
        }

        NodeList fileList = postElement.getElementsByTagName(ELEMENT_FILE);
        for (int i = 0; i < fileList.getLength(); i++) {
            Element fileElement = (Element) fileList.item(i);
            PostFile post = new PostFile(getMandatoryAttribute(fileElement, ATTR_NAME),
                    getMandatoryAttribute(fileElement, ATTR_VIEW));
            // type is optional and stays null when absent. delete is true only for the exact text
            // "true", so "TRUE" or "1" give false.
            post.setFileType(getAttribute(fileElement, ATTR_TYPE, null));
            post.setDeleteAfterSend(getBooleanAttribute(fileElement, ATTR_DELETE, false));
            exchange.addPost(post);
        }
    }

    /**
     * getAttributeNode tells an absent attribute from an empty one, so name="" is accepted and
     * returns an empty string, while a missing name throws.
     */
    private String getMandatoryAttribute(Element element, String attributeName) throws SAXException {
        Attr attribute = element.getAttributeNode(attributeName);
        if (attribute == null) {
            throw new SAXException("Attribute '" + attributeName + "' isn't specified for element '"
                    + element.getNodeName() + "'");
        }
        return attribute.getValue();
    }

    private boolean getBooleanAttribute(Element element, String attributeName, boolean defaultValue) throws SAXException {
        Attr attribute = element.getAttributeNode(attributeName);
        if (attribute != null) {
            defaultValue = attribute.getValue().equals("true");
        }
        return defaultValue;
    }

    /**
     * Returns defaultValue only when the attribute is absent; a present but empty attribute
     * returns "".
     */
    private String getAttribute(Element element, String attributeName, String defaultValue) throws SAXException {
        Attr attribute = element.getAttributeNode(attributeName);
        return (attribute != null) ? attribute.getValue() : defaultValue;
    }

    public List<Exchange> getExchanges() {
        return exchanges;
    }
}
