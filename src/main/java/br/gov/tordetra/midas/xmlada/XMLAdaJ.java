package br.gov.tordetra.midas.xmlada;

import br.gov.tordetra.sqladaj.SQLAdaJ;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLAdaJ extends SQLAdaJ {
	
	private boolean DEBUG = false;
	
	public XMLAdaJ() {
		
		super();
		
		descricaoCampos = new Vector();
		appPath = System.getProperty("user.dir");
		System.setProperty("line.separator", "\n");
		setErro(0, "");
		mConexao = -1;
		mRows = 0;
		mParameter = "";
		mInicializada = false;
		mConectada = false;
	}

	public static void main(String[] args) {
		XMLAdaJ xmladaj = new XMLAdaJ();
		PrintWriter pw;

		try {
			String texto = new String(
					Files.readAllBytes(FileSystems.getDefault().getPath("", args[0])));
			String estrutura = new String(
					Files.readAllBytes(FileSystems.getDefault().getPath("", args[1])));
			pw = new PrintWriter(args[2]);
			pw.print(xmladaj.textoXml(texto, estrutura, false));
			pw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void finalize() throws Throwable {
		disconnect();
		super.finalize();
	}

	/**
	 * Realiza a conexao com o SQL/ADA.
	 * 
	 * @see #disconnect()
	 * @see #inicializa(String usuario, String senha, String ambiente)
	 * 
	 * @return true se foi realizada a conexao.
	 */
	
	public boolean connect() {

		int conexao;

		setErro(0, "");
		if (!mInicializada) {
			setErro(-99,
					"(connect) Classe não foi inicializada.");
			return false;
		}

		try {
			if (mConectada) {
				return true;
			}
			
			if (mUsuario.length() > 0 && mSenha.length() > 0 && 
					mPerfil.length() > 0 && mIP.length() > 0) {
				if (DEBUG) {
					conexao = 0;
				}
				else {
					conexao = SAConnect(mUsuario, mSenha, mPerfil, mIP);
				}
				if (conexao >= 0) {
					mConexao = conexao;
					mConectada = true;
					return true;
				}
				else {
					setErro(conexao, "(connect) " + strArea);
					return false;
				}
			}
			else {
				setErro(-90,
						"(connect) USUÁRIO, SENHA, PERFIL OU IP não informados.");
				return false;
			}
		}
		catch (Exception e) {
			setErro(e.hashCode(), "(connect) " + e.getMessage());
			return false;
		}
	}


	/**
	 * Desconecta do SQL/ADA.
	 * 
	 * @see #connect()
	 * 
	 * @return true se desconectou com sucesso.
	 */
	
	public boolean disconnect() {

		int ret;

		if (!mInicializada) {
			setErro(-99,
					"(disconnect) Classe não foi inicializada.");
			return false;
		}

		if (mConectada) {
			try {
				{
					if (DEBUG) {
						ret = 0;
					}
					else {
						ret = SADisconnect(mConexao);
					}
					mCodigoRetornoSQLAda = ret;
					mAreaRetornoSQLAda = strArea;
					mConectada = false;
					if (ret >= 0) {
						mConexao = -1;
						return true;
					}
					else {
						setErro(ret, "(disconnect) " + strErro());
						return false;
					}
				}
			}
			catch (Exception e) {
				setErro(e.hashCode(), "(disconnect) " + e.getMessage());
				return false;
			}
		}
		else {
			return false;
		}
	}
	

	/**
	 * Guarda os parâmetros do SQL/ADA e, se efetiva for true, os aplica
	 * através do comando SET PARAMETER.
	 * 
	 * @param strParameter parâmetros do SQL/ADA.
	 * @param efetiva true para executar o SET PARAMETER.
	 * @return false se o SET PARAMETER retornou erro.
	 */
	
	public boolean setParameter(String strParameter, boolean efetiva) {
		
		
		mParameter = strParameter;

		if (!mParameter.equals("") && efetiva && !DEBUG) {

			comando("SET PARAMETER " + mParameter);
			if (mCodigoRetornoSQLAda < 0) {
				setErro(mCodigoRetornoSQLAda, "(setParameter) " + mAreaRetornoSQLAda);
				return false;
			}
		}
		return true;
	}

	/**
	 * Guarda os parâmetros do SQL/ADA e os aplica através do comando SET PARAMETER.
	 * 
	 * @see #setParameter(String, boolean)
	 * @param strParameter parâmetros do SQL/ADA.
	 * @return false se o SET PARAMETER retornou erro.
	 */
	
	public boolean setParameter(String strParameter) {
		
		return setParameter(strParameter, true);
	}


	/**
	 * Inicializa o ambiente de trabalho do SQL/ADA conforme o usuário, a senha 
	 * e o ambiente, usando o arquivo de ambiente padrão da configuração e o
	 * arquivo XMLAdaI_Config.xml na pasta da aplicação.
	 * 
	 * @see #inicializa(String usuario, String senha, String ambiente, 
	 * String fileAmbiente, String fileConfig)
	 * @param usuario do ADABAS
	 * @param senha do usuário
	 * @param ambiente nome do ambiente no arquivo de ambiente
	 * @return true se o ambiente foi encontrado
	 */
	
	public boolean inicializa(String usuario, String senha, String ambiente) {
		
		return inicializa(usuario, senha, ambiente, null, null);
	}
	

	/**
	 * Inicializa o ambiente de trabalho do SQL/ADA conforme o usuário, a senha 
	 * e o ambiente.
	 * <ul>
	 * <li>Se fileConfig for nulo, é usado o arquivo XMLAdaI_Config.xml na pasta
	 * da aplicação ({@link #getAppPath()}).</li>
	 * <li>Se ambiente estiver vazio, é usado o ambiente DESENVOLVIMENTO.</li>
	 * <li>Se fileAmbiente for nulo ou vazio, é usado o ambiente padrão da configuração.
	 * Um caminho parcial é concatenado ao caminho de ambientes da configuração.</li>
	 * </ul>
	 * Os parâmetros de conexão (IP e perfil) são obtidos do ambiente informado.
	 * 
	 * @see #inicializa(String usuario, String senha, String ambiente)
	 * @param usuario do ADABAS
	 * @param senha do usuário
	 * @param ambiente nome do ambiente no arquivo de ambiente
	 * @param fileAmbiente caminho do arquivo de ambiente
	 * @param fileConfig caminho do arquivo de configuração
	 * @return true se o ambiente foi encontrado
	 */
	
	public boolean inicializa(String usuario, String senha, String ambiente, 
			String fileAmbiente, String fileConfig) {
		
		boolean bInit = false;		
	
		try {
		  try {			  
			setErro(0, "");
			
			// criação do documento onde contém as configurações gerais do sqlada
			if (fileConfig != null) {
				mCaminhoNomeXMLAdaIConfig = fileConfig;
			}
			else {
				mCaminhoNomeXMLAdaIConfig = appPath + File.separator + cXMLAdaIConfig;
			}
					
			docConfig = new DocConfig(mCaminhoNomeXMLAdaIConfig, appPath);
						
			// criação do documento de ambiente
			if (!docConfig.getOk()) {
				setErro(-98, "(inicializa) Arquivo de configuração " +
						mCaminhoNomeXMLAdaIConfig + 
						" não pode ser carregado. Verifique se Existe ou está bem formado.");
			}
			else {
				// quantidade máxima de registros padrão, se a configuração não a informa
				if (docConfig.getMaxRows() <= 0) {
					docConfig.setMaxRows(cMAX_ROWS);
				}
				
				mUsuario = usuario;
				mSenha = senha;
				
				if (ambiente.length() == 0) {
					ambiente = cAmbienteDefault;
				}
				if (fileAmbiente != null) {
					if (fileAmbiente.length() == 0) {
						fileAmbiente = docConfig.getAmbienteDefault();
					}
				}
				else {
					fileAmbiente = docConfig.getAmbienteDefault();
				}

				if (Util.isFullPath(fileAmbiente)) {
					docConfig.setCaminhoAmbientes(fileAmbiente);
				}
				else {
					docConfig.setCaminhoAmbientes(docConfig.getCaminhoAmbientes() + File.separator
							+ fileAmbiente);
				}
				
				DocAmbiente docAmbiente;

				docAmbiente = new DocAmbiente(docConfig.getCaminhoAmbientes(), ambiente);
				if(docAmbiente.getOk()) {
					if (docAmbiente.getAmbiente().length() > 0) {
						mNomeAmbiente = ambiente;
						mIP = docAmbiente.getNumeroIP();
						mPerfil = docAmbiente.getPerfil();
						mAmbiente = ambiente;
						mInicializada = true;
						bInit = true;
					}
					else {
						setErro(-97, "(inicializa) Nome de Ambiente " + ambiente + 
								" Não encontrado.");
					}
				}
				else {
					setErro(-98, "(inicializa) Arquivo de ambiente " + 
							docConfig.getCaminhoAmbientes() + 
							" não pode ser carregado.  Verifique se existe ou está bem formado.");
				}

				mInicializada = bInit;
			}
			
		}
		
		catch (Exception e) {
			setErro(e.hashCode(), "(inicializa) " + e.getMessage());
			disconnect(); 
			}
		}
		finally {
			return bInit;
		}
		
	}

 	
	/**
	 * Executa o comando através do SQL/ADA, conectando se necessário.
	 * 
	 * @param comando do SQL/ADA
	 * @return a área de retorno do SQL/ADA, ou "" em caso de erro.
	 */

	public String comando(String comando) {
		
		if (!mInicializada) {
			setErro(-99,
					"(command) Classe não foi inicializada.");
			return "";
		}
		
		if(!mConectada) {
			connect();
		}
		
		try {
			if (DEBUG) {
				mCodigoRetornoSQLAda = 10;
				mAreaRetornoSQLAda = docEstrutura.GeraRetornoDebug(this);
			}
			else {
				mCodigoRetornoSQLAda = SACommand(mConexao, comando);
				mAreaRetornoSQLAda = strArea;
			}
			
			if (mCodigoRetornoSQLAda >= 0) {
				setErro(0, "");
				return mAreaRetornoSQLAda;
			}
			else {
				setErro(mCodigoRetornoSQLAda, mAreaRetornoSQLAda);
				return "";
			}
			
		}
		catch (Exception e) {
			setErro(e.hashCode(), "(command) " + e.getMessage());
			disconnect();
			return "";
		}
	}


	/**
	 * Executa a consulta através do SQL/ADA e monta o documento XML de retorno.
	 * <br><br>
	 * Em um SELECT *, o comando é gerado a partir do arquivo de estrutura
	 * fornecido ou, caso não haja, a partir do layout do arquivo ADABAS.
	 * O texto após "PARAM" no comando é retirado do comando e seus pares
	 * atributo=valor são inseridos no elemento raiz.
	 * 
	 * @see #geraSelectAll(String comando)
	 * @see #formataRegSelect(long qtdregs, long rowIni, String outFile)
	 * @param comando SELECT do SQL/ADA
	 * @param fileEstrutura arquivo de estrutura para a montagem do XML
	 * @param fileXsl arquivo XSL
	 * @param fileTipos arquivo de tipos dos campos
	 * @param bTransform se true retorna o resultado da transformação XSL em html,
	 * senão o XML com a referência ao XSL
	 * @param maxRows quantidade máxima de registros permitida, se maior que zero
	 * @param qtdRows quantidade de registros desejados a partir de rowini
	 * @param arqsai nome do arquivo de saída
	 * @param rowini registro inicial
	 * @return o documento XML (ou html) resultante, ou "" em caso de erro.
	 * <ul>Atributos do elemento raiz:
	 *  <li>coderro: código do erro.</li>
	 *  <li>strerro: a string de erro.</li>
	 *  <li>rows: quantidade de registros retornados.</li>
	 *  <li>rowini: registro inicial.</li>
	 *  <li>qtdrows: quantidade de registros solicitada.</li>
	 *  <li>totrows: total de registros encontrados.</li>
	 *  <li>tamreg: tamanho do registro no retorno do SQL/ADA.</li>
	 *  <li>sacommand: comando executado.</li>
	 *</ul>
	 */

	public String select(String comando, String fileEstrutura, String fileXsl, 
			String fileTipos, boolean bTransform, long maxRows, long qtdRows, 
			String arqsai, long rowini) {
		String arqXMLTipos;
		long qtdregs = 0;
		long qtdRowsPedidos = 0;
		int posParam;

		String parametros = "";
		String retorno = "";

		setErro(0, ""); 
		mRows = 0;

		try {
		  try {	
			if (fileEstrutura == null) {
				fileEstrutura = "";
			}
			if (fileXsl == null) {
				fileXsl = "";
			}
			if (fileTipos == null) {
				fileTipos = "";
			}
			
			qtdRowsPedidos = qtdRows;
		
			if (fileEstrutura.length() > 0 && !Util.isFullPath(fileEstrutura)) {
				fileEstrutura = docConfig.getCaminhoEstruturas() + File.separator + fileEstrutura;
			}

			if (fileTipos.length() > 0 && !Util.isFullPath(fileTipos)) {
				fileTipos = docConfig.getCaminhoTipos() + File.separator + fileTipos;
			}

			if (rowini == 0) {
				rowini = 1;
			}

			if (maxRows > 0) {
				docConfig.setMaxRows(maxRows);
			}
			
			arqsai = (arqsai != null) ? arqsai : "";
			
			//criação do documento xml de saída.
			docxml = (arqsai.length() <= 0 ? new DomDocument("", true) : 
				new DomDocument(getPrefixoArqSai()+ arqsai +".xml", true));

			if(fileXsl.length() > 0 && !bTransform) {
				docxml.getDomDoc().appendChild(
						docxml.getDomDoc().createProcessingInstruction("xml-stylesheet", 
								"type='text/xsl' href='" + docConfig.getCaminhoVirtualXSL() + "/" + fileXsl + "'"));
			}

			// montagem do caminho do xsl
			if (fileXsl.length() > 0 && !Util.isFullPath(fileXsl)) {
				fileXsl = docConfig.getCaminhoXSL() + File.separator + fileXsl;
			}
			
			// criação padrão do elemento raiz
			docxml.setRaiz(docxml.criaElemento("result"));
			
			
			// verificação geral para o select.
			if (!mInicializada) {
				setErro(-99,
						"(select) Classe não foi inicializada.");
			}
			else if (comando.length() > 0 && mInicializada && connect()) {
				
				posParam = comando.indexOf("PARAM");
				if(posParam > 0) {
					parametros = comando.substring(posParam + 6);
					comando = comando.substring(0, posParam - 1);
				}
				docEstrutura = new DocFileEstrutura(fileEstrutura);
				if (comando.substring(0, 8).equals("SELECT *")) {
					if(docEstrutura.getOk()) {
						comando = docEstrutura.GeraSelect(comando);
					}
					else {
						comando = geraSelectAll(comando);
					}
				}
				
				comando(comando);
				qtdregs = mCodigoRetornoSQLAda;
				mRows = qtdregs;
				if (qtdregs < 0) {
					setErro(mCodigoRetornoSQLAda, "(select) " + mAreaRetornoSQLAda);
				}
				else if (qtdregs > docConfig.getMaxRows()) {
					setErro(-91,
							"(select) Quantidade de registros encontrados além do permitido:" + qtdregs + " (maxrows=" + docConfig.getMaxRows() + ")");
				}
				else {
					// cálculo da quantidade de registros máximos de saída.
					if ( rowini > qtdregs) {
						rowini = 1;
				 	}
				 	if (qtdRowsPedidos > 0 && qtdRowsPedidos <= (qtdregs - rowini)) {
				 		qtdregs = qtdRowsPedidos;
				 	}
				 	else {
				 		qtdregs = qtdregs - rowini + 1;
				 	}
					preencheDescricaoCamposSelect(comando);
					comando = Util.TrocaCaracteresEspeciais(new StringBuffer(comando));
					arqXMLTipos = "";
					if (fileTipos.length() > 0) {
						arqXMLTipos = fileTipos;
					}
					else {
						if (docConfig.getTipoDefault().length() > 0) {
							arqXMLTipos = docConfig.getCaminhoTipos() + File.separator + docConfig.getTipoDefault();
						}
					}
					docTipos = new DocTipos(arqXMLTipos);

					if (rowini == 0) {
						rowini = 1;
					}

					insereAtributosParam(docxml.getRaiz(), parametros);
					docxml.getRaiz().setAttribute("coderro", "" + mCodigoErro);
					docxml.getRaiz().setAttribute("strerro", Util.TrocaCaracteresEspeciais(new StringBuffer(mDescricaoErro)));
					docxml.getRaiz().setAttribute("rows", "" + qtdregs);
					docxml.getRaiz().setAttribute("rowini", "" + rowini);
					docxml.getRaiz().setAttribute("qtdrows", "" + qtdRowsPedidos);
					docxml.getRaiz().setAttribute("totrows", "" + mRows); 	// total de registros encontrados
					docxml.getRaiz().setAttribute("tamreg", mAreaRetornoSQLAda.length() <= 4 ? "" : 
						mAreaRetornoSQLAda.substring(0, 4));	// atributo tamreg informando o tamanho do buffer do SQL/ADA
					docxml.getRaiz().setAttribute("sacommand", comando);	// atributo para informar qual foi o comando usado
					
					// só gravamos o retorno no debug
					if (DEBUG) {
						docxml.getRaiz().setAttribute("area_retorno_select", mAreaRetornoSQLAda);	
					}

					formataRegSelect(qtdregs, rowini, arqsai);

					if (!docxml.getOk()) {
						setErro(-96, "(select) documento XML resultante está mal formado.");
					}
					else {
						if(bTransform) {

							retorno = ((new DomDocument(docxml.getXml())).transform(fileXsl, ".html"));
						}
						else {
							retorno = docxml.getXml();
						}
					}
				}
			}
		}
		catch (Exception e) {
			setErro(e.hashCode(), "(select) " + e.getMessage());
		}
		}
		finally {
			return retorno; 
		}
	}
	
    /**
     * Executa uma consulta pré-definida em um arquivo XML de consultas.
     * O retorno é o mesmo do método {@link #select(String, String, String, String, boolean, long, long, String, long)}.
     * 
     * @param fileConsulta arquivo XML de consultas
     * @param nomeConsulta nome da consulta dentro do arquivo
     * @param where condição do SELECT
     * @param rowini registro inicial; se menor ou igual a zero é usado o da consulta
     * @return o documento XML resultante, ou "" em caso de erro.
	 */

	public String select(String fileConsulta, String nomeConsulta, String where, long rowini) {

		String comando = "";
		DocConsulta docConsulta;
		
		try {
			if(fileConsulta.length() == 0 || nomeConsulta.length() == 0) {
				setErro(-94, "(select) Arquivo ou nome de consulta em branco.");
				return "";			
			}
			else if (!Util.isFullPath(fileConsulta)) {
				fileConsulta = docConfig.getCaminhoConsultas() + File.separator + fileConsulta; 
			}
			else if (!new File(fileConsulta).exists()) {
				setErro(-95, "(select) Arquivo de consulta " + fileConsulta +
						" não pode ser carregado.  Verifique se existe ou está bem formado.");
				return "";			
			}
			
			docConsulta = new DocConsulta(fileConsulta, nomeConsulta);
			if(docConsulta.getOk() ) {
				comando = "SELECT " + docConsulta.getSelect() + " FROM " + 
					docConsulta.getBanco(getNomeAmbiente()) + " WHERE " + where;
				
				if (docConsulta.getMaxrows() > 0) {
					docConfig.setMaxRows(docConsulta.getMaxrows());
				}
				
				if(docConsulta.getSelect().length() <= 0 || docConsulta.getBanco(getNomeAmbiente()).length() <= 0 || where.length() <= 0) {
					setErro(-93, "(select) Comando SELECT inválido: " + comando);
				}
				else {
					return this.select(comando, docConsulta.getFileEstrutura(), 
							docConsulta.getFileXsl(), docConsulta.getFileTipos(), 
							docConsulta.isTransform(), docConfig.getMaxRows(), 
							docConsulta.getQtdRows(), docConsulta.getFileSaida(), 
							(rowini <= 0 ? docConsulta.getRowIni() : rowini));
				}
			}
			else {
				setErro(-92, "(select) Nome de Consulta " + nomeConsulta + " não foi encontrado.");
			}
			
			return "";
		}
		catch (Exception e) {
			setErro(e.hashCode(), "(select) " + e.getMessage());
			return "";
		}
	}


	/**
	 * Executa o comando SELECT através do SQL/ADA retornando no formato padrão XML,
	 * sem arquivo de estrutura, XSL ou tipos.
	 * 
	 * @see #select(String comando, String fileEstrutura, String fileXsl, String fileTipos, boolean bTransform, long maxRows, long qtdRows, String arqsai, long rowini)
	 */

	public String select(String comando) {
		return select(comando, null, null, null, false, 0, 0, null, 0);
	}


	/**
	 * Insere no elemento os pares atributo=valor informados após PARAM no comando.
	 */

	public void insereAtributosParam(Element elemento, String atributos) {

		String[] atributoValor = {"", ""};

		StringTokenizer tokensAtributos;

		if (atributos.length() > 0) {
			tokensAtributos = new StringTokenizer(atributos.trim(), "=", true);
			String atributo = tokensAtributos.nextToken();
			while(tokensAtributos.hasMoreTokens()) {
				atributoValor[0] = (atributo.trim().indexOf(" ")) <= 0 ? atributo : 
					atributo.substring(atributo.trim().lastIndexOf(" ") + 1);

				atributo = tokensAtributos.nextToken();
				atributo = tokensAtributos.nextToken();
				atributoValor[1] = (atributo.trim().lastIndexOf(" ") <= atributo.trim().lastIndexOf("'")) ? atributo :
					atributo.substring(0, atributo.trim().lastIndexOf(" "));
				elemento.setAttribute(atributoValor[0].trim(), atributoValor[1].trim().replaceAll("'|\"", ""));  // pode conter aspas " ou ' para o atributo.
			}
		}
	}


	// pasta do arquivo de configuração seguida do usuário e da conexão
	public String getPrefixoArqSai() {
		return(Util.nomePasta(mCaminhoNomeXMLAdaIConfig) + File.separator + mUsuario + mConexao);
	}


	/**
	 * Executa o INSERT através do SQL/ADA a partir de um documento XML,
	 * informado como texto ou como caminho de arquivo.
	 * 
	 * @param strDoc documento XML ou caminho do arquivo; um caminho parcial é
	 * concatenado à pasta da aplicação
	 * @param countCmt quantidade de registros por commit; zero ou nulo usa 1
	 * @param numFileInsert arquivo de destino do insert
	 */

	public void insert(String strDoc, Integer countCmt, String numFileInsert) {

		try {

			if (!mInicializada) {
				setErro(-99,
						"(insert) Classe não foi inicializada.");
			}
			else {

				if (!mConectada) {
					connect();
				}
				
				if (countCmt == null) {
					countCmt = 0;
				}
				if (numFileInsert == null) {
					numFileInsert = "";
				}
				
				mCountCmt = 1;
				fileInsert = "";
				mRows = 0;

				if (countCmt != 0) {
					mCountCmt = countCmt;
				}

				if (numFileInsert.length() > 0) {
					fileInsert = numFileInsert;
				}

				SAXParserFactory factory = SAXParserFactory.newInstance();
				// entidades externas não são resolvidas
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SaxHandlerInsert saxHandler = new SaxHandlerInsert(this);
				SAXParser reader;
				boolean isFile;
				
				try {

					reader = factory.newSAXParser();
					isFile = !strDoc.substring(0, 1).equals("<");
					if(isFile) {
						if(!Util.isFullPath(strDoc)) {
							strDoc = appPath + File.separator + strDoc;
						}
						reader.parse(new File(strDoc), saxHandler);
					}
					else {
						reader.parse(
								new InputSource(new StringReader(strDoc)), saxHandler);
					}
				}
				catch (Exception e) {
					setErro(e.hashCode(), 
							"(insert) " + e.getMessage());
				}
			}
		}
		catch (Exception e) {
			setErro(e.hashCode(), "(insert) " + e.getMessage());
		}
	}


	/**
	 * Executa o COMMIT.
	 */

	public void commit() {
		
		comando("COMMIT");
		if(mCodigoRetornoSQLAda != 0) {
			setErro(mCodigoRetornoSQLAda, "(commit) Erro no COMMIT: " + mAreaRetornoSQLAda);
		}
	}
	

	private void formataRegSelect(long qtdregs, long rowIni, String outFile) throws IOException {

		String str = "";
		TextBuffer filetemp = null;
		BufferedReader ftr = null;
		int ret;

		if(!DEBUG) {
			for (long i = 1; i < rowIni; i++) {
				SAGetNext(mConexao);
			}

			filetemp = (outFile == null ? new TextBuffer("", false) :
				new TextBuffer(getPrefixoArqSai() + "tmpxml.txt", true));

			for (long i = 1; i <= qtdregs; i++) {
				ret = SAGetNext(mConexao);

				if (ret < 0) {
					mCodigoRetornoSQLAda = ret;
					mAreaRetornoSQLAda = strArea;

					setErro(mCodigoRetornoSQLAda, "(formataRegSelect) Erro do SAGetNext: " + mAreaRetornoSQLAda);

					if (i == 1) {
						filetemp.CloseFile();
						return;
					}
					else {
						// interrompe a leitura
						i = qtdregs + 1;
					}
				}
				else {
					filetemp.putLine(strArea);
				}
			}
		}
		else {
			filetemp = new TextBuffer(getPrefixoArqSai() + "tmpxml.txt", true, true);
		}

		filetemp.CloseFile();
		ftr = filetemp.getInFile();

		docEstrutura.insereAtributos(docEstrutura.getRaiz(), docxml.getRaiz(), docTipos, "");

		while ((str = ftr.readLine()) != null) {
			docEstrutura.FormataRegistroSelect(str, docxml, docTipos, descricaoCampos);
		}
		filetemp.CloseFile();
		
		docxml.gravaDoc();

	}


	/**
	 * Preenche o vector descricaoCampos com os campos do comando SELECT e suas
	 * posições na área de retorno do SQL/ADA.
	 * 
	 * @see #select(String comando, String fileEstrutura, String fileXsl, String fileTipos, boolean bTransform, long maxRows, long qtdRows, String arqsai, long rowini)
	 */
	
	private void preencheDescricaoCamposSelect(String comando) {
		int posIniCampos = comando.indexOf(" ") + 1;
		int posFimCampos = comando.indexOf("FROM") - 1;
		String strCampos = comando.substring(posIniCampos, posFimCampos);
		String strAreaCampos;
		strcampos = strCampos.split(" ");
		strAreaCampos = mAreaRetornoSQLAda.substring(0, mAreaRetornoSQLAda.indexOf("."));
		descricaoCampos.clear();
		
		int posAtualRetornoAdabas = 6;
		for (int i = 0; i < strcampos.length; i++) {
			String strAposCampo = strcampos[i].substring(2);
			DimCampoAdabas dimensaoCampo;
			int numeroValores;
			if (strAposCampo.indexOf("/X") > 0) {
				strAposCampo = strAposCampo.substring(0, strAposCampo.indexOf("/X"));
			}
			dimensaoCampo = (strcampos[i].length() <=4 ? new DimCampoAdabas() :
				new DimCampoAdabas(strAposCampo));
			numeroValores = dimensaoCampo.getArea();

			for (int k = 0; k < numeroValores; k++) {
				descricaoCampos.addElement(new DescricaoCampoAdabas(strcampos[i], 
						strAreaCampos, dimensaoCampo, posAtualRetornoAdabas));
				posAtualRetornoAdabas += 6;
			}
		}
	}
	
	/**
	 * Gera o SELECT com todos os campos do arquivo ADABAS a partir do seu layout,
	 * em substituição ao SELECT *.
	 * 
	 * @see #select(String comando)
	 * @return o comando SELECT gerado, ou o comando original se o layout não foi obtido.
	 */

	private String geraSelectAll(String cmd) {

		int j;
		int periodico;
		String comando;
		String arquivoAdabas = cmd.substring(14, 21);

		j = preencheDescricaoCamposAll(arquivoAdabas);

		if (j > 0) {
			periodico = -1;
			comando = "SELECT ";

			for (int i = 0; i < j; i++) {

				DescricaoCampoAdabas descricaoCampo = (DescricaoCampoAdabas) descricaoCampos.get(i);

				if(descricaoCampo.getNivel() == 1) {

					if(descricaoCampo.getTamanho() > 0) {
						// campo singular normal ou "multiple-valor"
						periodico = -1;

						if (!descricaoCampo.isIssuperdescritor()) {

							comando = comando + descricaoCampo.getNome();

							if(descricaoCampo.getTipoOcorrencia().equals("M") ||
									descricaoCampo.getTipoOcorrencia().equals("P")) {
									comando = comando + "001-010";
							}
							comando = comando + " ";
						}

					}
					else if(descricaoCampo.getTipoOcorrencia().equals("P")) {
						// grupo de campos periodicos
						periodico = i;
					}
				}
				else if (descricaoCampo.getNivel() == 2) {
					if(descricaoCampo.getTamanho() > 0) {
						comando = comando + descricaoCampo.getNome();

						if(descricaoCampo.getTipoOcorrencia().equals("M")) {
							comando = comando + (periodico < 0 ? "001-010" : "001-010(001-010)");
						}
						else if(descricaoCampo.getTipoOcorrencia().equals("P") && 
								(periodico >= 0)) {
							// origem periodico
							comando = comando + "001-010";
						}
						comando = comando + " ";
					}
				}
			}

			return (comando + cmd.substring(9, cmd.length()));
		}
		else {
			return cmd;
		}
	}


	/**
	 * Metodo que preenche o vector declarado na classe com os campos descritos no layout
	 * do arquivo ADABAS (GETSET LAYOUT).
	 * 
	 * @param file o nome lógico do adabas de acordo com o comando select
	 * @return qdade de campos encontrados no vector
	 */
	
	public int preencheDescricaoCamposAll(String file) {

		DescricaoCampoAdabas campo;
		descricaoCampos.clear();
		String comando = comando("GETSET LAYOUT " + file + " ALL");

		try {
		  try {	
			if(comando.length() > 0) {

				comando = comando.substring(0, comando.indexOf("."));

				for(int i = 0; i < comando.length(); i = i+9) {
					campo = new DescricaoCampoAdabas(comando.substring(i, i+9));
					descricaoCampos.addElement(campo);
				}

			}
		}
		catch (Exception e) {
			e.printStackTrace();
			descricaoCampos.clear();
		}
		}
		finally {
			return descricaoCampos.size();
		}
	}


	/**
	 * Gera o XML a partir do texto de acordo com o arquivo de estrutura informado.
	 * 
	 * @param strTexto texto ou, se isFile for true, caminho do arquivo texto
	 * @param fileEstrutura arquivo de estrutura que define o formato do xml a ser retornado
	 * @param isFile true se strTexto é um caminho de arquivo
	 * @return texto no padrão XML gerado, ou "" em caso de erro
	 */

	public String textoXml(String strTexto, String fileEstrutura, boolean isFile){
		
		TextBuffer tb;
		String result = "";
		try {
		  try {	
			if(isFile) {
				tb = new TextBuffer(strTexto, true, true);
				strTexto =  tb.getTexto();
			}
			
			DocFileEstrutura docEstrutura;
			
			if(strTexto.length() != 0) {
				docEstrutura = new DocFileEstrutura(fileEstrutura);
				
				if (docEstrutura.getOk()) {
					result = docEstrutura.FormataTexto2Xml(strTexto, this.docConfig);
				}
			}
		}
		catch (Exception e) {
			setErro(e.hashCode(), "(TextoXml) " + e.getLocalizedMessage());
		}
		}
		finally {
			return result;	
		}
	}
	
	
	
	/**
	 * Exclui os registros selecionados pela condição, executando um COMMIT
	 * a cada countCmt registros.
	 * 
	 *@param numFile Arquivo de origem
	 *@param where Condicao a ser utilizada no select
	 *@param countCmt Quantidade de registros por commit
	 */

	public void delete(String numFile, String where, int countCmt) {

		String isns;
		String comando;
		String campoNome;
		DomDocument docIsns = null;
		Element root;
		NodeList rowList, fieldList;
		Element linha;
		Element campo;
		long delCount;
		
		try {
			int i, j;
			docIsns = new DomDocument(select("SELECT ISN FROM " + numFile + " WHERE " + where));
			isns = "";
			delCount = 0;
			if(!docIsns.getOk()) {
				setErro(-96, "(delete) documento XML resultante do SELECT está mal formado.");
			}
			else {
				root = docIsns.getDomDoc().getDocumentElement();
				rowList = root.getChildNodes();

				comando = "DELETE FROM " + numFile;
				for (i = 0; i < rowList.getLength(); i++) {
					
					if (rowList.item(i).getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					linha = (Element) rowList.item(i);
					fieldList = linha.getChildNodes();
					
					for (j = 0; j < fieldList.getLength(); j++) {
						if (fieldList.item(j).getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						campo = (Element) fieldList.item(j);
						campoNome = campo.getNodeName();
						
						if (campoNome.equals("ISN")) {
							isns = isns + " " + campo.getTextContent();
							
							delCount++;
							
							if (delCount == countCmt) {
								comando(comando + isns);
								
								if(mCodigoErro != 0) {
									return;
								}
								
								commit();
								if(mCodigoErro != 0) {
									return;
								}
								
								delCount = 0;
								isns = "";
							}
						}
					}
				}
				
				if(delCount > 0) {
					comando(comando + isns);
					if(mCodigoErro != 0) {
						return;
					}
					
					commit();
					if(mCodigoErro != 0) {
						return;
					}
					
					delCount = 0;
					isns = "";
				}
			}
		}
		catch (Exception e) {
			setErro(e.hashCode(), "(delete) " + e.getLocalizedMessage());
		}
	}


	/**
	 * Gera mensagem de erro.
	 * 
	 * @return string de erro
	 */
	
	private String strErro() {

		return strMetodoErro + ": " + strArea +
		" - " + strException + ": " + strMsgErro;
	}

	public static void setAppPath(String pasta) {
		appPath = pasta;
	}

	public static String getAppPath() {
		return appPath;
	}

	public static String getDescricaoErro() {
		return mDescricaoErro;
	}

	public static void setDescricaoErro(String d) {
		mDescricaoErro = d;
	}

	public static int getCodigoErro() {
		return mCodigoErro;
	}

	public static void setCodigoErro(int e) 	{
		mCodigoErro = e;
	}

	public static void setErro(int e, String d) {
		mCodigoErro = e;
		mDescricaoErro = d;
	}

	public String getNomeAmbiente() {
		return mNomeAmbiente;
	}

	public int getCodigoRetornoSQLAda() {
		return mCodigoRetornoSQLAda;
	}

	public String getAreaRetornoSQLAda() {
		return mAreaRetornoSQLAda;
	}

	public String getParameter() {
		return mParameter;
	}


	public long getRows() {
		return mRows;
	}


	public int getCmtTotal() {
		return mCmtTotal;
	}

	public void setCmtTotal(int cmtTotal) {
		this.mCmtTotal = cmtTotal;
	}

	public int getCountCmt() {
		return mCountCmt;
	}

	public void setCountCmt(int countCmt) {
		this.mCountCmt = countCmt;
	}

	public String getFileInsert() {
		return fileInsert;
	}

	public void setFileInsert(String fileInsert) {
		this.fileInsert = fileInsert;
	}

	public void setRows(long rows) {
		this.mRows = rows;
	}

	public Vector getDescricaoCampos() {
		return descricaoCampos;
	}

	public String getCaminhoConfig() {
		return mCaminhoNomeXMLAdaIConfig;
	}


	public String getUsuario() {
		return mUsuario;
	}

	public int getConexao() {
		return mConexao;
	}
	
	public String getVersao() {
		return versao;
	}
	
	private final String versao = "1.0";
	private final String cXMLAdaIConfig = "XMLAdaI_Config.xml";
	private final String cAmbienteDefault = "DESENVOLVIMENTO";
	private final short cTAM_BUFFER = 32765;
	private final byte cMAX_ROWS = 100;
	private String mCaminhoNomeXMLAdaIConfig;
	private String mUsuario;
	private String mSenha;
	private String mPerfil;
	private String mIP;
	private int mConexao;
	private String mParameter;
	private String mAmbiente;
	private String mNomeAmbiente;
	private static int mCodigoErro;
	private static String mDescricaoErro;
	private static String appPath;
	private int mCodigoRetornoSQLAda;
	private String mAreaRetornoSQLAda; 
	private long mRows;
	private int mCountCmt; //default = 1
	private int mCmtAtual;
	private int mCmtTotal;
	private String fileInsert;
	private boolean mInicializada;
	private boolean mConectada;
	private Vector descricaoCampos;
	private String[] strcampos;
	private DocFileEstrutura docEstrutura;
	private DocTipos docTipos;
	private DocConfig docConfig;
	private DomDocument docxml;
}
