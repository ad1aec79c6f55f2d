/*
 * Turns an arbitrary payload into JSON text by testing its kind in a fixed order and using one
 * converter per kind. JSON trees, JSON object strings and org.json objects are rendered as they
 * are. XML strings and DOM nodes go through an XSLT stylesheet and are then mapped by org.json.
 * Strings, numbers and booleans are wrapped under a "data" key. Anything else goes through a
 * Jackson mapper, with the simple class name as the root key.
 */
package com.ellelin.dmp.core;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.AnnotationIntrospectorPair;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.json.XML;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

/**
 * To convert payload object to JSON string.
 * 
 * Convert XML to JSON according to these rules:
 * <ul>
 * <li>Remove XML namespace</li>
 * <li>Given XML <X1 ATTR1="v1"><X2>Hello</X2><X3>World</X3></X1>, convert to
 * JSON as follows: {"X1": {"ATTR1":"v1","X2":"Hello","X3":"World"}}
 * </ul>
 */
public class PayloadConverter {
	private static Logger logger = LoggerFactory.getLogger(PayloadConverter.class);

	private static String UTF8 = "UTF-8";
	/**
	 * Classpath resource resolved from the root because of the leading slash; removeNamespace
	 * loads and compiles it on every call.
	 */
	private static String REMOVE_NAMESPACE_XSLT = "/removeNamespace.xslt";

	/**
	 * Per-instance mapper; instances are created only inside javaObjectToString, so each
	 * Java-object conversion configures a new mapper.
	 */
	private ObjectMapper jsonMapper;

	private PayloadConverter() {
		jsonMapper = getObjectMapper();
	}

	/**
	 * Call to reset type factory cache when dynamically loading classes.
	 */
	public static void reset() {
		// Clears cached type information in Jackson's shared default TypeFactory, so classes
		// loaded later are introspected afresh.
		TypeFactory.defaultInstance().clearCache();
	}

	
	/**
	 * The order of checks matters: a string is tried as a JSON object first, then as XML, and only
	 * then as a scalar. So "{\"a\":1}" is returned unchanged and "<a>1</a>" is converted. "hello"
	 * becomes {"data":"hello"}, and "[1,2]" becomes {"data":"[1,2]"} because it is not an object.
	 * A null payload passes none of the tests and fails on getClass in javaObjectToString.
	 */
	public static String objectToJsonString(Object obj) throws Exception {

		if (isJsonNode(obj)) {
			logger.debug("payload is a JSON node");
			return jsonNodeToString((JsonNode) obj, 0);
		}

		if (isJsonString(obj)) {
			logger.debug("payload is a JSON string");
			return (String) obj;
		}

		if (isJsonObject(obj)) {
			logger.debug("payload is a JSON object");
			return obj.toString();
		}

		if (isXmlString(obj)) {
			logger.debug("payload is a XML string");
			return xmlStringToJsonString((String) obj);
		}

		if (isXmlElementObject(obj)) {
			logger.debug("payload is a XML element");
			return xmlElementToJsonString(obj);
		}

		if (isScalar(obj)) {
			logger.debug("payload is a scalar");
			return scalarToJsonString(obj);
		}

		// If not scalar, assume payload is a java object

		logger.warn("Unknown payload data type, assume payload is java object");
		return javaObjectToString(obj);
	}

	private static String jsonNodeToString(JsonNode rootNode, int level) throws Exception {
		return rootNode.toString();
	}

	private static String scalarToJsonString(Object obj) throws Exception {
		// org.json keeps the value's type, so 42 gives {"data":42}, true gives {"data":true}, and
		// text is quoted.
		String s = new JSONObject().put("data", obj).toString();
		return s;
	}

	/**
	 * Wraps the mapper output under the simple class name. For example, a Person bean with name
	 * "Al" becomes {"Person": {...}}, and the inner JSON is indented, has its keys sorted and
	 * leaves out null properties.
	 */
	private static String javaObjectToString(Object obj) throws Exception {

		ObjectWriter writer = new PayloadConverter().getObjectMapper().writer();

		String result = writer.writeValueAsString(obj);

		String rootName = obj.getClass().getSimpleName();
		StringBuilder buf = new StringBuilder("{\"" + rootName + "\": ");
		buf.append(result);
		buf.append("}");
		result = buf.toString();
		logger.debug("Return JSON: {}", result);
		return result;

	}

	private static String xmlStringToJsonString(String xmlString) throws Exception {
		// A string that passed the angle-bracket test but is not well-formed makes the transform
		// throw here, and the exception reaches the caller of objectToJsonString.
		JSONObject jsonObject = XML.toJSONObject(removeNamespace(xmlString));
		return jsonObject.toString();

	}

	private static String xmlElementToJsonString(Object obj) throws Exception {

		Document document;
		// A Document is serialized as it is. A lone Element must first be copied with importNode
		// into a fresh Document, because DOM does not allow appending a node owned by another
		// document; the deep flag copies the whole subtree.
		if (obj instanceof Document) {
			document = (Document) obj;
		} else {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setNamespaceAware(false);

			DocumentBuilder builder = factory.newDocumentBuilder();

			document = builder.newDocument();
			Node node = document.importNode((Node) obj, true);
			document.appendChild(node);
		}
		DOMImplementationLS domImplementation = (DOMImplementationLS) document.getImplementation();

		LSOutput lsOutput = domImplementation.createLSOutput();
		// The text goes to the character stream, so this encoding only names the charset in the
		// XML declaration the serializer writes.
		lsOutput.setEncoding(UTF8);
		Writer xmlStringWriter = new StringWriter();
		lsOutput.setCharacterStream(xmlStringWriter);

		LSSerializer lsSerializer = domImplementation.createLSSerializer();
		lsSerializer.write(document, lsOutput);

		// From here the DOM path matches the string path: the same stylesheet pass, then the same
		// org.json mapping.
		String xmlString = removeNamespace(xmlStringWriter.toString());

		JSONObject jsonObject = XML.toJSONObject(xmlString);

		return jsonObject.toString();

	}

	/**
	 * Reads the payload as UTF-8 bytes and applies the bundled stylesheet through a fresh
	 * TransformerFactory, returning the transformed document as a string. The finally block closes
	 * all three streams even when the transform throws.
	 */
	private static String removeNamespace(String xmlString) throws TransformerException {
		InputStream xmlInputStream = null;
		InputStream xsltInputStream = null;
		StringWriter resultStringWriter = null;
		try {
			xmlInputStream = new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8));
			Source source = new StreamSource(xmlInputStream);

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// Payload XML is untrusted: block external entity and DTD resolution
			transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

			xsltInputStream = PayloadConverter.class.getResourceAsStream(REMOVE_NAMESPACE_XSLT);
			StreamSource xsltSource = new StreamSource(xsltInputStream);

			Transformer transformer = transformerFactory.newTransformer(xsltSource);

			resultStringWriter = new StringWriter();
			StreamResult result = new StreamResult(resultStringWriter);

			transformer.transform(source, result);

			return resultStringWriter.toString();
		} finally {
			IOUtils.closeQuietly(xmlInputStream);
			IOUtils.closeQuietly(xsltInputStream);
			IOUtils.closeQuietly(resultStringWriter);
		}
	}

	/**
	 * Only String, Number and Boolean qualify; characters, dates and collections fall through to
	 * the Java-object path.
	 */
	private static boolean isScalar(Object data) {
		if (data instanceof String || 
			data instanceof Number ||
			data instanceof Boolean ) {
			return true;
		}
		return false;
	}

	/**
	 * Parses the whole string with org.json just to test it; only text that forms a JSON object
	 * passes, not arrays or bare values.
	 */
	private static boolean isJsonString(Object data) {
		if (data instanceof String) {
			try {
				new JSONObject((String) data);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	private static boolean isJsonNode(Object data) {
		if (data instanceof JsonNode) {
			return true;
		}
		return false;
	}	
	private static boolean isJsonObject(Object data) {
		if (data instanceof JSONObject) {
			return true;
		}
		return false;
	}

	/**
	 * Surrounding whitespace is ignored, so " <a/>\n" qualifies; well-formedness is not checked.
	 */
	private static boolean isXmlString(Object data) {
		if (data instanceof String) {
			String xml = ((String) data).trim();
			// very simple test
			if (xml.startsWith("<") && xml.endsWith(">")) {
				return true;
			}
		}
		return false;
	}

	private static boolean isXmlElementObject(Object data) {
		if (data instanceof Element) {
			return true;
		}
		if (data instanceof Document) {
			return true;
		}
		return false;
	}

    /**
     * Built once per instance. Jackson annotations take precedence over JAXB ones because
     * Jackson's introspector is primary in the pair. Dates are written as UTC text with
     * milliseconds instead of timestamps; for example, epoch zero becomes
     * 1970-01-01T00:00:00.000Z.
     */
    private ObjectMapper getObjectMapper()
    {
      if ( jsonMapper == null )
      {
        jsonMapper = new ObjectMapper();
        jsonMapper.enable(SerializationFeature.INDENT_OUTPUT);
        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);        
        jsonMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        jsonMapper.configure(SerializationFeature.WRITE_DATES_WITH_ZONE_ID, false);
        jsonMapper.configure(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE, false);
        jsonMapper.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);        
        jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        
        AnnotationIntrospector primary = new JacksonAnnotationIntrospector();
        AnnotationIntrospector secondary = new JaxbAnnotationIntrospector(jsonMapper.getTypeFactory());
        
        AnnotationIntrospector pair = new AnnotationIntrospectorPair(primary, secondary);
        jsonMapper.setAnnotationIntrospector(pair);        

        //These help with Date HH:MM:SS.MMM
        final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        jsonMapper.setDateFormat(timestampFormat);
      }
   
      return jsonMapper;
    }

}
