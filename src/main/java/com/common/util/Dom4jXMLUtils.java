/*
 * Wraps one dom4j Document loaded from a file path or a classpath resource. It offers XPath
 * lookups of elements, trimmed text and attribute values, element building, and pretty-printed
 * UTF-8 saving back to the same path. The constructors catch load errors and print them, leaving
 * doc null; check validate first, since lookups on a null doc throw NullPointerException. The
 * reader opened for loading stays open until close is called.
 */
package com.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.Writer;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Dom4jXMLUtils {
	private Document doc = null;
	private Reader reader = null ;
	private String xmlPath = null;
	/**
	 * Paths starting with "/" are read from the file system and others from the classpath.
	 * Validation is off and external entities resolve to empty input.
	 */
	public Dom4jXMLUtils(String xmlClassPath) {
		try {
			this.xmlPath = xmlClassPath;
			SAXReader saxReader = new SAXReader(false);
			saxReader.setEntityResolver(new MyEntityResolver());
			if(xmlClassPath.startsWith("/"))
				reader = Common.readFile(xmlClassPath);
			else
				reader = Common.readFileClassPath(xmlClassPath);
			// A missing resource leaves doc null without any error.
			if(reader!=null)
				doc = saxReader.read(new InputSource(reader));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when both the reader and the parsed document exist.
	 */
	public boolean validate(){
		if(reader!=null && doc!=null)
			return true;
		else
			return false;
	}

	/**
	 * Same as the one-argument constructor, except font is passed through to the Common readers
	 * and there is no reader check before parsing.
	 */
	public Dom4jXMLUtils(String xmlClassPath, String font) {
		try {
			this.xmlPath = xmlClassPath;
			SAXReader saxReader = new SAXReader(false);
			saxReader.setEntityResolver(new MyEntityResolver());
			
			if(xmlClassPath.startsWith("/"))
				reader = Common.readFile(xmlClassPath, font);
			else
				reader = Common.readFileClassPath(xmlClassPath, font);

			doc = saxReader.read(new InputSource(reader));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the current document with a new one whose element path is built from xpath, so
	 * "config/db" creates root config with child db; xmlPath becomes the save target. It throws a
	 * bare Exception when xpath is blank or the file already exists, so it only starts documents
	 * for new files.
	 */
	public Document createDocument(String xmlPath, String xpath)
			throws Exception {
		if (xpath == null || xpath.trim().length() == 0)
			throw new Exception();
		if (new File(xmlPath).exists())
			throw new Exception();
		this.xmlPath = xmlPath;
		doc = DocumentHelper.createDocument();
		makeElement(doc, xpath);
		return doc;
	}

	public Element getRootElement() {
		return doc.getRootElement();
	}

	/**
	 * Casts the match to Element, so an XPath selecting an attribute or text node throws
	 * ClassCastException; no match returns null.
	 */
	public Element getNode(String xpath) {
		return (Element) doc.selectSingleNode(xpath);
	}

	public Element getNode(Element base, String xpath) {
		return (Element) base.selectSingleNode(xpath);
	}
 
	public List getNodes(String xpath) {
		return doc.selectNodes(xpath);
	}

	public List getNodes(Element base, String xpath) {
		return base.selectNodes(xpath);
	}

	/**
	 * getTextTrim removes leading and trailing whitespace and also collapses inner whitespace runs
	 * to single spaces.
	 */
	public String getText(Object srcElement) {
		Element element = (Element) srcElement;
		return element == null ? null : element.getTextTrim();
	}

	public String getText(String xpath) {
		Element element = (Element) doc.selectSingleNode(xpath);
		return element == null ? null : element.getTextTrim();
	}

	public String getText(Element base, String xpath) {
		Element element = (Element) base.selectSingleNode(xpath);
		return element == null ? null : element.getTextTrim();
	}

	public String getValue(Object srcElement, String attribute) {
		return getValue((Element) srcElement, attribute);
	}

	/**
	 * A null element or a missing attribute gives null; a present attribute's value is trimmed.
	 */
	public String getValue(Element element, String attribute) {
		if (element == null)
			return null;
		Attribute att = element.attribute(attribute);
		if (att == null)
			return null;
		return att.getText().trim();
	}

	public String getValue(String xpath, String attribute) {
		Element element = (Element) doc.selectSingleNode(xpath);
		return getValue(element, attribute);
	}

	public String getValue(Element base, String xpath, String attribute) {
		Element element = (Element) base.selectSingleNode(xpath);
		return getValue(element, attribute);
	}

	public void addElement(Element element) {
		doc.getRootElement().add(element);
	}

	/**
	 * The child is added to father and father is appended under the root, so the child ends up a
	 * grandchild of the root.
	 */
	public void addElement(Element father, Element child) {
		father.add(child);
		doc.getRootElement().add(father);
	}

	public Element makeElement(Branch father, String xpath) {
		return DocumentHelper.makeElement(father, xpath);
	}

	public void save() throws Exception {
		save(xmlPath);
	}

	/**
	 * Synchronized on this instance so two saves through the same object cannot interleave. The
	 * file is overwritten, and closing the XMLWriter in finally also closes the underlying stream.
	 */
	public synchronized void save(String xmlPath) throws Exception {
		/** 将document中的内容写入文件中 */
		OutputFormat outputFormat = OutputFormat.createPrettyPrint();
		outputFormat.setEncoding("UTF-8");
		Writer writer = new OutputStreamWriter(new FileOutputStream(xmlPath), "UTF-8");
		XMLWriter xmlWriter = new XMLWriter(writer, outputFormat);
		try {
			xmlWriter.write(doc);
		} finally {
			xmlWriter.close();
		}
	}
	
	/**
	 * On a close failure the reference is dropped; on success it is kept, so validate still
	 * returns true afterwards.
	 */
	public void close(){
		if(reader!=null){
			try {
				reader.close();
			} catch (IOException e) {
				reader = null;
			}
		}
	}

	/**
	 * Answers every external entity with empty input, so DTDs and other external references are
	 * not fetched during parsing.
	 */
	private class MyEntityResolver implements EntityResolver {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringBufferInputStream(""));
		}
	}
}
