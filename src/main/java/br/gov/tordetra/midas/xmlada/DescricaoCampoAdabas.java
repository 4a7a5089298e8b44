/*
 * Describes one field of an Adabas file layout. It is built either by parsing a fixed-width
 * nine-character descriptor or by reading size and type from an area string at a given offset. The
 * second constructor shares a DimCampoAdabas with its caller. Each call reads the current grid
 * position into coord and then advances it, so successive fields built with the same dimension
 * object get consecutive coordinates.
 */
package br.gov.tordetra.midas.xmlada;

//******************************************************************************************
//**************************** DescricaoCampo **********************************************
//******************************************************************************************
public class DescricaoCampoAdabas{

    private String nome;
    private String tipo;
    private int tamanho;
    private int nivel;
    private boolean isdescritor;
    private String tipoOcorrencia;
    private boolean issuperdescritor;
    private int superInicio;
    private int superFim;
    private int link;
    /**
     * Stays empty unless the second constructor receives a name longer than four characters.
     */
    private String coord = "";

    /**
     * Posição 1: nível do campo, ou 'C'/'S' para superdescritor; 2 a 3: nome do campo.
     * Para 'C': 4 a 6 início e 7 a 9 fim do superdescritor.
     * Demais: 4 tipo do campo, 5 descritor ('D') ou não, 6 tipo de ocorrência, 7 a 9 tamanho.
     */
    public DescricaoCampoAdabas(String descricaoCampo) {
        super();
        // Characters 1 and 2 form the name in every branch. The string needs at least nine
        // characters, or substring throws StringIndexOutOfBoundsException, and a non-numeric
        // level, position or size throws NumberFormatException.
        nome = descricaoCampo.substring(1, 3);
        // A 'C' entry records only its start and end positions, so tipo and tipoOcorrencia stay
        // null and tamanho and nivel stay 0.
        if (descricaoCampo.substring(0, 1).equals("C")) {
            issuperdescritor = true;
            superInicio = Integer.parseInt(descricaoCampo.substring(3, 6));
            superFim = Integer.parseInt(descricaoCampo.substring(6, 9));
        } else if (descricaoCampo.substring(0, 1).equals("S")) {
            // 'S' entries are flagged as superdescriptors but their remaining characters are
            // parsed like an ordinary field, with nivel left at 0.
            issuperdescritor = true;
            tipo = descricaoCampo.substring(3, 4);
            isdescritor = descricaoCampo.substring(4, 5).equals("D");
            tipoOcorrencia = descricaoCampo.substring(5, 6);
            tamanho = Integer.parseInt(descricaoCampo.substring(6, 9));
        } else {
            nivel = Integer.parseInt(descricaoCampo.substring(0, 1));
            tipo = descricaoCampo.substring(3, 4);
            isdescritor = descricaoCampo.substring(4, 5).equals("D");
            tipoOcorrencia = descricaoCampo.substring(5, 6);
            tamanho = Integer.parseInt(descricaoCampo.substring(6, 9));
        }
    }

    public DescricaoCampoAdabas(String nomeCampo, String strAreaCampos, DimCampoAdabas dimensaoCampo, int inicioArea) {
        // Only the exact name "ISN" keeps three characters; any other name is cut to its first
        // two, so it must have at least two characters.
        nome = (nomeCampo.equals("ISN") ? nomeCampo.substring(0, 3) : nomeCampo.substring(0, 2));
        if (nomeCampo.length() > 4) {
            switch (dimensaoCampo.getDimensao()) {
                case 2:
                    coord = dimensaoCampo.getInicioX() + "," + dimensaoCampo.getInicioY();
                    break;
                default:
                    coord = String.valueOf(dimensaoCampo.getInicioX());
                    break;
            }
        }
        // Steps through the grid row by row and runs even when coord was not set. With X at 1 and
        // Y running from 1 to 2, the first call yields "1,1" and moves Y to 2. The second yields
        // "1,2" and moves Y to 3, which exceeds fimY, so X becomes 2 and Y returns to its parsed
        // starting value.
        dimensaoCampo.setInicioY(dimensaoCampo.getInicioY() + 1);
        if (dimensaoCampo.getInicioY() > dimensaoCampo.getFimY()) {
            dimensaoCampo.setInicioX(dimensaoCampo.getInicioX() + 1);
            dimensaoCampo.setInicioY();
        }

        // Size is the three digits starting at inicioArea, and the type is the single character at
        // inicioArea + 4, skipping one character in between. For inicioArea 10 that reads
        // characters 10 to 12 and character 14.
        tamanho = Integer.parseInt(strAreaCampos.substring(inicioArea, inicioArea + 3));
        tipo = strAreaCampos.substring(inicioArea + 4, inicioArea + 5);
    }

    public String getCoord() {
        return coord;
    }

    public boolean isIsdescritor() {
        return isdescritor;
    }

    public boolean isIssuperdescritor() {
        return issuperdescritor;
    }

    public int getLink() {
        return link;
    }

    public int getNivel() {
        return nivel;
    }

    public String getNome() {
        return nome;
    }

    public int getSuperFim() {
        return superFim;
    }

    public int getSuperInicio() {
        return superInicio;
    }

    public int getTamanho() {
        return tamanho;
    }

    public String getTipo() {
        return tipo;
    }

    public String getTipoOcorrencia() {
        return tipoOcorrencia;
    }

    public void setCoord(String valor) {
        coord = valor;
    }

    public void setIsdescritor(boolean valor) {
        isdescritor = valor;
    }

    public void setIssuperdescritor(boolean valor) {
        issuperdescritor = valor;
    }

    public void setLink(int valor) {
        link = valor;
    }

    public void setNivel(int valor) {
        nivel = valor;
    }

    public void setNome(String valor) {
        nome = valor;
    }

    public void setSuperFim(int valor) {
        superFim = valor;
    }

    public void setSuperInicio(int valor) {
        superInicio = valor;
    }

    public void setTamanho(int valor) {
        tamanho = valor;
    }

    public void setTipo(String valor) {
        tipo = valor;
    }

    public void setTipoOcorrencia(String valor) {
        tipoOcorrencia = valor;
    }

}
