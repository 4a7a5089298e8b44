/*
 * Loads a queries XML file and copies the settings of one query, selected by id, into fields:
 * select text, structure, XSL, types and output file names, the row window and the transform flag.
 * The row limit is layered. A maxrows on the consultas element sets it, and a non-empty maxrows on
 * the chosen consulta replaces it. The chosen element is kept so that getBanco can later find the
 * database for a given environment.
 */
package br.gov.tordetra.midas.xmlada;

import org.w3c.dom.Element;

public class DocConsulta extends DomDocument {
	private long maxrows;
	private String select = "";
	private String fileEstrutura = "";
	private String fileXsl = "";
	private String fileTipos = "";
	private String fileSaida = "";
	private long qtdRows;
	private long rowIni;
	private boolean transform;
	/**
	 * Null when loading failed or no consulta matched the id; getBanco searches beneath it.
	 */
	private Element nodeConsulta;

	public DocConsulta(String doc, String consulta) {
		super(doc);
		if (this.getOk()) {
			// A non-numeric maxrows, on either element, makes Long.parseLong throw
			// NumberFormatException.
			String maxrowsConsultas = getAttributeValue("consultas", "maxrows");
			if(maxrowsConsultas != null && maxrowsConsultas.length()>0){
				this.setMaxrows(Long.parseLong(maxrowsConsultas));
			}
				
			nodeConsulta = this.getSingleNode("consulta", this.getRaiz(), "id=" + consulta);
			if (nodeConsulta != null) {	
				
				if(nodeConsulta.getAttribute("maxrows").length()>0){
					this.setMaxrows(Long.parseLong(nodeConsulta.getAttribute("maxrows")));
				}
				
				//Pega os dados comuns a todos os ambientes
				this.setSelect(nodeConsulta.getAttribute("select").length()==0?"*":nodeConsulta.getAttribute("select"));
				
				this.setFileEstrutura(nodeConsulta.getAttribute("docEstrutura")==null?
					"":
					nodeConsulta.getAttribute("docEstrutura"));

				this.setFileSaida(nodeConsulta.getAttribute("arqxmltemp")==null?
					null:
					nodeConsulta.getAttribute("arqxmltemp"));

				this.setFileTipos(nodeConsulta.getAttribute("docTipos")==null?
					"":
					nodeConsulta.getAttribute("docTipos"));

				this.setFileXsl(nodeConsulta.getAttribute("docXSL")==null?
					"":	
					nodeConsulta.getAttribute("docXSL"));

				// An empty qtdRows gives 0 and an empty rowIni gives 1, so by default the row
				// window starts at the first row.
				this.setQtdRows(nodeConsulta.getAttribute("qtdRows").length() > 0?
					Long.parseLong(nodeConsulta.getAttribute("qtdRows")) :
					0L);

				this.setRowIni(nodeConsulta.getAttribute("rowIni").length() > 0?
					Long.parseLong(nodeConsulta.getAttribute("rowIni")) :
					1L);

				// Only the text TRUE, in any letter case, turns transform on.
				this.setTransform(nodeConsulta.getAttribute("transform")==null?
					false :
					nodeConsulta.getAttribute("transform").equalsIgnoreCase("TRUE"));
			}
		}
	}

	/**
	 * Finds the banco child of the query element whose ambiente attribute matches and returns its
	 * id, or "" when none matches. The lookup runs twice, once for the test and once for the
	 * value.
	 */
	public String getBanco(String ambiente) {
		return
		(this.getSingleNode("banco", nodeConsulta, "ambiente=" + ambiente) == null)
			? ""
			: this.getSingleNode("banco", nodeConsulta, "ambiente=" + ambiente).getAttribute("id");
	}
	
	public String getFileEstrutura() {
		return fileEstrutura;
	}

	public String getFileSaida() {
		return fileSaida;
	}

	public String getFileTipos() {
		return fileTipos;
	}

	public String getFileXsl() {
		return fileXsl;
	}
	public long getMaxrows() {
		return maxrows;
	}

	public long getQtdRows() {
		return qtdRows;
	}

	public long getRowIni() {
		return rowIni;
	}

	public String getSelect() {
		return select;
	}

	public boolean isTransform() {
		return transform;
	}

	public void setFileEstrutura(String valor) {
		fileEstrutura = valor;
	}

	public void setFileSaida(String valor) {
		fileSaida = valor;
	}

	public void setFileTipos(String valor) {
		fileTipos = valor;
	}

	public void setFileXsl(String valor) {
		fileXsl = valor;
	}
	public void setMaxrows(long valor) {
		maxrows = valor;
	}

	public void setQtdRows(long valor) {
		qtdRows = valor;
	}

	public void setRowIni(long valor) {
		rowIni = valor;
	}

	public void setSelect(String valor) {
		select = valor;
	}

	public void setTransform(boolean valor) {
		transform = valor;
	}

}
