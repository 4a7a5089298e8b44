/*
 * Converts fixed-width text to XML using a structure document whose root holds "campo" children,
 * optionally grouped under "tipo" elements. GeraSelect turns the root's campos into a SELECT field
 * list. FormataTexto2Xml reads text line by line and hands each line to FormataLinha, which slices
 * it by "tam" widths into elements of a new output document. FormataRegistroSelect does the same
 * for one row from a vector of field descriptions. FormataTexto2Xml sets tamtipo, which
 * FormataLinha reads, and errors travel through the static code and description in XMLAdaJ.
 */
package br.gov.tordetra.midas.xmlada;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocFileEstrutura extends DomDocument {

	/**
	 * Width of the record-type prefix of each line; zero means lines have no type and fields are
	 * read from the root's campos.
	 */
	private int tamtipo = 0;
	
	public DocFileEstrutura(String doc) {
		super(doc);
	}
	
	/**
	 * Campos without an id are skipped, and the others are emitted in document order. Then comando
	 * minus its first eight characters is appended, so a shorter comando makes substring throw.
	 * Example: id "AA", then id "BB" with periodo "P", and comando "12345678 WHERE" give "SELECT
	 * AA BBP WHERE".
	 */
	public String GeraSelect(String comando) {

		String tmp = "SELECT ";
		String periodoCampo = "";
		
		// pega raiz
		Element raiz = this.getDomDoc().getDocumentElement();
	
		// pega filhos (campos) estrutura
		NodeList filhosEstrutura = raiz.getChildNodes();

		// percorre campos da estrutura
		for(int k=0; k<filhosEstrutura.getLength(); k++) {
			
			if (filhosEstrutura.item(k).getNodeType() == Node.ELEMENT_NODE) { 
				// pega campo
				Element filho = (Element) filhosEstrutura.item(k);

				if (filho.getNodeName().equals("campo")) {
					
		            periodoCampo = "";
		            boolean binario = false;
					
		            // verifica se o campo é periódico
					if (filho.getAttribute("periodo").length() > 0) {
						periodoCampo = filho.getAttribute("periodo");
					}
					
					// verifica se o campo é binario
					if (filho.getAttribute("bin").length() > 0) {
						if (filho.getAttribute("bin").equalsIgnoreCase("true")) {
							binario = true;
						}	
					}
				
					String id = filho.getAttribute("id");
					if (id.length() > 0) {
						// se um campo periódico não-binario acrescenta seus indices
						if (periodoCampo.length() > 0) {
							if (binario) {
								DimCampoAdabas dimensaoCampo = new DimCampoAdabas(periodoCampo);
								// para campos binários específica o acesso ao byte seguido pelo X
								for (int i=dimensaoCampo.getInicioX(); i<dimensaoCampo.getFimX(); i++) {
									for (int j=dimensaoCampo.getInicioY(); j<dimensaoCampo.getFimY(); j++) {
										tmp += id + (j + i -1) + "/X ";
									}
								}
							}
							else {
								tmp += id + periodoCampo + " ";	
							}
						}
						else {
							tmp += id + " ";
						}
					}
				}
			}
		}
		return tmp + comando.substring(8).trim();
	}
	
	/**
	 * Reads Template.xml from the folder of this structure's own file and returns its root's
	 * area_retorno_select attribute; owner is not read.
	 */
	public String GeraRetornoDebug(XMLAdaJ owner) {

		// obtem comando Select do Template
		DomDocument docTemplate = new DomDocument(Util.nomePasta(this.getXml()) + File.separator + "Template.xml");

        // pega raiz
		Element raizTemplate = docTemplate.getDomDoc().getDocumentElement();
		
		if (!(raizTemplate.getAttribute("area_retorno_select").length() > 0)) {
			return "";
		} else {
			return raizTemplate.getAttribute("area_retorno_select"); 
		}
	}
	
	public String FormataTexto2Xml(String texto, DocConfig docConfig) throws IOException {

		DocTipos docTipos = null;
		String linha="";
		
		// pega raiz
		Element raizEstrutura = this.getDomDoc().getDocumentElement();

		// pega atributo raiz
		String strRaiz = raizEstrutura.getAttribute("raiz");
		
		if (strRaiz.length() == 0) {
			strRaiz = "result";
		}
				
		// determina tipo default
		String fileTipos = raizEstrutura.getAttribute("xmltipos");
	    // Without xmltipos the configured default types file is used.
	    if (fileTipos.length() == 0) {
	    	fileTipos = (docConfig == null || docConfig.getTipoDefault().length() == 0) ? fileTipos :
	    		docConfig.getCaminhoTipos() + File.separator + docConfig.getTipoDefault();
	    }
	    else {
           // resolve local de fileTipo - se nao tem path associa ao path do App
           if ( ! Util.isFullPath(fileTipos) ) {
              fileTipos = XMLAdaJ.getAppPath() + File.separator + fileTipos;
           }
	    }
	    docTipos = new DocTipos(fileTipos);
		       
		// determina tamanho do campo de tipo
        if (Util.isNumeric(raizEstrutura.getAttribute("tamtipo"))) {
	       // Must be set before the read loop, since FormataLinha cuts each line's type prefix
	       // with it.
	       tamtipo = Integer.parseInt(raizEstrutura.getAttribute("tamtipo"));
	    }
				   	  
		// inicializa XMLDoc de saida
		DomDocument xmldocSaida = new DomDocument("");
		xmldocSaida.setRaiz(xmldocSaida.criaElemento(strRaiz));
		insereAtributos(raizEstrutura, xmldocSaida.getRaiz(), docTipos, linha);
				
	    // le o arquivo de entrada
		TextBuffer tbEntrada = new TextBuffer(texto, false, true);
		BufferedReader strReader = tbEntrada.getInFile();
  
        int contTemp=0;
        
        while ( ( linha=strReader.readLine()) != null) {			
	    	if (linha.length() > 0) {
		        // le e formata uma sentenca
	    		FormataLinha(xmldocSaida, docTipos, linha);
	
	    		// se tem um erro:
		    	if (XMLAdaJ.getCodigoErro() > 0) { // <> 0: de retorno normal
		    	  // Error 1001, a missing type spec, is logged and cleared so the next line is
		    	  // still read. Any other positive code ends the conversion and returns the XML
		    	  // built so far.
		    	  System.out.println(XMLAdaJ.getDescricaoErro());
		    	  if (XMLAdaJ.getCodigoErro() != 1001) { // quebra o loop
		    	     return xmldocSaida.getTexto();
		    	  }
		    	  else {
		    		XMLAdaJ.setErro(0,"");		    	      
		    	  }
		      }
	    	} 
	    }
		
		String xsl = raizEstrutura.getAttribute("xsl");
		
		// A relative xsl path is resolved under the configured XSL folder, or the application's
		// folder without a configuration. A transform failure returns "" with the error set.
		if (xsl.length() == 0) {
			return xmldocSaida.getTexto();
		} else {
			// resolve local de fileXSL - se nao tem path associa ao path do XSL
	        if ( ! Util.isFullPath(xsl) ) {
	           xsl = (docConfig == null ? XMLAdaJ.getAppPath() : docConfig.getCaminhoXSL()) + File.separator + xsl;
	        }
			
	        try {
				return xmldocSaida.transform(xsl,".html");
			} catch (Exception e) {
				e.printStackTrace();
				XMLAdaJ.setErro(e.hashCode(), "(FormataTexto2Xml) " + e.getLocalizedMessage());
				return "";
			}
		}
	}	
	
    /**
     * Each description consumes getTamanho characters from pos, so linha must be at least as long
     * as the sum of widths. Example: widths 3 and 5 over "ABC12345" give "ABC" then "12345".
     * docTipos must be non-null whenever a matching campo is found.
     */
    public void FormataRegistroSelect(String linha, DomDocument docxml, DocTipos docTipos, Vector descricaoCampos) {
    	
    	String valorCampo = "", nomeCampo = "", formato = "", attrDec = "", getvalue = "", valorCampoFmt = "", 
    	       nome = "", getadaname = "", adaname = "", attrPosEQ= "" , bin = "";
    	
    	int pos = 0; 

    	Element nodeCampo;

    	// cria e inclue node registro no XML parcial
	    Element registro = docxml.criaElemento("row");
	    docxml.getRaiz().appendChild(registro);

		// para cada campo de linha descrito pelo vetor...
	    Iterator icampo=descricaoCampos.iterator();
	    while (icampo.hasNext())
		{  
	       DescricaoCampoAdabas descricaoCampo = (DescricaoCampoAdabas) icampo.next();   		
		
	       // pega valor e limpa caracteres especiais
	       valorCampo = linha.substring(pos, pos + descricaoCampo.getTamanho());
	       valorCampo = Util.TrocaCaracteresEspeciais(new StringBuffer(valorCampo));

	       valorCampoFmt = valorCampo;
	       formato = getvalue = nome = getadaname = bin = "";
	       
	       // The lookup key is "ISN" or the first two characters of the name, so other names need
	       // at least two characters.
	       adaname = (descricaoCampo.getNome().equals("ISN")) ? descricaoCampo.getNome() : descricaoCampo.getNome().substring(0,2);
		   nodeCampo = ((getOk()) ? getSingleNode("campo",this.getRaiz(),"id=" + adaname) : null);
          
		   if (nodeCampo != null) {
		      formato = nodeCampo.getAttribute("formato");
		      getvalue = nodeCampo.getAttribute("getvalue");
		      nome = nodeCampo.getAttribute("nome");
		      getadaname = nodeCampo.getAttribute("getadaname");
		      bin = nodeCampo.getAttribute("bin");

		      valorCampoFmt = (docTipos.getOk() && (formato.length() > 0) ? docTipos.formataCampo(formato, valorCampo) : valorCampo);
		   }
		
	       nomeCampo = (nome.length()>0) ? nome : adaname;
	       Element campo = docxml.criaElemento(nomeCampo);
	       docxml.insereAtributos(nodeCampo,campo,docTipos,linha);
	       
	       if (descricaoCampo.getCoord().length() > 0) {
	          campo.setAttribute("coord",descricaoCampo.getCoord());	          
	       }
	       
	       if (getadaname.equalsIgnoreCase("TRUE")) {
	          campo.setAttribute("adaname",adaname);	          
	       }

	       if (getvalue.equalsIgnoreCase("TRUE")) {
	          campo.setAttribute("valor",valorCampo);	          
	       }
	       
	       if (bin.equalsIgnoreCase("TRUE")) {
	          campo.setAttribute("bin","true");	          
	       }

	       // acrescenta prefixo e sufixo se existir e concatena com valor formatado
	       valorCampoFmt = verAfixos(nodeCampo,"prefixo",docTipos,linha) + valorCampoFmt + verAfixos(nodeCampo,"sufixo",docTipos,linha); 
	       campo.appendChild(docxml.criaNoTexto(valorCampoFmt));

	       // inclui campo no registro	       
	       registro.appendChild(campo);
	       // Moves the cursor past this field so the next description starts where this one ended.
	       pos += descricaoCampo.getTamanho();		   
		}
    }
	
	/**
	 * Appends one line's elements under a type element when tamtipo is positive, otherwise
	 * directly under the output root. Failures other than a missing type are caught at the end and
	 * reported with the exception's hash code as the error code.
	 */
	private void FormataLinha(
			DomDocument xmldocSaida, 
			DocTipos docTipos, 
			String linha) {
		
		try {		
			String tipoReg = "";
			
			Element raizSaida = xmldocSaida.getRaiz();

			Element atualSaida = raizSaida;
			
			// percorre filhos da raiz para determinar tipo de registro ou campos
			Element campoPaiEstrutura = getDomDoc().getDocumentElement();
			           	   
		    // verifica se possui campo tipo e o carrega
		    if (tamtipo > 0) {
		    	// A line shorter than tamtipo throws here, and the outer catch turns that into an
		    	// error code.
		    	tipoReg = linha.substring(0,tamtipo);
		    	if (Util.isNumeric(tipoReg)) {   // tipo numerico: _ + numero
		    		// XML element names cannot start with a digit, so "01" becomes "_01" and is
		    		// matched against a tipo with nome="_01".
		    		tipoReg = "_" + tipoReg;
		    	}
		    }
		    
		                      
		    // se o tipo existe ...
		    if (tipoReg.length() > 0) {
		    	
		    	// inclui campo
	            atualSaida = xmldocSaida.criaElemento(tipoReg);
	            // The element is appended before its spec is looked up, so an unknown type still
	            // leaves an empty element in the output.
	            raizSaida.appendChild(atualSaida);

	            // busca campo na estrutura
	            campoPaiEstrutura = getSingleNode("tipo",campoPaiEstrutura,"nome=" + tipoReg);
	            
	            if (campoPaiEstrutura == null) {
	            	XMLAdaJ.setCodigoErro(1001);
	            	XMLAdaJ.setDescricaoErro("Especificação de Tipo <" + tipoReg + "> não encontrado!");
		    		return;	    		
	            }
	            else {
		            // transfere atributos d campo estrutura para novo campo
		    		insereAtributos(campoPaiEstrutura, atualSaida, docTipos, linha);
	            }
		    	
		    }
		    
		    // para cada campo descrito pelo padrão
			int inicio=0,
			    tamanho=0;
	
            NodeList nosFilhos = campoPaiEstrutura.getChildNodes();
	  	    
            for (int i = 0; i < nosFilhos.getLength(); i++) {
	    	
               if (nosFilhos.item(i).getNodeType() == Node.ELEMENT_NODE) {        
               
            	  Element child = (Element) nosFilhos.item(i);
		    	
            	  if (child.getNodeName().equals("campo")) {
		 		    // verifica se o nó é um campo, caso seja, obtem o nome dele
		 		    String nome = child.getAttribute("nome");
		 		    
		 		    if (nome.length() > 0) {
			 		    
		 		       // Offsets add up over named campos only, in document order, and start at 0
		 		       // even when a type prefix exists. Example: tam 2, then tam 4, read
		 		       // characters 0-2 and 2-6. An empty tam takes zero width, and a non-numeric
		 		       // tam throws, leaving the rest of the line unread.
		 		       inicio += tamanho;
	 		           tamanho = (child.getAttribute("tam").length() <= 0) ? 0 : Integer.parseInt(child.getAttribute("tam"));
		 			    
 			    	   String formato = child.getAttribute("formato");
 			    	   
	 				   // se o valor é fixo, não necessita sobrescreve-lo
 			    	   String valor = (child.getAttribute("valor"));

 			    	   String valorFormatado;
 			    	   
		               try {
			 			   // A fixed valor attribute takes precedence over the slice; otherwise
			 			   // the slice is trimmed.
			 			   valor = (valor.length() != 0) ? valor : linha.substring(inicio,inicio + tamanho).trim();		 				   
		 				   valorFormatado = (docTipos == null) ? valor : (docTipos.getOk() ? docTipos.formataCampo(formato,valor) : valor);
		            
		 			   } catch (StringIndexOutOfBoundsException e) {
		 				   	
						   // usa a mensagem de erro como valor ao inves de interromper o processamento
						   valor=e.getLocalizedMessage();							   

						   // A line too short for this field gets the exception message as its
						   // value, and the line goes on.
						   valorFormatado=valor;
				      }				       

		 			   // acrescenta prefixo e sufixo se existir e concatena com valor formatado
		 			   valorFormatado = verAfixos(child,"prefixo",docTipos,linha) + valorFormatado + verAfixos(child,"sufixo",docTipos,linha); 
		 				   
		 			   // insere node cria node campo e texto com valor fmt
		 			   Element elCampo = xmldocSaida.criaElemento(nome);
		        
		               if (valorFormatado.length() > 0) {
		            	  elCampo.appendChild(xmldocSaida.criaNoTexto(valorFormatado));
		               }	            
		               
		 			   // transfere atributos d campo estrutura para novo campo
		 			   insereAtributos(child,elCampo,docTipos, linha);
		 			   
		 			   if (child.getAttribute("getvalue").equalsIgnoreCase("true")) {
		 				  elCampo.setAttribute("valor", valor);
		 			   }
		 			   
                       atualSaida.appendChild(elCampo);
				    
		 		    }
		 	    } 
		        // descarta os outros nós
               }
            }
		
		} catch (Exception e) {
			XMLAdaJ.setErro(e.hashCode(),"(FormataLinha) " + e.getLocalizedMessage());			
		}
	}

}
