package com.obnoria.erp.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a DOM through a SAX parser so that every element carries the line of its start tag as
 * user data "lineNumber" (a String), for error messages.
 */
public class PositionalXMLReader {
	private static final String LINE_NUMBER_KEY_NAME = "lineNumber";

	public static Document readXML(File file) throws IOException, SAXException, ParserConfigurationException {
		InputStream is = new FileInputStream(file);
		try {
			return readXML(is);
		} finally {
			is.close();
		}
	}

	/**
	 * The stream is read to its end and not closed.
	 */
	public static Document readXML(InputStream is) throws IOException, SAXException, ParserConfigurationException {
		// The factory's default parser is not namespace aware, so qName holds the name as written
		// (with any prefix) and localName may be empty.
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		final Document doc = docBuilder.newDocument();

		DefaultHandler handler = new DefaultHandler() {
			private final Stack<Node> elementStack = new Stack<Node>();
			private final StringBuilder textBuffer = new StringBuilder();
			private Locator locator;

			@Override
			public void setDocumentLocator(Locator locator) {
				this.locator = locator;
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// Text gathered before this tag goes to the still-open parent first, so mixed
				// content keeps its order.
				addTextIfNeeded();
				String name = qName != null && qName.length() > 0 ? qName : localName;
				Element el = doc.createElement(name);
				for (int i = 0; i < attributes.getLength(); i++) {
					String attrName = attributes.getQName(i);
					if (attrName == null || attrName.length() == 0) {
						attrName = attributes.getLocalName(i);
					}
					el.setAttribute(attrName, attributes.getValue(i));
				}
				// SAX does not require a locator; without one, elements carry no lineNumber.
				if (locator != null) {
					el.setUserData(LINE_NUMBER_KEY_NAME, String.valueOf(locator.getLineNumber()), null);
				}
				elementStack.push(el);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				addTextIfNeeded();
				// An element is attached to its parent only when it closes. An empty stack after
				// the pop means the root has just closed.
				Node closedEl = elementStack.pop();
				if (elementStack.isEmpty()) {
					doc.appendChild(closedEl);
				} else {
					elementStack.peek().appendChild(closedEl);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				// SAX may split one text run over several calls, so the pieces are gathered until
				// the next tag.
				textBuffer.append(ch, start, length);
			}

			// Text between tags becomes one text node of the open element; text outside the root
			// element is dropped.
			private void addTextIfNeeded() {
				if (textBuffer.length() > 0) {
					if (!elementStack.isEmpty()) {
						elementStack.peek().appendChild(doc.createTextNode(textBuffer.toString()));
					}
					textBuffer.setLength(0);
				}
			}
		};
		parser.parse(is, handler);
		return doc;
	}
}
