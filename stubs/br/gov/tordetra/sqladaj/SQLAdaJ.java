/*
 * Substituto do binding SQL/ADA do fabricante (um gateway nativo para o Adabas), que não pode ser
 * obtido aqui. Guarda cada arquivo Adabas F como texto na pasta de dados (propriedade de sistema
 * sqladaj.dados, senão a pasta de trabalho): F.layout, um descritor de 9 caracteres por linha, e
 * F.dat, um registro por linha com ISN=n e os valores CAMPO=valor separados por tabulação.
 * Atende SELECT, GETSET LAYOUT, INSERT, DELETE, COMMIT e SET PARAMETER; o IP só é guardado,
 * nada é discado. As alterações ficam na conexão até o COMMIT.
 */
package br.gov.tordetra.sqladaj;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLAdaJ {

	public String strArea = "";
	public String strMetodoErro = "";
	public String strException = "";
	public String strMsgErro = "";

	/** NN, NNxxx, NNxxx-yyy, NNxxx(yyy), NNxxx(yyy-zzz), NNxxx-yyy(zzz), NNxxx-yyy(zzz-www), ISN; com /X opcional. */
	private static final Pattern CAMPO = Pattern.compile(
			"(ISN|\\w\\w)(?:(\\d{3})(?:-(\\d{3}))?(?:\\((\\d{3})(?:-(\\d{3}))?\\))?)?(/X)?");
	private static final List<String> OPERADORES = List.of("=", "<>", "<", ">", "<=", ">=");
	private static int proximaConexao = 0;
	private final Map<Integer, Conexao> conexoes = new HashMap<>();

	private record Token(String texto, boolean literal) {}

	private record Coluna(String chave, char tipo, int tamanho, boolean hex) {}

	private static class Arquivo {
		final Map<String, String> layout = new LinkedHashMap<>();
		final List<Map<String, String>> registros = new ArrayList<>();
	}

	private static class Conexao {
		String ip;
		final Map<String, Arquivo> alterados = new HashMap<>();
		final List<String> selecionados = new ArrayList<>();
		int proximo;
	}

	public SQLAdaJ() {
	}

	public int SAConnect(String usuario, String senha, String perfil, String ip) {
		Conexao conexao = new Conexao();
		conexao.ip = ip;
		conexoes.put(proximaConexao, conexao);
		strArea = "";
		return proximaConexao++;
	}

	public int SADisconnect(int conexao) {
		if (conexoes.remove(conexao) == null) {
			return erro("SADisconnect", new IllegalArgumentException("Conexão " + conexao + " não existe."));
		}
		strArea = "";
		return 0;
	}

	public int SACommand(int conexao, String comando) {
		try {
			Conexao c = conexao(conexao);
			List<Token> t = tokens(comando);
			strArea = "";
			switch (palavra(t, 0)) {
				case "SELECT":
					return select(c, t);
				case "GETSET":
					if (t.size() != 4 || !palavra(t, 1).equals("LAYOUT") || !palavra(t, 3).equals("ALL")) {
						break;
					}
					Arquivo a = arquivo(c, t.get(2).texto());
					strArea = String.join("", a.layout.values()) + ".";
					return a.layout.size();
				case "INSERT":
					return insert(c, t);
				case "DELETE":
					return delete(c, t);
				case "COMMIT":
					return commit(c);
				case "SET":
					if (palavra(t, 1).equals("PARAMETER")) {
						return 0;
					}
			}
			throw new IllegalArgumentException("Comando inválido: " + comando);
		}
		catch (Exception e) {
			return erro("SACommand", e);
		}
	}

	public int SAGetNext(int conexao) {
		try {
			Conexao c = conexao(conexao);
			if (c.proximo >= c.selecionados.size()) {
				throw new IllegalStateException("Fim dos registros selecionados.");
			}
			strArea = c.selecionados.get(c.proximo++);
			return 0;
		}
		catch (Exception e) {
			return erro("SAGetNext", e);
		}
	}

	private int erro(String metodo, Exception e) {
		strArea = e.getMessage();
		strMetodoErro = metodo;
		strException = e.getClass().getSimpleName();
		strMsgErro = e.getMessage();
		return -1;
	}

	private Conexao conexao(int conexao) {
		Conexao c = conexoes.get(conexao);
		if (c == null) {
			throw new IllegalArgumentException("Conexão " + conexao + " não existe.");
		}
		return c;
	}

	/** SELECT campos FROM F [WHERE cond [AND cond]...] */
	private int select(Conexao c, List<Token> t) throws IOException {
		int from = 1;
		while (from < t.size() && !palavra(t, from).equals("FROM")) {
			from++;
		}
		if (from < 2 || from + 1 >= t.size()) {
			throw new IllegalArgumentException("SELECT mal formado.");
		}
		Arquivo a = arquivo(c, t.get(from + 1).texto());
		List<Coluna> colunas = new ArrayList<>();
		for (int i = 1; i < from; i++) {
			colunas(a, t.get(i), colunas);
		}
		Predicate<Map<String, String>> condicao = condicao(a, t, from + 2);

		StringBuilder area = new StringBuilder();
		int tamanhoRegistro = 0;
		for (Coluna coluna : colunas) {
			area.append(String.format("%03d %c ", coluna.tamanho(), coluna.tipo()));
			tamanhoRegistro += coluna.tamanho();
		}
		strArea = String.format("%04d  ", tamanhoRegistro) + area + ".";

		c.selecionados.clear();
		c.proximo = 0;
		for (Map<String, String> registro : a.registros) {
			if (condicao.test(registro)) {
				StringBuilder linha = new StringBuilder();
				for (Coluna coluna : colunas) {
					linha.append(formata(registro.getOrDefault(coluna.chave(), ""), coluna));
				}
				c.selecionados.add(linha.toString());
			}
		}
		return c.selecionados.size();
	}

	/** Acrescenta as colunas do campo na ordem dos valores: X a X, Y dentro de X. */
	private static void colunas(Arquivo a, Token campo, List<Coluna> colunas) {
		Matcher m = campo(campo);
		String nome = m.group(1);
		String descritor = descritor(a, nome);
		boolean hex = m.group(6) != null;
		char tipo = descritor.charAt(3);
		int tamanho = Integer.parseInt(descritor.substring(6, 9)) * (hex ? 2 : 1);
		if (m.group(2) == null) {
			colunas.add(new Coluna(nome, tipo, tamanho, hex));
			return;
		}
		int fimX = Integer.parseInt(m.group(m.group(3) == null ? 2 : 3));
		for (int x = Integer.parseInt(m.group(2)); x <= fimX; x++) {
			if (m.group(4) == null) {
				colunas.add(new Coluna(String.format("%s%03d", nome, x), tipo, tamanho, hex));
				continue;
			}
			int fimY = Integer.parseInt(m.group(m.group(5) == null ? 4 : 5));
			for (int y = Integer.parseInt(m.group(4)); y <= fimY; y++) {
				colunas.add(new Coluna(String.format("%s%03d(%03d)", nome, x, y), tipo, tamanho, hex));
			}
		}
	}

	private static Matcher campo(Token campo) {
		Matcher m = CAMPO.matcher(campo.texto());
		if (campo.literal() || !m.matches()) {
			throw new IllegalArgumentException("Campo mal formado: " + campo.texto());
		}
		return m;
	}

	/** O descritor do layout; o ISN é numérico de 10 posições. */
	private static String descritor(Arquivo a, String nome) {
		String descritor = nome.equals("ISN") ? "0ISN  010" : a.layout.get(nome);
		if (descritor == null) {
			throw new IllegalArgumentException("Campo " + nome + " não existe no arquivo.");
		}
		return descritor;
	}

	private static String formata(String valor, Coluna coluna) {
		if (coluna.hex()) {
			return HexFormat.of().withUpperCase().formatHex(
					ajusta(valor, ' ', coluna.tamanho() / 2, false).getBytes(StandardCharsets.ISO_8859_1));
		}
		return numerico(coluna.tipo()) ? ajusta(valor, '0', coluna.tamanho(), true)
				: ajusta(valor, ' ', coluna.tamanho(), false);
	}

	private static boolean numerico(char tipo) {
		return "NUPF".indexOf(tipo) >= 0;
	}

	private static String ajusta(String valor, char enchimento, int tamanho, boolean direita) {
		if (valor.length() >= tamanho) {
			return direita ? valor.substring(valor.length() - tamanho) : valor.substring(0, tamanho);
		}
		String resto = String.valueOf(enchimento).repeat(tamanho - valor.length());
		return direita ? resto + valor : valor + resto;
	}

	/** WHERE campo op valor [AND campo op valor]...; um campo múltiplo atende se um dos valores atende. */
	private static Predicate<Map<String, String>> condicao(Arquivo a, List<Token> t, int i) {
		Predicate<Map<String, String>> condicao = registro -> true;
		if (i == t.size()) {
			return condicao;
		}
		if (!palavra(t, i).equals("WHERE")) {
			throw new IllegalArgumentException("Esperado WHERE: " + t.get(i).texto());
		}
		for (i++; ; i += 4) {
			if (i + 2 >= t.size() || !OPERADORES.contains(t.get(i + 1).texto())) {
				throw new IllegalArgumentException("Condição mal formada no WHERE.");
			}
			String nome = t.get(i).texto();
			String operador = t.get(i + 1).texto();
			String valor = t.get(i + 2).texto();
			boolean numerico = numerico(descritor(a, campo(t.get(i)).group(1)).charAt(3));
			if (numerico) {
				numero(valor);
			}
			condicao = condicao.and(registro -> registro.entrySet().stream().anyMatch(e ->
					(e.getKey().equals(nome) || e.getKey().startsWith(nome)
							&& Character.isDigit(e.getKey().charAt(nome.length())))
					&& compara(e.getValue(), operador, valor, numerico)));
			if (i + 3 == t.size()) {
				return condicao;
			}
			if (!palavra(t, i + 3).equals("AND")) {
				throw new IllegalArgumentException("Esperado AND: " + t.get(i + 3).texto());
			}
		}
	}

	private static boolean compara(String valor, String operador, String literal, boolean numerico) {
		int c = numerico ? numero(valor).compareTo(numero(literal)) : valor.compareTo(literal);
		switch (operador) {
			case "=": return c == 0;
			case "<>": return c != 0;
			case "<": return c < 0;
			case ">": return c > 0;
			case "<=": return c <= 0;
			default: return c >= 0;
		}
	}

	private static BigDecimal numero(String valor) {
		return new BigDecimal(valor.isBlank() ? "0" : valor.trim());
	}

	/** INSERT INTO F (campo, ...) VALUES ('valor', ...): um registro novo com o próximo ISN. */
	private int insert(Conexao c, List<Token> t) throws IOException {
		List<Token> campos = new ArrayList<>();
		List<Token> valores = new ArrayList<>();
		if (!palavra(t, 1).equals("INTO") || t.size() < 3) {
			throw new IllegalArgumentException("INSERT mal formado.");
		}
		int i = lista(t, 3, campos);
		if (!palavra(t, i).equals("VALUES") || lista(t, i + 1, valores) != t.size() 
				|| campos.size() != valores.size()) {
			throw new IllegalArgumentException("INSERT mal formado.");
		}
		Arquivo a = arquivo(c, t.get(2).texto());
		long isn = 0;
		for (Map<String, String> registro : a.registros) {
			isn = Math.max(isn, Long.parseLong(registro.get("ISN")));
		}
		Map<String, String> registro = new LinkedHashMap<>();
		registro.put("ISN", String.valueOf(isn + 1));
		for (int k = 0; k < campos.size(); k++) {
			List<Coluna> colunas = new ArrayList<>();
			colunas(a, campos.get(k), colunas);
			if (colunas.size() != 1) {
				throw new IllegalArgumentException("Campo com mais de um valor: " + campos.get(k).texto());
			}
			String valor = valores.get(k).texto();
			if (colunas.get(0).hex()) {
				valor = new String(HexFormat.of().parseHex(valor), StandardCharsets.ISO_8859_1);
			}
			registro.put(colunas.get(0).chave(), valor.stripTrailing());
		}
		a.registros.add(registro);
		c.alterados.put(t.get(2).texto(), a);
		return (int) (isn + 1);
	}

	/** Lê "( item, item ... )" a partir de i e devolve a posição seguinte. */
	private static int lista(List<Token> t, int i, List<Token> itens) {
		if (!simbolo(t, i, "(")) {
			throw new IllegalArgumentException("Esperado (.");
		}
		do {
			if (++i >= t.size()) {
				throw new IllegalArgumentException("Lista sem ).");
			}
			itens.add(t.get(i++));
		} while (simbolo(t, i, ","));
		if (!simbolo(t, i, ")")) {
			throw new IllegalArgumentException("Esperado ).");
		}
		return i + 1;
	}

	/** DELETE FROM F isn isn ... */
	private int delete(Conexao c, List<Token> t) throws IOException {
		if (!palavra(t, 1).equals("FROM") || t.size() < 4) {
			throw new IllegalArgumentException("DELETE mal formado.");
		}
		Arquivo a = arquivo(c, t.get(2).texto());
		Set<Long> isns = new HashSet<>();
		for (Token isn : t.subList(3, t.size())) {
			isns.add(Long.parseLong(isn.texto().trim()));
		}
		int antes = a.registros.size();
		a.registros.removeIf(registro -> isns.contains(Long.parseLong(registro.get("ISN"))));
		c.alterados.put(t.get(2).texto(), a);
		return antes - a.registros.size();
	}

	private int commit(Conexao c) throws IOException {
		for (Map.Entry<String, Arquivo> alterado : c.alterados.entrySet()) {
			List<String> linhas = new ArrayList<>();
			for (Map<String, String> registro : alterado.getValue().registros) {
				List<String> pares = new ArrayList<>();
				registro.forEach((chave, valor) -> pares.add(chave + "=" + valor));
				linhas.add(String.join("\t", pares));
			}
			Files.write(dados(alterado.getKey(), ".dat").toPath(), linhas);
		}
		c.alterados.clear();
		return 0;
	}

	private static File dados(String arquivo, String extensao) {
		return new File(System.getProperty("sqladaj.dados", "."), arquivo + extensao);
	}

	/** O arquivo como alterado nesta conexão, ou como está na pasta de dados. */
	private static Arquivo arquivo(Conexao c, String nome) throws IOException {
		Arquivo a = c.alterados.get(nome);
		if (a != null) {
			return a;
		}
		File layout = dados(nome, ".layout");
		if (!layout.isFile()) {
			throw new IllegalArgumentException("Arquivo " + nome + " não existe.");
		}
		a = new Arquivo();
		for (String linha : Files.readAllLines(layout.toPath())) {
			if (linha.length() >= 9) {
				a.layout.put(linha.substring(1, 3), linha.substring(0, 9));
			}
		}
		File dat = dados(nome, ".dat");
		for (String linha : dat.isFile() ? Files.readAllLines(dat.toPath()) : List.<String>of()) {
			if (linha.length() > 0) {
				Map<String, String> registro = new LinkedHashMap<>();
				for (String par : linha.split("\t")) {
					registro.put(par.substring(0, par.indexOf('=')), par.substring(par.indexOf('=') + 1));
				}
				a.registros.add(registro);
			}
		}
		return a;
	}

	private static String palavra(List<Token> t, int i) {
		return (i < t.size() && !t.get(i).literal()) ? t.get(i).texto().toUpperCase() : "";
	}

	private static boolean simbolo(List<Token> t, int i, String simbolo) {
		return i < t.size() && !t.get(i).literal() && t.get(i).texto().equals(simbolo);
	}

	/**
	 * Separa o comando em palavras, literais entre aspas simples (com '' dentro), operadores e
	 * os símbolos "(", ")" e ","; os parênteses de um índice como EE001(002) ficam na palavra.
	 */
	private static List<Token> tokens(String comando) {
		List<Token> tokens = new ArrayList<>();
		int i = 0;
		while (i < comando.length()) {
			char ch = comando.charAt(i);
			int inicio = i;
			if (Character.isWhitespace(ch)) {
				i++;
			}
			else if (ch == '\'') {
				StringBuilder valor = new StringBuilder();
				for (i++; i < comando.length(); i++) {
					if (comando.charAt(i) == '\'') {
						if (!comando.startsWith("''", i)) {
							break;
						}
						i++;
					}
					valor.append(comando.charAt(i));
				}
				if (i++ >= comando.length()) {
					throw new IllegalArgumentException("Literal sem aspa final: " + comando);
				}
				tokens.add(new Token(valor.toString(), true));
			}
			else if ("(),".indexOf(ch) >= 0) {
				tokens.add(new Token(String.valueOf(ch), false));
				i++;
			}
			else if ("=<>".indexOf(ch) >= 0) {
				while (i < comando.length() && "=<>".indexOf(comando.charAt(i)) >= 0) {
					i++;
				}
				tokens.add(new Token(comando.substring(inicio, i), false));
			}
			else {
				int nivel = 0;
				for (; i < comando.length(); i++) {
					ch = comando.charAt(i);
					if (Character.isWhitespace(ch) || ",=<>'".indexOf(ch) >= 0 || (ch == ')' && nivel == 0)) {
						break;
					}
					nivel += (ch == '(') ? 1 : (ch == ')') ? -1 : 0;
				}
				tokens.add(new Token(comando.substring(inicio, i), false));
			}
		}
		return tokens;
	}
}
