/*
 * Trigger procedure named by Historico's @Trigger; for each Historico it queues a Nota insert
 * whose text is "nota de " plus that Historico's text.
 */
package br.com.evvedex.exemplo;

import br.com.evvedex.generic.controle.TriggerAction;
import br.com.evvedex.generic.controle.util.controls.Procedimento;
import br.com.evvedex.generic.modelo.util.controls.ObjectBean;

import java.util.List;

/**
 * Writes a Nota for each Historico; returns aceitar.
 */
public class ProcedimentoHistorico extends Procedimento {
    /**
     * A shared static flag: setting it false makes every later execute return false.
     */
    public static boolean aceitar = true;

    @Override
    public boolean execute(List objs, TriggerAction acao) {
        for (Object obj : objs)
            addLista(new ObjectBean(new Nota("nota de " + ((Historico) obj).getTexto()), 'I'));
        return aceitar;
    }
}
