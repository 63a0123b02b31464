package br.com.evvedex.util.properties;

import java.util.ListResourceBundle;

/**
 * Bundle of texts by key. Subclasses fill contents in their constructors and are found with the
 * inherited static getBundle(name).
 */
public class UIMessageBundle extends ListResourceBundle {
    protected Object[][] contents = {};

    @Override
    protected Object[][] getContents() {
        return contents;
    }

    public String getResString(String key) {
        return getString(key);
    }
}
