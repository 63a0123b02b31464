/*
 * Runs Hibernate reads and writes on a single session that the instance opens when built and
 * keeps, so loaded objects stay attached between calls. Transaction levels stack in transacoes.
 * Every write goes through escrever, which wraps it in a level of its own, flushes it, and lets
 * closeTransaction commit, join the enclosing level or roll back. On rollback, entities the
 * interceptor saw being saved get their ids reset, so they can be saved again. getLista builds one
 * Criteria query from the criterion, order, join, projection and limit fields. Most calls leave
 * their outcome text in mensagem for getMensagem.
 */
package br.com.evvedex.generic.modelo.util.controls;

import br.com.evvedex.util.properties.UIMessageBundle;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Criteria;
import org.hibernate.EmptyInterceptor;
import org.hibernate.FetchMode;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.Type;

/**
 * Hibernate DAO of GenericCON. The local database is set up once from hibernate.cfg.xml on the
 * classpath, the remote one (sequences only) from hibernate-remoto.cfg.xml. Each DAO keeps one
 * session open, so that found objects stay attached.
 */
public class GenericDAO<T> {
    /**
     * Built on first use and shared by every GenericDAO in the JVM.
     */
    private static SessionFactory fabrica, fabricaRemota;

    // Objects given new ids in the open transaction: a rollback takes their ids back, so that
    // the same objects can be saved again.
    private final List<Object> novos = new ArrayList<Object>();
    /**
     * Opened during construction, so the first GenericDAO built also builds the local factory; the
     * interceptor records each entity this session is about to save.
     */
    private final Session session = getFabrica().withOptions().interceptor(new EmptyInterceptor() {
        @Override
        public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
            novos.add(entity);
            // false tells Hibernate the state array was left unchanged.
            return false;
        }
    }).openSession();
    private final UIMessageBundle messageBundle = (UIMessageBundle) UIMessageBundle.getBundle("br.com.evvedex.generic.modelo.properties.UIMessageBundleMOD");
    private String mensagem;
    // One entry per open transaction level: true where each group that ends inside it is
    // committed or rolled back at once.
    private final Deque<Boolean> transacoes = new ArrayDeque<Boolean>();
    /**
     * Set when a group inside a level opened with false fails, or when excluir gets nothing there;
     * the next committing close then rolls back. Cleared when the outermost level opens and after
     * each commit or rollback.
     */
    private boolean falhou;
    /**
     * Read only by getLista; criterion lists hold Object[]{path, Criterion} pairs, and join holds
     * association paths.
     */
    private Object[] criterions, defaultCriterions, projections, join;
    /**
     * orderByClause, when non-null, replaces defaultOrderBy entirely; the two are never merged.
     */
    private OrderBy[] orderByClause, defaultOrderBy;
    /**
     * Zero or negative means no row limit.
     */
    private int maxFetchSize;

    private static synchronized SessionFactory getFabrica() {
        if (fabrica == null)
            fabrica = new Configuration().configure().buildSessionFactory();
        return fabrica;
    }

    private static synchronized SessionFactory getFabricaRemota() {
        if (fabricaRemota == null)
            fabricaRemota = new Configuration().configure("hibernate-remoto.cfg.xml").buildSessionFactory();
        return fabricaRemota;
    }

    public String getMensagem() {
        return mensagem;
    }

    /**
     * Fills the text's {0}-style placeholders from args, as getLista does with maxFetchSize.
     */
    private String texto(String key, Object... args) {
        return MessageFormat.format(messageBundle.getResString(key), args);
    }

    private void erro(Exception ex) {
        Logger.getLogger(GenericDAO.class.getName()).log(Level.SEVERE, null, ex);
    }

    /**
     * Only the first level begins a Hibernate transaction and clears falhou. Deeper levels just
     * push exec, which decides what a close one level further in does; open(true) then open(false)
     * leaves false on top.
     */
    public void openTransaction(boolean exec) {
        if (transacoes.isEmpty()) {
            session.beginTransaction();
            falhou = false;
        }
        transacoes.push(exec);
    }

    /**
     * The outermost close, or an inner one that ends a group inside a transaction opened with
     * true, commits when ok and nothing inside failed, else rolls back, and tells whether it
     * committed; a failed write inside keeps its own message. Any other inner close joins the
     * outer transaction and returns ok; a false there is kept as the failure's message.
     */
    public boolean closeTransaction(boolean ok) {
        transacoes.pop();
        // After the pop, peek is the enclosing level; if it was opened with false, this close only
        // joins it.
        if (!transacoes.isEmpty() && !transacoes.peek()) {
            // Only the first failure in the transaction sets this text, so an earlier message is
            // not replaced.
            if (!ok && !falhou)
                mensagem = texto("35003");
            falhou |= !ok;
            return ok;
        }
        boolean commit = ok && !falhou;
        try {
            if (commit)
                session.getTransaction().commit();
        } catch (RuntimeException ex) {
            erro(ex);
            commit = false;
        }
        if (!commit) {
            session.getTransaction().rollback();
            for (Object novo : novos) {
                // The rollback leaves ids set in memory; resetting them to the unsaved value lets
                // the same objects be saved again as new.
                EntityPersister persister = ((SessionImplementor) session).getEntityPersister(null, novo);
                persister.resetIdentifier(novo, persister.getIdentifier(novo, (SessionImplementor) session), null, (SessionImplementor) session);
            }
            // Detaches everything, so rolled-back changes are not flushed by a later write.
            session.clear();
            if (!falhou)
                mensagem = texto("35003");
        }
        falhou = false;
        novos.clear();
        // An inner level opened with true has just ended its group while outer levels remain, so a
        // new Hibernate transaction begins for them.
        if (!transacoes.isEmpty())
            session.beginTransaction();
        return commit;
    }

    private boolean escrever(Runnable escrita, String ok, String erro) {
        // false: inside a level opened with false this write only joins it; with nothing open it
        // is the outermost level and commits or rolls back on its own.
        openTransaction(false);
        boolean retorno = true;
        try {
            escrita.run();
            // Flushing now sends the SQL, so a database error is caught below as this write's
            // failure rather than at commit.
            session.flush();
        } catch (RuntimeException ex) {
            erro(ex);
            retorno = false;
        }
        // Inside an outer level opened with false, true here only means the write joined; nothing
        // is committed until that level's group ends.
        retorno = closeTransaction(retorno);
        if (!retorno || ok != null)
            mensagem = texto(retorno ? ok : erro);
        return retorno;
    }

    public boolean incluir(List objetos) {
        return escrever(() -> objetos.forEach(session::save), "02532", "35003");
    }

    public boolean alterar(List objetos) {
        return escrever(() -> objetos.forEach(session::update), "02532", "35003");
    }

    public boolean incluirOuAlterar(List objetos) {
        return escrever(() -> objetos.forEach(session::saveOrUpdate), "02532", "35003");
    }

    public boolean excluir(Object objeto) {
        if (objeto == null)
            return excluir((Object[]) null);
        return escrever(() -> session.delete(objeto), "02531", "35004");
    }

    public boolean excluir(Object[] objetos) {
        if (objetos == null || objetos.length == 0) {
            // Nothing is written, but inside a level opened with false the enclosing transaction
            // is marked failed, so its commit becomes a rollback.
            falhou |= !transacoes.isEmpty() && !transacoes.peek();
            mensagem = texto("35006");
            return false;
        }
        return escrever(() -> Arrays.asList(objetos).forEach(session::delete), "02535", "35004");
    }

    /**
     * Writes each follow-up by its action: 'I' inserts, 'A' updates, any other char deletes. On
     * success the message of the write they follow stays. null, from a follow-up's procedure that
     * returned false, writes nothing and gives false.
     */
    public boolean adicionarObjetosNaSessao(List<ObjectBean> objetos) {
        return objetos != null && escrever(() -> {
            for (ObjectBean bean : objetos)
                if (bean.getAcao() == 'I')
                    session.save(bean.getObjeto());
                else if (bean.getAcao() == 'A')
                    session.update(bean.getObjeto());
                else
                    session.delete(bean.getObjeto());
        }, null, "35003");
    }

    /**
     * Sets each {attribute, value} of updates on every row that restrictions ({path, Criterion}
     * each) select, and writes them.
     */
    public boolean alterar(Class classe, Object[] restrictions, Object[][] updates) {
        return escrever(() -> {
            Criteria criteria = session.createCriteria(classe);
            aplicarCriterions(criteria, new HashMap<String, Criteria>(), restrictions);
            // Each row is loaded into this session, changed through Bean.setAttribute and written
            // by escrever's flush; no matching rows still returns true.
            for (Object objeto : criteria.list()) {
                for (Object[] update : updates)
                    ((Bean) objeto).setAttribute((String) update[0], update[1]);
                session.update(objeto);
            }
        }, "02532", "35003");
    }

    public T getRegistro(Class classe, Serializable id) {
        return getRegistro(classe, id, LockMode.NONE);
    }

    public T getRegistro(Class classe, Serializable id, LockMode lockMode) {
        T registro = null;
        try {
            // get returns null when no row has the id; a failure, such as a lock that cannot be
            // obtained, is logged and also gives null.
            registro = (T) session.get(classe, id, lockMode);
        } catch (RuntimeException ex) {
            erro(ex);
        }
        // Success clears mensagem, so a stale text cannot be read as this call's.
        mensagem = registro == null ? texto("34008") : null;
        return registro;
    }

    public boolean hasRegistro(Class classe, Serializable id) {
        return getRegistro(classe, id) != null;
    }

    private Criteria caminho(Criteria raiz, Map<String, Criteria> caminhos, String caminho) {
        if (caminho == null || caminho.isEmpty() || caminho.equals("this"))
            return raiz;
        // One sub-Criteria per path, cached so a path used twice is joined once; the alias swaps
        // dots for underscores, so "a.b" becomes "a_b".
        return caminhos.computeIfAbsent(caminho, c -> raiz.createCriteria(c, c.replace('.', '_')));
    }

    private void aplicarCriterions(Criteria raiz, Map<String, Criteria> caminhos, Object[] lista) {
        if (lista != null)
            for (Object item : lista)
                caminho(raiz, caminhos, (String) ((Object[]) item)[0]).add((Criterion) ((Object[]) item)[1]);
    }

    /**
     * Lists classe with the criterions and default criterions, the order by clause (else the
     * default order by), the projections, the joined paths and at most maxFetchSize rows.
     */
    public List getLista(Class classe) {
        try {
            Criteria criteria = session.createCriteria(classe);
            Map<String, Criteria> caminhos = new HashMap<String, Criteria>();
            aplicarCriterions(criteria, caminhos, criterions);
            aplicarCriterions(criteria, caminhos, defaultCriterions);
            OrderBy[] ordens = orderByClause != null ? orderByClause : defaultOrderBy;
            if (ordens != null)
                for (OrderBy ordem : ordens) {
                    // Splits at the last dot: "cliente.nome" orders on nome of the cliente
                    // sub-Criteria; "nome" gives ponto -1, a null path and the root.
                    int ponto = ordem.getPropriedade().lastIndexOf('.');
                    String propriedade = ordem.getPropriedade().substring(ponto + 1);
                    caminho(criteria, caminhos, ponto < 0 ? null : ordem.getPropriedade().substring(0, ponto))
                            .addOrder(ordem.isAscendente() ? Order.asc(propriedade) : Order.desc(propriedade));
                }
            if (join != null) {
                for (Object caminho : join)
                    criteria.setFetchMode((String) caminho, FetchMode.JOIN);
                // A fetch join repeats the root row once per child; DISTINCT_ROOT_ENTITY folds the
                // repeats back into one entity each.
                criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
            }
            if (projections != null && projections.length > 0) {
                ProjectionList lista = Projections.projectionList();
                for (Object projection : projections)
                    lista.add((Projection) projection);
                criteria.setProjection(lista);
            }
            if (maxFetchSize > 0)
                criteria.setMaxResults(maxFetchSize + 1);
            List resultado = criteria.list();
            if (maxFetchSize > 0 && resultado.size() > maxFetchSize) {
                resultado.remove(maxFetchSize);
                mensagem = texto("34012", maxFetchSize);
            } else
                mensagem = texto("34010");
            return resultado;
        } catch (RuntimeException ex) {
            erro(ex);
            mensagem = texto("34009");
            // Failure gives an empty, immutable list rather than null; only mensagem tells it from
            // no rows.
            return Collections.emptyList();
        }
    }

    /**
     * Returns the rows of a native query, or with exec executes the statement and returns an
     * empty list; null when it failed.
     */
    public List execQuerySQL(String querySQL, boolean exec) {
        // With exec the statement runs as a write that commits at once unless an enclosing level
        // opened with false holds it; success gives an empty list, failure null.
        if (exec)
            return escrever(() -> session.createNativeQuery(querySQL).executeUpdate(), "02532", "34011")
                    ? Collections.emptyList() : null;
        return consultar(() -> session.createNativeQuery(querySQL).list());
    }

    public List execQueryHQL(String queryHQL) {
        return consultar(() -> session.createQuery(queryHQL).list());
    }

    /**
     * No level is opened here; null on failure keeps a failure apart from an empty result.
     */
    private List consultar(Supplier<List> consulta) {
        try {
            List lista = consulta.get();
            mensagem = texto("34010");
            return lista;
        } catch (RuntimeException ex) {
            erro(ex);
            mensagem = texto("34011");
            return null;
        }
    }

    public Integer getNextValueSequence(String sequence) {
        return proximoValor(session, sequence);
    }

    public Integer getNextValueSequenceRemota(String sequence) {
        // A session per call, closed by try-with-resources; this catch covers building the
        // factory, opening and closing, since proximoValor handles its own query errors.
        try (Session remota = getFabricaRemota().openSession()) {
            return proximoValor(remota, sequence);
        } catch (RuntimeException ex) {
            erro(ex);
            mensagem = texto("34013", sequence);
            return null;
        }
    }

    private Integer proximoValor(Session sessao, String sequence) {
        try {
            String sql = ((SessionImplementor) sessao).getJdbcServices().getDialect().getSequenceNextValString(sequence);
            Number valor = (Number) sessao.createNativeQuery(sql).uniqueResult();
            mensagem = null;
            // A null result throws here, and the catch turns it into a null return with message
            // 34013.
            return valor.intValue();
        } catch (RuntimeException ex) {
            erro(ex);
            mensagem = texto("34013", sequence);
            return null;
        }
    }

    public void cancelQuery() {
        // Can be called from another thread while a query runs on this session; the cancelled
        // query then takes its caller's failure path.
        session.cancelQuery();
    }

    public void recarregar(Object obj) {
        session.refresh(obj);
    }

    public Object[] getCriterions() {
        return criterions;
    }

    public void setCriterions(Object[] criterions) {
        this.criterions = criterions;
    }

    public Object[] getDefaultCriterions() {
        return defaultCriterions;
    }

    public void setDefaultCriterions(Object[] defaultCriterions) {
        this.defaultCriterions = defaultCriterions;
    }

    public OrderBy[] getOrderByClause() {
        return orderByClause;
    }

    public void setOrderByClause(OrderBy[] orderByClause) {
        this.orderByClause = orderByClause;
    }

    public OrderBy[] getDefaultOrderBy() {
        return defaultOrderBy;
    }

    public void setDefaultOrderBy(OrderBy[] defaultOrderBy) {
        this.defaultOrderBy = defaultOrderBy;
    }

    public void setProjections(Object[] projections) {
        this.projections = projections;
    }

    public Object[] getJoin() {
        return join;
    }

    public void setJoin(Object[] join) {
        this.join = join;
    }

    public int getMaxFetchSize() {
        return maxFetchSize;
    }

    public void setMaxFetchSize(int maxFetchSize) {
        this.maxFetchSize = maxFetchSize;
    }
}
