/*
 * Holds the start and end of a one- or two-dimensional range in X and Y, parsed from fixed-width
 * text whose length selects the layout. It also serves as a cursor: DescricaoCampoAdabas reads and
 * advances inicioX and inicioY. Meanwhile xInicial and yInicial keep the parsed starting values,
 * so the no-argument setters can rewind to them.
 */
package br.gov.tordetra.midas.xmlada;

public class DimCampoAdabas {

    private int inicioX;
	private int xInicial;
    private int inicioY;
	private int yInicial;
    private int fimX;
    private int fimY;
    private int dimensao;
    private int area;

public DimCampoAdabas() {
	this.setInicioX(1);
	this.setFimX(1);
	this.setInicioY(1);
	this.setFimY(1);
	this.setDimensao(1);
	this.setArea();
	this.xInicial=this.getInicioX();
	this.yInicial=this.getInicioY();
}
public DimCampoAdabas(String texto) {

	switch (texto.length()) {
		case 3:
				// A length other than 3, 7, 8, 12 or 16 matches no case, leaving every bound and
				// dimensao at 0 and the area at 1.
				this.setInicioX(Integer.parseInt(texto.substring(0, 3)));
				this.setFimX(this.getInicioX());
				this.setInicioY(1);
				this.setFimY(1);
				this.setDimensao(1);
			break;

		case 7:
				this.setInicioX(Integer.parseInt(texto.substring(0, 3)));
				this.setFimX(Integer.parseInt(texto.substring(4, 7)));
				this.setInicioY(1);
				this.setFimY(1);
				this.setDimensao(1);
			break;

		case 8:
				this.setInicioX(Integer.parseInt(texto.substring(0, 3)));
				this.setFimX(this.getInicioX());
				this.setInicioY(Integer.parseInt(texto.substring(4, 7)));
				this.setFimY(this.getInicioY());
				this.setDimensao(2);
			break;

		case 12:
			
			if(texto.indexOf("(")==3){
				this.setInicioX(Integer.parseInt(texto.substring(0, 3)));
				this.setFimX(this.getInicioX());
				this.setInicioY(Integer.parseInt(texto.substring(4, 7)));
				this.setFimY(Integer.parseInt(texto.substring(8, 11)));
				this.setDimensao(2);
				break;
			}else if(texto.indexOf("(")==7){
				this.setInicioX(Integer.parseInt(texto.substring(0, 3)));
				this.setFimX(Integer.parseInt(texto.substring(4, 7)));
				this.setInicioY(Integer.parseInt(texto.substring(8, 11)));
				this.setFimY(this.getInicioY());
				this.setDimensao(2);
				break;
				}
			// sem "(" na posição 4 ou 8, segue para o formato de 16 caracteres

		case 16:	
				this.setInicioX(Integer.parseInt(texto.substring(0, 3)));
				this.setFimX(Integer.parseInt(texto.substring(4, 7)));
				this.setInicioY(Integer.parseInt(texto.substring(8, 11)));
				this.setFimY(Integer.parseInt(texto.substring(12, 15)));
				this.setDimensao(2);
			break;

	}

	// Area is computed once from the parsed bounds; for example, X 1 to 3 and Y 2 to 5 give 3 * 4
	// = 12. Later setter calls do not recompute it.
	this.setArea();
	// Captured after parsing so that later cursor moves can still be rewound to the starting
	// point.
	this.xInicial=this.getInicioX();
	this.yInicial=this.getInicioY();
}
public void setInicioX(int inicioX) {
	this.inicioX = inicioX;
}
/**
 * Rewinds to the starting value, 1 after the no-argument constructor.
 */
public void setInicioX() {
	inicioX = xInicial;
}
public int getInicioX() {
	return inicioX;
}
public void setInicioY(int inicioY) {
	this.inicioY = inicioY;
}
public void setInicioY() {
	inicioY = yInicial;
}


public int getInicioY() {
	return inicioY;
}
public void setFimX(int fimX) {
	this.fimX = fimX;
}


public int getFimX() {
	return fimX;
}
public void setFimY(int fimY) {
	this.fimY = fimY;
}

public int getFimY() {
	return fimY;
}


public void setDimensao(int dimensao) {
	this.dimensao = dimensao;
}


public int getDimensao() {
	return dimensao;
}

public int getArea() {
	return area;
}
public void setArea() {
	this.area = (this.getFimX()-this.getInicioX()+1)*(this.getFimY()-this.getInicioY()+1);
}

}
