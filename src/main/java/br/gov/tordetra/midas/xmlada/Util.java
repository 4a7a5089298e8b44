/*
 * Static helpers for strings and paths joined with File.separator: a digit check, folder
 * extraction, path joining that handles a leading "..", escaping of characters that would confuse
 * an XML parser, and left padding.
 */
package br.gov.tordetra.midas.xmlada;

import java.io.File;

public class Util {
    /**
     * Informa se o String informado é numérico
     * 
     * @param numero Valor a verificar
     * @return <code>true</code> se não for vazio e tiver só dígitos
     */
    public static boolean isNumeric(String numero){
        // Character.isDigit also accepts non-ASCII Unicode digits; empty input is rejected by the
        // final check.
        for(int i=0; i<numero.length(); i++)
            if (!Character.isDigit(numero.charAt(i))) return false;	
        return numero.length() > 0;
    }
   
    /**
     * Devolve o nome da pasta no path informado.
     * 
     * @param pasta 
     * @return pasta
     */
    public static String nomePasta(String pasta)  {
    	// Keeps the text before the last separator: "/dados/a.xml" gives "/dados". Without a
    	// separator lastIndexOf is -1 and substring throws.
    	return ( pasta.substring(0,pasta.lastIndexOf(File.separator)) );
    }
	   
    /**
     * Retorna se a String informada é um path completo.
     * 
     * @param str
     * @return true se for path completo
     * @return false se for path relativo
     */
    public static boolean isFullPath(String str) {
       if (str.indexOf(":") == -1 && str.indexOf("\\\\") == -1 && str.indexOf("//") ==  -1
           && !new File(str).isAbsolute())
	 	  return false;	
       else return true;
    }
    /**
     * Substitui 
     * & por &#38;
     * / por &#47;
     * > por &#62;
     * < por &#60;
     * 
     * Solução para fazer o parser do saxParser não confundí-los como tags
     * 
     * @param aStringBuffer
     * @return Uma cópia da string com os caracteres convertidos
     */
    public static String TrocaCaracteresEspeciais ( StringBuffer aStringBuffer ) {
        // "&" is handled first so that the "&" inside later replacements is not escaped again.
        String[] source = { "&" , "/" , ">" , "<"  };
        String[] target = { "&#38;", "&#47;", "&#62;", "&#60;"};
        int j = 0;
   		for (int i = 0; i < source.length ; i++) {
   			// continua a busca após o trecho substituído
   			for (j = aStringBuffer.indexOf(source[i]); j >= 0; j = aStringBuffer.indexOf(source[i], j + target[i].length())) {
   				// Works in place, so the caller's buffer changes too; for example "a<b" becomes
   				// "a&#60;b".
   				aStringBuffer.replace(j, j+1, target[i]);
   			}
   		}
    	return(aStringBuffer.toString());
    }
    
    /**
     * Retorna o path da pasta informada combinado com o prefixo, subindo um nível
     * de pasta para cada "..\" no início do prefixo.
     * @param pasta
     * @param prefixoPai
     */    
    public static String caminho(String pasta, String prefixoPai) {
        // Each leading ".." removes one folder and substring(3) drops it with the next character:
        // caminho("/a/b", "../x") recurses with ("/a", "x") and returns "/a/x".
        if ( prefixoPai.startsWith("..") ) {
          return caminho(pasta.substring(0,pasta.lastIndexOf(File.separator)),prefixoPai.substring(3));
        } else return  pasta+File.separator+prefixoPai;
    }
    /** 
     * Insere o preenchimento informado antes da string informada, retorna string formatada.
     * 
     * @param str String a inserir o preenchimento
     * @param prep String de preenchimento
     * @param tam tamanho até o qual preencher
     */
    public static String formata(String str,String prep,int tam) {
    	return formata(str, prep, tam, false);                 	
    }
    /**
     * Adds one prep per missing character through recursion: formata("7","0",3) gives "007". A
     * prep longer than one character still counts as one, so the result can exceed tam.
     */
    private static String formata(String str,String prep,int tam,boolean invert) {
    	if ( tam > str.length() ) {
    		return (invert) ?  formata(str,prep,tam-1)+prep :  prep+formata(str,prep,tam-1);
    	} else return str;    	
    }
}
