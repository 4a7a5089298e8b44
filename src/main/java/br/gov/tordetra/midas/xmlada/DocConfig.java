/*
 * Reads the application's configuration XML and resolves the folders for environments, XSL
 * stylesheets, queries, data structures and types, plus defaults and the row limit. Each section
 * is a config element under the root, looked up by its id, and a missing section leaves its fields
 * null. Relative paths are resolved against the folder holding the config file itself, so the
 * results depend on where that file lives.
 */
package br.gov.tordetra.midas.xmlada;

import org.w3c.dom.Element;

public class DocConfig extends DomDocument {
	private String mCaminhoAmbientes;
	private String mCaminhoEstruturas;
	private String mCaminhoXSL;
	private String mCaminhoVirtualXSL;	
	private String mCaminhoConsultas;
	private String mCaminhoTipos;
	private String mAmbienteDefault;
	private String mTipoDefault;
	private long mMaxRows;
	
	public String getCaminhoAmbientes() {
		return mCaminhoAmbientes;
	}

	public void setCaminhoAmbientes(String string) {
		mCaminhoAmbientes = string;
	}

	public String getCaminhoEstruturas() {
		return mCaminhoEstruturas;
	}
	
	public String getCaminhoXSL() {
		return mCaminhoXSL;
	}
	
	public String getCaminhoVirtualXSL() {
		return mCaminhoVirtualXSL;
	}

	public String getCaminhoConsultas() {
		return mCaminhoConsultas;
	}

	public String getCaminhoTipos() {
		return mCaminhoTipos;
	}

	public String getAmbienteDefault() {
		return mAmbienteDefault;
	}
	
	public String getTipoDefault() {
		return mTipoDefault;
	}
	
	public long getMaxRows() {
		return mMaxRows;
	}
	
	public void setMaxRows(long maximo) {
		mMaxRows = maximo;
	}
	
	public DocConfig(String docStr, String appPath) {
		super(docStr);
		if (this.getOk()) {
			
			// Every section applies the same path rule. "." becomes the config file's folder from
			// Util.nomePasta, a value starting with ".." is joined to that folder by Util.caminho,
			// and any other value is kept as written.
			Element node = this.getSingleNode("config", this.getRaiz(), "id=ambientes");
			if (node != null) {
				mCaminhoAmbientes = node.getAttribute("path");
				if (mCaminhoAmbientes.equals(".")) {
					mCaminhoAmbientes = Util.nomePasta(docStr);
				}
				
				if (mCaminhoAmbientes.startsWith("..")) {
					mCaminhoAmbientes = Util.caminho(Util.nomePasta(docStr), mCaminhoAmbientes);
				}
				mAmbienteDefault = node.getAttribute("default");
			}
	
			node = this.getSingleNode("config", this.getRaiz(), "id=estruturas_xsl");
			if (node != null) {
				mCaminhoXSL = node.getAttribute("path");
				if (mCaminhoXSL.equals(".")) {
					mCaminhoXSL = Util.nomePasta(docStr);
				}
				
				if (mCaminhoXSL.startsWith("..")) {
					mCaminhoXSL = Util.caminho(Util.nomePasta(docStr), mCaminhoXSL);
				}
			 	// The virtual path is copied as written, without the "." or ".." resolution.
			 	mCaminhoVirtualXSL = node.getAttribute("virtualpath");
			}

			node = this.getSingleNode("config", this.getRaiz(), "id=consultas");
			if (node != null) {
				mCaminhoConsultas = node.getAttribute("path");
				if (mCaminhoConsultas.equals(".")) {
					mCaminhoConsultas = Util.nomePasta(docStr);
				}
				
				if (mCaminhoConsultas.startsWith("..")) {
					mCaminhoConsultas = Util.caminho(Util.nomePasta(docStr), mCaminhoConsultas);
				}
			}
						
			node = this.getSingleNode("config", this.getRaiz(), "id=arquivos");
			if (node != null) {
				mCaminhoEstruturas = node.getAttribute("path");
				if (mCaminhoEstruturas.equals(".")) {
					mCaminhoEstruturas = Util.nomePasta(docStr);
				}		
				if (mCaminhoEstruturas.startsWith("..")) {				
					mCaminhoEstruturas = Util.caminho(Util.nomePasta(docStr), mCaminhoEstruturas);	
				}
			}
			
			node = this.getSingleNode("config", this.getRaiz(), "id=tipos");
			if (node != null) {
				mCaminhoTipos = node.getAttribute("path");
				if (mCaminhoTipos.equals(".")) {
					mCaminhoTipos = Util.nomePasta(docStr);
				}		
				if (mCaminhoTipos.startsWith("..")) {				
					mCaminhoTipos = Util.caminho(Util.nomePasta(docStr), mCaminhoTipos);	
				}		
				mTipoDefault = node.getAttribute("default");
			}
			
			// An absent or empty maxrows attribute gives 0; a non-numeric value makes Long.parseLong
			// throw NumberFormatException.
			if (getRaiz().getAttribute("maxrows").length() > 0) {
				mMaxRows = Long.parseLong(getRaiz().getAttribute("maxrows"));
			} else {
				mMaxRows = 0;
			}			

		} else {
			// When the file cannot be loaded, all five folders fall back to appPath, while the
			// defaults and the virtual XSL path stay null and the row limit stays 0.
			mCaminhoAmbientes = appPath;
			mCaminhoEstruturas = appPath;
			mCaminhoXSL = appPath;
			mCaminhoTipos = appPath;
			mCaminhoConsultas = appPath;
		}
	}
}
