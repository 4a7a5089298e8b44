/*
 * Shared fixture for the XMLAdaJ tests. Each test gets a new XMLAdaJ, and both its application
 * path and the sqladaj.dados property point at that test's own temporary folder, so commits change
 * only that copy of PESSOAS.dat, which dados() reads back. Tests that need a session call
 * inicializa() first, and the connection is dropped after every test.
 */
package br.gov.tordetra.midas.xmlada;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Copia a configuração distribuída e os dados de exemplo do substituto para uma pasta temporária. */
abstract class AmbienteTeste {

	@TempDir
	Path pasta;

	XMLAdaJ xmlada;

	@BeforeEach
	void preparaAmbiente() throws IOException {
		for (String arquivo : new String[] {"XMLAdaI_Config.xml", "XMLAdaI_Ambientes.xml",
				"stubs/dados/PESSOAS.layout", "stubs/dados/PESSOAS.dat"}) {
			Path origem = Path.of(arquivo);
			// Only the file name is kept, so the layout and data files land in the same folder as
			// the configuration files.
			Files.copy(origem, pasta.resolve(origem.getFileName()), StandardCopyOption.REPLACE_EXISTING);
		}
		xmlada = new XMLAdaJ();
		XMLAdaJ.setAppPath(pasta.toString());
		System.setProperty("sqladaj.dados", pasta.toString());
	}

	@AfterEach
	void desconecta() {
		xmlada.disconnect();
	}

	void inicializa() {
		if (!xmlada.inicializa("usuario", "senha", "DESENVOLVIMENTO")) {
			throw new IllegalStateException(XMLAdaJ.getDescricaoErro());
		}
	}

	String dados() throws IOException {
		return Files.readString(pasta.resolve("PESSOAS.dat"));
	}
}
