/*
 * Checks the XMLAdaJ session life cycle: error codes before and after initialization, environment
 * lookup, connection handles, and that deleted records reach the data file only at commit.
 */
package br.gov.tordetra.midas.xmlada;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConexaoTest extends AmbienteTeste {

	@Test
	void inicializaConectaEDesconectaComOsArquivosDistribuidos() {
		// With no session yet, a command is expected to return empty text and set -99 rather than
		// throw.
		assertEquals("", xmlada.comando("COMMIT"));
		assertEquals(-99, XMLAdaJ.getCodigoErro());

		// An empty environment name is expected to resolve to DESENVOLVIMENTO, the environment in
		// the copied configuration.
		assertTrue(xmlada.inicializa("usuario", "senha", ""));
		assertEquals("DESENVOLVIMENTO", xmlada.getNomeAmbiente());
		assertTrue(xmlada.connect());
		assertTrue(xmlada.getConexao() >= 0);
		assertTrue(xmlada.disconnect());
		assertEquals(-1, xmlada.getConexao());
		assertFalse(xmlada.disconnect());
	}

	@Test
	void ambienteOuConfiguracaoInexistente() {
		assertFalse(xmlada.inicializa("usuario", "senha", "PRODUCAO"));
		assertEquals(-97, XMLAdaJ.getCodigoErro());
		assertEquals("(inicializa) Nome de Ambiente PRODUCAO Não encontrado.", XMLAdaJ.getDescricaoErro());

		// The overload with a configuration path is used here; a missing file gives -98, which
		// differs from the -97 given for an unknown environment.
		assertFalse(xmlada.inicializa("usuario", "senha", "", null, pasta.resolve("nenhum.xml").toString()));
		assertEquals(-98, XMLAdaJ.getCodigoErro());
	}

	@Test
	void comandoESetParameter() {
		inicializa();
		// The expected text is a selection header: a four-digit record size, then the size and
		// type of each selected column, ending with a dot. The SQLAda return code is the number of
		// matching records.
		assertEquals("0030  030 A .", xmlada.comando("SELECT AA FROM PESSOAS WHERE AA = 'Ana Lima'"));
		assertEquals(1, xmlada.getCodigoRetornoSQLAda());
		assertEquals(0, XMLAdaJ.getCodigoErro());

		assertEquals("", xmlada.comando("SELECT ZZ FROM PESSOAS"));
		assertTrue(XMLAdaJ.getCodigoErro() < 0);
		assertTrue(XMLAdaJ.getDescricaoErro().contains("ZZ"), XMLAdaJ.getDescricaoErro());

		assertTrue(xmlada.setParameter("MAXROWS=10"));
		assertEquals("MAXROWS=10", xmlada.getParameter());
		assertEquals(0, xmlada.getCodigoRetornoSQLAda());
	}

	@Test
	void commitGravaAsAlteracoes() throws Exception {
		inicializa();
		// The deletion changes only the session's copy, so the data file keeps ISN 3 until commit
		// writes the changed files.
		xmlada.comando("DELETE FROM PESSOAS 3");
		assertEquals(1, xmlada.getCodigoRetornoSQLAda());
		assertTrue(dados().contains("ISN=3"));

		xmlada.commit();
		assertEquals(0, XMLAdaJ.getCodigoErro());
		assertFalse(dados().contains("ISN=3"));
		assertTrue(dados().contains("ISN=2"));
	}
}
