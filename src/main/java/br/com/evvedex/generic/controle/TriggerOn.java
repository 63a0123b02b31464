/*
 * Chooses whether a trigger's procedure runs before or after the DAO write.
 */
package br.com.evvedex.generic.controle;

public enum TriggerOn {
    BEFORE, AFTER;
}
