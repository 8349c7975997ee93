package com.dalvitro.sdk.escpos;

import com.dalvitro.sdk.escpos.nodes.EscPosNode;
import com.dalvitro.sdk.escpos.nodes.EscPosXmlDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The EscPosXmlParse class provides a way to convert XML documents containing ESC/POS commands
 * into byte arrays or ESC/POS command strings.
 */
public class EscPosXmlParse {

	final public List<EscPosXmlDocument> documents = new ArrayList<>();
	final public String content;
	final public boolean debug;

	/**
	 * The match is non-greedy with DOTALL, so a block may span lines and ends at the first closing
	 * tag. Blocks therefore cannot nest. Attributes on the opening tag are captured in group 1 but
	 * are not read here.
	 */
	public static final Pattern PATTERN_ESC_POS = Pattern.compile("<EscPos(?:\\s+([^>]*))?>(.*?)</EscPos>", Pattern.DOTALL);

	public EscPosXmlParse(String content, boolean debug) {
		this.content = content;
		this.debug = debug;
	}

	public void addDocument(EscPosXmlDocument n){
		this.documents.add(n);
	}

	/**
	 * Finds every &lt;EscPos&gt; block in the given text and parses each one into an EscPosXmlDocument.
	 * If debug mode is enabled, prints diagnostic information to the console.
	 *
	 * @return An EscPosXmlParse instance containing the original text and the parsed documents
	 * @throws Exception If a document cannot be parsed
	 */
	public static EscPosXmlParse parseXml(String xmlMixed, boolean debug) throws Exception {
		EscPosXmlParse escPosXmlParse = new EscPosXmlParse(xmlMixed, debug);

		Matcher matcher = PATTERN_ESC_POS.matcher(xmlMixed);

		while (matcher.find()) {
			// Group 0 is the whole block including its tags. The convert methods rely on that
			// exact text to find and replace the block inside content.
			String xmlContent = matcher.group( 0);
			EscPosXmlDocument n = new EscPosXmlDocument(xmlContent);
			escPosXmlParse.addDocument(n);

			if(debug) {
				System.out.println("--- PARSE XML ---");
				System.out.println(n.xmlContent);
				System.out.println("--- NODES ---");
				for (EscPosNode node : n.nodes) {
					System.out.println(node);
				}
				System.out.println("----------------");
			}
		}
		return escPosXmlParse;
	}

	public void writeTo(EscPos escPos) throws IOException {
		for (EscPosXmlDocument n: this.documents) {
			n.writeTo(escPos);
		}
	}

	 /**
	  * Each call wraps the stream in a new EscPos.
	  */
	 public void writeTo(OutputStream os) throws IOException {
		writeTo(new EscPos(os));
	}

	/**
	 * With a charset, the whole text is returned as printer bytes, one char per byte (ISO-8859-1):
	 * the text outside the blocks and the block texts are encoded with the charset, so the result
	 * is to be sent encoded with ISO-8859-1. Without one, the char form of the blocks is used and
	 * the text outside them is kept as is. Any failure is rethrown with only its message.
	 */
	public String convertToEscPosCommands(String charsetName) throws Exception {
		try {
			boolean encode = charsetName != null && !charsetName.isEmpty();
			String _content = encode ? new String(this.content.getBytes(charsetName), StandardCharsets.ISO_8859_1) : this.content;
			for (EscPosXmlDocument n: this.documents) {
				String xml = encode ? new String(n.xmlContent.getBytes(charsetName), StandardCharsets.ISO_8859_1) : n.xmlContent;
				String c = encode
						? new String(n.generateEscPosCommandBytes(charsetName), StandardCharsets.ISO_8859_1)
						: n.generateEscPosCommandChars();
				// String.replace swaps every occurrence, so two identical blocks are both replaced
				// while the first document is processed. The second then matches nothing.
				_content = _content.replace(xml, c);
			}
			return _content;
		} catch (Exception e) {
			throw new Exception("Error decoding XML-ESC/POS commands: " + e.getMessage());
		}
	}

	/**
	 * Returns the original text with each block replaced by the Base64 of its commands.
	 */
	public String convertToEscPosBase64() throws Exception {
		try {
			String _content = this.content;
			for (EscPosXmlDocument n: this.documents) {
				String c = n.generateEscPosCommandBase64();
				_content = _content.replace(n.xmlContent, c);
			}
			return _content;
		} catch (Exception e) {
			throw new Exception("Error decoding XML-ESC/POS commands: " + e.getMessage());
		}
	}


	/**
	 * Demo: parses one block with debug output and prints the Base64 result.
	 */
	public static void main(String[] args) throws Exception {
		String xmlMixed = "<EscPos>\n" +
				"  <Init width=\"51\" marginLeft=\"10\"/>\n" +
				"  <Text\n" +
				"    justification=\"left\"\n" +
				"    font=\"A\"\n" +
				"    fontWidth=\"1\" \n" +
				"    fontHeight=\"1\" \n" +
				"    underline=\"none\"\n" +
				"    lineSpacing=\"0\"\n" +
				"    doubleStrike=\"false\" \n" +
				"    bold=\"false\" \n" +
				"    inverse=\"false\" \n" +
				"    prefix=\"text:\"\n" +
				"    lf=\"true\"\n" +
				"  >\n" +
				"    Hola Mundo ño\n"+
						"jajaja\n" +
				"  </Text>\n" +
				"  <Feed lines=\"1\"/>\n" +
				"  <QrCode \n" +
				"    justification=\"left\"\n" +
				"    model=\"1\" \n" +
				"    errorCorrectionLevel=\"M\" \n" +
				"    size=\"3\" \n" +
				"  >\n" +
				"    1234567890\n" +
				"  </QrCode>\n" +
				"  <Feed lines=\"1\"/>\n"+
				"  <Feed lines=\"1\"/>\n"+
				"  <BarCode \n" +
				"    justification=\"left\"\n" +
				"    codeType=\"code128\" \n" +
				"    width=\"2\" \n" +
				"    height=\"40\" \n" +
				"    hriPosition=\"below-bar-code\" \n" +
				"    hriFont=\"A\" \n" +
				"  >\n" +
				"    1234567890\n" +
				"  </BarCode>\n" +
				"  <Feed lines=\"3\"/>\n" +
				"  <Cut mode=\"part\" />\n" +
				"  <Bytes>1D 56 31</Bytes>\n" +
				"</EscPos>";

		String escPosCommands = EscPosXmlParse.parseXml(xmlMixed, true).convertToEscPosBase64();

		System.out.println("--- base64 ---");
		System.out.println(escPosCommands);

	}
}
