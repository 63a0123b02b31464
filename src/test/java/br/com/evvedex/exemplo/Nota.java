/*
 * Test entity created as a follow-up of each Historico. Unlike Historico, its key is not
 * generated: the text constructor sets it to a random UUID string.
 */
package br.com.evvedex.exemplo;

import br.com.evvedex.generic.modelo.util.controls.Bean;

import java.util.UUID;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Written by ProcedimentoHistorico, the trigger of a follow-up. Its key is a String.
 */
@Entity
public class Nota extends Bean {
    @Id
    private String codigo;
    private String texto;
    private int prioridade;

    /**
     * Leaves codigo null, and the key is not generated, so a caller using this constructor must
     * set codigo before persisting.
     */
    public Nota() {
    }

    public Nota(String texto) {
        this.codigo = UUID.randomUUID().toString();
        this.texto = texto;
    }

    public String getCodigo() { return codigo; }
    public void setCodigo(String codigo) { this.codigo = codigo; }
    public String getTexto() { return texto; }
    public void setTexto(String texto) { this.texto = texto; }
    public int getPrioridade() { return prioridade; }
    public void setPrioridade(int prioridade) { this.prioridade = prioridade; }
}
