/*
 * Trigger procedure for Cliente that queues one Historico insert, flagged 'I', for each Cliente in
 * the list. Its text is the action followed by the client's name.
 */
package br.com.evvedex.exemplo;

import br.com.evvedex.generic.controle.TriggerAction;
import br.com.evvedex.generic.controle.util.controls.Procedimento;
import br.com.evvedex.generic.modelo.util.controls.ObjectBean;

import java.util.List;

/**
 * Writes a Historico of each write of a Cliente; returns aceitar.
 */
public class ProcedimentoCliente extends Procedimento {
    /**
     * Static and mutable, so tests can change what every later execute returns.
     */
    public static boolean aceitar = true;

    @Override
    public boolean execute(List objs, TriggerAction acao) {
        for (Object obj : objs) {
            Cliente cliente = (Cliente) obj;
            // On DELETE the Historico gets a null cliente but still records the name, for example
            // "DELETE Ana".
            addLista(new ObjectBean(new Historico(acao == TriggerAction.DELETE ? null : cliente, acao + " " + cliente.getNome()), 'I'));
        }
        return aceitar;
    }
}
