/*
 * Builds a small XML error report and writes it to a byte stream or a character writer. The
 * private constructor creates an empty document whose root element is "Error". The public
 * constructor stores the message, numeric code, request and date, then fills the root with
 * ErrorMessage, ErrorNumber, Date and req child elements. Each setter updates its field and
 * rebuilds those children, so later getXML calls reflect the change.
 */
package com.jalnotor.app;

import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Creates and XML error msg based on incoming data
 * 
 */
public class ErrorMessenger {
	String msg=null;
	int code =0;
	Document doc = null;
	String req = null;
	String date= null;
	TransformerFactory tf = null;
	public static final String SCCS="$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/app/ErrorMessenger.java,v 1.4 2007-12-10 21:45:16 devuser Exp $";
	public ErrorMessenger(String msg, int code, String req, String date) {
		// Must run first, so the document and transformer factory exist before addErrorData uses
		// them.
		this();
		this.code = code;
		this.msg = msg;
		this.req = req;
		this.date = date;
		addErrorData();
	}
	private ErrorMessenger() {
		DOMImplementationImpl docImp = new DOMImplementationImpl();
		tf = TransformerFactory.newInstance();
		doc = docImp.createDocument(null,"Error",null);
	}
	private void addErrorData() {
		Element docElement = doc.getDocumentElement();
		// Setting text content to null removes every existing child, so a rebuild after a setter
		// replaces the four elements instead of appending a second set.
		docElement.setTextContent(null);
		Element msgElement = doc.createElement("ErrorMessage");
		Element codeElement = doc.createElement("ErrorNumber");
		Element dateElement = doc.createElement("Date");
		Element reqElement = doc.createElement("req");
		msgElement.appendChild(doc.createTextNode(msg));
		// The code is written as decimal text, so 404 becomes "404".
		codeElement.appendChild(doc.createTextNode(String.valueOf(code)));
		dateElement.appendChild(doc.createTextNode(date));
		reqElement.appendChild(doc.createTextNode(req));
		docElement.appendChild(msgElement);
		docElement.appendChild(codeElement);
		docElement.appendChild(dateElement);
		docElement.appendChild(reqElement);
	}
	public void getXML(OutputStream o)throws TransformerException {
		// An identity transformer is created per call and serializes the root element unchanged.
		Transformer t = tf.newTransformer();
		t.transform(new DOMSource(doc.getDocumentElement()),new StreamResult(o));
	}
	public void getXML(Writer out)throws TransformerException {
		Transformer t = tf.newTransformer();
		t.transform(new DOMSource(doc.getDocumentElement()),new StreamResult(out));
	}
	/**
	 * @return Returns the code.
	 */
	public int getCode() {
		return code;
	}
	/**
	 * @param code The code to set.
	 */
	public void setCode(int code) {
		this.code = code;
		// The rebuild is what makes the new code appear in the output.
		addErrorData();
	}
	/**
	 * @return Returns the date.
	 */
	public String getDate() {
		return date;
	}
	/**
	 * @param date The date to set.
	 */
	public void setDate(String date) {
		this.date = date;
		addErrorData();
	}
	/**
	 * @return Returns the msg.
	 */
	public String getMsg() {
		return msg;
	}
	/**
	 * @param msg The msg to set.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
		addErrorData();
	}
}
