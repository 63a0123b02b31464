/*
 * Base for trigger procedures: execute runs the subclass logic on the written objects, which may
 * queue follow-up ObjectBeans through addLista for GenericCON to pass to the DAO.
 */
package br.com.evvedex.generic.controle.util.controls;

import br.com.evvedex.generic.controle.TriggerAction;
import br.com.evvedex.generic.modelo.util.controls.ObjectBean;

import java.util.ArrayList;
import java.util.List;

public abstract class Procedimento {
    private List<ObjectBean> lista;
    
    /**
     * lista is null until a call passes clearLists true.
     */
    public boolean execute(List objs, TriggerAction acao, boolean clearLists){
        if(clearLists)
            lista = new ArrayList<ObjectBean>();
        return execute(objs, acao);
    }
    
    public abstract boolean execute(List objs, TriggerAction acao);
    
    public void addLista(ObjectBean item){
        getLista().add(item);
    }

    public List<ObjectBean> getLista() {
        return lista;
    }
    
}
