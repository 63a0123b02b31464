package br.com.evvedex.util.properties;

/**
 * The caller's bundle of attribute labels: the same bundle as UIMessageBundle, under its own name.
 */
public class UIResourceBundle extends UIMessageBundle {
}
