/*
 * Parses a RIFL XML stream into a RIFLSpecification in fixed passes: security domains, then
 * categories and their parents, then sources and sinks with their domain assignment, then the
 * allowed flows. Names are resolved through two maps: one holds only security domains, the other
 * holds domains and categories. So flows may name only security domains, while channels and
 * category parents may name either. Subclasses supply readSource and readSink, which turn one
 * channel element into a Source or a Sink.
 */
package rifl.spec;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a specification of this form (the elements are looked up by tag name; the containers
 * only group them):
 * <pre>
 * &lt;riflspec&gt;
 *   &lt;sources&gt;&lt;source domain="IMEI"&gt;<i>channel</i>&lt;/source&gt;&lt;/sources&gt;
 *   &lt;sinks&gt;&lt;sink domain="SMS"&gt;<i>channel</i>&lt;/sink&gt;&lt;/sinks&gt;
 *   &lt;domains&gt;&lt;domain name="BOTTOM"/&gt;&lt;domain name="TOP"/&gt;&lt;/domains&gt;
 *   &lt;hierarchy&gt;&lt;category name="IMEI" parent="TOP"/&gt;&lt;category name="SMS" parent="BOTTOM"/&gt;&lt;/hierarchy&gt;
 *   &lt;flows&gt;&lt;flow from="BOTTOM" to="TOP"/&gt;&lt;/flows&gt;
 * &lt;/riflspec&gt;
 * </pre>
 * A channel's "domain" names a declared domain or category; a category's "parent" does too.
 * Subclasses read the channel, the first element child of a source or sink. Malformed input
 * throws an exception that says what is wrong.
 */
public abstract class RIFLReader<Source extends Channel, Sink extends Channel> {
	public static final String SOURCE = "source";
	public static final String SINK = "sink";

	public RIFLSpecification<Source, Sink> readRIFLSpecification(InputStream in)
			throws IOException, SAXException, ParserConfigurationException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		RIFLSpecification<Source, Sink> spec = new RIFLSpecification<Source, Sink>();
		// securityDomains serves flow lookups and names serves channel and parent lookups. A later
		// entry with a name already used replaces the earlier one in these maps.
		Map<String, SecurityDomain> securityDomains = new HashMap<String, SecurityDomain>();
		Map<String, Domain> names = new HashMap<String, Domain>();

		for (Element e : getElementList(doc.getElementsByTagName("domain"))) {
			SecurityDomain dom = new SecurityDomain(e.getAttribute("name"));
			securityDomains.put(dom.toString(), dom);
			names.put(dom.toString(), dom);
			spec.domains.add(dom);
		}
		List<Element> categories = getElementList(doc.getElementsByTagName("category"));
		// All categories are entered before any parent is looked up, so a category may name a
		// parent that appears later in the document.
		for (Element e : categories) {
			names.put(e.getAttribute("name"), new Category(e.getAttribute("name")));
		}
		for (Element e : categories) {
			Domain parent = lookup(names, e.getAttribute("parent"), "domain or category");
			// The category's own name was entered just above, so this lookup returns a Category.
			// With duplicate category names, every edge uses the last one entered.
			spec.domainHierarchy.add(Pair.pair(parent, (Category) names.get(e.getAttribute("name"))));
		}

		spec.sources = readSources(doc);
		spec.sinks = readSinks(doc);
		// channels holds sources then sinks, in the same order as the elements collected below.
		// Index i therefore pairs each channel with the element it was read from.
		List<Channel> channels = new ArrayList<Channel>(spec.sources);
		channels.addAll(spec.sinks);
		List<Element> elements = getElementList(doc.getElementsByTagName(SOURCE));
		elements.addAll(getElementList(doc.getElementsByTagName(SINK)));
		for (int i = 0; i < elements.size(); i++) {
			// Equal channels share one map entry, and the later assignment replaces the earlier
			// one.
			spec.domainAssignment.put(channels.get(i), lookup(names, elements.get(i).getAttribute("domain"), "domain or category"));
		}

		// A flow that names a category, or any undeclared name, throws IllegalArgumentException.
		for (Element e : getElementList(doc.getElementsByTagName("flow"))) {
			spec.flowPolicy.add(Pair.pair(lookup(securityDomains, e.getAttribute("from"), "security domain"),
					lookup(securityDomains, e.getAttribute("to"), "security domain")));
		}
		return spec;
	}

	protected abstract Source readSource(Element source);

	protected abstract Sink readSink(Element sink);

	protected List<Source> readSources(Document doc) {
		List<Source> sources = new ArrayList<Source>();
		// Every source element is checked before the first readSource call, so a source without a
		// channel throws before any channel is read.
		for (Element e : getChannelElements(doc, SOURCE)) {
			sources.add(readSource(e));
		}
		return sources;
	}

	protected List<Sink> readSinks(Document doc) {
		List<Sink> sinks = new ArrayList<Sink>();
		for (Element e : getChannelElements(doc, SINK)) {
			sinks.add(readSink(e));
		}
		return sinks;
	}

	/**
	 * The element nodes of the list, in document order; text and comments are left out.
	 */
	protected static List<Element> getElementList(NodeList nodes) {
		List<Element> elements = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			// getElementsByTagName yields only elements, but getChildNodes also yields text and
			// comment nodes, which this test drops.
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				elements.add((Element) nodes.item(i));
			}
		}
		return elements;
	}

	private static List<Element> getChannelElements(Document doc, String tag) {
		List<Element> elements = getElementList(doc.getElementsByTagName(tag));
		for (Element e : elements) {
			// Text alone does not count as a channel; at least one element child is required.
			if (getElementList(e.getChildNodes()).isEmpty()) {
				throw new IllegalArgumentException("A " + tag + " names no channel");
			}
		}
		return elements;
	}

	private static <D extends Domain> D lookup(Map<String, D> domains, String name, String kind) {
		D dom = domains.get(name);
		// An unknown name throws IllegalArgumentException that quotes the name and the kind that
		// was expected.
		if (dom == null) {
			throw new IllegalArgumentException("Undeclared " + kind + ": \"" + name + "\"");
		}
		return dom;
	}
}
