/*
 * For requests whose Content-Type, stripped of parameters, is in an allowed set, the filter
 * buffers the whole body and takes the text of an Authorization element found after a SOAP Header
 * element. It then passes on a SoapHttpServletRequestWrapper that exposes that text as the
 * Authorization HTTP header and replays the buffered bytes. Other requests continue unchanged. The
 * parser factory and the allowed-type set are static and are filled in init, so every filter
 * instance shares them and init must run before doFilter can recognise any type.
 */
package com.ellelin.dmp.core.security.filter;

import com.ellelin.dmp.core.security.startup.IamSecurityLayer;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Security filter for SOAP requests. It reads the Authorization element from the SOAP Header and exposes it to the
 * following filters as the HTTP Authorization header, while keeping the request body readable.
 */
public class SOAPTokenFilter implements Filter {

    private static final Logger logger = LoggerFactory.getLogger(SOAPTokenFilter.class);
    private static final int defaultReadBufferSize = 1024; // Default bytes size for reading the request inputstream.
    /**
     * Shared by all instances; init switches off DTD support on it before any parsing.
     */
    private static final XMLInputFactory parserFactory = XMLInputFactory.newInstance();
    private static final String soapHeaderName = "Header";
    /**
     * Static and raw-typed; every init call adds to the same set, and the HashSet drops duplicate
     * types.
     */
    private static final HashSet allowedContentTypes = new HashSet();
    protected static final String soapAuthorizationHeaderName = "Authorization";


    @Override
    public void destroy() {
        logger.debug("In destroy");
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest currentRequest = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        // Conditionally read the InputStream if the incoming request is of particular type (SOAP)

        if (isSoapRequest(currentRequest.getContentType())) {
            // The body is consumed here because a request stream can be read only once; the
            // wrapper replays these bytes to later readers.
            byte[] soapMessageBytes = getRequestContent(currentRequest.getInputStream());
            if (logger.isDebugEnabled()) {
                logger.debug("soapMessage length = {}", soapMessageBytes.length);
            }
            String authorizationHeader = extractAuthorizationHeader(soapMessageBytes);
            logger.debug("authorizationHeader present = {} ", authorizationHeader != null);
            // A null authorizationHeader is allowed; the wrapper then reports the Authorization
            // header of the original request.
            currentRequest = new SoapHttpServletRequestWrapper(currentRequest, authorizationHeader, soapMessageBytes);
        }
        chain.doFilter(currentRequest, response);
    }

    /**
     * Extract the authorization header from the incoming SOAPMessage. On error, it returns null.
     *
     * @param soapMessageBytes
     * @return — null if the header is not found
     */
    private String extractAuthorizationHeader(byte[] soapMessageBytes) {
        String authorizationHeader = null;
        // A null or empty body returns null without creating a parser.
        if ((soapMessageBytes != null) && (soapMessageBytes.length > 0)) {
            ByteArrayInputStream bais = new ByteArrayInputStream(soapMessageBytes);
            try {
                XMLEventReader eventReader = parserFactory.createXMLEventReader(bais);
                boolean startHeader = false;
                boolean startAuthElement = false;
                boolean gotAuthHeader = false;
                // The loop ends at the first text captured after an Authorization start, or at the
                // end of the document.
                while (!gotAuthHeader && eventReader.hasNext()) {
                    XMLEvent event = eventReader.nextEvent();
                    if (event.isStartElement()) {
                        StartElement element = event.asStartElement();
                        String elementName = element.getName().getLocalPart().trim();
                        // Only the local name is compared, ignoring case and prefix, so
                        // "soap:Header" and "env:header" both match; continue skips the
                        // Authorization check for that element.
                        if (elementName.equalsIgnoreCase(soapHeaderName)) {
                            startHeader = true;
                            continue;
                        }
                        // An Authorization element counts only after a Header start has been seen;
                        // startHeader is never cleared, so it stays set for the rest of the
                        // document.
                        if (elementName.equalsIgnoreCase(soapAuthorizationHeaderName) && startHeader) {
                            startAuthElement = true;
                        }
                    } else if (event.isCharacters() && startAuthElement) {
                        Characters ch = event.asCharacters();
                        // Only the first character event is kept, e.g.
                        // <soap:Header><Authorization>Bearer abc</Authorization> yields "Bearer
                        // abc"; whitespace between the Authorization start and a child element
                        // would be taken as the value.
                        authorizationHeader = ch.getData();
                        gotAuthHeader = true;
                    }
                }
            } catch (XMLStreamException e) {
                // Malformed XML returns null and is logged only at debug; the request still
                // proceeds with its buffered body.
                logger.debug("error while reading SOAP message", e);
                authorizationHeader = null;
            }
        }
        return authorizationHeader;
    }

    /**
     * Reads the whole stream into a byte array.
     *
     * @param inputStream - the request input stream
     * @return the bytes read, or null when the stream is null
     * @throws IOException
     */
    private byte[] getRequestContent(InputStream inputStream) throws IOException {
        byte[] messageContent = null;
        byte[] buf = new byte[defaultReadBufferSize];
        if (inputStream != null) {
            int amtDataRead = -1;
            ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until -1, e.g. a 2500-byte body is read as 1024, 1024 and
            // 452; zero-length reads write nothing.
            while ((amtDataRead = inputStream.read(buf, 0, defaultReadBufferSize)) != -1) {
                if (amtDataRead > 0) {
                    outBytes.write(buf, 0, amtDataRead);
                }
            }
            // An empty stream gives a zero-length array, not null; null is returned only when the
            // stream itself is null.
            messageContent = outBytes.toByteArray();
        }

        return messageContent;
    }

    /**
     * This method contains the logic to honor request types
     *
     * @param contentType - the Content-Type header from the request.
     * @return {@code true} when the contentType header is a supported in our system {@code false} otherwise.
     */
    private boolean isSoapRequest(String contentType) {
        boolean soapRequest = false;
        String normalizedContentType = "";
        // Example: " Application/SOAP+XML; charset=utf-8 " is normalized to "application/soap+xml"
        // and matches; null or blank types are never SOAP.
        if ((contentType != null) && (contentType.trim().length() > 0)) {
            normalizedContentType = contentType.trim().toLowerCase();
            if (normalizedContentType.contains(";")) {
                normalizedContentType = normalizedContentType.substring(0, normalizedContentType.indexOf(";")).trim();
            }
            if (allowedContentTypes.contains(normalizedContentType)) {
                soapRequest = true;
            }
        }
        logger.debug("Expected Type = |{}|, Got Type = |{}|", allowedContentTypes.toString(), normalizedContentType);
        return soapRequest;
    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        String contextName = config.getServletContext().getContextPath();
        IamSecurityLayer iamSecurityLayer = new IamSecurityLayer(contextName);

        if (!iamSecurityLayer.isInitialized()) {
            iamSecurityLayer.initialize();
        }

        logger.debug("In init");
        // Turns off DTD processing for every parse done in extractAuthorizationHeader.
        parserFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        // The default type is always allowed; DMP_SOAP_CONTENT_TYPE adds comma-separated types,
        // e.g. "text/xml, Application/XML" adds "text/xml" and "application/xml".
        allowedContentTypes.add("application/soap+xml");
        String soapType = DMPUtils.getInitParam("DMP_SOAP_CONTENT_TYPE");
        if ((soapType != null) && (soapType.trim().length() > 0)) {
            String[] soapTypesArray = soapType.split(",");
            if (soapTypesArray.length > 0) {
                for (String newSoapType : soapTypesArray) {
                    if ((newSoapType != null) && (newSoapType.trim().length() > 0)) {
                        allowedContentTypes.add(newSoapType.trim().toLowerCase());
                    }
                }
            }
        }

        String pomPropertiesFile = DMPUtils.getInitParam("POM_PROPERTIES_FILTER_FILE",
                "/META-INF/maven/com.ellelin.dmp.security/filter/pom.properties");
        // Failure to read the properties resource is only logged, so init still completes and the
        // filter stays usable.
        try (InputStream resourceAsStream = this.getClass().getResourceAsStream(pomPropertiesFile)) {
            DMPUtils.loadPomProperties(resourceAsStream, "SOAPTokenFilter");
        } catch (IOException e) {
            logger.error("Error loading pom properties file = {}", e.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Exception = {}", e);
            }
        }
    }
}
