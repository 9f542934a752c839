/*
 * Holds the pieces of one NIF annotation: three resources, two datatypes and five strings, each
 * with a getter and a setter. printTemplate prints every field on its own labelled line. Nothing
 * checks that the fields agree with each other. The begin and end positions are kept as text, and
 * the datatypes sit in separate fields of their own.
 */
package test.test;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.ResourceFactory;

public class NIFTemplate 
{
	public void printTemplate()
	{
		// Fields that were never set print as null, except the three resources, which start as
		// blank nodes. The extra newline after subject puts an empty line between consecutive
		// templates.
		System.out.println("taIdentRef = "			+ 	taIdentRef);
		System.out.println("type = "				+ 	type);
		System.out.println("referenceContext = "	+ 	referenceContext);
		System.out.println("bIndexDataType = "		+ 	bIndexDataType);				
		System.out.println("eIndexDataType = "		+ 	eIndexDataType);	
		System.out.println("beginIndex = "			+ 	beginIndex);
		System.out.println("endIndex = "			+ 	endIndex);
		System.out.println("anchor = "				+ 	anchor);
		System.out.println("superString = " 		+	superString);
		System.out.println("subject = "				+	subject +"\n");
	}
	
	/**
	 * createResource() without a URI makes a new blank node, so each instance starts with three
	 * distinct resources of its own until a setter replaces them.
	 */
	private Resource taIdentRef = ResourceFactory.createResource();
	private Resource type = ResourceFactory.createResource();
	private Resource referenceContext = ResourceFactory.createResource();
	private RDFDatatype bIndexDataType;
	private RDFDatatype eIndexDataType;
	private String beginIndex;
	private String endIndex;
	private String anchor;
	private String superString;
	private String subject;
	
	public Resource getTaIdentRef() {
		return taIdentRef;
	}
	public void setTaIdentRef(Resource taIdentRef) {
		this.taIdentRef = taIdentRef;
	}

	public Resource getType() {
		return type;
	}
	public void setType(Resource type) {
		this.type = type;
	}

	public Resource getReferenceContext() {
		return referenceContext;
	}
	public void setReferenceContext(Resource referenceContext) {
		this.referenceContext = referenceContext;
	}
	
	public String getBeginIndex() {
		return beginIndex;
	}

	public void setBeginIndex(String beginIndex) {
		this.beginIndex = beginIndex;
	}

	public String getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(String endIndex) {
		this.endIndex = endIndex;
	}

	public String getAnchor() {
		return anchor;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public RDFDatatype getbIndexDataType() {
		return bIndexDataType;
	}

	public void setbIndexDataType(RDFDatatype bIndexDataType) {
		this.bIndexDataType = bIndexDataType;
	}

	public RDFDatatype geteIndexDataType() {
		return eIndexDataType;
	}

	public void seteIndexDataType(RDFDatatype eIndexDataType) {
		this.eIndexDataType = eIndexDataType;
	}

	public String getSuperString() {
		return superString;
	}

	public void setSuperString(String superString) {
		this.superString = superString;
	}
}
