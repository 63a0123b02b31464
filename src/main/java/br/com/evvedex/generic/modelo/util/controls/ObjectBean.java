package br.com.evvedex.generic.modelo.util.controls;

/**
 * Pairs a Bean with a one-character action code. No value of acao is checked here.
 */
public class ObjectBean {

    private Bean objeto;
    private char acao;

    public ObjectBean(Bean objeto, char acao) {
        this.objeto = objeto;
        this.acao = acao;
    }

    /**
     * @return the objeto
     */
    public Bean getObjeto() {
        return objeto;
    }

    /**
     * @param objeto the objeto to set
     */
    public void setObjeto(Bean objeto) {
        this.objeto = objeto;
    }

    /**
     * @return the acao
     */
    public char getAcao() {
        return acao;
    }

    /**
     * @param acao the acao to set
     */
    public void setAcao(char acao) {
        this.acao = acao;
    }
}
