/*
 * Runs controller calls in order on one ClienteCON and prints, for each step, the return value and
 * the message it left. The steps are two inserts, locating and editing Ana, a listing by name, a
 * sequence read, existence checks around a delete, and the history the trigger wrote.
 */
package br.com.evvedex.exemplo;

import br.com.evvedex.generic.modelo.util.controls.OrderBy;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The library at work, as a caller runs it: mvn -q test-compile exec:java
 */
public class Exemplo {
    /**
     * Held in a static field because java.util.logging keeps only weak references to loggers, so a
     * collected logger would lose the level set on it.
     */
    private static final Logger HIBERNATE = Logger.getLogger("org.hibernate");

    public static void main(String[] args) {
        HIBERNATE.setLevel(Level.SEVERE);
        ClienteCON con = new ClienteCON(false);
        // After the loop the current object is Ana, the second one saved, whose id the later steps
        // use.
        for (String nome : new String[]{"Bia", "Ana"}) {
            mostrar("incluir", con.incluir(), con);
            con.getObjeto().setAttribute("nome", nome);
            con.getObjeto().setAttribute("saldo", "1.234,56");
            mostrar("gravar " + nome, con.gravar(), con);
        }
        Integer id = con.getObjeto().getId();
        mostrar("localizar " + id, con.localizar(id), con);
        mostrar("alterar", con.alterar(), con);
        con.getObjeto().setAttribute("nome", "Ana Maria");
        mostrar("gravar Ana Maria", con.gravar(), con);

        con.setOrderByClause(new OrderBy[]{new OrderBy("nome", true)});
        List<String> clientes = new ArrayList<String>();
        for (Cliente cliente : con.getLista())
            clientes.add(cliente.getId() + " " + cliente.getNome() + " " + cliente.getSaldo());
        mostrar("getLista por nome", clientes, con);
        mostrar("existeRegistro " + id, con.existeRegistro(id), con);
        mostrar("getNextValueSequence", con.getNextValueSequence(), con);
        mostrar("excluir " + con.getObjeto().getNome(), con.excluir(), con);
        mostrar("existeRegistro " + id, con.existeRegistro(id), con);
        mostrar("historicos do trigger", con.execQueryHQL("select texto from Historico order by id"), con);
    }

    private static void mostrar(String passo, Object retorno, ClienteCON con) {
        System.out.println(passo + " -> " + retorno + " | mensagem: " + con.getMensagem());
    }
}
