package br.com.evvedex.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Reads numbers written the Brazilian way, "1.234,56".
 */
public class ParseNumber {

    /**
     * @param casasDecimais decimal places to round to; a negative value keeps them all
     */
    public Number parseStringToNumber(String numero, int casasDecimais) {
        try {
            Number valor = NumberFormat.getNumberInstance(new Locale("pt", "BR")).parse(numero.trim());
            return casasDecimais < 0 ? valor : new BigDecimal(valor.toString()).setScale(casasDecimais, RoundingMode.HALF_UP);
        } catch (ParseException ex) {
            throw new NumberFormatException("Número inválido: " + numero);
        }
    }
}
