/*
 * Holds text either in memory in a StringBuffer or in a file opened for writing or reading, chosen
 * at construction by isfilename and isIn. Lines are added with putLine, read back through
 * getInFile or getTexto, and checked as XML by valido, which hands the content or file name to
 * DomDocument. Missing readers and writers are opened lazily, and CloseFile or finalize closes
 * them.
 */
package br.gov.tordetra.midas.xmlada;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

/** This class provides a buffered StringBuffer for in memory use and a buffered file for external use.
 */
public class TextBuffer {
	private StringBuffer stringBuffer;
	private BufferedWriter outFileBuffer;
	private BufferedReader inFileBuffer;
	private boolean isfile;
	private String filename;
	/**
	 * Counts lines written by putLine in file mode; getNumLines recounts it from a reader or the
	 * StringBuffer.
	 */
	private long numLines;

	public TextBuffer(String doc,boolean isfilename) {
		this(doc, isfilename, false);
	}
	/**
	 * When isIn is true the file is opened for reading, otherwise FileWriter creates or truncates
	 * it; on failure the error is printed, the stream stays null and filename is left unset.
	 */
	public TextBuffer(String doc,boolean isfilename,boolean isIn) {
		isfile = isfilename;
		if (isfile)
			try {
				if (isIn) {
					inFileBuffer = new BufferedReader(new FileReader(doc));
					filename = doc;
				} else {
					outFileBuffer = new BufferedWriter(new FileWriter(doc));
					filename = doc;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();				
			} catch (IOException e) {
				e.printStackTrace();
			}
		else stringBuffer = new StringBuffer(doc);
	}
	
	/**
	 * Memory mode appends "\n" after each line; file mode uses the platform line separator through
	 * newLine.
	 */
	public void putLine(String linha) {
		try {
			if (isfile) {
				outFileBuffer.write(linha);
				outFileBuffer.newLine();
				numLines++;
			} else
				if (stringBuffer != null)
					stringBuffer.append (linha +"\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the file name, not its contents, when not in memory mode.
	 */
	public String Dump() {
		if (stringBuffer == null) {
			return (filename);
		} else {
			return (stringBuffer.toString());
		}
	}

	/**
	 * In memory mode, text not beginning with "<" is taken by DomDocument as a file name.
	 */
	public boolean valido() {
		if (isfile)
			return new DomDocument(filename).getOk();
		else
			return new DomDocument(stringBuffer.toString()).getOk();	
	}
	
	public boolean isFile() {
		return isfile;
	}
	
	public void CloseFile() {
		if (isfile) {
			try {
				if (outFileBuffer != null)
					outFileBuffer.close();
				if (inFileBuffer != null)
					inFileBuffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		CloseFile();
		super.finalize();
	}
	
	/**
	 * Reads the input reader to its end, so it cannot be read again; there and in the StringBuffer
	 * "\n" is counted. In write mode the count kept by putLine is returned.
	 */
	public long getNumLines() {
		if (inFileBuffer != null || stringBuffer != null) numLines = 0;
		if (inFileBuffer != null) {
			try {
				int c;
				while ((c = inFileBuffer.read()) != -1)
					if (c == '\n') numLines++;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (stringBuffer != null) {
			try {
				for (int i=0;i < stringBuffer.length();i++) {
					char e = stringBuffer.charAt(i);
					if (e == '\n') numLines++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return numLines;
	}
	
	public StringBuffer getStringBuffer() {
		return stringBuffer;
	}
	
	/**
	 * Reopening truncates the file, as FileWriter does by default.
	 */
	public BufferedWriter getOutFile() {
		if ((isfile) && (outFileBuffer == null)) {
			try {
				outFileBuffer = new BufferedWriter(new FileWriter(filename));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return outFileBuffer;
	}
	
	/**
	 * In memory mode the reader works on a snapshot of the text, so later putLine calls are not
	 * seen through it.
	 */
	public BufferedReader getInFile() {
		if (inFileBuffer == null)  {
			if (isfile) try {
				inFileBuffer = new BufferedReader(new FileReader(filename));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			else inFileBuffer = new BufferedReader(new StringReader(stringBuffer.toString()));
		}
	  	return inFileBuffer;
	}
	/**
	 * Reads whatever lines remain in inFileBuffer and rejoins them with "\n"; the reader must
	 * already be open.
	 */
	public  String getTexto() {
		 String tmp = "";
		 try {
			 String ttmp;
			 while((ttmp = inFileBuffer.readLine()) != null)
				 tmp += ttmp+"\n";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (tmp);
	}
	/**
	 * Salva o conteúdo do TextBuffer num arquivo de nome fornecido por parâmetro.
	 * 
	 * @param nome
	 */
	public void saveAs(String nome) {
	 // Only memory mode writes anything; the copy goes through getInFile, so lines already
	 // consumed from that reader are not saved.
	 if (!isfile) {
		try {	
		BufferedWriter outFile = new BufferedWriter(new FileWriter(nome));
		BufferedReader inFile = getInFile();
		String linha;
		while ((linha = inFile.readLine()) != null) 
		  {			
			outFile.write(linha);
			outFile.newLine();
		  };
	      outFile.close();
		} catch (FileNotFoundException e) {
				e.printStackTrace();				
		} catch (IOException e) {
				e.printStackTrace();
	    }
	  }
	}
}
