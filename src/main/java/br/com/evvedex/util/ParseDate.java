/*
 * Parses day/month/year text into a Date, throwing IllegalArgumentException with the text when the
 * text does not fit.
 */
package br.com.evvedex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads dates written day/month/year, the default pattern of @Formato.
 */
public class ParseDate {

    public Date parseStringToDate(String data) {
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        // Strict, so 31/02/2020 fails instead of rolling into March.
        formato.setLenient(false);
        try {
            return formato.parse(data);
        } catch (ParseException ex) {
            throw new IllegalArgumentException("Data inválida: " + data, ex);
        }
    }
}
