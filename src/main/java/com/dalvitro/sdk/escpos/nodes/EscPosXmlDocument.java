/*
 * Turns an XML string into ESC/POS printer output. The constructor parses the text with external
 * entities and external DTD loading turned off. It copies the root element's attributes onto this
 * object and maps each direct child element to a node through createEscPosNode, keeping document
 * order. writeTo then has each node write itself to one EscPos. The generate methods run that same
 * path into an in-memory buffer and return the result as bytes, as chars or as Base64.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EscPosXmlDocument extends EscPosNode {

    public final String xmlContent;
    /**
     * Nodes in the order they will be written, filled from the root's children and by addNode.
     */
    public final List<EscPosNode> nodes = new ArrayList<>();

    public EscPosXmlDocument(String xmlContent) throws Exception {
        this.xmlContent = xmlContent;
        final Document doc = parseXmlContent(xmlContent);
        final Element rootElement = doc.getDocumentElement();
        // The root's attributes belong to the document itself, so they are read through the same
        // attribute getters the child nodes use.
        setAttributes(rootElement.getAttributes());
        processChildNodes(rootElement);
    }

    private Document parseXmlContent(String content) throws Exception {

        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Must run before newDocumentBuilder, because factory features only affect builders
        // created afterwards.
        disableExternalEntities(factory);
        final DocumentBuilder builder = factory.newDocumentBuilder();
        final InputSource source = new InputSource(new StringReader(content));
        return builder.parse(source);
    }

    // Parsers that don't know a feature are left as they are.
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        // Each feature is set in its own try, so a parser lacking one still gets the others turned
        // off.
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        try {
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException ignored) {
        }
    }

    /**
     * Only direct children of the root are visited, so an element nested deeper never becomes a
     * node of its own. Its text still reaches the parent's content through getTextContent.
     * Non-element nodes and unrecognized tags are skipped.
     */
    private void processChildNodes(Node rootNode) {
        final NodeList childNodes = rootNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            final Node node = childNodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final EscPosNode escPosNode = createEscPosNode(node);
                if (escPosNode != null) {
                    addNode(escPosNode);
                }
            }
        }
    }

    public final void addNode(EscPosNode node) {
        nodes.add(node);
    }

    public static EscPosNode createEscPosNode(Node node) {
        final String tag = node.getNodeName();
        final String content = node.getTextContent();
        final NamedNodeMap attrs = node.getAttributes();
        // Tags match exactly and case-sensitively, and getNodeName keeps any namespace prefix, so
        // "text" or "x:Text" gives null. Content is the joined text of the element and all its
        // descendants.
        switch (tag) {
            case "Feed":
                return new FeedNode().setAttributes(attrs);
            case "Init":
                return new InitNode().setAttributes(attrs);
            case "Cut":
                return new CutNode().setAttributes(attrs);
            case "Text":
                return new TextNode().setAttributes(attrs).setContent(content);
            case "BarCode":
                return new BarCodeNode().setContent(content).setAttributes(attrs);
            case "Image":
                return new ImageNode().setAttributes(attrs);
            case "Bytes":
                return new BytesNode().setContent(content);
            case "QrCode":
                return new QrCodeNode().setContent(content).setAttributes(attrs);
            case "PDF417":
                return new PDF417Node().setContent(content).setAttributes(attrs);
            default:
                return null;
        }
    }

    @Override
    public void writeTo(EscPos escpos) throws IOException {
        // Nodes write in list order, so element order in the XML is the print order.
        for (EscPosNode node : nodes) {
            node.writeTo(escpos);
        }
    }

    public void writeTo(OutputStream out) throws IOException {
        final EscPos escpos = new EscPos(out);
        writeTo(escpos);
    }

    public byte[] generateEscPosCommandBytes() throws IOException {
        return generateEscPosCommandBytes(null);
    }

    /**
     * Text is encoded with the charset (the platform default when null or empty).
     */
    public byte[] generateEscPosCommandBytes(String charsetName) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            // The buffer is copied out only after every node has written, so an IOException
            // partway through returns no bytes.
            writeTo(new EscPos(out).setCharsetName(charsetName));
            return out.toByteArray();
        } finally {
            out.close();
        }
    }

    public String generateEscPosCommandChars() throws IOException {
        // Encodes with the default charset, then maps each byte to the char with the same unsigned
        // value, e.g. byte -56 becomes 200, which is U+00C8.
        final byte[] bytes = generateEscPosCommandBytes();
        final char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return new String(chars, 0, chars.length);
    }

    public String generateEscPosCommandBase64() throws IOException {
        // Gives the same bytes as generateEscPosCommandBytes(), encoded as Base64 text.
        final byte[] bytes = generateEscPosCommandBytes();
        return Base64.getEncoder().encodeToString(bytes);
    }
}
