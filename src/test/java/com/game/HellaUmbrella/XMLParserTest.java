/*
 * Tests XMLParser against each kind of source it reads: a resource by id or by name, an asset, a
 * private file written by XMLWriter, an absolute path, and missing files. It also checks default
 * values for missing attributes and the conversion of obj tags into ObjectManager.Skeleton. A
 * parser starts on the root tag, nextTag moves to the next start tag, and eof turns true past the
 * last one.
 */
package com.game.HellaUmbrella;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {

	@Before
	public void setUp() {
		// A new engine with the application context is set up before each test; the constructors
		// that take no context are used after it.
		GameEngine.newGame();
		GameEngine.instance().initialize(RuntimeEnvironment.getApplication(), 800, 480);
	}

	@Test
	public void readsAResourceByIdAndByName() {
		XMLParser byId = new XMLParser(R.xml.player);
		assertEquals("sprite", byId.currentTag());
		byId.nextTag();
		assertEquals("anim", byId.currentTag());
		assertEquals("idle", byId.getAttribute("name"));
		assertEquals(48, byId.getAttributeInt("h"));
		// The name and type pick the resource here, umbrella of type xml, and its first child is
		// read after one nextTag.
		XMLParser byName = new XMLParser("umbrella", "xml");
		byName.nextTag();
		assertEquals("normal", byName.getAttribute("name"));
	}

	@Test
	public void readsAnAssetAndAPrivateFileThatXMLWriterWrote() {
		XMLParser asset = new XMLParser("equipment.xml", RuntimeEnvironment.getApplication());
		asset.nextTag();
		assertEquals("hat", asset.currentTag());
		assertEquals("tophat", asset.getAttribute("location"));

		// The writer uses the asset's name, but the one-argument parser reads the private file,
		// not the asset.
		XMLWriter writer = new XMLWriter("equipment.xml");
		writer.addTag("saved");
		writer.openTag("coin");
		writer.addAttribute("r", "3");
		// closeTag with no name ends the coin tag opened for attributes; closeTag with a name ends
		// saved.
		writer.closeTag();
		writer.closeTag("saved");
		writer.close();
		XMLParser file = new XMLParser("equipment.xml");
		assertEquals("saved", file.currentTag());
		file.nextTag();
		// The attribute is written as text and read back as the int 3. One more nextTag passes the
		// last tag and reaches eof.
		assertEquals(3, file.getAttributeInt("r"));
		file.nextTag();
		assertTrue(file.eof());
	}

	@Test
	public void readsAnAbsoluteFileAndGivesEofForAMissingOne() throws Exception {
		File level = new File(Environment.getExternalStorageDirectory(), "level.xml");
		FileWriter out = new FileWriter(level);
		out.write("<level author=\"me\" uid=\"X\"><obj type=\"coin\" bag=\"rain\" x=\"1.5\" /></level>");
		out.close();
		XMLParser parser = new XMLParser(level.getAbsolutePath());
		assertEquals("me", parser.getAttribute("author"));
		// A missing private file or path gives a parser already at eof rather than an exception.
		assertTrue(new XMLParser("nothing.sav", RuntimeEnvironment.getApplication()).eof());
		assertTrue(new XMLParser(level.getAbsolutePath() + ".missing").eof());
	}

	@Test
	public void missingAttributesGiveNullAndZero() {
		XMLParser parser = new XMLParser(R.xml.umbrella);
		parser.nextTag();
		// A missing attribute gives null as text and 0 as an int or a float.
		assertNull(parser.getAttribute("hatX"));
		assertEquals(0, parser.getAttributeInt("hatX"));
		assertEquals(0f, parser.getAttributeFloat("z"), 0);
	}

	@Test
	public void objTagsBecomeSkeletons() throws Exception {
		File level = new File(Environment.getExternalStorageDirectory(), "objs.xml");
		FileWriter out = new FileWriter(level);
		out.write("<level><obj type=\"immobile\" r=\"player\" x=\"10\" y=\"20.5\" angle=\"90\" speed=\"3\" />"
				+ "<obj type=\"coin\" bag=\"rain\" f=\"drop.xml\" x=\"1\" /></level>");
		out.close();
		XMLParser parser = new XMLParser(level.getAbsolutePath());
		parser.nextTag();
		// getAttributes turns an obj tag into a Skeleton. type goes to its own field and out of
		// the xml map. r names a resource source, while f names a file source and sets fromFile.
		// bag stays null when absent.
		ObjectManager.Skeleton resource = parser.getAttributes();
		assertEquals("immobile", resource.type);
		assertEquals("player", resource.source);
		assertFalse(resource.fromFile);
		assertNull(resource.bag);
		// The other attributes stay in the xml map as floats read by key, so y 20.5 keeps its
		// fraction.
		assertEquals(20.5f, resource.getXML("y"), 0);
		assertEquals(90f, resource.getXML("angle"), 0);
		assertEquals(3f, resource.getXML("speed"), 0);
		assertFalse(resource.xml.containsKey("type"));
		parser.nextTag();
		ObjectManager.Skeleton file = parser.getAttributes();
		assertEquals("drop.xml", file.source);
		assertTrue(file.fromFile);
		assertEquals("rain", file.bag);
		assertEquals(1f, file.getXML("x"), 0);
	}
}
