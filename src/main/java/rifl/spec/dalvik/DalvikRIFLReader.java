/*
 * Turns RIFL XML source and sink elements into Dalvik channels. For each source or sink, the first
 * element that getElementList returns from its children is read. A tag named parameter becomes a
 * DalvikParameter built from its package, class, method and parameter attributes. Any other tag
 * becomes a DalvikField built from its package, class and field attributes.
 */
package rifl.spec.dalvik;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import rifl.spec.RIFLReader;

public class DalvikRIFLReader extends RIFLReader<DalvikChannel, DalvikChannel> {

	public static final String PACKAGE = "package";
	public static final String CLASS = "class";
	public static final String METHOD = "method";
	/**
	 * Same string as PARAMETER, so the parameter tag and its index attribute share one name.
	 */
	public static final String INDEX = "parameter";
	public static final String FIELD = "field";
	public static final String FIELDNAME = "field";
	public static final String PARAMETER = "parameter";

	@Override
	protected DalvikChannel readSource(Element source) {
		Element src = getElement(source);
		// Any tag other than parameter, including an unexpected one, goes to readField, and
		// missing attributes come back from getAttribute as empty strings.
		if (src.getTagName().equals(PARAMETER)) {
			return readParameter(src);
		}
		return readField(src);
	}

	@Override
	protected DalvikChannel readSink(Element sink) {
		Element snk = getElement(sink);
		if (snk.getTagName().equals(PARAMETER)) {
			return readParameter(snk);
		}
		return readField(snk);
	}

	private static Element getElement(Element channel) {
		// With no child element in the list, next() throws NoSuchElementException; any children
		// after the first are ignored.
		return getElementList(channel.getChildNodes()).iterator().next();
	}

	DalvikParameter readParameter(Element elem) {
		DalvikParameter param = new DalvikParameter();
		param.packagename = elem.getAttribute(PACKAGE);
		param.classname = elem.getAttribute(CLASS);
		param.methodname = elem.getAttribute(METHOD);
		// The index stays the raw attribute string and is not parsed or range-checked here.
		param.paramindex = elem.getAttribute(PARAMETER);
		return param;
	}

	DalvikField readField(Element elem) {
		DalvikField field = new DalvikField();
		field.packagename = elem.getAttribute(PACKAGE);
		field.classname = elem.getAttribute(CLASS);
		field.fieldname = elem.getAttribute(FIELD);
		return field;
	}

	@Override
	protected List<DalvikChannel> readSources(Document doc) {
		return super.readSources(doc);
	}

	@Override
	protected List<DalvikChannel> readSinks(Document doc) {
		return super.readSinks(doc);
	}

}
