/*
 * Tests XMLAdaJ.insert, which takes a result-style XML document, either as inline text or as a
 * file path, plus a number and a file name. It inserts one record per row and reports counts
 * through getRows and getCmtTotal. Results are checked by selecting the records above the three
 * sample ISNs.
 */
package br.gov.tordetra.midas.xmlada;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class InsertTest extends AmbienteTeste {

	private Element selecionaNovos() {
		// Only inserted records have ISN above 3; BB001 and EG001(002) select the single
		// occurrences that the first row fills.
		DomDocument doc = new DomDocument(xmlada.select("SELECT ISN AA BB001 EG001(002) FROM PESSOAS WHERE ISN > 3").trim());
		assertTrue(doc.getOk(), XMLAdaJ.getDescricaoErro());
		return doc.getRaiz();
	}

	private String valor(Element raiz, String nome, int i) {
		return raiz.getElementsByTagName(nome).item(i).getTextContent().trim();
	}

	@Test
	void insereLinhasDoDocumento() {
		inicializa();
		// The first row carries its own ISN and a ZZ element that is not in the layout. The test
		// expects the ISN to be replaced by the next free one (4) and ZZ to be skipped without
		// error; coord places BB in occurrence 1 and EG in 1,2.
		xmlada.insert("<result rows=\"2\">\n"
				+ "<row><ISN>0000000099</ISN><AA>Pedro D'Avila</AA><BB coord=\"1\">5561-4444</BB>"
				+ "<EG coord=\"1,2\">Casa 9</EG><ZZ>ignorado</ZZ></row>\n"
				+ "<row><AA>Lucia</AA></row>\n</result>", 1, "PESSOAS");

		assertEquals(0, XMLAdaJ.getCodigoErro(), XMLAdaJ.getDescricaoErro());
		assertEquals(2, xmlada.getRows());
		assertEquals(2, xmlada.getCmtTotal());
		Element raiz = selecionaNovos();
		assertEquals("2", raiz.getAttribute("totrows"));
		// Parsing through Long drops the zero padding, so 0000000004 compares as 4.
		assertEquals("4", String.valueOf(Long.parseLong(valor(raiz, "ISN", 0))));
		assertEquals("Pedro D'Avila", valor(raiz, "AA", 0));
		assertEquals("5561-4444", valor(raiz, "BB", 0));
		assertEquals("Casa 9", valor(raiz, "EG", 0));
		assertEquals("Lucia", valor(raiz, "AA", 1));
	}

	@Test
	void insereArquivoEInterrompeNoErro() throws Exception {
		inicializa();
		Path arquivo = Files.writeString(pasta.resolve("novos.xml"),
				"<result><row><AA>Rui</AA></row><row><AA>Eva</AA></row><row><AA>Ivo</AA></row></result>");
		// With the number 2 and three rows, getCmtTotal is expected to be 2 while all three rows
		// still reach the data file.
		xmlada.insert(arquivo.toString(), 2, "PESSOAS");

		assertEquals(3, xmlada.getRows());
		assertEquals(2, xmlada.getCmtTotal());
		assertTrue(dados().contains("AA=Ivo"));

		// An unknown file name must end the insert with an error tagged (insert) and reset the row
		// count to 0.
		xmlada.insert("<result><row><AA>Rui</AA></row></result>", 1, "NENHUM");
		assertTrue(XMLAdaJ.getDescricaoErro().startsWith("(insert)"), XMLAdaJ.getDescricaoErro());
		assertEquals(0, xmlada.getRows());
	}
}
