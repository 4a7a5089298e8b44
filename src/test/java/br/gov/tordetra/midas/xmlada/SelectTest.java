/*
 * Exercises the forms of XMLAdaJ.select: a plain command, a command with structure, stylesheet,
 * types and paging arguments, and a named query from a queries file. It also tests delete,
 * textoXml and DomDocument.transform. Each test starts initialized after three files are written:
 * a structure that renames AA, AB and BB and formats AB as money, a types file defining money with
 * two decimals, and a stylesheet that lists AA of every row as HTML paragraphs. Results are parsed
 * back into DOM elements and checked by attribute and text.
 */
package br.gov.tordetra.midas.xmlada;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormatSymbols;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class SelectTest extends AmbienteTeste {

	@BeforeEach
	void arquivos() throws Exception {
		Files.writeString(pasta.resolve("pessoa.xml"), "<estrutura><atributo nome=\"origem\" valor=\"adabas\"/>"
				+ "<campo id=\"AA\" nome=\"nome\"/><campo id=\"AB\" nome=\"salario\" formato=\"moeda\"><sufixo valor=\" R$\"/></campo>"
				+ "<campo id=\"BB\" nome=\"telefone\" periodo=\"001-002\"/></estrutura>");
		Files.writeString(pasta.resolve("tipos.xml"), "<tipos><tipo id=\"moeda\" formato=\"NUMBER\" dec=\"2\"/></tipos>");
		Files.writeString(pasta.resolve("lista.xsl"), "<xsl:stylesheet version=\"1.0\" "
				+ "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"html\"/>"
				+ "<xsl:template match=\"/\"><html><body><xsl:for-each select=\"result/row\">"
				+ "<p><xsl:value-of select=\"normalize-space(AA)\"/></p></xsl:for-each></body></html></xsl:template>"
				+ "</xsl:stylesheet>");
		inicializa();
	}

	/**
	 * On a parse failure the message carries both the XML and the library's error text, so a
	 * failed select shows its cause.
	 */
	private Element raiz(String xml) {
		DomDocument doc = new DomDocument(xml.trim());
		assertTrue(doc.getOk(), xml + " " + XMLAdaJ.getDescricaoErro());
		return doc.getRaiz();
	}

	private NodeList campos(Element raiz, String nome) {
		return raiz.getElementsByTagName(nome);
	}

	private String valor(Element raiz, String nome, int i) {
		return campos(raiz, nome).item(i).getTextContent();
	}

	/**
	 * Parsing each ISN through Long strips the zero padding, so the result reads like "1 3".
	 */
	private String isns(Element raiz) {
		String isns = "";
		for (int i = 0; i < campos(raiz, "ISN").getLength(); i++) {
			isns += Long.parseLong(valor(raiz, "ISN", i)) + " ";
		}
		return isns.trim();
	}

	@Test
	void selectDeCamposSemEstrutura() {
		// The expected result holds ISNs 1 and 3; PARAM titulo becomes a root attribute. BB001-002
		// yields one element per occurrence, with coord holding its index, and EG001(001-002)
		// gives coord "1,2" to its second element.
		Element raiz = raiz(xmlada.select(
				"SELECT ISN AA BB001-002 EG001(001-002) FROM PESSOAS WHERE AB > 10000 AND AA <> 'Ana' PARAM titulo='Pessoas'"));

		assertEquals("0", raiz.getAttribute("coderro"));
		assertEquals("2", raiz.getAttribute("totrows"));
		assertEquals("0090", raiz.getAttribute("tamreg"));
		assertEquals("Pessoas", raiz.getAttribute("titulo"));
		assertEquals(2, campos(raiz, "row").getLength());
		assertEquals("1 3", isns(raiz));
		assertEquals("Maria da Silva", valor(raiz, "AA", 0).trim());
		assertEquals("5561-2222", valor(raiz, "BB", 1).trim());
		assertEquals("2", ((Element) campos(raiz, "BB").item(1)).getAttribute("coord"));
		assertEquals("Bloco 2", valor(raiz, "EG", 1).trim());
		assertEquals("1,2", ((Element) campos(raiz, "EG").item(1)).getAttribute("coord"));
	}

	@Test
	void selectAsteriscoPeloLayout() {
		// SELECT * is expected to be expanded from the file layout into every field with its full
		// occurrence range, echoed in sacommand. EG with 10 by 10 occurrences gives 100 elements,
		// the last with coord "10,10".
		Element raiz = raiz(xmlada.select("SELECT * FROM PESSOAS WHERE ISN = 2"));

		assertTrue(raiz.getAttribute("sacommand").startsWith(
				"SELECT AA AB BB001-010 EF001-010 EG001-010(001-010) FROM PESSOAS"), raiz.getAttribute("sacommand"));
		assertEquals("Joao Souza", valor(raiz, "AA", 0).trim());
		assertEquals("Av. Central", valor(raiz, "EF", 0).trim());
		assertEquals(100, campos(raiz, "EG").getLength());
		assertEquals("10,10", ((Element) campos(raiz, "EG").item(99)).getAttribute("coord"));

		// The expected count for PESSOAS is 6, and a file that does not exist gives 0.
		assertEquals(6, xmlada.preencheDescricaoCamposAll("PESSOAS"));
		assertEquals(0, xmlada.preencheDescricaoCamposAll("NENHUM"));
	}

	@Test
	void indicesDosCampos() {
		// A single index is kept as written, so BB150 gets coord "150".
		Element raiz = raiz(xmlada.select("SELECT ISN BB150 FROM PESSOAS WHERE ISN = 1"));
		assertEquals("150", ((Element) campos(raiz, "BB").item(0)).getAttribute("coord"));

		// The arguments are identical on each pass, yet coords 1, 2, 3 are expected, so the shared
		// DimCampoAdabas decides each coord.
		DimCampoAdabas dimensao = new DimCampoAdabas();
		String coords = "";
		for (int i = 0; i < 3; i++) {
			coords += new DescricaoCampoAdabas("AA001", "000000015 A", dimensao, 0).getCoord() + " ";
		}
		assertEquals("1 2 3", coords.trim());

		// With a structure, SELECT * lists its fields instead of the layout's; the bin attribute
		// is expected to add /X to each generated BB column.
		DocFileEstrutura estrutura = new DocFileEstrutura(
				"<estrutura><campo id=\"AA\"/><campo id=\"BB\" periodo=\"001-003(001-002)\" bin=\"true\"/></estrutura>");
		assertEquals("SELECT AA BB1/X BB2/X FROM PESSOAS", estrutura.GeraSelect("SELECT * FROM PESSOAS"));
	}

	@Test
	void selectAsteriscoPelaEstruturaComTipos() {
		// This overload takes structure, stylesheet and types files, a transform flag, then
		// numbers and a string left at zero and null. Elements take the structure's names, and the
		// structure's atributo becomes a root attribute.
		Element raiz = raiz(xmlada.select("SELECT * FROM PESSOAS WHERE ISN = 1", "pessoa.xml", null, "tipos.xml",
				false, 0, 0, null, 0));

		// The separator comes from the default locale, so the expected money text is built with it
		// rather than fixed.
		char decimal = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		assertEquals("adabas", raiz.getAttribute("origem"));
		assertEquals("Maria da Silva", valor(raiz, "nome", 0).trim());
		assertEquals("123" + decimal + "50 R$", valor(raiz, "salario", 0));
		assertEquals("5561-2222", valor(raiz, "telefone", 1).trim());

		// EF is not in the structure, so it keeps its field code as the element name.
		raiz = raiz(xmlada.select("SELECT AA EF001 FROM PESSOAS WHERE ISN = 2", "pessoa.xml", null, "tipos.xml",
				false, 0, 0, null, 0));
		assertEquals("Av. Central", valor(raiz, "EF", 0).trim());
	}

	@Test
	void paginacaoELimiteDeRegistros() throws Exception {
		// The last argument is expected to pick the first record returned: starting at the second
		// with 2 per page gives ISNs 2 and 3, while totrows still counts all 3 matches.
		Element raiz = raiz(xmlada.select("SELECT ISN FROM PESSOAS", null, null, null, false, 0, 2, null, 2));
		assertEquals("2 3", isns(raiz));
		assertEquals("3", raiz.getAttribute("totrows"));

		raiz = raiz(xmlada.select("SELECT ISN FROM PESSOAS", null, null, null, false, 0, 1, null, 3));
		assertEquals("3", isns(raiz));

		// A zero page size is expected to impose no limit, so starting at 2 returns both remaining
		// records.
		raiz = raiz(xmlada.select("SELECT ISN FROM PESSOAS", null, null, null, false, 0, 0, null, 2));
		assertEquals("2 3", isns(raiz));
		assertEquals("2", raiz.getAttribute("rows"));
		assertEquals(0, XMLAdaJ.getCodigoErro(), XMLAdaJ.getDescricaoErro());

		// A limit of 2 against 3 matches gives an empty result and -91, the same code as when the
		// configuration's maxrows is set to 1 and two records match.
		assertEquals("", xmlada.select("SELECT ISN FROM PESSOAS", null, null, null, false, 2, 0, null, 0));
		assertEquals(-91, XMLAdaJ.getCodigoErro());

		Path config = Files.writeString(pasta.resolve("config.xml"),
				Files.readString(pasta.resolve("XMLAdaI_Config.xml")).replace("maxrows=\"100\"", "maxrows=\"1\""));
		assertTrue(xmlada.inicializa("usuario", "senha", "", null, config.toString()));
		assertEquals("", xmlada.select("SELECT ISN FROM PESSOAS WHERE ISN <= 2"));
		assertEquals(-91, XMLAdaJ.getCodigoErro());
	}

	@Test
	void transformDevolveHtml() throws Exception {
		// With the flag true, select is expected to return the stylesheet's HTML; whitespace is
		// removed before comparing because the HTML output may be indented.
		String html = xmlada.select("SELECT AA FROM PESSOAS WHERE ISN <= 2", null, "lista.xsl", null, true, 0, 0, null, 0);
		assertTrue(html.replaceAll("\\s", "").contains("<p>MariadaSilva</p><p>JoaoSouza</p>"), html);

		// The dotted folder name checks that the output name comes from the file name alone.
		// dados.xml becomes dados.html, and lista, which has no extension, gets .html appended. A
		// successful transform returns empty text.
		Path pastaComPonto = Files.createDirectories(pasta.resolve("saida.v1"));
		Path xml = Files.writeString(pastaComPonto.resolve("dados.xml"), "<result><row><AA>Ana</AA></row></result>");
		assertEquals("", new DomDocument(xml.toString()).transform(pasta.resolve("lista.xsl").toString(), ".html"));
		assertTrue(Files.readString(pastaComPonto.resolve("dados.html")).contains("<p>Ana</p>"));
		Path semExtensao = Files.writeString(pastaComPonto.resolve("lista"), "<result><row><AA>Rui</AA></row></result>");
		new DomDocument(semExtensao.toString()).transform(pasta.resolve("lista.xsl").toString(), ".html");
		assertTrue(Files.readString(pastaComPonto.resolve("lista.html")).contains("<p>Rui</p>"));
	}

	@Test
	void selectPorConsulta() throws Exception {
		// The first queries file is named relative to the application folder and adds a structure,
		// so names such as nome appear. The second is a full path with neither, so AA keeps its
		// code; the third argument is the condition.
		Files.writeString(pasta.resolve("consultas.xml"), "<consultas maxrows=\"10\">"
				+ "<consulta id=\"porNome\" select=\"ISN AA\" docEstrutura=\"pessoa.xml\">"
				+ "<banco ambiente=\"DESENVOLVIMENTO\" id=\"PESSOAS\"/></consulta></consultas>");
		Path todas = Files.writeString(pasta.resolve("todas.xml"),
				"<consultas><consulta id=\"todos\"><banco ambiente=\"DESENVOLVIMENTO\" id=\"PESSOAS\"/></consulta></consultas>");

		Element raiz = raiz(xmlada.select("consultas.xml", "porNome", "AA = 'Joao Souza'", 0));
		assertEquals("2", isns(raiz));
		assertEquals("Joao Souza", valor(raiz, "nome", 0).trim());

		raiz = raiz(xmlada.select(todas.toString(), "todos", "ISN = 3", 0));
		assertEquals("Ana Lima", valor(raiz, "AA", 0).trim());

		// An empty query id is expected to fail with -94.
		assertEquals("", xmlada.select("consultas.xml", "", "AA = 'x'", 0));
		assertEquals(-94, XMLAdaJ.getCodigoErro());
	}

	@Test
	void deleteComWhere() throws Exception {
		// AB >= 12350 is expected to remove records 1 and 3; the data file already lacks them
		// without any commit call.
		xmlada.delete("PESSOAS", "AB >= 12350", 1);

		assertEquals(0, XMLAdaJ.getCodigoErro(), XMLAdaJ.getDescricaoErro());
		assertEquals("2", isns(raiz(xmlada.select("SELECT ISN FROM PESSOAS"))));
		assertFalse(dados().contains("ISN=1"));
		assertFalse(dados().contains("ISN=3"));
	}

	@Test
	void textoXmlComTiposPadraoDaConfiguracao() throws Exception {
		// Setting the configuration's default types file lets textoXml format money fields even
		// when no types file is passed.
		Path config = Files.writeString(pasta.resolve("config.xml"),
				Files.readString(pasta.resolve("XMLAdaI_Config.xml")).replace("default=\"\"", "default=\"tipos.xml\""));
		assertTrue(xmlada.inicializa("usuario", "senha", "", null, config.toString()));

		Element raiz = raiz(xmlada.textoXml("0012350\n", "<estrutura><campo nome=\"salario\" tam=\"7\" formato=\"moeda\"/></estrutura>", false));

		char decimal = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		// The seven characters 0012350 with two decimals give 123, the locale's separator, then
		// 50.
		assertEquals("123" + decimal + "50", valor(raiz, "salario", 0));
	}
}
