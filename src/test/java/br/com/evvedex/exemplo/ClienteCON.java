/*
 * Binds GenericCON to Cliente, with a GenericDAO of its own and labels from the LabelsCliente
 * bundle.
 */
package br.com.evvedex.exemplo;

import br.com.evvedex.generic.controle.util.controls.GenericCON;
import br.com.evvedex.generic.modelo.util.controls.GenericDAO;
import br.com.evvedex.util.properties.UIResourceBundle;

/**
 * The caller's controller of Cliente.
 */
public class ClienteCON extends GenericCON<Cliente> {
    public ClienteCON(boolean considerarAcaoAoGravar) {
        // Each controller gets a new GenericDAO, and so its own session and transaction levels.
        super(Cliente.class, new GenericDAO<Cliente>(), considerarAcaoAoGravar);
    }

    @Override
    public UIResourceBundle getResourceBundle() {
        return (UIResourceBundle) UIResourceBundle.getBundle("br.com.evvedex.exemplo.LabelsCliente");
    }
}
