package com.game.HellaUmbrella;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Walks the start tags of a level, sprite, save or menu file. A file that is not there gives a
 * parser that is already at eof.
 */
public class XMLParser {

	private XmlPullParser parser;
	private boolean eof;

	/**
	 * A compiled XML resource.
	 */
	public XMLParser(int rid) {
		try {
			parser = GameEngine.instance().getResources().getXml(rid);
			nextTag();
		} catch (Exception e) {
			eof = true;
		}
	}

	/**
	 * The resource of that name and type.
	 */
	public XMLParser(String name, String ext) {
		this(GameEngine.instance().getRID(name, ext));
	}

	public XMLParser(String file) {
		this(file, file.startsWith("/") ? null : GameEngine.instance().getContext());
	}

	/**
	 * An absolute path is a file; otherwise the app's private file of that name, and failing that
	 * the asset of that path.
	 */
	public XMLParser(String file, Context c) {
		try {
			InputStream in = open(file, c);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0)
				bytes.write(buf, 0, len);
			in.close();
			parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(bytes.toByteArray()), null);
			nextTag();
		} catch (Exception e) {
			eof = true;
		}
	}

	private static InputStream open(String file, Context c) throws Exception {
		if (file.startsWith("/"))
			return new FileInputStream(file);
		try {
			return c.openFileInput(file);
		} catch (Exception e) {
			return c.getAssets().open(file);
		}
	}

	public boolean eof() {
		return eof;
	}

	public String currentTag() {
		return parser.getName();
	}

	public void nextTag() {
		try {
			int event;
			do {
				event = parser.next();
			} while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT);
			eof = event == XmlPullParser.END_DOCUMENT;
		} catch (Exception e) {
			eof = true;
		}
	}

	public String getAttribute(String name) {
		return parser.getAttributeValue(null, name);
	}

	public int getAttributeInt(String name) {
		return (int) getAttributeFloat(name);
	}

	public float getAttributeFloat(String name) {
		String value = getAttribute(name);
		return value == null ? 0 : Float.parseFloat(value);
	}

	/**
	 * The obj tag it stands on: a resource (r) or a file (f), and every numeric attribute.
	 */
	public ObjectManager.Skeleton getAttributes() {
		ObjectManager.Skeleton s = new ObjectManager().new Skeleton();
		s.type = getAttribute("type");
		s.bag = getAttribute("bag");
		s.source = getAttribute("r");
		s.fromFile = s.source == null;
		if (s.fromFile)
			s.source = getAttribute("f");
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			try {
				s.xml.put(parser.getAttributeName(i), Float.parseFloat(parser.getAttributeValue(i)));
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return s;
	}
}
