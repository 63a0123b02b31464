/*
 * Generic controller for one entity class. It keeps a working list of objects, whose last element
 * is the current one, and a pending action (' ' idle, 'I' insert, 'A' edit), and it delegates all
 * database work to a GenericDAO, copying the DAO's message into mensagem after most calls. incluir
 * and alterar set the action; incluir, localizar and setObjeto add objects; gravar then writes the
 * list and returns to idle on success. When the entity class carries a Trigger annotation, gravar
 * and excluir run the DAO write, the trigger's Procedimento and any follow-up objects it queued
 * inside one transaction. Subclasses only supply the resource bundle used for field labels.
 */
package br.com.evvedex.generic.controle.util.controls;

import br.com.evvedex.generic.annotation.Trigger;
import br.com.evvedex.generic.controle.TriggerAction;
import br.com.evvedex.generic.controle.TriggerOn;
import br.com.evvedex.generic.modelo.util.controls.GenericDAO;
import br.com.evvedex.generic.modelo.util.controls.ObjectBean;
import br.com.evvedex.generic.modelo.util.controls.OrderBy;
import br.com.evvedex.util.properties.UIMessageBundle;
import br.com.evvedex.util.properties.UIResourceBundle;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.SequenceGenerator;

import org.hibernate.LockMode;
import org.hibernate.criterion.Criterion;

/**
 * classe is the runtime entity class; incluir builds new instances from it and casts them to T, so
 * it must be T or a subtype.
 */
public abstract class GenericCON<T> {
    private ArrayList<T> obj;
    private GenericDAO<T>   genericDao;
    private String        mensagem;
    /**
     * gravar writes only in 'I' or 'A'; success resets it to ' ', which makes the next added
     * object start a new list.
     */
    private char          acao;
    private final Class   classe;
    /**
     * Looked up by the class name of UIMessageBundleCON, which supplies the keys 02529, 02530,
     * 35001 and msg.parc8000 read below.
     */
    private UIMessageBundle messageBundle = (UIMessageBundle) UIMessageBundle.getBundle("br.com.evvedex.generic.controle.properties.UIMessageBundleCON");
    /**
     * procedimento, actions and trgOn come only from the entity class's Trigger annotation;
     * procedimento stays null when there is none or its class cannot be loaded, and every write
     * checks procedimento first, so it then skips trigger handling.
     */
    private Procedimento procedimento;
    private TriggerAction actions[];
    private TriggerOn trgOn;
    /**
     * When true, incluirOuAlterar calls the DAO's separate incluir or alterar according to acao
     * instead of its combined incluirOuAlterar.
     */
    private boolean considerarAcaoAoGravar = false;
    
    /**
     * Reads the entity class's Trigger annotation once here; a null classe skips the lookup and
     * leaves the controller without trigger handling.
     */
    public GenericCON(Class<?> classe, GenericDAO genericDao, boolean considerarAcaoAoGravar) {
        this.obj = new ArrayList<T>();
        this.classe  = classe;
        this.acao    = ' ';
        this.genericDao = genericDao;
        this.considerarAcaoAoGravar = considerarAcaoAoGravar;
                
        if(classe!=null){
            Trigger trigger = classe.getAnnotation(Trigger.class);
            if(trigger!=null){
                actions = trigger.activate();
                trgOn = trigger.on();
                try {
                    Class cls = Class.forName(trigger.name());
                    // newInstance needs an accessible no-argument constructor, and the class must
                    // extend Procedimento or the cast throws a ClassCastException, which none of
                    // these catches handles.
                    procedimento = (Procedimento) cls.newInstance();
                } catch (ClassNotFoundException ex) {
                    Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalArgumentException ex) {
                    Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InstantiationException ex) {
                    Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
      }
    
    /**
     * Linear scan of the annotation's activate list; it is only called when procedimento is set,
     * which means actions was read too.
     */
    private boolean haveAction(TriggerAction action){
        for(TriggerAction act:actions)
                if(act==action) return true;
            return false;
    }

    /**
     * Adds a new blank instance as the current object and switches to insert mode. While idle it
     * starts a fresh list; while already inserting or editing it appends, so several new objects
     * can accumulate for one gravar. Returns false after logging when classe has no public no-arg
     * constructor or the constructor throws.
     */
    public boolean incluir() {
        try {
            if(getAcao()==' ')
                 obj = new ArrayList<T>();

            Constructor<?> cons = classe.getConstructor();
            obj.add((T) cons.newInstance());
            setAcao('I');

            setMensagem(getMessageBundle().getResString("02529"));
            return true;
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
        }
        return  false;
  }

    /**
     * Only switches to edit mode; the object to edit must already be in the list, for example
     * through localizar or setObjeto.
     */
    public boolean alterar() {
        setAcao('A');
        setMensagem(getMessageBundle().getResString("02530"));
        return true;
    }
    
    /**
     * Bulk update done directly by the DAO on classe with the given restrictions and updates; it
     * ignores the working list, acao and any trigger.
     */
    public boolean alterar(Object[] restrictions, Object[][] updates) {
        boolean retorno = genericDao.alterar(classe, restrictions, updates);
        setMensagem(genericDao.getMensagem());
        return retorno;
    }
  
    /**
     * With a trigger, the DAO write, the procedure and the session additions share one
     * transaction; the write comes first with AFTER, last with BEFORE. Each step runs only if the
     * one before it succeeded. That combined outcome goes to closeTransaction, whose result is
     * returned.
     */
    public boolean gravar() {
        if(acao=='A' || acao=='I'){
            boolean retorno = false;
            if(procedimento!=null){
                if(acao=='A' && haveAction(TriggerAction.UPDATE)){
                    openTransaction(false);
                    boolean continua = (trgOn==TriggerOn.BEFORE || incluirOuAlterar())
                                       && procedimento.execute(obj, TriggerAction.UPDATE, true);
                    // execute was called with clearLists true, so the procedure's lista holds only
                    // what this run queued, which verificaObjetosProcedimento then expands with
                    // nested triggers before it reaches the session.
                    if(continua)
                        continua = genericDao.adicionarObjetosNaSessao(verificaObjetosProcedimento(procedimento));
                    // The short-circuit makes each branch write exactly once: with AFTER the right
                    // side is already true so nothing is written again, while with BEFORE the
                    // write happens here and only if every earlier step left continua true.
                    retorno = closeTransaction(continua && (trgOn==TriggerOn.AFTER || incluirOuAlterar()));
                } else if(acao=='I' && haveAction(TriggerAction.INSERT)){
                    openTransaction(false);
                    boolean continua = (trgOn==TriggerOn.BEFORE || incluirOuAlterar())
                                       && procedimento.execute(obj, TriggerAction.INSERT, true);
                    if(continua)
                        continua = genericDao.adicionarObjetosNaSessao(verificaObjetosProcedimento(procedimento));
                    retorno = closeTransaction(continua && (trgOn==TriggerOn.AFTER || incluirOuAlterar()));
                } else
                    retorno = incluirOuAlterar();
            } else {
                retorno = incluirOuAlterar();
            }
            // On failure acao stays 'I' or 'A', so gravar can be retried on the same list.
            if(retorno)
                 setAcao(' ');
            setMensagem(genericDao.getMensagem());
            return retorno;
        } else {
            // With no pending action there is nothing to write; the 35001 message is set but true
            // is still returned.
            setMensagem(getMessageBundle().getResString("35001"));
            return true;
        }
  }
  
  /**
   * Expands the procedure's queued beans recursively with those queued by triggers on their own
   * classes and returns proc.getLista() itself, now extended, or null when a nested procedure
   * fails. Each nested procedure runs on its bean's object whatever its own annotation's activate
   * list says.
   */
  private List<ObjectBean> verificaObjetosProcedimento(Procedimento proc){
      for(int i=0;i<proc.getLista().size();i++){
        ObjectBean bean = proc.getLista().get(i);
        Trigger trg = bean.getObjeto().getClass().getAnnotation(Trigger.class);
        if(trg!=null){
            TriggerOn trggOn = trg.on();
            try {
                Class cls = Class.forName(trg.name());
                Procedimento novoProcedimento = (Procedimento) cls.newInstance();
                List lstObjt = new ArrayList(); lstObjt.add(bean.getObjeto());
                // A follow-up's procedure that returns false gives null, which rolls back the write.
                if(!novoProcedimento.execute(lstObjt, 
                                         (bean.getAcao()=='A'?TriggerAction.UPDATE:(bean.getAcao()=='I'?TriggerAction.INSERT:TriggerAction.DELETE)),
                                        true))
                    return null;
                
                List<ObjectBean> lstAllObjts = verificaObjetosProcedimento(novoProcedimento);
                if(lstAllObjts==null)
                    return null;
                for(ObjectBean object: lstAllObjts)
                    proc.getLista().add((trggOn==TriggerOn.AFTER?++i:i++),object);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalArgumentException ex) {
                Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InstantiationException ex) {
                Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalAccessException ex) {
                Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
      }
      return proc.getLista();
  }

    /**
     * With considerarAcaoAoGravar and an acao other than 'I' or 'A' it returns false without
     * writing; gravar only reaches here with 'I' or 'A'.
     */
    protected boolean incluirOuAlterar() {
        if(considerarAcaoAoGravar){
            boolean retorno = false;
            if(acao=='I')
                retorno = genericDao.incluir(obj);
            else if(acao=='A')
                retorno = genericDao.alterar(obj);
                return retorno;
            }
            return genericDao.incluirOuAlterar(obj);
    }

  /**
   * Deletes only the current object, the last in the list, applying a DELETE trigger the same way
   * gravar applies its triggers; the list and acao are left unchanged.
   */
  public boolean excluir() {
      boolean retorno = false;
      if(procedimento!=null){
          if(haveAction(TriggerAction.DELETE)){
            openTransaction(false);
            ArrayList list = new ArrayList(); list.add(getObjeto());
            boolean continua = (trgOn==TriggerOn.BEFORE || genericDao.excluir(getObjeto()))
                               && procedimento.execute(list, TriggerAction.DELETE, true);
            
            if(continua)
                continua = genericDao.adicionarObjetosNaSessao(verificaObjetosProcedimento(procedimento));                
            retorno = closeTransaction(continua && (trgOn==TriggerOn.AFTER || genericDao.excluir(getObjeto())));
        } else
            retorno = genericDao.excluir(getObjeto());
      } else
          retorno = genericDao.excluir(getObjeto());
      setMensagem(genericDao.getMensagem());
      return retorno;
  }
  
    /**
     * Deletes every record matching the criteria. It swaps the DAO's criteria for the given ones,
     * each wrapped as a {"this", criterion} pair, with the default criteria cleared, loads the
     * matching records through getLista, deletes them with any DELETE trigger, then restores the
     * previous criteria before closing the transaction.
     */
    public boolean excluir(Criterion[] criterions) {
        Object[] criterionsAnterior = getCriterions(),
                defaultAnterior = getDefaultCriterions();

        ArrayList<Object[]> lstCriterions = new ArrayList<Object[]>();
        for(Criterion criterion: criterions)
            lstCriterions.add(new Object[]{"this",criterion});
        setCriterions(lstCriterions.toArray());
        setDefaultCriterions(null);

        openTransaction(false);
        // getLista reads through the DAO, so it has to run between setCriterions above and the
        // restore below.
        boolean retorno = excluir(getLista().toArray());

        // Restored before closeTransaction, so the caller's filters come back whatever the delete
        // returned.
        setCriterions(criterionsAnterior);
        setDefaultCriterions(defaultAnterior);

        retorno = closeTransaction(retorno);
        setMensagem(genericDao.getMensagem());
        return retorno;
    }

    /**
     * Same trigger sequence as excluir() but for the given array; the procedure receives a
     * fixed-size list view of it from Arrays.asList.
     */
    public boolean excluir(Object[] objetos) {
        boolean retorno = false;
        if(procedimento!=null){
            if(haveAction(TriggerAction.DELETE)){
                openTransaction(false);
                boolean continua = (trgOn==TriggerOn.BEFORE || genericDao.excluir(objetos))
                                   && procedimento.execute(Arrays.asList(objetos), TriggerAction.DELETE, true);

                if(continua)
                    continua = genericDao.adicionarObjetosNaSessao(verificaObjetosProcedimento(procedimento));                
                retorno = closeTransaction(continua && (trgOn==TriggerOn.AFTER || genericDao.excluir(objetos)));
            } else
                retorno = genericDao.excluir(objetos);
        } else
            retorno = genericDao.excluir(objetos);
        setMensagem(genericDao.getMensagem());
        return retorno;
    }
  
    public List execQuerySQL(String querySQL){
        return execQuerySQL(querySQL, false);
    }
    
    /**
     * Each query method copies the DAO's message afterwards, so getMensagem reflects the last DAO
     * call.
     */
    public List execQuerySQL(String querySQL, boolean exec){
        List list = genericDao.execQuerySQL(querySQL, exec);
        setMensagem(genericDao.getMensagem());
        return list;
    }
    
    public List execQueryHQL(String queryHQL){
        List list = genericDao.execQueryHQL(queryHQL);
        setMensagem(genericDao.getMensagem());
        return list;
    }

    /**
     * Integer ids use the DAO's integer lookup, and any other type is looked up by its toString. A
     * found object becomes the current one, replacing the list while idle or appended while
     * inserting or editing; a miss leaves the list as it is and returns false. A null id sets
     * msg.parc8000 without a DAO call.
     */
    public boolean localizar(Object id) {
        boolean retorno = false;
        if(id!=null) {
            T object = null;
            if(id instanceof Integer)
                 object = genericDao.getRegistro(classe, (Integer) id);
            else object = genericDao.getRegistro(classe, id.toString() );
            if(object!=null){
                if(getAcao()==' ') obj = new ArrayList<T>();
                 obj.add(object);
                 retorno = true;
           }
           setMensagem(genericDao.getMensagem());
        } else
            setMensagem(getMessageBundle().getResString("msg.parc8000"));
         return retorno;
    }

    /**
     * Only Integer ids get the PESSIMISTIC_WRITE lock; other ids use the same unlocked lookup as
     * localizar.
     */
    public boolean localizarLock(Object id) {
        boolean retorno = false;
        if(id!=null) {
            T object = null;
            if(id instanceof Integer)
                 object = genericDao.getRegistro(classe, (Integer) id, LockMode.PESSIMISTIC_WRITE);
            else object = genericDao.getRegistro(classe, id.toString() );
            if(object!=null){
                if(getAcao()==' ') obj = new ArrayList<T>();
                 obj.add(object);
                 retorno = true;
           }
           setMensagem(genericDao.getMensagem());
        } else
            setMensagem(getMessageBundle().getResString("msg.parc8000"));
         return retorno;
    }

    /**
     * Same id dispatch as localizar, but it only asks the DAO whether the record exists and leaves
     * the working list untouched.
     */
    public boolean existeRegistro(Object id) {
        boolean retorno = false;

        if(id!=null) {
            if(id instanceof Integer)
                 retorno = genericDao.hasRegistro(classe, (Integer) id);
            else retorno = genericDao.hasRegistro(classe, id.toString() );
           setMensagem(genericDao.getMensagem());
        } else
            setMensagem(getMessageBundle().getResString("msg.parc8000"));
        return retorno;
    }

    /**
     * Queries the DAO for classe, which is why excluir(Criterion[]) sets criteria before calling
     * it; the working list is neither read nor changed.
     */
    public List<T> getLista() {
        List list = genericDao.getLista(classe);
        setMensagem(genericDao.getMensagem());
        return list;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    /**
     * Makes obj the current object: while idle it replaces the list, otherwise it appends.
     */
    public void setObjeto(T obj){
        if(getAcao()==' ')
            this.obj = new ArrayList<T>();
        this.obj.add(obj);
    }

    /**
     * Null when the list is empty.
     */
    public T getObjeto(){
        return obj.size()>0?obj.get(obj.size()-1):null;
    }

    /**
     * Makes object current by identity (==, not equals): if present it moves to the end, otherwise
     * it is added as setObjeto does. Example: [a, b, c] with b: add gives [a, b, c, b], then
     * remove(1) drops the first b, leaving [a, c, b].
     */
    public void setObjetoCorrente(T object){
        for(int i=0;i<obj.size();i++)
            if(obj.get(i)==object){
                obj.add(object);
                obj.remove(i);
                return;
            }
          setObjeto(object);
      }

    /**
     * Removes the first element equal by equals; a missing object leaves the list unchanged.
     */
    public void removeObjeto(Object object) {
        obj.remove(object);
    }

    

      public char getAcao() {
          return acao;
      }

      public void setAcao(char acao) {
          this.acao = acao;
      }

      /**
       * Only fields declared on classe itself, not inherited ones.
       */
      public Field[] getAttributeDefs() {
          return getClassDAO().getDeclaredFields();
      }

      public Class<?> getClassDAO() {
          return classe;
      }

      public String getLabel(String nmAtributo) {
          return getResourceBundle().getResString(nmAtributo);
      }

      /**
       * The one method subclasses must implement; getLabel reads field labels from it.
       */
      public abstract UIResourceBundle getResourceBundle();

    public UIMessageBundle getMessageBundle() {
        return messageBundle;
    }

    /**
     * These accessors keep no state here; they read and write the shared GenericDAO, so the
     * settings stay on the DAO after the call.
     */
    public OrderBy[] getOrderByClause(){
        return genericDao.getOrderByClause();
    }

    public void setOrderByClause(OrderBy[] orderByClause){
        genericDao.setOrderByClause(orderByClause);
    }

    public void setCriterions(Object[] criterions){
        genericDao.setCriterions(criterions);
    }

    public Object[] getCriterions(){
        return genericDao.getCriterions();
    }

    public void setDefaultCriterions(Object[] defaultCriterions){
        genericDao.setDefaultCriterions(defaultCriterions);
    }

    public Object[] getDefaultCriterions(){
        return genericDao.getDefaultCriterions();
    }

    public void setProjections(Object[] projections){
        genericDao.setProjections(projections);
    }

    public OrderBy[] getDefaultOrderBy(){
        return genericDao.getDefaultOrderBy();
    }

    public void setDefaultOrderBy(OrderBy[] defaultOrderBy){
        genericDao.setDefaultOrderBy(defaultOrderBy);
    }

    public void setMaxFetchSize(int maxFetchSize){
        genericDao.setMaxFetchSize(maxFetchSize);
    }

    public int getMaxFetchSize(){
        return genericDao.getMaxFetchSize();
    }

    public Object[] getJoin(){
        return genericDao.getJoin();
    }

    public void setJoin(Object[] join){
        genericDao.setJoin(join);
    }

    /**
     * Returns the working list itself, so a caller's changes alter the controller's state.
     */
    protected List<T> getAllObjects(){
        return obj;
    }

    /**
     * Replaces the working list; its elements are not checked against T.
     */
    protected void setAllObjects(ArrayList allObjects){
        obj = allObjects;
    }

    /**
     * The public pair passes true on open and false on close, while the internal writes open with
     * false and close with the outcome of their steps.
     */
    public void openTransaction(){
        openTransaction(true);
    }

    public void closeTransaction(){
        closeTransaction(false);
    }

    protected void openTransaction(boolean exec){
        genericDao.openTransaction(exec);
    }

    protected boolean closeTransaction(boolean exec){
        return genericDao.closeTransaction(exec);
    }

    /**
     * Resolves a dotted property path to the type of its last field by following each segment
     * before a dot through its public get-getter and that getter's return type. The last field is
     * searched on the class reached, then on its direct superclass only; null is returned after
     * logging when a getter or field is missing.
     */
    public Class getFieldType(String name){
        Class classeAux = classe;
        Method method = null;
        int fromIndex = 0,endIndex = -1;

        try {
            while((endIndex = name.indexOf(".",fromIndex)) != -1){
                // Example: "owner.name" with fromIndex 0 and endIndex 5 builds "get" + "O" +
                // "wner", calls getOwner, and then looks up field name on its return type.
                method = classeAux.getMethod("get"+(name.substring(fromIndex,fromIndex+1).toUpperCase()+name.substring(fromIndex+1,endIndex)));
                classeAux = method.getReturnType();
                fromIndex = endIndex + 1;
            }
            return classeAux.getDeclaredField(name.substring(fromIndex)).getType();
        } catch (NoSuchFieldException ex) {
            try {
                return classeAux.getSuperclass().getDeclaredField(name.substring(fromIndex)).getType();
            } catch (NoSuchFieldException ex1) {
                Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex1);
            }
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(GenericCON.class.getName()).log(Level.SEVERE, null, ex);
        }

        return null;
    }

    /**
     * Reads the JPA SequenceGenerator on classe, or failing that on its direct superclass only,
     * and asks the DAO for the next value of that named sequence; returns null when neither has
     * one.
     */
    public Integer getNextValueSequence(){
        SequenceGenerator sequence = getClassDAO().getAnnotation(SequenceGenerator.class);
        if(sequence!=null)
            return genericDao.getNextValueSequence(sequence.sequenceName());
        else {
            sequence = getClassDAO().getSuperclass().getAnnotation(SequenceGenerator.class);
            if(sequence!=null)
                return genericDao.getNextValueSequence(sequence.sequenceName());
        }
        return null;
    }

    /**
     * Always asks for the same fixed sequence name, whatever classe is.
     */
    public Integer getNextValueSequenceRemota() {
        return genericDao.getNextValueSequenceRemota("SEQ_BASSUBGRUPOCONTATO");
    }

    /**
     * Gives subclasses the DAO itself for calls this class does not wrap.
     */
    protected GenericDAO getGenericDao() {
        return genericDao;
    }

    public void cancelQuery() {
        genericDao.cancelQuery();
    }

    public void recarregar(Object obj) {
        genericDao.recarregar(obj);
    }
    
}
