package com.game.HellaUmbrella;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes XML as raw text with no line breaks. Names and values go out unescaped, so they must not
 * contain quotes, < or &.
 */
public class XMLWriter {

	private FileOutputStream file;
	
	/**
	 * Prepares a new XML file
	 */
	public XMLWriter(String filename) {
		GameEngine game = GameEngine.instance();
		// Deleting first means each writer starts from an empty file.
		game.getContext().deleteFile(filename);
		file = game.openFileOutput(filename);
		write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	}
	
	/**
	 * Cleans up and closes the file.
	 */
	public void close() {
		try {
			file.close();
		} catch(IOException e) {}
	}
	
	/**
	 * Adds a basic tag to the file with no attributes
	 * @param tag
	 */
	public void addTag(String tag) {
		write("<" + tag + ">");
	}
	
	/**
	 * Closes a tag (does not verify that it is open first).
	 * @param tag
	 */
	public void closeTag(String tag) {
		write("</" + tag + ">");
	}
	
	/**
	 * Opens an XML tag, which can have attributes attached to it
	 * @param tag
	 * @deprecated use openTag instead
	 */
	@Deprecated
	public void addOpenTag(String tag) {
		openTag(tag);
	}
	
	/**
	 * Starts an XML tag, which can have attributes attached to it
	 * @param tag
	 */
	public void openTag(String tag) {
		// Leaves the tag open: follow with addAttribute calls, then closeTag(), e.g. <level id="3"
		// />.
		write("<" + tag);
	}
	
	/**
	 * Closes an XML tag, ending with "/>"
	 * @deprecated use closeTag instead
	 */
	@Deprecated
	public void selfCloseTag() {
		closeTag();
	}
	
	/**
	 * Ends an XML tag, ending with "/>"
	 */
	public void closeTag() {
		write(" />");
	}
	
	/**
	 * Adds an attribute and its value.
	 * Must be inserted after an opened tag and before its closure!
	 * @param attr - Name of attribute
	 * @param value - Value of attribute
	 */
	public void addAttribute(String attr, String value) {
		write(" " + attr + "=\"" + value + "\"");
	}
	
	private void write(String text) {
		try {
			// IOExceptions here and in close() are ignored, so a failed write gives no signal.
			file.write(text.getBytes());
		} catch(IOException e) {}
	}
	
}
