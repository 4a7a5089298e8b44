/*
 * Formats raw field values by type ids looked up among the "tipo" elements of a types document.
 * formataCampo dispatches on the formato attribute: NUMBER goes through formataValor and
 * formatNumber, and STRING and TRANSLATE may apply a formula through formataFormula. TRANSLATE
 * maps values through item children, and CONDITIONAL picks another type id by value length and
 * recurses.
 */
package br.gov.tordetra.midas.xmlada;

import java.text.NumberFormat;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocTipos extends DomDocument {
	
	public DocTipos(String doc) {
		super(doc);
	}
	
	/**
	 * An empty id, an unknown id or an unrecognised formato returns the value unchanged.
	 */
	public String formataCampo(String tipo, String valor) {
		String ret;
		String valorPadrao = "";
		
		if(tipo.trim().length() == 0) {
			return valor;
		}
		
		// obtem lista de tipos
		Element tipoCampo = getSingleNode("tipo", this.getRaiz(), "id=" + tipo);
		
		if(tipoCampo != null) {
			// verifica o formato do campo
			String formato = tipoCampo.getAttribute("formato");
	
			// se o formato é numero ...
			if (formato.trim().equals("NUMBER")) {
				
				String dec = tipoCampo.getAttribute("dec");
				// A missing or non-numeric dec formats with zero decimals.
				if (Util.isNumeric(dec)) {
					// ... formata valor conforme tipo encontrado
					ret = formataValor(valor, Integer.parseInt(dec));
				} else {
					ret = formataValor(valor, 0);
				}
	
			} else if (formato.trim().equals("STRING")) {
	
				String mask = tipoCampo.getAttribute("mask");
				// With a mask the value is returned as is; a formula applies only without one.
				if (mask.trim().length() > 0) {
					ret = valor;
				} else {
					String formula = tipoCampo.getAttribute("formula");
					if (formula.trim().length() > 0) {
						ret = formataFormula(valor, formula);
					} else {
						ret = valor;
					}
				}
	
			} else if (formato.equals("TRANSLATE")) {
					
				// verifica se é um tipo composto: TRANSLATE == CASE SIMPLES
				String formatacao = tipoCampo.getAttribute("formatacao");
				if (formatacao.length() > 0) {
					// ... formata valor conforme tipo encontrado
					valor = formataFormula(valor, formatacao);
				}
				
				NodeList nodeItemList = tipoCampo.getChildNodes();
				
				if (nodeItemList.getLength() > 0) {
					
					for(int i = 0; i < nodeItemList.getLength(); i++) {
						if(nodeItemList.item(i).getNodeType() == Node.ELEMENT_NODE) {
							if(nodeItemList.item(i).getNodeName().equals("item")) {
								Element nodeItem = (Element)nodeItemList.item(i);
								// The item with empty valor is the default. The first item equal
								// to the value wins; failing that, the default's mostra, or else
								// the value, is returned.
								if(nodeItem.getAttribute("valor").length() == 0) {
									valorPadrao = nodeItem.getAttribute("mostra");
								} else if(nodeItem.getAttribute("valor").equals(valor)) {
									return nodeItem.getAttribute("mostra");
								}	
							}	
						}
					}
					
					return (valorPadrao.length() > 0 ? valorPadrao : valor);
				}
				ret = valor;
			
			} else if (formato.equals("CONDITIONAL")) {
				
				// se o formato é condicional
				// caso o tamanho do valor do campo corresponda com o parâmetro 'len'
				// a formatação é definida no parâmetro 'tipo'
				
				NodeList nodeCondList = tipoCampo.getChildNodes();
				
				if (nodeCondList.getLength() > 0) {
					
					for(int i = 0; i < nodeCondList.getLength(); i++) {
						if(nodeCondList.item(i).getNodeType() == Node.ELEMENT_NODE) {
							if(nodeCondList.item(i).getNodeName().equals("cond")) {
								Element nodeCond = (Element)nodeCondList.item(i);
								if(nodeCond.getAttribute("len").length() == 0) {
									valorPadrao = nodeCond.getAttribute("tipo");
								} else if(Integer.parseInt(nodeCond.getAttribute("len")) == valor.trim().length()) {
									// verifica se o valor satistaz a condição
									return formataCampo(nodeCond.getAttribute("tipo"), valor);
								}
							}
		
						}
					}
					
					// retorna default
					return (valorPadrao.length() > 0 ? formataCampo(valorPadrao, valor) : valor);
				
				} else {
					return valor;
				}
			
			} else {
				return valor;
			}
		} else {
			return valor;
		}
		return ret;
	}
	
	/**
	 * Splits formula on ";" and concatenates the parts. SUBSTR(p,n) takes n characters from
	 * 1-based position p, SUBSTR(p) takes the rest, and STR(x) yields x. Example: "ABCDEF" with
	 * "SUBSTR(3,2);STR(-)" gives "CD-". A blank value returns "", and any exception returns the
	 * value unchanged.
	 */
	private String formataFormula(String valorCampo, String formula) {
		String valorAux = "";
		String valor = "";
		String args; 
		
		try {
			if(valorCampo.trim().equals("")) {
				return "";
			} else {
				String funcoes[] = formula.split(";");
		        if (funcoes.length == 0) {
		        	 funcoes = new String[1];
		        	 funcoes[0] = formula;
		        }
		        
		        for(int i=0; i<funcoes.length; i++) {
		        	if (funcoes[i].indexOf("SUBSTR(") >= 0) {
		        		args = getDelimitedSubstr(funcoes[i],"(",")");
		              
		        		// parametros: POSICAO[,TAMANHO]
		        		String parametros[] = args.split(",");
		        		if (parametros.length == 0) {
		        	       parametros = new String[1];
		        	       parametros[0] = args;
		        		}
		        	    valorAux = (parametros.length != 1) ? valorCampo.substring((Integer.parseInt(parametros[0])-1),
		        			   						 				Integer.parseInt(parametros[0]) + Integer.parseInt(parametros[1]) -1) : 
		        			   													   valorCampo.substring(Integer.parseInt(parametros[0])-1);
		       		} else if(funcoes[i].substring(0, 4).equals("STR(")) {
		       			valorAux = getDelimitedSubstr(funcoes[i],"(",")");
		       		}
		        	valor += valorAux;
		        }	
				
		        return valor;
			}
		} catch(Exception e) {
			return valorCampo;
		}
	}
	
	/**
	 * Moves a leading sign into fator, then divides by ten to the power qtdDec: "-12345" with
	 * 2 gives -123.45. A non-numeric value, or one no longer than qtdDec, stays 0.0; an empty
	 * value throws at the sign check.
	 */
	private String formataValor(String valor, int qtdDec) {
		String sinal = valor.substring(0, 1); // + , - ou numero
		double valorDouble = 0.0;
		int fator = 1;
	
		// quadro: formata sinal se existir
		if (sinal.equals("+")) {
			valor = valor.substring(1);
		} else if (sinal.equals("-")) {
			valor = valor.substring(1);
			fator = -1;
		}
	
		// coloca ponto ou virgula se possui decimais ...
		if (Util.isNumeric(valor) && qtdDec < valor.length()) {
			if (qtdDec == 0) {
				valorDouble = Double.parseDouble(valor) * fator;
			} else {
				valorDouble = Double.parseDouble(valor) / Math.pow(10, qtdDec) * fator;
			}
		}
	
		return formatNumber(valorDouble, qtdDec);
	}
	
	/**
	 * Returns the text between the first del1 and the next del2 after it; "STR(x)" gives "x".
	 */
	private String getDelimitedSubstr(String str, String del1, String del2) {
		int n1 = str.indexOf(del1),
		    n2 = str.indexOf(del2, n1 + 1);
	
		return str.substring(n1 + 1, n2);
	}

	/**
	 * Formats with qtdDec fraction digits under the default locale: 123 with 2 gives "123.00".
	 */
	private String formatNumber(double vlrDouble, int qtdDec) {
		//  formata valor para parte inteira
		NumberFormat nf = NumberFormat.getInstance();

		nf.setMinimumFractionDigits(qtdDec);
		nf.setMaximumFractionDigits(qtdDec);
		return nf.format(vlrDouble);
	}	
}
