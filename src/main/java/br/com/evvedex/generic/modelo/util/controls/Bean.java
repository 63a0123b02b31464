/*
 * Base class that reads and writes a subclass's properties by name through reflection, calling its
 * no-argument getX getters and its setX setters. setAttribute first passes each value through
 * convertTo, which turns strings or other numbers into the setter's parameter type. Dotted names
 * such as cliente.nome walk through nested Bean objects, one getter per segment. getKey and
 * getKeyName find the field marked with JPA @Id, getField resolves a Field along a dotted path,
 * and clonarPara copies properties into another bean. Each lookup searches only the runtime class
 * and its direct superclass, and most failures are logged and become null or no action.
 */
package br.com.evvedex.generic.modelo.util.controls;

import br.com.evvedex.util.ParseDate;
import br.com.evvedex.util.ParseNumber;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Bean {

    public final int CONSTANT_HASH = 17;

    /**
     * aplica getters no bean
     *
     * @param name atributo desejado
     * @return retorna valor
     */
    @SuppressWarnings("unchecked")
    public Object getAttribute(String name) {
        // A null result can mean either that the property holds null or that the getter was
        // missing or threw; the three reflection failures are only logged.
        try {
            return getAttributeValue(name);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Bean.class.getName()).log(Level.SEVERE, "Erro ao buscar atributo", ex);
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(Bean.class.getName()).log(Level.SEVERE, "Erro ao buscar atributo: {0}", ex.getMessage());
        } catch (InvocationTargetException ex) {
            Logger.getLogger(Bean.class.getName()).log(Level.SEVERE, "Erro ao buscar atributo", ex);
        }
        return null;
    }

    /**
     * busca valor de atributo sobre este bean<br>
     * -> aplica recursivamente caso possa dar N.
     *
     * @param name atributo desejado
     * @return valor do atributo
     * @throws IllegalAccessException
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    @SuppressWarnings("unchecked")
    public Object getAttributeValue(String name) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method;
        // Only the first character of the whole path is upper-cased; for cliente.nome the rest,
        // nome, is capitalised again by the nested call. An empty name makes substring throw.
        name = name.substring(0, 1).toUpperCase() + name.substring(1);
        int ponto = name.indexOf(".");
        if (ponto != -1) {
            method = getMethod("get" + name.substring(0, ponto));
            Object objeto = method.invoke(this, (Object[]) null);
            if (objeto != null) {
                // For a collection property, the first element in the Set's iteration order is
                // used; an empty Set yields null, so the whole path yields null.
                if (objeto instanceof java.util.Set) {
                    if (((Set) objeto).size() > 0) {
                        objeto = ((Set) objeto).toArray()[0];
                    } else {
                        objeto = null;
                    }
                }
            }
            // The rest of the path goes through getAttribute rather than getAttributeValue, so
            // failures deeper in a path such as pedido.cliente.nome are logged there and come back
            // as null instead of being thrown.
            return objeto == null ? null : ((Bean) objeto).getAttribute(name.substring(ponto + 1));
        }
        // Only a getter named get plus the capitalised name and taking no arguments is found; see
        // getMethod for where it looks.
        method = getMethod("get" + name);
        return method.invoke(this, (Object[]) null);
    }

    /**
     * aplica um valor em um atributo sobre este bean
     *
     * @param name atributo desenhado
     * @param value valor a ser integrado
     */
    @SuppressWarnings("unchecked")
    public void setAttribute(String name, Object value) {
        try {
            // An empty string counts as no value, so passing "" sets the property to null.
            value = (value == null || value.toString().length() == 0 ? null : value);
            Method method;
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
            int ponto = name.indexOf(".");
            if (ponto != -1) {
                method = getMethod("get" + name.substring(0, ponto));
                // No return follows the nested set; the loops below then look for a setter whose
                // name contains the dot, such as setCliente.nome, which no method name matches, so
                // nothing more is set.
                Object objeto = method.invoke(this, (Object[]) null);
                ((Bean) objeto).setAttribute(name.substring(ponto + 1), value);
            }
            // Setters are matched by name alone, and the first declared method named setX is
            // taken; its first parameter type decides the conversion.
            for (Method method1 : getClass().getDeclaredMethods()) {
                if (method1.getName().equals("set" + name)) {
                    method1.invoke(this, convertTo(method1.getParameterTypes()[0], value));
                    return;
                }
            }
            // Only one level of inheritance is searched; a setter declared higher up is never
            // found and the call does nothing.
            for (Method method1 : getClass().getSuperclass().getDeclaredMethods()) {
                if (method1.getName().equals("set" + name)) {
                    method1.invoke(this, convertTo(method1.getParameterTypes()[0], value));
                    return;
                }
            }
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Bean.class.getName()).log(Level.SEVERE, "Erro ao buscar atributo", ex);
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(Bean.class.getName()).log(Level.SEVERE, "Erro ao buscar atributo", ex);
        } catch (SecurityException ex) {
            Logger.getLogger(Bean.class.getName()).log(Level.SEVERE, "Erro ao buscar atributo", ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(Bean.class.getName()).log(Level.SEVERE, "Erro ao buscar atributo", ex);
        }
    }

    /**
     * converte o valor para o tipo do parâmetro do setter
     */
    private Object convertTo(Class type, Object value) {
        if (value == null) {
            return value;
        }
        if (type == Integer.class || type == Integer.TYPE) {
            // Integer, Long, Double, Float and Boolean are converted, wrapper or primitive.
            // NumberFormatException is unchecked and is not caught in setAttribute.
            return Integer.parseInt(value.toString());
        }
        // Only the first character is kept, so "abc" sets 'a'; an empty string never reaches here
        // because setAttribute has already turned it into null.
        if (type == Character.TYPE || type == Character.class) {
            return value.toString().charAt(0);
        }
        // A number of another type is widened or narrowed, so Integer 3 becomes 3.0, and a string
        // is parsed by ParseNumber. Any other value falls through and is returned unchanged at the
        // end.
        if ((type == Double.class || type == Double.TYPE) && !(value instanceof Double)) {
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            } else if (value instanceof String) {
                return new ParseNumber().parseStringToNumber(value.toString(), -1).doubleValue();
            }
        }
        if (type == java.util.Date.class) {

            return value instanceof Date ? value : new ParseDate().parseStringToDate(value.toString());
        }
        // Uses plain parsing, so "12.5" or "1.000" throws NumberFormatException, which
        // setAttribute does not catch.
        if (type == Long.class || type == Long.TYPE) {
            return Long.parseLong(value.toString());
        }
        if ((type == Float.class || type == Float.TYPE) && !(value instanceof Float)) {
            if (value instanceof Number) {
                return ((Number) value).floatValue();
            } else if (value instanceof String) {
                return new ParseNumber().parseStringToNumber(value.toString(), -1).floatValue();
            }
        }
        // Any text other than "true", in any case, gives false.
        if (type == Boolean.class || type == Boolean.TYPE) {
            return Boolean.parseBoolean(value.toString());
        }
        if (type == String.class) {
            return value;
        }

        // Types not handled above, including nested beans, are returned unchanged, so the setter
        // receives the same object reference.
        return value;
    }

    /**
     * busca o nome do atributo anotado como id ou o id<br>
     * -> pode não encontrar o id: cenário não convencional
     *
     * @return valor do atributo id.<br>
     * defaut: null
     */
    @SuppressWarnings("unchecked")
    public Object getKey() {
        // The @Id value is read through getAttribute, so the key field needs a matching getter. If
        // several fields carry @Id, the one returned depends on reflection order, which is not
        // fixed.
        for (Field field : getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(javax.persistence.Id.class)) {
                String nmField = field.getName();
                return getAttribute(nmField);
            }
        }
        for (Field field : getClass().getSuperclass().getDeclaredFields()) {
            if (field.isAnnotationPresent(javax.persistence.Id.class)) {
                String nmField = field.getName();
                return getAttribute(nmField);
            }
        }
        return null;
    }

    /**
     * Finds the method by exact name with no parameters, first on the runtime class and then on
     * its direct superclass; a second NoSuchMethodException goes to the caller.
     */
    public Method getMethod(String nmMethod) throws NoSuchMethodException, SecurityException {
        try {
            return getClass().getDeclaredMethod(nmMethod, (Class[]) null);
        } catch (NoSuchMethodException ex) {
            return getClass().getSuperclass().getDeclaredMethod(nmMethod, (Class[]) null);
        }
    }

    /**
     * busca o nome do atributo anotado como id ou o id.<br>
     * -> pode não encontrar o id: cenário não convencional
     *
     * @return nome do atributo com a anotação id.<br>
     * default: null
     */
    public String getKeyName() {
        // Uses the same search order as getKey but returns the field name, so both agree on which
        // field is the key.
        for (Field field : getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(javax.persistence.Id.class)) {
                return field.getName();
            }
        }
        for (Field field : getClass().getSuperclass().getDeclaredFields()) {
            if (field.isAnnotationPresent(javax.persistence.Id.class)) {
                return field.getName();
            }
        }
        return null;
    }

    /**
     * busca o field de um atributo
     *
     * @param nmField
     * @return
     */
    @SuppressWarnings("unchecked")
    public Field getField(String nmField) {
        Class<?> classOrigem = getClass();
        int ponto;
        // Each segment before a dot is resolved to its getter's declared return type, so for
        // cliente.nome getCliente's return type is searched for a field nome. Unlike
        // getAttributeValue, a Set-typed getter yields the Set class itself, not its element type.
        while ((ponto = nmField.indexOf(".")) != -1) {
            Method method = null;
            try {
                method = classOrigem.getDeclaredMethod("get" + nmField.substring(0, 1).toUpperCase() + nmField.substring(1, ponto),
                        (Class[]) null);
            } catch (NoSuchMethodException ex) {
                try {
                    method = classOrigem.getSuperclass().getDeclaredMethod("get" + nmField.substring(0, 1).toUpperCase() + nmField.substring(1, ponto),
                            (Class[]) null);

                } catch (NoSuchMethodException ex1) {
                    Logger.getLogger(Bean.class.getName()).log(Level.SEVERE, null, ex1);
                } catch (SecurityException ex1) {
                    Logger.getLogger(Bean.class.getName()).log(Level.SEVERE, null, ex1);
                }
            }
            // A getter missing on both the class and its superclass ends the walk with null after
            // logging.
            if (method == null) {
                return null;
            }
            classOrigem = method.getReturnType();
            nmField = nmField.substring(ponto + 1);
        }
        try {
            // The last segment must be a field declared on the reached class or its direct
            // superclass; otherwise null is returned after logging.
            return classOrigem.getDeclaredField(nmField);
        } catch (NoSuchFieldException ex) {
            try {
                return classOrigem.getSuperclass().getDeclaredField(nmField);
            } catch (NoSuchFieldException ex1) {
                Logger.getLogger(Bean.class.getName()).log(Level.SEVERE, null, ex1);
            } catch (SecurityException ex1) {
                Logger.getLogger(Bean.class.getName()).log(Level.SEVERE, null, ex1);
            }
        } catch (SecurityException ex) {
            Logger.getLogger(Bean.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;

    }

    /**
     * Only fields declared on the runtime class are copied, not inherited ones; each is read by
     * getter and written by setter name. Nested objects are shared rather than copied, and empty
     * strings arrive as null.
     */
    public void clonarPara(Bean destino) {
        for (Field field : getClass().getDeclaredFields()) {
            destino.setAttribute(field.getName(), getAttribute(field.getName()));
        }
    }
}
