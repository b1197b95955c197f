/*
 * Keeps an XML DOM document in memory, tied to an XMLIO reader and writer, and hands out elements
 * as HashMap "interface nodes" with attribute, name, value, DOM node and CDATA entries. A
 * constructor loads the document through XMLIO. If the read fails, an empty document is used and
 * the object enters a new state, which blocks adding, modifying and deleting until addRootNode
 * clears it. addNode, modifyNode and deleteNode change the DOM, then write the whole document back
 * through save and return a short status that is 0 on success. getElementNode turns DOM nodes into
 * maps and setNodeValues writes maps back into DOM nodes, while the node field holds the current
 * map used by getValue and setValue.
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

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Subclasses implement copy. The no-argument constructor leaves xio, document and node null, so a
 * subclass using it must set them before any lookup or write.
 */
public abstract class XMLDocument
{
  public static final String COPYRIGHT =
    "(C) Copyright Sample Vendor 2007";
  public static String SCCS = "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/oae/app/XMLDocument.java,v 1.2 2007-12-10 21:45:16 jdoe Exp $";
  /**
   * These are the keys of an interface node. ATTRIBUTES maps to a name-to-value HashMap, NODE to
   * the backing DOM Node, NAME to the tag name and VALUE to the text content. IS_CDATA is present,
   * as "true", only when that text came from a CDATA section.
   */
  protected static final String ATTRIBUTES = "attributes";
  protected static final String NODE = "node";
  protected static final String NAME = "name";
  protected static final String VALUE = "value";
  protected static final String IS_CDATA = "is_cdata";
  
  /**
   * Status codes run from 1 to 6 because each adds one to the previous, so CANTWRITENEWSTATE is 6.
   * Methods return 0, which is not among these codes, for success.
   */
  public final static short NODENOTFOUND = 1;
  public final static short BADINPUTDATA = NODENOTFOUND + 1;
  public final static short FILEWRITEFAILED = BADINPUTDATA + 1;
  public final static short NODEEXISTS = FILEWRITEFAILED + 1;
  public final static short READONLYNODE = NODEEXISTS + 1;
  public final static short CANTWRITENEWSTATE = READONLYNODE + 1;
  
  protected XMLIO xio;
  protected Document document; 
  /**
   * Current interface node for getValue, setValue, getAttributes, clear and checkNode. It refers
   * to a DOM element only if its NODE entry has been set.
   */
  protected HashMap node;
  protected String root_node_name = "root";
  protected short error_code;
  /**
   * Set when load fails and cleared only by addRootNode. While it is true, addNode, modifyNode and
   * deleteNode return CANTWRITENEWSTATE without touching the DOM.
   */
  private boolean is_new_state = false;
  private boolean error_state = false;
  
  protected XMLDocument(String xml_filename)
  {
    // getXMLFile both builds the XMLIO and loads the document, and it throws a RuntimeException
    // for a null name.
    this.xio = this.getXMLFile(xml_filename);
  }
  
  protected XMLDocument(InputStream is, OutputStream os)
  {
    this.xio = new XMLIO(is, os);
    // A failed read still leaves an empty document from getNewDocument, so later lookups find
    // nothing rather than failing on a null document.
    if(!this.load())
    {
      Logging.warn(this, "getXMLFile", "Could not load XML file from Stream:");
      this.is_new_state = true;
    }
  }
  
  protected XMLDocument(){}

  public abstract XMLDocument copy(String filename);
  
  /**
   * Returns null, after logging, if the JAXP factory cannot build a DocumentBuilder.
   */
  public static Document createDocument()
  {
    Document doc = null;
   
    try
    {
        doc = DocumentBuilderFactory
            .newInstance()
            .newDocumentBuilder()
            .newDocument();
    }
    catch (ParserConfigurationException e)
    {
      Logging.log((Object) null, "XMLDocument:createDocument",
        "XML Parser error", 3, e);
    }
    
    return doc;
  }
  
  public static Document createDocument(String doc_type_name)
  {
    Document doc = null;
    // Uses the Xerces implementation directly to create a document type named "XML" with no public
    // or system id. The document element is named doc_type_name and has no namespace.
    DOMImplementationImpl impl = new DOMImplementationImpl();
    DocumentType doc_type = impl.createDocumentType("XML",null,null);
    doc = impl.createDocument(null,doc_type_name,doc_type);
    return doc;
  }
  
  public static void appendChild(Node parent_node, Node child_node)
  {
    if(parent_node != null && child_node != null)
    {
      // A deep clone is appended, so child_node stays where it is. The clone keeps child_node's
      // owner document, so the DOM rejects it if that differs from the parent's document.
      parent_node.appendChild(child_node.cloneNode(true));
      // A newline text node follows each appended child, so every element sits on its own line.
      // deleteNode removes this newline together with the node before it.
      parent_node.appendChild(parent_node.getOwnerDocument().createTextNode("\n"));
    }
  }

  public static void appendChild(Node parent_node, String text_data)
  {
    if(text_data == null)
    {
      // Null text becomes a single newline, so the null test on text_data below can only fail for
      // parent_node.
      text_data = "\n";
    }
    if(parent_node != null && text_data != null)
    {
      parent_node.appendChild(parent_node.getOwnerDocument().createTextNode(text_data));
    }
  }
  
  public short addRootNode(String name)
  {
    return this.addRootNode(name,null);
  }
  
  public short addRootNode(String name, HashMap attributes)
  {
    HashMap new_node = this.createNewInterfaceNode(name,attributes);
    // The new state is cleared before addNode runs, so the write guard passes. It stays cleared
    // even if the write then fails.
    this.is_new_state = false;
    // The Document itself is the parent and is_root suppresses the trailing newline, since a
    // Document may not hold text children. It holds only one element, so this works only on an
    // empty document.
    return this.addNode(new_node, this.document, true);
  }
  
  public void clear(String name)
  {
    if(name == null)
    {
      // A null name reuses the name of the current node. The new map has empty attributes and no
      // NODE, and the DOM is not changed.
      name = (String) this.node.get(NAME);
    }
    this.node = this.createNewInterfaceNode(name);
    this.error_code = 0;
  }
  
  /**
   * @return boolean - true if the state is empty or new
   */
  public boolean isNewState()
  {
    return this.is_new_state;
  }
  
  /**
   * @return HashMap - attributes
   */
  public HashMap getAttributes()
  {
    HashMap result = null;
    if(this.node != null)
    {
      // Returns the live attribute map of the current node, so changes made through it are seen by
      // getValue and setValue.
      result = (HashMap)this.node.get(ATTRIBUTES);
    }
    return result;
  }

  
  protected short addNode(HashMap new_node, HashMap parent_node)
  {
    // A parent map without a NODE entry gives a null DOM parent, which addNode reports as
    // BADINPUTDATA unless the new state applies.
    return this.addNode(new_node, (Node) parent_node.get(NODE));
  }
  
  protected short addNodeToRoot(HashMap new_node)
  {
    return this.addNode(new_node, this.document.getDocumentElement());
  }
  
  /**
   * Adds under the root only when no element anywhere in the document has the same tag and
   * attribute value, compared without case. For example, a new "item" with id=A7 returns
   * NODEEXISTS (4) if <item id="a7"> exists.
   */
  protected short addNodeByAttr(HashMap new_node, String attr_name)
  {
    short result = BADINPUTDATA;
    String attr_value = "";
    HashMap element;
    if(new_node != null)
    {
      String name = new_node.get(NAME).toString();
      if(name != null)
      {
        HashMap attr = (HashMap) new_node.get(ATTRIBUTES);
        if(attr!= null)
        {
          // If the node has attributes but lacks attr_name, attr_value becomes null and matches
          // nothing, so the node is added. If ATTRIBUTES is absent, the "" default matches any
          // element lacking that attribute.
          attr_value = (String)attr.get(attr_name);
        }
        element = this.getChildElementByAttr(name,attr_name,attr_value);
        if(element == null)
        {
          result = this.addNodeToRoot(new_node);
        }
        else
        {
          result = this.NODEEXISTS;
        }
      }
    }
    return result;
  }

  protected boolean checkNode(String name)
  {
    // Returns true when a current node exists and name is null or equals its NAME. With no current
    // node, it creates one named name and returns false.
    boolean result = this.node!=null;
    if(result)
    {
      if(name!=null)
      {
        result = name.equals(this.node.get(this.NAME));
      }
    }
    else
    {
      this.node = createNewInterfaceNode(name);
    }    
    return result;
  }
  
  protected short deleteNode(HashMap dead_node)
  {
    Node dead_dom_node = null;
    if(dead_node != null)
    {
      // A null map or a missing NODE entry passes null on, which deleteNode reports as
      // BADINPUTDATA, or CANTWRITENEWSTATE in the new state.
      dead_dom_node = (Node)dead_node.get(NODE);
    }
    
    return this.deleteNode(dead_dom_node);
  }

  protected ArrayList getNodeAttributeList(String node_name, HashMap parent_node){
    ArrayList list = new ArrayList();
    Node dom_node = null;
    // Only direct children of the parent's DOM node are matched by name. Each match becomes a
    // plain attribute map with no NODE or NAME entry, and the list is empty when inputs are null
    // or nothing matches.
    if(parent_node != null && node_name != null){
      dom_node = (Node) parent_node.get(NODE);
      if(dom_node != null && dom_node.hasChildNodes()){
        NodeList nl = dom_node.getChildNodes();
        for(int i = 0; i < nl.getLength(); i++){
          Node node = nl.item(i);
          if(node_name.equals(node.getNodeName())){
            HashMap attr_map = new HashMap();
            NamedNodeMap attr_nodes = node.getAttributes();
            for(int j = 0; j < attr_nodes.getLength(); j++){
              Logging.debug1(this, "getNodeList", "Element: " + node.getNodeName() + ", Attribute: " + attr_nodes.item(j).getNodeName() + ":" + attr_nodes.item(j).getNodeValue());
              attr_map.put(attr_nodes.item(j).getNodeName(), attr_nodes.item(j).getNodeValue());
            }
            list.add(attr_map);
          }//end if
        }//end for
      }//end if
    }//end if
    return list;
  }//end getNodeAttributeList
  
  protected ArrayList getNodeAttributeList(String node_name){
    ArrayList list = new ArrayList();
    // getElementsByTagName searches every descendant of the document in document order, not just
    // the root's children.
    NodeList nl = this.document.getElementsByTagName(node_name);
    for(int i = 0; i < nl.getLength(); i++){
      HashMap attr_map = new HashMap();
      Node node = nl.item(i);
      NamedNodeMap attr_nodes = node.getAttributes();
      for(int j = 0; j < attr_nodes.getLength(); j++){
        Logging.debug1(this, "getNodeList", "Element: " + node.getNodeName() + ", Attribute: " + attr_nodes.item(j).getNodeName() + ":" + attr_nodes.item(j).getNodeValue());
        attr_map.put(attr_nodes.item(j).getNodeName(), attr_nodes.item(j).getNodeValue());
      }//end for
      list.add(attr_map);
    }//end for
    return list;
  }//end getNodeAttributeList
  
  protected HashMap getChildElementByAttr(String name, String attr, String value)
  {
    Element dom_element = null;
    NodeList dom_elements = this.document.getElementsByTagName(name);
    int found = 0;
    for(int i = 0; i < dom_elements.getLength(); i++)
    {
      dom_element = (Element)dom_elements.item(i);
      // getAttribute returns "" for a missing attribute, so an empty value matches elements that
      // lack the attribute.
      String actual = dom_element.getAttribute(attr);
      found = actual!= null && actual.equalsIgnoreCase((value)) ? 1 : 0;
      if(found != 0)
      {
        break;
      }
    }
    // Without this reset, dom_element would still hold the last element examined even though none
    // matched.
    if(found==0)
    {
      dom_element = null;
    }
    
    return this.getElementNode(dom_element);
  }
  
  /**
   * An element matches only if every key's attribute equals its value, compared without case. The
   * inner loop stops at the first mismatch. For example, keys {type=A, id=3} match <x type="a"
   * id="3">, and an empty key map matches nothing because found never becomes true.
   */
  protected HashMap getChildElementByKey(String node_name, HashMap keys)
  {
    NodeList dom_nodes = this.document.getElementsByTagName(node_name);
    Element dom_element = null;
    boolean found = false;
    for(int i=0; i<dom_nodes.getLength(); i++)
    {
      dom_element = (Element)dom_nodes.item(i);
      String key = null;
      String value = null;
      for(Iterator key_iter = keys.keySet().iterator(); key_iter.hasNext(); )
      {
        key = (String)key_iter.next();
        value = (String)keys.get(key);
        String actual = dom_element.getAttribute(key);
        found = actual!=null && actual.equalsIgnoreCase(value);
        if(!found)
        {
          break;
        }
      }
      if(found)
      {
        break;
      }
    }
    if(!found)
    {
      dom_element = null;
    }
    return this.getElementNode(dom_element);
  }
  
  protected HashMap getChildElementByKey(HashMap parent_node, HashMap keys)
  {
    Node dom_node = null;
    boolean found = false;
    if(parent_node != null && parent_node.get(NODE) != null)
    {
      NodeList dom_nodes = ((Node)parent_node.get(NODE)).getChildNodes();
      for(int i=0; i<dom_nodes.getLength(); i++)
      {
        dom_node = dom_nodes.item(i);
        String key = null;
        String value = null;
        // Text and other non-element children, such as the newline nodes, are skipped before any
        // key test.
        if(dom_node.getNodeType() != Node.ELEMENT_NODE)
        {
          continue;
        }
        if(keys != null)
        {
          Iterator key_iter = keys.keySet().iterator();
          while(key_iter.hasNext())
          {
            key = (String)key_iter.next();
            value = (String)keys.get(key);
            String actual = ((Element)dom_node).getAttribute(key);
            found = actual!=null && actual.equalsIgnoreCase(value);
            if(!found)
            {
              break;
            }
          }
        }
        else
        {
          // A null key map matches the first element child, whereas an empty map matches none
          // because its loop never sets found.
          found = true;
        }
        if(found)
        {
          break;
        }
      }
      if(!found)
      {
        dom_node = null;
      }
    }
    
    return this.getElementNode(dom_node);
  }
  
  protected HashMap getElementNodeByName(String name, int n)
  {
    HashMap result = null;
    NodeList dom_nodes = this.document.getElementsByTagName(name);
    Node dom_node = null;
    if(dom_nodes != null)
    {
      // n is a zero-based index into all elements with that name in document order. An
      // out-of-range index makes item return null, so the result is null.
      dom_node = dom_nodes.item(n);
    }
    if(dom_node != null)
    {
      result = this.getElementNode(dom_node);
    }
    return result;
  }
  
  public ArrayList getChildElementNodes(HashMap parent_node)
  {
    ArrayList children = new ArrayList();
    Node dom_node = null;
    // A parent map without NODE stands for the root, so the document element's children are
    // listed.
    if(parent_node.get(NODE) == null)
    {
      dom_node = this.document.getDocumentElement();
    }
    else
    {
      dom_node = (Node)parent_node.get(NODE);
    }
    NodeList dom_nodes = dom_node.getChildNodes();
    for(int i=0; i<dom_nodes.getLength(); i++)
    {
      dom_node = dom_nodes.item(i);
      // Only element children become maps, which drops the newline text nodes that addNode and
      // appendChild insert.
      if(dom_node.getNodeType() == Node.ELEMENT_NODE)
      {
        children.add(this.getElementNode(dom_node));
      }
    }
    return children;
  }

  protected HashMap getParent(HashMap child_node)
  {
    HashMap result = null;
    Node parent_dom_node = null;
    if(child_node != null && child_node.get(NODE) != null)
    {
      Node dom_node = (Node)child_node.get(NODE);
      parent_dom_node = dom_node.getParentNode();
      result = this.getElementNode(parent_dom_node);
    }
    else
    {
      // A missing child or a child without NODE yields the document element's map.
      result = this.getElementNode(this.document.getDocumentElement());
    }
    
    return result;
  }
  
  protected short modifyNode(HashMap mod_node)
  {
    Node modify_element_node = (Node) mod_node.get(NODE);
    int result = 0;
    // The checks run in order. A present node outside the new state is written, otherwise the new
    // state gives 6, otherwise BADINPUTDATA gives 2.
    if(modify_element_node!=null && !this.isNewState())
    {
      // setNodeValues only adds or replaces attributes, so DOM attributes missing from the map are
      // kept.
      setNodeValues(modify_element_node, mod_node);
      if(!this.save())
      {
        result = FILEWRITEFAILED;
      }
    }
    else if(this.isNewState())
    {
      result = this.CANTWRITENEWSTATE;
    }
    else
    {
      result = BADINPUTDATA;
    }
    return (short)result;
  }

  protected short modifyNodeByAttr(HashMap new_node, String attr_name)
  {
    short result = BADINPUTDATA;
    String attr_value = "";
    HashMap element;
    if(new_node != null)
    {
      String name = new_node.get(NAME).toString();
      HashMap attr = (HashMap) new_node.get(ATTRIBUTES);
      if(attr!= null)
      {
        attr_value = (String)attr.get(attr_name);
      }
      element = this.getChildElementByAttr(name,attr_name,attr_value);
      if(element!=null)
      {
        // The found element's DOM node is copied into the caller's map, so new_node stays bound to
        // that element after the call. If no element matches, the result is NODENOTFOUND (1).
        new_node.put(NODE, element.get(NODE));
        result = this.modifyNode(new_node);
      }
      else
      {
        result = NODENOTFOUND;
      }
    }
    return result;

  }

  
  protected HashMap createNewInterfaceNode(String name)
  {
    return this.createNewInterfaceNode(name,null);
  }

  /**
   * The map has no NODE or VALUE entry. A given attribute map is stored by reference, so the
   * caller's later edits show through.
   */
  protected HashMap createNewInterfaceNode(String name, HashMap attributes)
  {
    HashMap interface_node = new HashMap();
    if(attributes == null)
    {
      attributes = new HashMap();
    }
    interface_node.put(ATTRIBUTES, attributes);
    interface_node.put(NAME, name);
    return interface_node;
  }
  
  protected Document getNewDocument()
  {
    // Replaces the document field. The field is left null if the parser cannot be configured.
    this.document = null;
    try
    {
      this.document = DocumentBuilderFactory
        .newInstance()
        .newDocumentBuilder()
        .newDocument();
    }
    catch (ParserConfigurationException e)
    {
      Logging.log(this,"constructor",
        "Failed to create new document.",2,e);
    }
    return this.document;
  }
  
  protected XMLIO getXMLFile(String filename)
  {
    if(filename != null)
    {
      this.xio = new XMLIO(filename);
      if(!this.load())
      {
        String message = filename+" could not be read.";
        // The failed read is logged, and load has already put an empty document in place.
        Logging.warn(this, "getXMLFile", message+filename);
        this.is_new_state = true;
      }
    }
    else
    {
      throw new RuntimeException("Must provide correct file name.");
    }
    return this.xio;
  }
  
  protected String getValue(String key)
  {
    String value = null;
    if(this.node!=null)
    {
      // Reads from the current node's attribute map and trims the value. It returns null if there
      // is no current node or the key is absent.
      value = (String)((HashMap)this.node.get(ATTRIBUTES)).get(key);
      if(value!=null)
      {
        value = value.trim();
      }
    }
    return value;
  }
  
  /**
   * Changes only the current node's attribute map. The DOM and file change only when that map is
   * later passed to addNode or modifyNode.
   */
  protected void setValue(String key, String value)
  {
    if(value!=null)
    {
      value = value.trim();
    }
    ((HashMap)this.node.get(ATTRIBUTES)).put(key, value);
  }

  private short addNode(HashMap new_node, Node parent_node)
  {
    return addNode(new_node, parent_node, false);
  }

  /**
   * Creates the element in this.document, fills it through setNodeValues, appends it and then
   * saves the whole document. NODE is put into new_node only after a successful save.
   */
  private short addNode(HashMap new_node, Node parent_node, boolean is_root)
  {
    int result = 0;
    if(new_node!=null && parent_node != null 
      && !this.isNewState())
    {
      String name = new_node.get(NAME).toString();
      Element element = 
        this.document.createElement(name);
      Text new_line_node = this.document.createTextNode("\n");
      setNodeValues(element, new_node);
      parent_node.appendChild(element);
      if(!is_root)
      {
        // The Document parent takes no newline text, since a Document cannot hold text nodes.
        parent_node.appendChild(new_line_node);
      }
      if(!this.save())
      {
        // The element stays appended in memory even though the write failed.
        result = FILEWRITEFAILED;
      }
      else
      {
        new_node.put(NODE, element);
      }
    }
    else if(this.isNewState())
    {
      result = CANTWRITENEWSTATE;
    }
    else
    {
      result = BADINPUTDATA;
    }
    return (short)result;
  }
  
  private short deleteNode(Node dead_dom_node)
  {
    int result = 0;
    try
    {
      if(dead_dom_node != null && !this.isNewState())
      {
        Node parent_dom_node = dead_dom_node.getParentNode();
        
        // The next sibling is taken before removal because the link is lost once the node is
        // detached.
        Node next_node = dead_dom_node.getNextSibling();
        parent_dom_node.removeChild(dead_dom_node);
        // The sibling is removed only if it is exactly the "\n" text node that addNode or
        // appendChild put after the element. Element siblings have a null value and are kept.
        if(next_node != null && next_node.getNodeValue() != null && 
          next_node.getNodeValue().equals("\n"))
        {
          parent_dom_node.removeChild(next_node);
        }
        if(!this.save())
        {
          result = FILEWRITEFAILED;
        }
      }
      else if(this.isNewState())
      {
        result = CANTWRITENEWSTATE;
      }
      else
      {
        result = BADINPUTDATA;
      }
    }
    catch(DOMException e)
    {
      // Of the DOM failures, NOT_FOUND_ERR maps to NODENOTFOUND (1) and any other code maps to
      // READONLYNODE (5).
      if(e.code == DOMException.NOT_FOUND_ERR)
      {
        result = NODENOTFOUND;
      }
      else
      {
        result = READONLYNODE;
      }
    }
    return (short)result;
  }
  
  /**
   * Turns a DOM node into an interface map, or returns null for a null node.
   */
  private HashMap getElementNode(Node dom_node)
  {
    HashMap result = null;
    HashMap attributes = new HashMap();
    String value = "";
    int is_cdata = 0;
    if(dom_node!=null)
    {
      Logging.debug1(this, "getElementNode", "Name: "+dom_node.getNodeName());
      result = new HashMap();
      NamedNodeMap attr_list = dom_node.getAttributes();
      for(int i=0; i<attr_list.getLength(); i++)
      {
        String attr_name = attr_list.item(i).getNodeName();
        String attr_value = attr_list.item(i).getNodeValue();
        attributes.put(attr_name,attr_value);
        Logging.debug1(this, "getElementNode", "Attribute: "+attr_name+"="+attr_value);
      }
      NodeList child_nodes = dom_node.getChildNodes();
      // VALUE comes from text before the first element child. A later text node overwrites an
      // earlier one, and a CDATA section stops the scan. For example, children "a", "b", then an
      // element give "b", while "\n" followed by CDATA "x" gives "x" with IS_CDATA set. With no
      // text, VALUE is "".
      for(int i=0; i<child_nodes.getLength(); i++)
      {
        short type = child_nodes.item(i).getNodeType();
        String node_value = child_nodes.item(i).getNodeValue();
        Logging.debug1(this, "getElementNode", "Type,value: "+type+","+node_value);
        if(type == Node.CDATA_SECTION_NODE)
        {
          value = node_value;
          is_cdata = 1;
          break;
        }
        else if(type == Node.TEXT_NODE)
        {
          value = node_value;
        }
        else if(type == Node.ELEMENT_NODE)
        {
          break;
        }
      }
      result.put(ATTRIBUTES, attributes);
      result.put(NAME, dom_node.getNodeName());
      result.put(VALUE, value);
      // The live DOM node is stored, so later modifyNode or deleteNode calls act on this exact
      // element.
      result.put(NODE, dom_node);
      if(is_cdata != 0)
      {
        result.put(IS_CDATA, "true");
      }
    }
    
    return result;
  }
  
  private boolean load()
  {
    boolean result = true;
    try
    {
      this.document = this.xio.read();
    }
    catch(XMLIOException e)
    {
      Logging.notice(this, "load", 
        "Failed to read XML input stream - creating empty document:"
          +e.getLocalizedMessage());
      // A read failure is logged rather than thrown, and the caller sees false and enters the new
      // state.
      this.document = this.getNewDocument();
      result = false;
    }
    return result;
  }

  private boolean save()
  {
    boolean result = true;
    try
    {
      // The whole document is written on every add, modify or delete, not just the changed
      // element.
      this.xio.write(this.document);
    }
    catch(XMLIOException e)
    {
      Logging.log(this, "save", "Failed to write XMLfile.", 3, e);
      result = false;
    }
    return result;
  }
  
  private void setNodeValues(Node dom_node, HashMap user_node)
  {
    int i = 0;
    NamedNodeMap attr_nl = null;
    NodeList child_nl = null;
    HashMap attributes = null;
    String value = "";
    int is_cdata = 0;
    
    if(dom_node != null && user_node != null)
    {
      attr_nl = dom_node.getAttributes();
      attributes = (HashMap) user_node.get(ATTRIBUTES);
      // getChildNodes returns a live list, so the removal loop below runs from the end, letting
      // removals not shift the indexes still to be visited.
      child_nl = dom_node.getChildNodes();
      if (attributes == null)
      {
        attributes = new HashMap();
      }
      for (Iterator iter = attributes.keySet().iterator();iter.hasNext();)
      {
        String attr = iter.next().toString();
        // Attributes are created by this.document, so dom_node must belong to that document.
        // setNamedItem replaces an attribute with the same name.
        Attr attr_node = this.document.createAttribute(attr);
        attr_node.setNodeValue((String) attributes.get(attr));
        attr_nl.setNamedItem(attr_node);
      }
      // Any non-null IS_CDATA entry selects CDATA, whatever its value.
      if(user_node.get(IS_CDATA) != null)
      {
        is_cdata = 1;
      }
      // remove existing text and CDATA children before writing the new value
      for(i=child_nl.getLength()-1; i>=0; i--)
      {
        short node_type = child_nl.item(i).getNodeType();
        if(node_type == Node.CDATA_SECTION_NODE ||
          node_type == Node.TEXT_NODE)
        {
          dom_node.removeChild(child_nl.item(i));
        }
      }
      Text new_node;
      value = (String) user_node.get(VALUE);
      if(value != null && !value.equals(""))
      {
        if(is_cdata != 0 && value != null)
        {
          new_node = this.document.createCDATASection(value);
        }
        else
        {
          new_node = this.document.createTextNode(value);
        }
      }
      else
      {
        // A null or empty VALUE leaves a single newline text node in the element instead of no
        // text.
        new_node = this.document.createTextNode("\n");
      }
      dom_node.appendChild(new_node);
      
    }
  }
  
  
}
