/*
 * Write operations that a Trigger can name in its activate list.
 */
package br.com.evvedex.generic.controle;

public enum TriggerAction {
    INSERT,UPDATE,DELETE;
}
