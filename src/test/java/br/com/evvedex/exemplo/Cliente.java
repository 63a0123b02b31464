/*
 * Hibernate entity used by the tests and the example. Its id comes from SEQ_CLIENTE, its Historico
 * rows are reached through the historicos set, and @Trigger names the procedure class to run after
 * each insert, update and delete.
 */
package br.com.evvedex.exemplo;

import br.com.evvedex.generic.annotation.Formato;
import br.com.evvedex.generic.annotation.Trigger;
import br.com.evvedex.generic.controle.TriggerAction;
import br.com.evvedex.generic.controle.TriggerOn;
import br.com.evvedex.generic.modelo.util.controls.Bean;

import java.util.Date;
import java.util.Set;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;

/**
 * allocationSize 1 makes each insert take exactly one sequence value, so ids and
 * getNextValueSequence reads advance together, one by one.
 */
@Entity
@SequenceGenerator(name = "seqCliente", sequenceName = "SEQ_CLIENTE", allocationSize = 1)
@Trigger(name = "br.com.evvedex.exemplo.ProcedimentoCliente",
        activate = {TriggerAction.INSERT, TriggerAction.UPDATE, TriggerAction.DELETE}, on = TriggerOn.AFTER)
public class Cliente extends Bean {
    // First of nine fields, matching the nine attribute definitions that GenericCONTest.metadados
    // expects.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seqCliente")
    private Integer id;
    private String nome;
    private Character tipo;
    private Double saldo;
    // Default @Formato, whose pattern BeanTest reads as dd/MM/yyyy.
    @Formato
    private Date nascimento;
    private Long codigo;
    private Float peso;
    private Boolean ativo;
    // Historico holds the cliente side of the link; the set loads lazily unless a listing
    // fetch-joins it, as GenericCONTest.listar checks.
    @OneToMany(mappedBy = "cliente")
    private Set<Historico> historicos;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getNome() { return nome; }
    public void setNome(String nome) { this.nome = nome; }
    public Character getTipo() { return tipo; }
    public void setTipo(Character tipo) { this.tipo = tipo; }
    public Double getSaldo() { return saldo; }
    public void setSaldo(Double saldo) { this.saldo = saldo; }
    public Date getNascimento() { return nascimento; }
    public void setNascimento(Date nascimento) { this.nascimento = nascimento; }
    public Long getCodigo() { return codigo; }
    public void setCodigo(Long codigo) { this.codigo = codigo; }
    public Float getPeso() { return peso; }
    public void setPeso(Float peso) { this.peso = peso; }
    public Boolean getAtivo() { return ativo; }
    public void setAtivo(Boolean ativo) { this.ativo = ativo; }
    public Set<Historico> getHistoricos() { return historicos; }
    public void setHistoricos(Set<Historico> historicos) { this.historicos = historicos; }
}
