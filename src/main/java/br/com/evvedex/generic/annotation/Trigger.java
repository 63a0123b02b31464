package br.com.evvedex.generic.annotation;

import br.com.evvedex.generic.controle.TriggerAction;
import br.com.evvedex.generic.controle.TriggerOn;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Attaches a Procedimento to an entity class. GenericCON reads it when it is built and when it
 * expands trigger results.
 */
@Target(value={ElementType.TYPE})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface Trigger {
    // A fully qualified class name loaded with Class.forName. It must extend Procedimento and have
    // a public no-arg constructor.
    String name();
    TriggerAction[] activate();
    // GenericCON runs the procedure inside the same transaction as the DAO write: after it with
    // AFTER, before it with BEFORE.
    TriggerOn on();
    
}
