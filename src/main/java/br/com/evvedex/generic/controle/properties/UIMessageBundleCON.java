/*
 * Message table keyed by code, loaded by GenericCON by class name, holding its status texts such
 * as inserting, editing, missing action and null key.
 */
package br.com.evvedex.generic.controle.properties;

import br.com.evvedex.util.properties.UIMessageBundle;

public class UIMessageBundleCON extends UIMessageBundle {
    public UIMessageBundleCON(){
        contents = new Object[][]{
            {"02529"," Inserindo"},
            {"02530"," Editando"},
            {"35001","Erro!! Sem ação especificada."},
            {"msg.parc8000","Chave inválida!! Valor nulo!"},
            {"msg.parc8001","Código já existe. Informe outro código"}
        };
    }
}
