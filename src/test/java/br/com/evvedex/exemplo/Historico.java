/*
 * Test entity holding one line of text per Cliente write, linked to its Cliente through a
 * many-to-one column that has no database foreign-key constraint. Its @Trigger names
 * ProcedimentoHistorico by a fully qualified string, so renaming or moving that class breaks the
 * link with no compile error.
 */
package br.com.evvedex.exemplo;

import br.com.evvedex.generic.annotation.Trigger;
import br.com.evvedex.generic.controle.TriggerAction;
import br.com.evvedex.generic.controle.TriggerOn;
import br.com.evvedex.generic.modelo.util.controls.Bean;

import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Written by ProcedimentoCliente after each write of a Cliente. Its own trigger runs before it, on
 * insert and on delete.
 */
@Entity
@Trigger(name = "br.com.evvedex.exemplo.ProcedimentoHistorico", activate = {TriggerAction.INSERT, TriggerAction.DELETE}, on = TriggerOn.BEFORE)
public class Historico extends Bean {
    @Id
    @GeneratedValue
    private Integer id;
    private String texto;
    // NO_CONSTRAINT stops JPA from generating a foreign key, so a row may hold a cliente id with
    // no matching Cliente row.
    @ManyToOne
    @JoinColumn(foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Cliente cliente;

    public Historico() {
    }

    // Leaves id null so @GeneratedValue assigns it when the entity is persisted.
    public Historico(Cliente cliente, String texto) {
        this.cliente = cliente;
        this.texto = texto;
    }

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getTexto() { return texto; }
    public void setTexto(String texto) { this.texto = texto; }
    public Cliente getCliente() { return cliente; }
    public void setCliente(Cliente cliente) { this.cliente = cliente; }
}
