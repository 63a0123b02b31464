/*
 * Label text for the Cliente fields nome and saldo, set as key-value pairs in the inherited
 * contents array.
 */
package br.com.evvedex.exemplo;

import br.com.evvedex.util.properties.UIResourceBundle;

public class LabelsCliente extends UIResourceBundle {
    public LabelsCliente() {
        contents = new Object[][]{
            {"nome", "Nome do cliente"},
            {"saldo", "Saldo"}
        };
    }
}
