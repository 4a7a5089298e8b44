/*
 * Wraps a DOM tree built from XML text (anything starting with "<") or from a file name, and
 * offers lookups, XSLT transformation, serialization and attribute filling driven by a template
 * element. The constructors run criaXmlDom, which sets ok, domDocument, raiz, isFileName and xml,
 * and every later method reads these fields. A failed load leaves domDocument null unless the
 * input was empty or a new document was requested. gravaDoc writes the tree back to the same file,
 * or into the xml field when the source was text, and getTexto builds on it. insereAtributos and
 * verAfixos copy slices of a fixed-width data line into attributes.
 */
package br.gov.tordetra.midas.xmlada;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class DomDocument {
	private Document domDocument;  // a arvore DOM
	private Element raiz;          // A raiz da arvore
	private String  xml;          // copia do XML lido
	/**
	 * Set by the constructors and cleared when gravaDoc fails; getOk also requires raiz to be non-null.
	 */
	private boolean ok = false;    // final de processamento - OK
	/**
	 * True when the source string did not begin with "<"; it picks file or string output in
	 * transform, gravaDoc and getTexto.
	 */
	private boolean isFileName;
	/**
	 * Rebuilt by getTransformerVazio before each gravaDoc.
	 */
	private Transformer transformer;
	private DocumentBuilder construtorDoc;
	
	/**
	 * Never throws on a bad source; check getOk afterwards.
	 */
	public DomDocument(String xml) {
		super();
		ok = criaXmlDom(xml, false);
	}
	
	/**
	 * With criarNovo true nothing is parsed: an empty document is made and raiz stays null until
	 * setRaiz, while xml is still kept as the target of gravaDoc.
	 */
	public DomDocument(String xml, boolean criarNovo) {
		super();
		ok = criaXmlDom(xml, criarNovo);
	}
	/**
	 * Cria um DocumentoDOM a partir do xml passado por parâmetro.
	 * @param xml Nome do arquivo ou texto XML (iniciado por "<").
	 * @param criarNovo Se true, cria um documento vazio sem ler o XML.
	 * @return false se o XML for nulo ou não puder ser lido.
	 * 
	 */
	
	private boolean criaXmlDom(String xml, boolean criarNovo) {
		// Null input leaves every field at its default and ok false.
		if ( xml == null ) return false; 
		try {
			 DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			 // impede a resolução de entidades externas
			 fabrica.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 fabrica.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 DocumentBuilder construtorDoc = fabrica.newDocumentBuilder();
			 // For empty input this is the only document, since nothing is parsed afterwards.
			 if ((xml.length()==0) || (criarNovo) ) {
			 	domDocument = construtorDoc.newDocument();
			 }
			 // Example: "<a/>" gives false, "dados.xml" gives true, and "" gives false.
			 isFileName = (xml.length() == 0) ? false :!xml.substring(0,1).equals("<");
			 // This if governs the whole if/else below, so with criarNovo nothing is read.
			 if (!criarNovo)
         	 if (isFileName) {
			 	File fileXML = new File(xml);    
			 	// A missing file is not an error: domDocument and raiz stay null and the method
			 	// still returns true, so getOk reports false.
			 	if ( fileXML.exists() ) {
			 		domDocument = construtorDoc.parse(fileXML);
			 		raiz = domDocument.getDocumentElement();
			 	}
			 } else {
			 	if (xml.length()>0) {
			 		domDocument = construtorDoc.parse( new InputSource(new StringReader(xml) ) );
			 		raiz = domDocument.getDocumentElement();
			 	}
			 }
		} catch (Exception e) {
			// On failure xml is not stored, so getXml and getDomDoc return null.
			return false;
		}    
		// Stored only after a successful pass; later gravaDoc calls may overwrite it with
		// serialized text.
		this.xml = xml;
		return true;
	}
	/**
	 * Retorna o elemento raiz do DOM
	 * 
	 * @return Raiz do DomDocument
	 */
	public Element getRaiz() {
		return raiz;
	}
	/**
	 * Inclui um elemento a arvore DOM
	 * 
	 * @param el
	 */
	public void setRaiz(Element el) {
		// A Document accepts a single element child, so a second call, or a call after a parse
		// already set the root, makes the DOM throw; raiz is assigned before the append either
		// way.
		this.raiz = el;
		domDocument.appendChild(raiz);
	}
	/**
	 * Cria um elemento sem atributo.
	 * @param nome
	 * @return Elemento
	 */

	public Element criaElemento(String nome) {
		return domDocument.createElement(nome);
	}
	/**
	 * Cria um nó texto
	 * 
	 * @param nome A string a ser inserida no nó
	 */

	public Text criaNoTexto(String nome) {
		return domDocument.createTextNode(nome);
	}
	/**
	 * Informa se o arquivo foi alocado/lido com sucesso.
	 * 
	 * @return true se o XML foi lido
	 */

	public boolean getOk() {
		// Both conditions are needed: a new, empty or missing-file document loads with ok true but
		// raiz null.
		return (ok && (raiz != null));
	}
	/**
	 * Retorna o XML como string.
	 * 
	 * @return O XML como string
	 */
	
	public String getXml() {
		return  ok ? xml  : null;
	}
	/**
	 * Retorna o DOM como um Objeto org.w3c.dom.Document
	 * 
	 * @return A árvore DOM
	 */
	
	public Document getDomDoc() {
		// Unlike getOk this ignores raiz, so an empty document made with criarNovo is still
		// returned.
		return ok ? domDocument : null;
	}
	/**
	 * Retorna o primeiro elemento com o tag passado por argumento.
	 * @param nomeNode o nome do tag
	 * @return O primeiro elemento
	 */
	public Element getSingleNode(String nomeNode) {
		// getElementsByTagName walks the whole tree in document order, so this is the first match
		// at any depth.
		NodeList nos = domDocument.getElementsByTagName(nomeNode);
		return (nos.getLength() <= 0) ? null : (Element) nos.item(0);
	}
	/**
	 * Retorna o elemento filho de um nó com o tag passado por argumento.
	 * @param nomeNode Nome do tag
	 * @param elNode Nó pai
	 * @return o elemento, se encontrado, ou null
	 */
	public Element getSingleNode(String nomeNode, Node elNode) {
		// Scans every match in the document but returns only one whose parent is elNode, that is,
		// a direct child.
		NodeList nos = domDocument.getElementsByTagName(nomeNode);
		for (int i = 0; i < nos.getLength(); i++)
			if (nos.item(i).getParentNode().equals(elNode))
				return (Element) nos.item(i);
		return null;
	}
	/**
	 * Retorna o elemento filho que tenha o atributo com
	 * o valor fornecido.
	 * 
	 * @param tag Nome do tag do nó a ser procurado
	 * @param elParent Nó pai dos filhos onde se vai procurar
	 * @param Attr No formato nome=valor
	 * @return O Elemento se encontrado
	 * @return null se não encontrado
	 */
	public Element getSingleNode(String tag, Node elParent, String Attr) {
		NodeList nosFilhos = elParent.getChildNodes();
		for(int j=0;j< nosFilhos.getLength();j++) {
			if (nosFilhos.item(j).getNodeType()==Node.ELEMENT_NODE) {
				Element tmp = (Element) nosFilhos.item(j);
				if (tmp.getNodeName().equals(tag)) {
					// Attr is split at the first "=": "tipo=A" gives name "tipo" and value "A"; an
					// Attr without "=" makes substring throw.
					String nome = Attr.substring(0,Attr.indexOf("="));
					String valor = Attr.substring(Attr.indexOf("=")+1);
					// getAttribute returns "" for a missing attribute, so "tipo=" matches children
					// that lack tipo.
					if (tmp.getAttribute(nome).equals(valor)) 
						return tmp;
				}
			}
		}
	    return null;
	}

	/**
	 * Retorna o valor do atributo do primeiro elemento que 
	 * tenha o tagName fornecido.
	 * 
	 * @param nodeTag Nome do tag do elemento a ser procurado
	 * @param AttrTag Nome do atributo cujo valor se deseja obter
	 * @return A string com o valor do atributo
	 * 
	 */

	public String getAttributeValue(String nodeTag, String AttrTag) {
		NodeList nodeList = domDocument.getElementsByTagName(nodeTag);
		if (nodeList.getLength() > 0) {
			Element elemento = (Element) nodeList.item(0);	
			// hasAttribute separates an absent attribute, giving null, from an empty one, giving
			// "".
			return (elemento.hasAttribute(AttrTag) ? elemento.getAttribute(AttrTag) : null);
		}
		else return null;	
	}
	/**
	 *  Realiza a transformação do DOM com o arquivo XSL informado
	 * 
	 * @param xsl           Nome do arquivo XSL na pasta atual
	 * @param extensaoSaida Extensão do arquivo de saída
	 * @return              O resultado da transformação, ou vazio se gravado em arquivo
	 */

	public String transform(String xsl, String extensaoSaida) throws Exception {
		if (ok) { // cuida se xml foi carregado ok
			DomDocument arquivoXSL;
			// The stylesheet is first loaded as XML by a separate DomDocument, so it may be a file
			// name or text starting with "<", and it must be well-formed.
			if ((arquivoXSL = new DomDocument(xsl)).getOk()) {
				if (isFileName) {
					// Output name is the source file name cut at its last "." plus extensaoSaida:
					// "dados.xml" with ".html" gives "dados.html", and "dados" gives "dados.html".
					int ponto = (xml.lastIndexOf(".") > xml.lastIndexOf(File.separator)) ? xml.lastIndexOf(".") : xml.length();
					File outTransformFile = new File(xml.substring(0,ponto) + extensaoSaida);
					// In this branch xsl is opened with FileInputStream, so it must be a file
					// name.
					try (FileOutputStream outTransformStream = new FileOutputStream (outTransformFile);
							FileInputStream xslStream = new FileInputStream(xsl)) {
						Transformer transformer = TransformerFactory.newInstance().newTransformer(new SAXSource(new InputSource(xslStream)));					
						transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");

						// The html method is set only for file output; the string branch leaves the
						// method to the stylesheet.
						transformer.setOutputProperty(OutputKeys.METHOD,"html");
						transformer.transform (new DOMSource(domDocument), new StreamResult(outTransformStream)); 
					}
					return "";
				} else {
					// StreamSource(String) takes xsl as a system ID, a URI or path, not as XSL
					// text.
					Transformer transformer =  TransformerFactory.newInstance().newTransformer(new StreamSource(xsl));
					transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
					StringWriter s = new StringWriter();
					transformer.transform(new DOMSource(domDocument), new StreamResult(s));
					return s.toString();
				}
			}
			else {
				// Reported through XMLAdaJ.setErro with code -95; the caller gets an empty string.
				XMLAdaJ.setErro(-95,"(transform) Arquivo XSL "+xsl+" não pode ser carregado.  Verifique se existe ou está bem formado.");
				return "";
			}
		}
		else XMLAdaJ.setErro(-95,"(transform) Arquivo XML "+xml+" não pode ser carregado.  Verifique se existe ou está bem formado.");
		// Reached only when the XML failed to load; returns the xml field unchanged.
		return xml;	
	}
	/**
	 *  Gera arquivo xml com base na arvore DOM na memória
	 * 
	 */
	 public void gravaDoc() {
	 	try {
	        // A file source is overwritten with the tree it was read from; a text source goes to a
	        // StringWriter.
	        StreamResult result = (isFileName) ? new StreamResult(new FileOutputStream(new File(xml))) : new StreamResult (new StringWriter());
	 		// Must run before transform, since it sets the transformer field used next.
	 		getTransformerVazio();
	 		transformer.transform(new DOMSource(domDocument), result);
	 		if (isFileName) result.getOutputStream().close();
	 		// For text sources xml is replaced by the indented serialization, which getTexto then
	 		// returns.
	 		xml = (isFileName) ? xml : (result.getWriter().toString());
	 	} catch(TransformerException e) { e.printStackTrace(); ok = false;
	    } catch(IOException e2) { e2.printStackTrace(); ok = false; }
	 }
	 public void gravaDoc(String elemento) {
		 // Grava a partir do nó informado como argumento;
		 // se o elemento não for encontrado, grava a partir da raiz
		 try {
		 NodeList list = domDocument.getElementsByTagName( elemento );
		 // Falls back to raiz when no element has that tag, since item(0) is null on an empty
		 // list.
		 Node no = (list.item(0) != null) ?  list.item(0) : raiz;
		 StreamResult result = (isFileName) ? new StreamResult(new FileOutputStream(new File(xml))) : new StreamResult (new StringWriter());
		 getTransformerVazio();
		 // Serializes only that subtree, replacing the file or the xml text with it.
		 transformer.transform(new DOMSource(no), result);
		 if (isFileName) result.getOutputStream().close();
		 xml = (isFileName) ? xml : (result.getWriter().toString());
		} catch(TransformerException e) { e.printStackTrace(); ok = false;
	      } catch(IOException e2) { e2.printStackTrace(); ok = false; }
	 }
	 public String getTexto() {
		 gravaDoc();
		 // For files, the file just written is reopened through a reader-mode TextBuffer and all
		 // its lines are returned, each ending in a newline.
		 return isFileName ? new TextBuffer(xml,true,true) .getTexto() : xml;
	 }
	 private void getTransformerVazio() {
		try {
			// Without a stylesheet this is an identity transform that copies the tree as it is.
			transformer = TransformerFactory.newInstance().newTransformer();
		    transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
		    transformer.setOutputProperty(OutputKeys.METHOD,"xml");
		    transformer.setOutputProperty(OutputKeys.INDENT, "yes");  
		    // The indent width of 3 is set under the keys read by Apache Xalan and by the JDK's
		    // built-in processor.
		    transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3");
		    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3"); 
		} catch(TransformerException e) { e.printStackTrace(); }
	 } 
     /**
      * Insere atributos a partir do elemento informado como referência.
      * 
      * @param elEstrutura Elemento de referência
      * @param elDestino   Elemento a receber os atributos no documento destino
      * @param tipos       Formatos usados para formatar os valores
      * @param linha       Linha de dados do arquivo de entrada a ser processado
      */
     public void insereAtributos(Element elEstrutura, Element elDestino, DocTipos tipos, String linha) {
    	 if (elEstrutura == null) return;
    	 NodeList nosFilhos = elEstrutura.getChildNodes();
    	 for (int i = 0; i < nosFilhos.getLength(); i++)
    		if (nosFilhos.item(i).getNodeType() == Node.ELEMENT_NODE) {
 	            Element e = (Element) nosFilhos.item(i);
 	            // Only direct children named atributo count; nome, valor, ini, tam and formato are
 	            // read from each.
 	            if (e.getNodeName().equals("atributo")) {
	 	    	   String nomeAtrib = e.getAttribute("nome");                            // Nome do atributo
	 	    	   String vlrAtrib = e.getAttribute("valor");                             // valor se existir
	 	    	   // ini is 1-based in the template and made 0-based here, and an empty ini means
	 	    	   // column 0; non-numeric ini or tam throws NumberFormatException.
	 	    	   int ini = (e.getAttribute("ini").length() <= 0) ? 0 : Integer.parseInt(e.getAttribute("ini")) - 1;
	 	    	   int tam = (e.getAttribute("tam").length() <= 0) ? 0 : Integer.parseInt(e.getAttribute("tam"));
                   String formato = e.getAttribute("formato");                            // formato
 		       	   // With tam > 0 the value comes from the data line instead of valor: ini="5",
 		       	   // tam="3" on "ABCDEFGHIJ" gives substring(4, 7) = "EFG". A line shorter than
 		       	   // ini+tam makes substring throw.
 		       	   vlrAtrib = (tam <= 0) ? vlrAtrib : linha.substring(ini, ini + tam).trim();  // obtém o valor se houver na linha de dados
 		       	   // Formatting applies only when tipos is present and reports ok; otherwise the
 		       	   // raw value passes through.
 		       	   vlrAtrib = (tipos == null) ? vlrAtrib : ((tipos.getOk()) ? tipos.formataCampo(formato, vlrAtrib) : vlrAtrib); 
 	               // Prefix and suffix texts come from this atributo's own children through
 	               // verAfixos.
 	               vlrAtrib = verAfixos(e, "prefixo",tipos,linha) + vlrAtrib + verAfixos(e, "sufixo",tipos,linha);
 	               // setAttribute replaces an existing attribute, so a later atributo with the
 	               // same nome wins.
 	               elDestino.setAttribute(nomeAtrib, vlrAtrib);
              }
    	}
    }
     /**
      * Concatenates, in document order, every direct child of e named tipo ("prefixo" or
      * "sufixo"), each resolved like an atributo; returns "" when none exists or e is null. Example: a prefixo
      * with valor "R$ " on an atributo valued "10" yields "R$ 10".
      */
     public String verAfixos(Element e,String tipo, DocTipos tipos,String linha) {
    	 String vlr = "";
    	 String result = "";
    	 if (e == null) return result;
    	 NodeList nosFilhos = e.getChildNodes();
    	 for (int i = 0; i < nosFilhos.getLength(); i++)
    	   	if (nosFilhos.item(i).getNodeType() == Node.ELEMENT_NODE) {
    	   		Element eFilho = (Element) nosFilhos.item(i);
    	   		if (eFilho.getNodeName().equals(tipo)) {
    	   			vlr = eFilho.getAttribute("valor");
 	    	   		int ini = (eFilho.getAttribute("ini").length() <= 0) ? 0 : Integer.parseInt(eFilho.getAttribute("ini")) - 1;
 	    	   		int tam = (eFilho.getAttribute("tam").length() <= 0) ? 0 : Integer.parseInt(eFilho.getAttribute("tam"));
 	    	   		String formato = eFilho.getAttribute("formato");                            	// formato
 		       	   	vlr = (tam <= 0) ? vlr : linha.substring(ini, ini + tam).trim();  // obtém o valor se houver na linha de dados
		       	   	vlr = (tipos == null) ? vlr : ((tipos.getOk()) ? tipos.formataCampo(formato, vlr) : vlr); 
    	   			// The recursion lets an affix carry its own nested affixes, as deep as the
    	   			// template nests them.
    	   			vlr = verAfixos(eFilho,"prefixo",tipos,linha) + vlr + verAfixos(eFilho,"sufixo",tipos,linha);
    				result += vlr;
    			}
    	   	}
    	 return result;
     }  	 
}
