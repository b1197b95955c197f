/*
 * Checks XMLDocument through a small subclass: nodes described as maps are added, modified, found
 * and deleted by attribute, each change is written back to the file or output stream, and refused
 * changes return status codes.
 */
package com.jalnotor.oae.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLDocumentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A caller's document: XMLDocument is abstract. */
	static class Users extends XMLDocument {
		Users(String file) {
			super(file);
		}

		Users(InputStream in, OutputStream out) {
			super(in, out);
		}

		public XMLDocument copy(String file) {
			return new Users(file);
		}
	}

	/**
	 * Builds the map form of a user element: tag name, attribute map and text value, which may be
	 * null.
	 */
	private static HashMap user(String id, String name, String value) {
		HashMap attributes = new HashMap();
		attributes.put("id", id);
		attributes.put("name", name);
		HashMap node = new HashMap();
		node.put(XMLDocument.NAME, "user");
		node.put(XMLDocument.ATTRIBUTES, attributes);
		node.put(XMLDocument.VALUE, value);
		return node;
	}

	private static String name(HashMap node) {
		return (String)((HashMap)node.get(XMLDocument.ATTRIBUTES)).get("name");
	}

	@Test
	public void nodesAreAddedModifiedAndDeletedInTheFile() throws Exception {
		String file = new File(tmp.getRoot(), "users.xml").getPath();
		Users users = new Users(file);
		// The file does not exist yet, so the document starts in the new state and needs a root
		// before any node.
		assertTrue(users.isNewState());
		assertEquals(0, users.addRootNode("users"));
		assertEquals(0, users.addNodeByAttr(user("1", "ann", null), "id"));
		assertEquals(0, users.addNodeByAttr(user("2", "bob", null), "id"));
		// Modify finds the node by its id attribute and replaces its name and value.
		assertEquals(0, users.modifyNodeByAttr(user("1", "anne", "admin"), "id"));

		// A fresh instance reads the file, so the changes above must already have been saved.
		Users reloaded = new Users(file);
		assertFalse(reloaded.isNewState());
		HashMap ann = reloaded.getChildElementByAttr("user", "id", "1");
		assertEquals("anne", name(ann));
		assertEquals("admin", ann.get(XMLDocument.VALUE));
		assertEquals(0, reloaded.deleteNode(reloaded.getChildElementByAttr("user", "id", "2")));

		assertNull(new Users(file).getChildElementByAttr("user", "id", "2"));
		assertEquals("anne", name(new Users(file).getElementNodeByName("user", 0)));
	}

	@Test
	public void statusCodesTellWhatWentWrong() throws Exception {
		String file = new File(tmp.getRoot(), "users.xml").getPath();
		Users users = new Users(file);
		// Adding a node before any root exists is refused with CANTWRITENEWSTATE.
		assertEquals(XMLDocument.CANTWRITENEWSTATE, users.addNodeByAttr(user("1", "ann", null), "id"));
		users.addRootNode("users");
		users.addNodeByAttr(user("1", "ann", null), "id");
		// A second node with an id already present is refused rather than duplicated.
		assertEquals(XMLDocument.NODEEXISTS, users.addNodeByAttr(user("1", "other", null), "id"));
		assertEquals(XMLDocument.NODENOTFOUND, users.modifyNodeByAttr(user("9", "nobody", null), "id"));

		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// The document is read from one stream, and each accepted change is written to saved.
		Users streamed = new Users(new ByteArrayInputStream("<users><user id=\"5\" name=\"eve\"/></users>".getBytes("UTF-8")), saved);
		assertEquals("eve", name(streamed.getChildElementByAttr("user", "id", "5")));
		assertEquals(0, streamed.addNodeByAttr(user("6", "dan", null), "id"));
		// The added node is written with an opening tag even though its value is null.
		assertTrue(saved.toString("UTF-8"), saved.toString("UTF-8").contains("<user id=\"6\" name=\"dan\">"));
	}

	@Test
	public void nodesGoUnderTheRootWhenACommentComesFirst() throws Exception {
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// The comment is the document's first child, yet the new node must still go directly
		// inside the users root.
		Users users = new Users(new ByteArrayInputStream("<!-- users --><users/>".getBytes("UTF-8")), saved);
		assertEquals(0, users.addNodeByAttr(user("7", "fay", null), "id"));
		assertTrue(saved.toString("UTF-8"), saved.toString("UTF-8").contains("<users><user id=\"7\" name=\"fay\">"));
	}
}
