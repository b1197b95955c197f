/*
 * Keeps an XML DOM document in step with a store read and written through XMLIO, and hands its
 * elements to subclasses as HashMap "interface nodes" that hold a tag name, an attribute map, a
 * text value, an optional CDATA flag and the live DOM Node. Construction loads the document from a
 * file name or a stream pair. If reading fails, an empty document is built and the object enters a
 * new state in which add, modify and delete return CANTWRITENEWSTATE until addRootNode runs. Each
 * successful mutation writes the whole document back through save(), and mutators report a short
 * code, 0 for success. Lookups search by tag name with case-insensitive attribute matching, and
 * wrap the found element with getElementNode.
 */
package com.jalnotor.oae.app;

import com.selbelor.util.Logging;
import com.jalnotor.oae.io.XMLIO;
import com.jalnotor.oae.io.XMLIOException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * An abstract class that can read/write hierarchical XML documents.
 */
public abstract class XMLDocument
{
    public static String SCCS =
            "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/oae/app/XMLDocument.java,v 1.1 2005/02/18 14:16:19 jdoe Exp $";

    /**
     * Keys of an interface-node HashMap: ATTRIBUTES maps to a String-to-String attribute map, NODE
     * to the backing DOM Node, NAME to the tag name, VALUE to the element's text, and IS_CDATA is
     * present only when that text is, or should be written as, a CDATA section.
     */
    protected static final String ATTRIBUTES = "attributes";
    protected static final String NODE = "node";
    protected static final String NAME = "name";
    protected static final String VALUE = "value";
    protected static final String IS_CDATA = "is_cdata";

    /**
     * Result codes returned by the mutators; a return of 0 means the change was applied and saved.
     */
    public final static short NODENOTFOUND = 1;
    public final static short BADINPUTDATA = 2;
    public final static short FILEWRITEFAILED = 3;
    public final static short NODEEXISTS = 4;
    public final static short READONLYNODE = 5;
    public static final short CANTWRITENEWSTATE = 6;

    /**
     * xio reads and writes document, the DOM that every lookup and mutation works on; node is the
     * current interface node used by getValue, setValue, getAttributes, clear and checkNode.
     */
    protected XMLIO xio;
    protected Document document;
    protected HashMap node;
    protected String root_node_name = "root";

    protected short error_code;
    /**
     * Set true only when load fails and cleared only by addRootNode; while true, addNode,
     * modifyNode and deleteNode refuse to write.
     */
    private boolean is_new_state = false;
    private boolean error_state = false;

    /**
     * getXMLFile assigns xio and, through load, document; a null file name throws
     * RuntimeException.
     */
    protected XMLDocument(String file_name) {
        xio = getXMLFile(file_name);
    }

    /**
     * A failed read is not thrown: load leaves an empty document and the object is put into new
     * state.
     */
    protected XMLDocument(InputStream in, OutputStream out) {
        xio = new XMLIO(in, out);
        if (! load()) {
            Logging.warn(this, "getXMLFile",
                "Could not load XML file from Stream:");
            is_new_state = true;
        }
    }

    /**
     * Leaves xio, document and node null, and the methods that use these fields dereference them.
     */
    protected XMLDocument() {}

    public abstract XMLDocument copy(String name);

    /**************   UTILITY METHODS   **************/
    public static Document createDocument()
    {
        // Returns null, after logging, when the JAXP factory cannot build a DocumentBuilder.
        Document doc = null;
        try {
            doc = (DocumentBuilderFactory.newInstance()).newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException pce) {
            Logging.log(null, "XMLDocument:createDocument",
                "XML Parser error", 3, pce);
        }
        return doc;
    }


    /**
     * Builds the document through the Xerces DOM implementation, with no namespace, a doctype
     * named "XML" and a root element named doc_type_name.
     */
    public static Document createDocument(String doc_type_name)
    {
        DOMImplementationImpl domimpl = new DOMImplementationImpl();
        DocumentType doc_type = domimpl.createDocumentType("XML", null, null);
        return domimpl.createDocument(null, doc_type_name, doc_type);
    }

    public static void appendChild(Node parent_node, Node child_node)
    {
        if (parent_node != null && child_node != null) {
            // Appends a deep copy rather than the child itself, then a newline text node so each
            // appended element sits on its own line when written.
            parent_node.appendChild(child_node.cloneNode(true));
            parent_node.appendChild(
                parent_node.getOwnerDocument().createTextNode("\n"));
        }
    }

    public static void appendChild(Node parent_node, String text_data)
    {
        // A null text argument becomes a single newline, so a call with null still appends a line
        // break.
        if (text_data == null)
            text_data = "\n";
        if (parent_node != null && text_data != null) {
            parent_node.appendChild(
                parent_node.getOwnerDocument().createTextNode(text_data));
        }
    }

    public short addRootNode(String node_name) {
        return addRootNode(node_name, null);
    }

    /**
     * Clears new state first, because addNode refuses to write while it is set; the flag stays
     * cleared even if the save fails. Passing true skips the trailing newline, since a DOM
     * Document cannot hold text children.
     */
    public short addRootNode(String node_name, HashMap attrs) {
        HashMap new_node = createNewInterfaceNode(node_name, attrs);
        is_new_state = false;
        return addNode(new_node, document, true);
    }

    /**
     * With a null name the current node's name is reused, so node must already exist then; the
     * result has an empty attribute map and no NODE or VALUE entry.
     */
    public void clear(String node_name) {
        if (node_name == null)
            node_name = (String)node.get(NAME);
        node = createNewInterfaceNode(node_name);
        error_code = 0;
    }

    public boolean isNewState() { return is_new_state; }

    /**
     * Returns the map stored in node itself, so changes to it change node.
     */
    public HashMap getAttributes() {
        HashMap attrs = null;
        if (node != null)
            attrs = (HashMap)node.get(ATTRIBUTES);
        return attrs;
    }
    
    /**************   PROTECTED METHODS   **************/

    protected short addNode(HashMap new_node, HashMap parent_node) {
         // parent_node must be non-null; if it has no NODE entry, addNode gets a null parent and
         // returns BADINPUTDATA.
         return addNode(new_node, (Node)parent_node.get(NODE));
    }

    protected short addNodeToRoot(HashMap new_node) {
        // If the document has no root element yet, the parent is null and the result is
        // BADINPUTDATA.
        return addNode(new_node, document.getDocumentElement());
    }

    /**
     * Adds under the root only if no element with the same tag, at any depth, has attribute key
     * equal ignoring case. For example, new "user" with id="A7" against an existing <user
     * id="a7"/> gives NODEEXISTS. If the new attributes lack key, att_string is null, nothing
     * matches and the node is added.
     */
    protected short addNodeByAttr(HashMap new_node, String key) {
        short ret_code = 0;
        String att_string = "";
        HashMap exist_node = null;
        if (new_node != null) {
            String node_name = new_node.get(NAME).toString();
            if (node_name != null) {
                HashMap attrs = (HashMap)new_node.get(ATTRIBUTES);
                if (attrs != null)
                    att_string = (String)attrs.get(key);
                exist_node = getChildElementByAttr(node_name, key, att_string);
                if (exist_node == null) {
                    ret_code = addNodeToRoot(new_node);
                }
                else
                    ret_code = NODEEXISTS;
            }
            else ret_code = BADINPUTDATA;
        }
        else ret_code = BADINPUTDATA;
        return ret_code;
    }


    /**
     * Returns true when node exists and either no name is given or its NAME equals node_name. When
     * node is null it creates an empty node with that name and returns false.
     */
    protected boolean checkNode(String node_name) {
        boolean ret_node = node != null;
        if (ret_node) {
            if (node_name != null)
                ret_node =  node_name.equals(node.get(NAME));
        }
        else
            node = createNewInterfaceNode(node_name);
        return ret_node;
    }

    /**
     * A null map or a map without NODE passes null on, giving BADINPUTDATA, or CANTWRITENEWSTATE
     * in new state.
     */
    protected short deleteNode(HashMap del_node) {
        Node xml_del_node = null;
        if (del_node != null)
            xml_del_node = (Node)del_node.get(NODE);
        return deleteNode(xml_del_node);
    }

    /**
     * Looks only at direct children of the parent's DOM node with a matching tag and returns one
     * attribute map per match, without text values. The list is empty when nothing matches or the
     * input is null.
     */
    protected ArrayList getNodeAttributeList(String node_name, HashMap parent_node) {
        ArrayList list = new ArrayList();
        if (parent_node != null && node_name != null) {
            Node container_node = (Node)parent_node.get(NODE);
            if (container_node != null && container_node.hasChildNodes()) {
                NodeList kids = container_node.getChildNodes();
                for (int i = 0; i<kids.getLength(); i++) {
                    Node node = kids.item(i);
                    if (node_name.equals(node.getNodeName())) {
                        HashMap attrs = new HashMap();
                        NamedNodeMap list_node_attrs = node.getAttributes();
                        for (int j = 0; j<list_node_attrs.getLength(); j++) {
                            Logging.debug1(this, "getNodeList", "Element: " + node.getNodeName() +
                                ", Attribute: " + list_node_attrs.item(j).getNodeName() + ":" +
                                list_node_attrs.item(j).getNodeValue());
                            attrs.put(list_node_attrs.item(j).getNodeName(),
                                list_node_attrs.item(j).getNodeValue());
                        }
                        list.add(attrs);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Unlike the overload above, getElementsByTagName searches the whole document at any depth, in
     * document order.
     */
    protected ArrayList getNodeAttributeList(String node_name) {
        ArrayList list = new ArrayList();
        NodeList nodes = document.getElementsByTagName(node_name);
        for (int i = 0; i < nodes.getLength(); i++) {
            HashMap attrs = new HashMap();
            Node node = nodes.item(i);
            NamedNodeMap list_node_attrs = node.getAttributes();
            for (int j = 0; j<list_node_attrs.getLength(); j++) {
                Logging.debug1(this, "getNodeList", "Element: " + node.getNodeName() +
                    ", Attribute: " + list_node_attrs.item(j).getNodeName() + ":" +
                    list_node_attrs.item(j).getNodeValue());
                attrs.put(list_node_attrs.item(j).getNodeName(),
                    list_node_attrs.item(j).getNodeValue());
            }
            list.add(attrs);
        }
        return list;
    }

    /**
     * Returns the first element in document order whose attribute equals val ignoring case, or
     * null. getAttribute gives "" for a missing attribute, so val "" matches elements without it,
     * while a null val matches nothing.
     */
    protected HashMap getChildElementByAttr(String el_name, String att, String val) {
        NodeList node_list = document.getElementsByTagName(el_name);
        Element elt = null;
        boolean found_node = false;
        for (int i=0;i<node_list.getLength();i++) {
            elt = (Element)node_list.item(i);
            String att_string = elt.getAttribute(att);
            // found_node is recomputed for each element, so after the loop it is true only if the
            // break fired, and elt then holds the match.
            found_node = att_string != null && att_string.equalsIgnoreCase(val);
            if (found_node) break;
        }
        if (! found_node)
            elt = null;
        return getElementNode(elt);
    }

    /**
     * Every entry of find_attrs must match. For example, {type="x", id="3"} rejects an element
     * with type="X" id="4" at id. An empty map never sets found_node, so it finds nothing.
     */
    protected HashMap getChildElementByKey(String el_name, HashMap find_attrs) {
        
        NodeList node_list = document.getElementsByTagName(el_name);
        Element elt = null;
        boolean found_node = false;
        for (int i=0;i<node_list.getLength();i++) {
            elt = (Element)node_list.item(i);
            Iterator key_itr = find_attrs.keySet().iterator();
            while (key_itr.hasNext()) {
                String att = (String)key_itr.next();
                String val = (String)find_attrs.get(att);
                String att_string = elt.getAttribute(att);
                found_node = att_string != null && att_string.equalsIgnoreCase(val);
                if (! found_node) break;
            }
            if (found_node) break;
        }
        if (! found_node)
            elt = null;
        return getElementNode(elt);
    }

   
    /**
     * Searches only the element children of the parent's DOM node. A null find_attrs takes the
     * first element child, and an empty map finds none. A null parent or missing NODE yields null.
     */
    protected HashMap getChildElementByKey(HashMap parent_node, HashMap find_attrs) {
       
        Node node = null;
        boolean found_node = false;
        String att, val;
        if (parent_node != null)
        {
        	if( parent_node.get(NODE) !=null)
        	{
        		NodeList node_list = ((Node)parent_node.get(NODE)).getChildNodes();
        	
        for (int i=0;i<node_list.getLength();i++) {
            node = node_list.item(i);
            if (node.getNodeType() == node.ELEMENT_NODE) {
                if (find_attrs != null) {
                    Iterator key_itr = find_attrs.keySet().iterator();
                    while (key_itr.hasNext()) {
                        att = (String)key_itr.next();
                        val = (String)find_attrs.get(att);
                        String att_string = ((Element)node).getAttribute(att);
                        found_node = att_string != null && att_string.equalsIgnoreCase(val);
                        if (! found_node) break;
                    }
                }
                else found_node = true;
                if (found_node) break;
            }
        }
        // After a loop without a match, node still holds the last child visited, so it is cleared
        // before wrapping.
        if (! found_node)
            node = null;
        }
        }
        return getElementNode(node);
    }

    /**
     * list_pos is a zero-based index into all elements with that tag in document order; an index
     * out of range gives a null item and so a null result.
     */
    protected HashMap getElementNodeByName(String name, int list_pos) {
        HashMap elt_node;
        elt_node = null;
        NodeList node_list = document.getElementsByTagName(name);
        Node xml_node = null;
        if (node_list != null)
            xml_node = node_list.item(list_pos);
        if (xml_node != null)
            elt_node = getElementNode(xml_node);
        return elt_node;
    }

    /**
     * parent_node must be non-null; without a NODE entry the children of the document's root
     * element are listed. Text children such as the newline separators are skipped.
     */
    public ArrayList getChildElementNodes(HashMap parent_node) {
        ArrayList ret_list = new ArrayList();
        Node parent = null;
        if (parent_node.get(NODE) == null)
            parent = document.getDocumentElement();
        else
            parent =  (Node)parent_node.get(NODE);
        NodeList node_list = parent.getChildNodes();
        for (int i=0;i<node_list.getLength();i++) {
            Node node = node_list.item(i);
            if (node.getNodeType() == node.ELEMENT_NODE)
                ret_list.add(getElementNode(node));
        }
        return ret_list;
    }

    /**
     * A null kid, or one without NODE, yields the wrapped root element instead of a parent.
     */
    protected HashMap getParent(HashMap kid_node) {
        HashMap parent_node = null;
        if (kid_node != null && kid_node.get(NODE) != null)
            parent_node = getElementNode(((Node)kid_node.get(NODE)).getParentNode());
        else
            parent_node = getElementNode(document.getDocumentElement());
        return parent_node;
    }

    /****  SETTERS  ****/
    protected short modifyNode(HashMap mod_node) {
        org.w3c.dom.Node xml_mod_node;
        int status = 0;
        xml_mod_node = (org.w3c.dom.Node)mod_node.get(NODE);
        // A missing NODE outside new state gives BADINPUTDATA; in new state CANTWRITENEWSTATE is
        // returned whether or not NODE is set.
        if (xml_mod_node != null && ! isNewState()) {
            setNodeValues(xml_mod_node, mod_node);
            if (! save())
                status = FILEWRITEFAILED;
        }
        else {
            if (isNewState()) {
                status = CANTWRITENEWSTATE;
            }
            else status = BADINPUTDATA;
        }
        return (short)status;
    }


    /**
     * Finds the target by its key attribute, then stores the found DOM node into the caller's map
     * under NODE, so the map is changed, before delegating to modifyNode. No match gives
     * NODENOTFOUND.
     */
    protected short modifyNodeByAttr(HashMap mod_node_attrs, String key) {
        short ret_code = 0;
        String att_string = "";
        HashMap exist_node = null;
        if (mod_node_attrs != null) {
            String node_name = mod_node_attrs.get(NAME).toString();
            HashMap attrs = (HashMap)mod_node_attrs.get(ATTRIBUTES);
            if (attrs != null)
                att_string = (String)attrs.get(key);
            exist_node = getChildElementByAttr(node_name, key, att_string);
            if (exist_node == null)
                ret_code = NODENOTFOUND;
            else {
                mod_node_attrs.put(XMLDocument.NODE, exist_node.get(NODE));
                ret_code = modifyNode(mod_node_attrs);
            }
        }
        else ret_code = BADINPUTDATA;
        return ret_code;
    }

    /**************   LOCAL METHODS  **************/
    /****  GETTERS  ****/
    protected HashMap createNewInterfaceNode(String name) {
        return createNewInterfaceNode(name, null);
    }

    /**
     * The attrs map is stored as given, so the caller and the new node share it; null becomes an
     * empty map.
     */
    protected HashMap createNewInterfaceNode(String name, HashMap attrs) {
        HashMap new_map = new HashMap();
        if (attrs == null)
            attrs = new HashMap();
        new_map.put(XMLDocument.ATTRIBUTES, attrs);
        new_map.put(XMLDocument.NAME, name);
        return new_map;
    }
    
    /**
     * Also assigns the document field, which is left null when the builder cannot be configured.
     */
    protected Document getNewDocument() {
        
        document = null;
        try
        {
            DocumentBuilder dbuild = (DocumentBuilderFactory.newInstance()).newDocumentBuilder();
            document = dbuild.newDocument();
        }
        catch (ParserConfigurationException pce) {
            Logging.log(this, "constructor",
                "Failed to create new document.", 2, pce);
        }
        return document;
    }

    /**
     * Assigns the xio field as a side effect and returns that same object.
     */
    protected XMLIO getXMLFile(String file_name) {
        if (file_name != null) {
            xio = new XMLIO(file_name);
            if (! load()) {
                String message = file_name + " could not be read.";
                Logging.warn(this, "getXMLFile", message + file_name);
                is_new_state = true;
            }
            return xio;
        }
        else throw new RuntimeException("Must provide correct file name.");
    }

    /**
     * Reads from node's attribute map, not from its VALUE entry; the result is trimmed, or null
     * when node is null or the key is absent.
     */
    protected String getValue(String key) {
        String element_value = null;
        if (node != null) {
            HashMap attrs = (HashMap)node.get(ATTRIBUTES);
            element_value = (String)attrs.get(key);
            if (element_value != null)
                element_value = element_value.trim();
        }
        return element_value;
    }

     /****  SETTERS  ****/
    protected void setValue(String key, String value) {
        // Values are trimmed before storing, so " a " is stored as "a"; a null value is stored as
        // null, and node must be non-null.
        if (value != null) value = value.trim();
        HashMap attrs = (HashMap)node.get(ATTRIBUTES);
        attrs.put(key, value);
    }


    /**************   PRIVATE METHODS   **************/

    private short addNode(HashMap new_el, Node parent_node) {
        return addNode(new_el, parent_node, false);
    }
    
    /**
     * The element is created in this document and filled before it is appended; non-root elements
     * are followed by a newline text node. Only after a successful save is the new DOM element
     * stored back into new_el under NODE, which later modify and delete calls rely on; after a
     * failed save the element stays in the DOM but the map gets no NODE.
     */
    private short addNode(HashMap new_el, Node parent_node, boolean is_root_node) {
        int status = 0;
        if (new_el != null && parent_node != null && ! isNewState()) {
            String node_name = new_el.get(NAME).toString();
            org.w3c.dom.Element xml_node = document.createElement(node_name);
            Text text_break = document.createTextNode("\n");
            setNodeValues(xml_node, new_el);
            parent_node.appendChild(xml_node);
            if (! is_root_node)
                parent_node.appendChild(text_break);
            if (! save())
                status = FILEWRITEFAILED;
            else
                new_el.put(XMLDocument.NODE, xml_node);   // update node reference
        }
        else if (isNewState())
            status = CANTWRITENEWSTATE;
        else status = BADINPUTDATA;
        return (short)status;
    }

    /**
     * Removes the node and, if its next sibling is a text node exactly "\n" (the separator addNode
     * appends), that sibling too. A DOMException with NOT_FOUND_ERR gives NODENOTFOUND; any other
     * DOMException gives READONLYNODE.
     */
    private short deleteNode(Node xml_del_node) {
        int status = 0;
        // for now we are delete node from xml file
        try {
            if (xml_del_node != null && ! isNewState()) {
                Node parent_node = xml_del_node.getParentNode();
                Node sibling_node = xml_del_node.getNextSibling();
                parent_node.removeChild(xml_del_node);
                if (sibling_node != null && sibling_node.getNodeValue() != null &&
                    sibling_node.getNodeValue().equals("\n")) {
                    parent_node.removeChild(sibling_node);
                }
                if (! save())
                    status = FILEWRITEFAILED;
            }
            else {
                if (isNewState())
                    status = CANTWRITENEWSTATE;
                else status = BADINPUTDATA;
            }
        }
        catch (DOMException dome) {
            if (dome.code == dome.NOT_FOUND_ERR)
                status = NODENOTFOUND;
            else status = READONLYNODE;
        }
        return (short)status;
    }

    /**
     * Null input gives null. Attributes are copied into a new map. For the value, text children
     * overwrite it in order; the first CDATA section sets it and IS_CDATA="true" and stops the
     * scan; the first element child also stops it. For example, <a>\n<b/>x</a> yields value "\n",
     * and an element with no text yields "".
     */
    private HashMap getElementNode(Node kid_node) {
        HashMap get_node = null;
        HashMap attrs = new HashMap();
        String element_value = "";
        String cdata_flag = null;
        if (kid_node != null) {
            Logging.debug1(this, "getElementNode", "Name: "+ kid_node.getNodeName());
            get_node = new HashMap();
            NamedNodeMap kid_attrs = kid_node.getAttributes();
            for (int l = 0; l<kid_attrs.getLength(); l++) {
                String att = kid_attrs.item(l).getNodeName();
                String val = kid_attrs.item(l).getNodeValue();
                attrs.put(att, val);
                Logging.debug1(this, "getElementNode", "Attribute: "+att+"="+val);
            }
            NodeList node_list = kid_node.getChildNodes();
            for (int m = 0; m<node_list.getLength(); m++) {
                short type = node_list.item(m).getNodeType();
                String value = node_list.item(m).getNodeValue();
                Logging.debug1(this, "getElementNode", "Type,value: "+type+","+value);
                if (type == kid_node.CDATA_SECTION_NODE)
                {
                    element_value = value;
                    cdata_flag = "true";
                    break;
                }
                else {
                    if (type == kid_node.TEXT_NODE)
                    {
                        element_value = value;
                    }
                    else {
                        if (type == kid_node.ELEMENT_NODE)
                            break;
                    }
                }
            }
           
            get_node.put(ATTRIBUTES, attrs);
            get_node.put(NAME, kid_node.getNodeName());
            get_node.put(VALUE, element_value);
            get_node.put(NODE, kid_node);
            if (cdata_flag != null)
                get_node.put(IS_CDATA, cdata_flag);
        }
        return get_node;
    }

    /****  SETTERS  ****/
    private boolean load() {
        // On a read failure the document is replaced with a fresh empty one, so later calls still
        // have a document to work on.
        boolean loaded = true;
        try {
            document = xio.read();
        }
        catch (XMLIOException xmle) {
            Logging.notice(this, "load",
                "Failed to read XML input stream - creating empty " +
                "document:" + xmle.getLocalizedMessage());
            document = getNewDocument();
            loaded = false;
        }
        return loaded;
    }

    private boolean save() {
        boolean saved = true;
        try {
            // Writes the entire document, so each single add, modify or delete rewrites the whole
            // store.
            xio.write(document);
        }
        catch (XMLIOException xmle) {
            Logging.log(this, "save", "Failed to write XMLfile.", 3, xmle);
            saved = false;
        }
        return saved;
    }
    
    private void setNodeValues(org.w3c.dom.Node xml_mod_node, HashMap mod_node) {
        int i = 0;
        org.w3c.dom.Node mod_el;
        if (xml_mod_node != null && mod_node != null) {
            /* set attributes */
            NamedNodeMap attrs_array = xml_mod_node.getAttributes();
            // Each attribute in the map becomes a new Attr set by name, replacing any attribute of
            // the same name.
            HashMap attrs = (HashMap)mod_node.get(ATTRIBUTES);
            NodeList kids = xml_mod_node.getChildNodes();
            if (attrs == null)
                attrs = new HashMap();
            Iterator key_itr = attrs.keySet().iterator();
            while (key_itr.hasNext()) {
                String key = key_itr.next().toString();
                mod_el = document.createAttribute(key);
                mod_el.setNodeValue((String)attrs.get(key));
                attrs_array.setNamedItem(mod_el);
            }
            /* set value */
            String is_cdata_flag = (String)mod_node.get(IS_CDATA);
            // Only the presence of IS_CDATA matters, so a value of "false" still produces a CDATA
            // section.
            boolean is_cdata = is_cdata_flag != null;
            // Walks backward because the child NodeList is live; removing a child shifts the later
            // indices, and a forward loop would skip nodes.
            for (i=kids.getLength()-1;i>=0;i--) {
                short node_type = kids.item(i).getNodeType();
                if (node_type == xml_mod_node.CDATA_SECTION_NODE ||
                    node_type == xml_mod_node.TEXT_NODE) {
                    // for now get list of children and remove all values nodes
                    xml_mod_node.removeChild(kids.item(i));
                }
            }
            String element_value = (String)mod_node.get(XMLDocument.VALUE);
            org.w3c.dom.Node node;
            // A null or empty value is written as a newline text node, so the element keeps a line
            // break in place of its old text.
            if (element_value == null || element_value.equals("")) {
                node = document.createTextNode("\n");
            }
            else {
                if (is_cdata && element_value != null)
                    node = document.createCDATASection(element_value);
                else node = document.createTextNode(element_value);
            }
            // The new value node goes after any element children, so mixed content ends with its
            // text.
            xml_mod_node.appendChild(node);
        }
    }
};
