/*
 * Tests conversion of fixed-width text to XML without the shared fixture: through XMLAdaJ.main
 * with input, structure and output paths; through textoXml with file paths or inline text; and
 * through TextBuffer's line count. Structures list fields by tam in order, optionally grouped per
 * record type.
 */
package br.gov.tordetra.midas.xmlada;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class TextoXmlTest {

	@TempDir
	Path pasta;

	private Element raiz(String xml) {
		DomDocument doc = new DomDocument(xml.trim());
		assertTrue(doc.getOk(), xml);
		return doc.getRaiz();
	}

	private String texto(Element pai, String nome) {
		return pai.getElementsByTagName(nome).item(0).getTextContent();
	}

	@Test
	void mainConverteTextoComTiposDeRegistro() throws Exception {
		// With tamtipo="2", each line's first two characters choose the tipo, _01 or _02, whose
		// name becomes the element name. "01Maria     0034" splits into tipo 01, nome "Maria     "
		// and idade 0034, and the nome value is expected to be trimmed.
		Path texto = Files.writeString(pasta.resolve("texto.txt"), "01Maria     0034\n02Rua A     \n");
		Path estrutura = Files.writeString(pasta.resolve("estrutura.xml"),
				"<estrutura raiz=\"cadastro\" tamtipo=\"2\">"
				+ "<tipo nome=\"_01\"><atributo nome=\"origem\" valor=\"texto\"/>"
				+ "<campo nome=\"tipo\" tam=\"2\"/><campo nome=\"nome\" tam=\"10\"/><campo nome=\"idade\" tam=\"4\"/></tipo>"
				+ "<tipo nome=\"_02\"><campo nome=\"tipo\" tam=\"2\"/><campo nome=\"rua\" tam=\"10\"/></tipo>"
				+ "</estrutura>");
		Path saida = pasta.resolve("saida.xml");

		XMLAdaJ.main(new String[] {texto.toString(), estrutura.toString(), saida.toString()});

		Element raiz = raiz(Files.readString(saida));
		assertEquals("cadastro", raiz.getNodeName());
		Element pessoa = (Element) raiz.getElementsByTagName("_01").item(0);
		assertEquals("texto", pessoa.getAttribute("origem"));
		assertEquals("Maria", texto(pessoa, "nome"));
		assertEquals("0034", texto(pessoa, "idade"));
		assertEquals("Rua A", texto((Element) raiz.getElementsByTagName("_02").item(0), "rua"));
	}

	@Test
	void textoXmlLeArquivoComCamposSimples() throws Exception {
		// "AB123" splits into letras AB and numero 123. getvalue is expected to copy the value
		// into a valor attribute, prefixo is prepended to give N456, and a campo with valor but no
		// tam emits that fixed text.
		Path texto = Files.writeString(pasta.resolve("texto.txt"), "AB123\nCD456\n");
		Path estrutura = Files.writeString(pasta.resolve("estrutura.xml"),
				"<estrutura><campo nome=\"letras\" tam=\"2\" getvalue=\"true\"/><campo nome=\"numero\" tam=\"3\">"
				+ "<prefixo valor=\"N\"/></campo><campo nome=\"fixo\" valor=\"F\"/></estrutura>");

		// Here both arguments are file paths and the flag is true; the other textoXml calls pass
		// inline text with false.
		Element raiz = raiz(new XMLAdaJ().textoXml(texto.toString(), estrutura.toString(), true));

		assertEquals("result", raiz.getNodeName());
		assertEquals(2, raiz.getElementsByTagName("letras").getLength());
		assertEquals("CD", ((Element) raiz.getElementsByTagName("letras").item(1)).getAttribute("valor"));
		assertEquals("N456", raiz.getElementsByTagName("numero").item(1).getTextContent());
		assertEquals("F", texto(raiz, "fixo"));
	}

	@Test
	void textoXmlComXslRelativoSemConfiguracao() throws Exception {
		Files.writeString(pasta.resolve("lista.xsl"), "<xsl:stylesheet version=\"1.0\" "
				+ "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template match=\"/\">"
				+ "<p><xsl:value-of select=\"result/letras\"/></p></xsl:template></xsl:stylesheet>");
		XMLAdaJ xmlada = new XMLAdaJ();
		// No configuration is loaded, only the application path, so the relative xsl named in the
		// structure is expected to resolve against that folder.
		XMLAdaJ.setAppPath(pasta.toString());

		String html = xmlada.textoXml("AB\n", "<estrutura xsl=\"lista.xsl\"><campo nome=\"letras\" tam=\"2\"/></estrutura>", false);
		assertTrue(html.contains("<p>AB</p>"), html);
	}

	@Test
	void contaLinhasDoArquivo() throws Exception {
		String arquivo = pasta.resolve("linhas.txt").toString();
		// The file is written through one constructor, closed, then reopened through the
		// three-argument one; both are expected to count 2 lines.
		TextBuffer escrita = new TextBuffer(arquivo, true);
		escrita.putLine("um");
		escrita.putLine("dois");
		assertEquals(2, escrita.getNumLines());
		escrita.CloseFile();
		assertEquals(2, new TextBuffer(arquivo, true, true).getNumLines());
	}
}
