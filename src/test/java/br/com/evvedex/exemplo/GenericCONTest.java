/*
 * Drives GenericCON against the configured database through ClienteCON and anonymous controllers.
 * It covers inserts, edits, locks, batch updates, deletes, listings, raw queries, sequences, and
 * the Historico and Nota rows that follow each write. limpar empties the tables and switches both
 * procedures back on before each test. contar counts through a fresh controller, and so a separate
 * session, and sees only committed rows. Many checks compare the exact texts left in getMensagem.
 */
package br.com.evvedex.exemplo;

import br.com.evvedex.generic.controle.util.controls.GenericCON;
import br.com.evvedex.generic.modelo.util.controls.GenericDAO;
import br.com.evvedex.generic.modelo.util.controls.ObjectBean;
import br.com.evvedex.generic.modelo.util.controls.OrderBy;
import br.com.evvedex.util.properties.UIResourceBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.hibernate.Hibernate;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class GenericCONTest {
    private final ClienteCON con = new ClienteCON(false);

    @Before
    public void limpar() {
        // Static flags that outlive a test; when set false they make gravar and excluir fail, as
        // the trigger tests show.
        ProcedimentoCliente.aceitar = true;
        ProcedimentoHistorico.aceitar = true;
        // Children go first, because Historico rows refer to a Cliente.
        for (String tabela : new String[]{"Nota", "Historico", "Cliente"})
            con.execQuerySQL("delete from " + tabela, true);
    }

    private static long contar(String sql) {
        // count(*) comes back as whatever Number the driver gives, so it is read through Number.
        return ((Number) new ClienteCON(false).execQuerySQL("select count(*) from " + sql).get(0)).longValue();
    }

    private Integer novo(ClienteCON controle, String nome) {
        assertTrue(controle.incluir());
        controle.getObjeto().setAttribute("nome", nome);
        assertTrue(controle.gravar());
        return controle.getObjeto().getId();
    }

    private static <T> GenericCON<T> controle(Class<T> classe, GenericDAO<T> dao) {
        // No label bundle is needed where this is used; metadados even passes a null DAO.
        return new GenericCON<T>(classe, dao, false) {
            @Override
            public UIResourceBundle getResourceBundle() {
                return null;
            }
        };
    }

    @Test
    public void novoRegistro() {
        // Both values of considerarAcaoAoGravar must give the same codes and texts: 'I' while
        // inserting, ' ' once saved.
        for (ClienteCON controle : new ClienteCON[]{con, new ClienteCON(true)}) {
            assertTrue(controle.incluir());
            assertEquals('I', controle.getAcao());
            assertEquals(" Inserindo", controle.getMensagem());
            controle.getObjeto().setAttribute("nome", "Ana");
            assertTrue(controle.gravar());
            assertEquals(" Alterações gravadas com sucesso!", controle.getMensagem());
            assertEquals(' ', controle.getAcao());
        }
        // Each of the two inserts leaves one Historico and one Nota row.
        assertEquals(2, contar("Cliente where nome = 'Ana'"));
        assertEquals(2, contar("Historico where texto = 'INSERT Ana'"));
        assertEquals(2, contar("Nota where texto = 'nota de INSERT Ana'"));
    }

    @Test
    public void localizarEAlterar() {
        Integer id = novo(con, "Ana");
        // Each fresh controller loads the row into its own session; the two updates leave two
        // UPDATE Ana rows and saldo 10.5, parsed from "10,5".
        for (ClienteCON controle : new ClienteCON[]{new ClienteCON(false), new ClienteCON(true)}) {
            assertTrue(controle.localizar(id));
            assertTrue(controle.alterar());
            assertEquals(" Editando", controle.getMensagem());
            controle.getObjeto().setAttribute("saldo", "10,5");
            assertTrue(controle.gravar());
        }
        assertEquals(1, contar("Cliente where saldo = 10.5"));
        assertEquals(2, contar("Historico where texto = 'UPDATE Ana'"));

        // A null key and a missing id fail with different texts; gravar with no pending action
        // still returns true.
        assertFalse(con.localizar(null));
        assertEquals("Chave inválida!! Valor nulo!", con.getMensagem());
        assertFalse(con.localizar(-1));
        assertEquals(" Não foi possível localizar item.", con.getMensagem());
        assertTrue(con.gravar());
        assertEquals("Erro!! Sem ação especificada.", con.getMensagem());

        String codigo = (String) con.execQuerySQL("select codigo from Nota where texto = 'nota de INSERT Ana'").get(0);
        GenericCON<Nota> notas = controle(Nota.class, new GenericDAO<Nota>());
        assertTrue(notas.localizar(codigo));
        assertEquals("nota de INSERT Ana", notas.getObjeto().getTexto());
    }

    @Test
    public void travarEAlterar() {
        Integer id = novo(con, "Ana");
        ClienteCON outro = new ClienteCON(false);
        // con holds the row lock inside its open transaction, so outro's localizarLock fails until
        // con commits the new name; then outro locks the row and reads Bia.
        con.openTransaction();
        assertTrue(con.localizarLock(id));
        outro.openTransaction();
        assertFalse(outro.localizarLock(id));
        outro.closeTransaction();
        con.alterar();
        con.getObjeto().setAttribute("nome", "Bia");
        assertTrue(con.gravar());
        con.closeTransaction();

        outro.openTransaction();
        assertTrue(outro.localizarLock(id));
        assertEquals("Bia", outro.getObjeto().getNome());
        outro.closeTransaction();
    }

    @Test
    public void alterarEmLote() {
        novo(con, "Ana");
        novo(con, "Bia");
        // The root path "this" and Restrictions.eq pick only Ana; "1.234,56" and "true" are
        // converted by setAttribute, and Bia's saldo stays null.
        assertTrue(con.alterar(new Object[]{new Object[]{"this", Restrictions.eq("nome", "Ana")}},
                new Object[][]{{"saldo", "1.234,56"}, {"ativo", "true"}}));
        assertEquals(1, contar("Cliente where saldo = 1234.56 and ativo and nome = 'Ana'"));
        assertEquals(0, contar("Cliente where saldo is not null and nome = 'Bia'"));
    }

    @Test
    public void excluir() {
        novo(con, "Ana");
        novo(con, "Bia");
        novo(con, "Caio");
        novo(con, "Duda");
        // With no argument the current object goes: Duda, the last one inserted.
        assertTrue(con.excluir());
        assertEquals(" Item excluído", con.getMensagem());
        assertEquals(1, contar("Historico where texto = 'DELETE Duda'"));

        Object[] criterions = {new Object[]{"this", Restrictions.like("nome", "%a%")}};
        con.setCriterions(criterions);
        // Deleting by criterions keeps the controller's own criterions, the same array, and takes
        // Cliente from 3 rows to 2.
        assertTrue(con.excluir(new Criterion[]{Restrictions.eq("nome", "Ana")}));
        assertSame(criterions, con.getCriterions());
        assertEquals(0, contar("Cliente where nome = 'Ana'"));
        assertEquals(2, contar("Cliente"));
        // A refusing procedure fails the whole delete, so Bia stays for the bulk delete below.
        ProcedimentoCliente.aceitar = false;
        assertFalse(con.excluir(new Criterion[]{Restrictions.eq("nome", "Bia")}));
        assertEquals(" Não foi possível gravar alterações.", con.getMensagem());
        ProcedimentoCliente.aceitar = true;

        con.setCriterions(null);
        assertTrue(con.excluir(con.getLista().toArray()));
        assertEquals(" Itens excluídos", con.getMensagem());
        assertEquals(0, contar("Cliente"));

        assertFalse(con.excluir(new Object[0]));
        assertEquals(" Não excluiu: nenhum item informado", con.getMensagem());
    }

    @Test
    public void existeRegistro() {
        Integer id = novo(con, "Ana");
        assertTrue(con.existeRegistro(id));
        assertFalse(con.existeRegistro(id + 1));
    }

    @Test
    public void listar() {
        novo(con, "Bia");
        novo(con, "Ana");
        novo(con, "Caio");
        con.setDefaultOrderBy(new OrderBy[]{new OrderBy("nome", true)});
        assertEquals("Ana", con.getLista().get(0).getNome());
        assertEquals(" Listagem atualizada", con.getMensagem());
        con.setOrderByClause(new OrderBy[]{new OrderBy("nome", false)});
        assertEquals("Caio", con.getLista().get(0).getNome());

        con.setCriterions(new Object[]{new Object[]{"this", Restrictions.like("nome", "%i%")}});
        // Criterions ("%i%": Bia, Caio) and default criterions on the historicos path are ANDed,
        // and the descending clause still set orders them Caio, Bia; swapping the default for ne
        // Caio leaves only Bia.
        con.setDefaultCriterions(new Object[]{new Object[]{"historicos", Restrictions.like("texto", "INSERT%")}});
        assertEquals(Arrays.asList("Caio", "Bia"), nomes(con.getLista()));
        con.setDefaultCriterions(new Object[]{new Object[]{"this", Restrictions.ne("nome", "Caio")}});
        assertEquals(Arrays.asList("Bia"), nomes(con.getLista()));
        con.setCriterions(null);
        con.setDefaultCriterions(null);

        // With 3 rows, a limit of 2 queries 3 rows, drops one and reports the limit; a limit of 3
        // queries 4, gets 3 and reports a plain listing.
        con.setMaxFetchSize(2);
        assertEquals(2, con.getLista().size());
        assertEquals(" Listagem limitada a 2 registros", con.getMensagem());
        con.setMaxFetchSize(3);
        assertEquals(3, con.getLista().size());
        assertEquals(" Listagem atualizada", con.getMensagem());
        con.setMaxFetchSize(0);

        // Without join the historicos set stays unloaded; with it the set is fetched, and each of
        // the 3 clients appears once.
        assertFalse(Hibernate.isInitialized(new ClienteCON(false).getLista().get(0).getHistoricos()));
        ClienteCON juntos = new ClienteCON(false);
        juntos.setJoin(new Object[]{"historicos"});
        List<Cliente> lista = juntos.getLista();
        assertEquals(3, lista.size());
        assertTrue(Hibernate.isInitialized(lista.get(0).getHistoricos()));

        // A single property projection returns the names themselves, in the descending order still
        // set.
        con.setProjections(new Object[]{Projections.property("nome")});
        assertEquals(Arrays.asList("Caio", "Bia", "Ana"), con.getLista());
    }

    private static List<String> nomes(List<Cliente> clientes) {
        List<String> nomes = new ArrayList<String>();
        for (Cliente cliente : clientes)
            nomes.add(cliente.getNome());
        return nomes;
    }

    @Test
    public void consultas() {
        novo(con, "Ana");
        // exec true gives an empty list, not null, on success; a bad column makes both HQL and
        // native SQL return null with the same text.
        assertNotNull(con.execQuerySQL("update Cliente set nome = 'Bia'", true));
        assertEquals(1, contar("Cliente where nome = 'Bia'"));
        assertEquals(Arrays.asList("Bia"), con.execQueryHQL("select nome from Cliente"));
        assertNull(con.execQueryHQL("select nada from Cliente"));
        assertEquals(" Erro ao executar query nomeada", con.getMensagem());
        assertNull(con.execQuerySQL("select nada from Cliente"));
        assertEquals(" Erro ao executar query nomeada", con.getMensagem());
    }

    @Test
    public void sequences() {
        // Each read takes one value; with allocationSize 1, the insert after two reads gets
        // proximo + 2. The Nota controller's read and an unknown sequence both give null.
        Integer proximo = con.getNextValueSequence();
        assertEquals(proximo + 1, (int) con.getNextValueSequence());
        assertEquals(proximo + 2, (int) novo(con, "Ana"));
        assertNull(controle(Nota.class, new GenericDAO<Nota>()).getNextValueSequence());
        Integer remoto = con.getNextValueSequenceRemota();
        assertEquals(remoto + 1, (int) con.getNextValueSequenceRemota());
        assertNull(new GenericDAO<Cliente>().getNextValueSequence("SEQ_NENHUMA"));
    }

    @Test
    public void triggerQueFalhaDesfazTudo() {
        // A refusing Cliente procedure rolls back the insert together with its follow-up rows. The
        // action stays 'I' and the id is reset, so the same object saves once the procedure
        // accepts again. A refusing Historico procedure also undoes the Cliente.
        ProcedimentoCliente.aceitar = false;
        con.incluir();
        con.getObjeto().setAttribute("nome", "Ana");
        assertFalse(con.gravar());
        assertEquals(" Não foi possível gravar alterações.", con.getMensagem());
        assertEquals('I', con.getAcao());
        assertEquals(0, contar("Cliente") + contar("Historico") + contar("Nota"));

        ProcedimentoCliente.aceitar = true;
        assertTrue(con.gravar());
        assertEquals(1, contar("Cliente where nome = 'Ana'"));

        ProcedimentoHistorico.aceitar = false;
        con.incluir();
        con.getObjeto().setAttribute("nome", "Bia");
        assertFalse(con.gravar());
        assertEquals(" Não foi possível gravar alterações.", con.getMensagem());
        assertEquals(0, contar("Cliente where nome = 'Bia'"));
    }

    @Test
    public void triggerBeforeRodaAntesDaEscrita() {
        // Each Historico insert leaves one Nota; deleting the current one and then the rest
        // empties Historico but leaves 4 Nota rows, one per insert and per delete.
        GenericCON<Historico> historicos = controle(Historico.class, new GenericDAO<Historico>());
        for (String texto : new String[]{"um", "dois"}) {
            assertTrue(historicos.incluir());
            historicos.getObjeto().setTexto(texto);
            assertTrue(historicos.gravar());
        }
        assertEquals(1, contar("Historico where texto = 'um'"));
        assertEquals(1, contar("Nota where texto = 'nota de um'"));
        assertTrue(historicos.excluir());
        assertTrue(historicos.excluir(historicos.getLista().toArray()));
        assertEquals(0, contar("Historico"));
        assertEquals(4, contar("Nota"));
    }

    @Test
    public void triggerDoSeguimentoRodaAntesDele() {
        List<ObjectBean> escritos = new ArrayList<ObjectBean>();
        // Records what the controller hands to adicionarObjetosNaSessao: saving one Cliente gives
        // two follow-ups, with the Nota ahead of the Historico.
        GenericCON<Cliente> controle = controle(Cliente.class, new GenericDAO<Cliente>() {
            @Override
            public boolean adicionarObjetosNaSessao(List<ObjectBean> objetos) {
                escritos.addAll(objetos);
                return super.adicionarObjetosNaSessao(objetos);
            }
        });
        controle.incluir();
        controle.getObjeto().setNome("Ana");
        assertTrue(controle.gravar());
        assertEquals(2, escritos.size());
        assertEquals("nota de INSERT Ana", escritos.get(0).getObjeto().getAttribute("texto"));
        assertEquals("INSERT Ana", escritos.get(1).getObjeto().getAttribute("texto"));
    }

    @Test
    public void transacoesAninhadasSoGravamNaUltima() {
        GenericDAO<Cliente> dao = new GenericDAO<Cliente>();
        for (boolean interna : new boolean[]{false, true}) {
            Cliente cliente = new Cliente();
            // Traced: two levels are opened with false, and incluir's own level joins them,
            // returning true. The inner close joins as well, returns interna and, when false, sets
            // falhou; nothing is committed yet, so contar sees 0. The outer close commits only
            // when nothing failed, so it returns interna, and the row exists only when interna is
            // true.
            dao.openTransaction(false);
            dao.openTransaction(false);
            assertTrue(dao.incluir(Arrays.asList(cliente)));
            assertEquals(interna, dao.closeTransaction(interna));
            assertEquals(0, contar("Cliente"));
            assertEquals(interna, dao.closeTransaction(true));
            assertEquals(interna ? 1 : 0, contar("Cliente"));
        }
    }

    @Test
    public void objetosCorrentes() {
        Cliente a = new Cliente(), b = new Cliente();
        con.incluir();
        con.setObjeto(a);
        con.setObjeto(b);
        con.setObjetoCorrente(a);
        assertSame(a, con.getObjeto());
        con.removeObjeto(a);
        assertSame(b, con.getObjeto());
    }

    @Test
    public void metadados() {
        assertEquals(Cliente.class, con.getClassDAO());
        // Nine definitions, one per Cliente field; getFieldType follows a path even with a null
        // DAO; the label comes from LabelsCliente.
        assertEquals(9, con.getAttributeDefs().length);
        assertEquals(String.class, controle(Historico.class, null).getFieldType("cliente.nome"));
        assertEquals("Nome do cliente", con.getLabel("nome"));
    }

    @Test
    public void recarregarECancelar() throws Exception {
        Integer id = novo(con, "Ana");
        // Another controller commits a new name; recarregar replaces the stale Ana in con's
        // object.
        new ClienteCON(false).execQuerySQL("update Cliente set nome = 'Bia'", true);
        con.recarregar(con.getObjeto());
        assertEquals("Bia", con.getObjeto().getNome());

        List<Object> resultado = new ArrayList<Object>();
        Thread consulta = new Thread(() -> resultado.add(con.execQuerySQL("select sum(x) from system_range(1, 100000000000)")));
        consulta.start();
        // Cancelling is retried every 100 ms, up to 100 times, while the thread lives, so a cancel
        // that lands before the query runs is followed by another.
        for (int i = 0; i < 100 && consulta.isAlive(); i++) {
            Thread.sleep(100);
            con.cancelQuery();
        }
        consulta.join(1000);
        // join makes the thread's add visible here; the cancelled query took the failure path and
        // added null.
        assertEquals(Arrays.asList((Object) null), resultado);
        assertEquals(" Erro ao executar query nomeada", con.getMensagem());
    }
}
