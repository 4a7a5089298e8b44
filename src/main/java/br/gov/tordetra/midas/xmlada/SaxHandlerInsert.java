/*
 * A SAX handler whose only active callback is characters, which gathers non-blank text into
 * valorElemento; the document and element callbacks do nothing.
 */
package br.gov.tordetra.midas.xmlada;

import java.text.DecimalFormat;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandlerInsert extends DefaultHandler {
	private int contcmt = 0;
	private String comando = "";
	private String valorElemento = "";
	private String bin = "";
	private String coord = "";
	private DescricaoCampoAdabas campo;
	private XMLAdaJ xmlada;
	
	@Override
	public void startDocument() throws SAXException {	
	}
	@Override
	public void endDocument() throws SAXException {
	}
	@Override
	public void startElement( String strNamespaceURI, String strLocalName, String strQName, Attributes oAttributes ) throws SAXException { 
	}
	@Override
	public void endElement( String strNamespaceURI, String strLocalName, String strQName) throws SAXException {	
	}
	@Override
	public void characters (char textoXML[], int posIni, int tamTotal) throws SAXException {
 		String valor = new String( textoXML, posIni, tamTotal);
 		// SAX may split one text node over several calls, hence the appending; whitespace-only
 		// chunks are skipped, as is all text while campo.getNome() is empty.
 		if (((valor.trim().length() != 0) && (campo.getNome().length() != 0)) == false) return;
		valorElemento += valor;
	}

	private DescricaoCampoAdabas pegaDescricaoCampo(String nomeCampo) {
    	return(null);
	}
	private String formataLong(String str, String fmt) {
		DecimalFormat df = new DecimalFormat(fmt);
		// Parses str as a long and formats it with pattern fmt: "1234567" with "#,##0" gives
		// 1,234,567, using the default locale's grouping sign. Non-integer text throws
		// NumberFormatException.
		return(df.format(new Long(str)).toString());
	}
}
