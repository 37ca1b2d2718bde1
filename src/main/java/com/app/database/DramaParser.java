/*
 * A SAX handler that builds one Drama for each "Drama" element and fills Title, Thumbnail, URL and
 * Size from child elements named by the DBColumn constants. Text is buffered between tags and
 * trimmed at each end tag. No ID is set here.
 */
package com.app.database;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads a drama list: one Drama element per drama, its fields in child elements named as the
 * table's columns.
 */
public class DramaParser extends DefaultHandler {

	private ArrayList<Drama> lstData = new ArrayList<Drama>();
	private Drama data;
	private StringBuilder text = new StringBuilder();

	public ArrayList<Drama> getDramaList() {
		return lstData;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing at every start tag means an end tag sees only the text written since the most
		// recent start tag.
		text.setLength(0);
		if(qName.equals("Drama")) {
			data = new Drama();
			lstData.add(data);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// A parser may deliver one element's text in several chunks, so they are appended rather
		// than assigned.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		// Other names, including "Drama" itself, are ignored; a field end tag before any Drama
		// start leaves data null and throws NullPointerException.
		if(qName.equals(DBColumn.DramaColumn.DRAMA_TITLE))
			data.Title = value;
		else if(qName.equals(DBColumn.DramaColumn.DRAMA_THUMBNAIL))
			data.Thumbnail = value;
		else if(qName.equals(DBColumn.DramaColumn.DRAMA_URL))
			data.URL = value;
		else if(qName.equals(DBColumn.DramaColumn.DRAMA_SIZE))
			data.Size = value;
	}
}
