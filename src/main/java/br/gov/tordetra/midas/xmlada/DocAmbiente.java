/*
 * Loads an XML file through DomDocument. When parsing succeeded and an ambiente element's id matches
 * the requested environment, it copies that name and the element's ip, perfil and nome attributes.
 */
package br.gov.tordetra.midas.xmlada;

import org.w3c.dom.Element;

public class DocAmbiente extends DomDocument{

	private String numeroIP = "";
	private String perfil = "";
	private String nome = "";
	private String ambiente = "";
	
    /**
     * Lê do arquivo XML os dados do ambiente indicado
     */
    public DocAmbiente(String nomeArquivo, String ambiente) {
        super(nomeArquivo);
        // If loading failed or the ambiente is missing, every field, ambiente included, keeps its
        // empty-string default.
        Element nodeAmbiente = this.getOk() ? this.getSingleNode("ambiente", this.getRaiz(), "id="+ambiente) : null;
        if (nodeAmbiente != null) {
			this.ambiente = ambiente;
			numeroIP = nodeAmbiente.getAttribute("ip");
			perfil = nodeAmbiente.getAttribute("perfil");
			nome = nodeAmbiente.getAttribute("nome");
        }
    }
 
	public String getNome() {
		return nome;
	}
 
	public String getNumeroIP() {
		return numeroIP;
	}
 
	public String getPerfil() {
		return perfil;
	}
 
	public void setNome(String valor) {
		nome = valor;
	}
 
	public void setNumeroIP(String valor) {
		numeroIP = valor;
	}
 
	public void setPerfil(String valor) {
		perfil = valor;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String valor) {
		ambiente = valor;
	}

}
