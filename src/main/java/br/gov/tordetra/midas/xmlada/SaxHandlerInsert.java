/*
 * A SAX handler that inserts the rows of a document shaped like a select result without structure
 * (a root, row elements, one element per Adabas field with optional coord and bin attributes) into
 * the XMLAdaJ's file of insert. characters gathers non-blank text into valorElemento; each row
 * becomes one INSERT, and a COMMIT runs every getCountCmt rows and once more for the rest.
 */
package br.gov.tordetra.midas.xmlada;

import java.text.DecimalFormat;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandlerInsert extends DefaultHandler {
	private int contcmt = 0;
	private String comando = "";
	private String valores = "";
	private String valorElemento = "";
	private String bin = "";
	private String coord = "";
	private DescricaoCampoAdabas campo;
	private XMLAdaJ xmlada;
	
	public SaxHandlerInsert(XMLAdaJ xmlada) {
		this.xmlada = xmlada;
	}
	
	@Override
	public void startDocument() throws SAXException {	
		// o layout do arquivo
		xmlada.preencheDescricaoCamposAll(xmlada.getFileInsert());
		verificaErro();
		contcmt = 0;
		xmlada.setCmtTotal(0);
	}
	@Override
	public void endDocument() throws SAXException {
		if (contcmt > 0) {
			commit();
		}
	}
	@Override
	public void startElement( String strNamespaceURI, String strLocalName, String strQName, Attributes oAttributes ) throws SAXException { 
		campo = pegaDescricaoCampo(strQName);
		valorElemento = "";
		coord = (oAttributes.getValue("coord") == null) ? "" : oAttributes.getValue("coord");
		bin = (oAttributes.getValue("bin") == null) ? "" : oAttributes.getValue("bin");
	}
	@Override
	public void endElement( String strNamespaceURI, String strLocalName, String strQName) throws SAXException {	
		if (campo != null) {
			// coord "x" ou "x,y" vira o índice: BB001, EE001(002)
			String indice = "";
			if (coord.length() > 0) {
				String[] xy = coord.split(",");
				indice = formataLong(xy[0].trim(), "000") + 
					(xy.length > 1 ? "(" + formataLong(xy[1].trim(), "000") + ")" : "");
			}
			comando += (comando.length() > 0 ? ", " : "") + campo.getNome() + indice + 
				(bin.equalsIgnoreCase("true") ? "/X" : "");
			valores += (valores.length() > 0 ? ", " : "") + "'" + valorElemento.replace("'", "''") + "'";
			campo = null;
		}
		else if (strQName.equals("row") && comando.length() > 0) {
			xmlada.comando("INSERT INTO " + xmlada.getFileInsert() + " (" + comando + ") VALUES (" + valores + ")");
			verificaErro();
			comando = "";
			valores = "";
			xmlada.setRows(xmlada.getRows() + 1);
			if (++contcmt >= xmlada.getCountCmt()) {
				commit();
			}
		}
	}
	@Override
	public void characters (char textoXML[], int posIni, int tamTotal) throws SAXException {
 		String valor = new String( textoXML, posIni, tamTotal);
 		// SAX may split one text node over several calls, hence the appending; whitespace-only
 		// chunks are skipped, as is all text outside a field of the layout.
 		if (campo == null || ((valor.trim().length() != 0) && (campo.getNome().length() != 0)) == false) return;
		valorElemento += valor;
	}

	private void commit() throws SAXException {
		xmlada.commit();
		verificaErro();
		contcmt = 0;
		xmlada.setCmtTotal(xmlada.getCmtTotal() + 1);
	}

	// um erro do SQL/ADA interrompe o insert; o catch do insert registra a mensagem
	private void verificaErro() throws SAXException {
		if (XMLAdaJ.getCodigoErro() != 0) {
			throw new SAXException(XMLAdaJ.getDescricaoErro());
		}
	}

	private DescricaoCampoAdabas pegaDescricaoCampo(String nomeCampo) {
		for (Object descricao : xmlada.getDescricaoCampos()) {
			if (((DescricaoCampoAdabas) descricao).getNome().equals(nomeCampo)) {
				return (DescricaoCampoAdabas) descricao;
			}
		}
    	return(null);
	}
	private String formataLong(String str, String fmt) {
		DecimalFormat df = new DecimalFormat(fmt);
		// Parses str as a long and formats it with pattern fmt: "1234567" with "#,##0" gives
		// 1,234,567, using the default locale's grouping sign. Non-integer text throws
		// NumberFormatException.
		return(df.format(Long.parseLong(str)));
	}
}
