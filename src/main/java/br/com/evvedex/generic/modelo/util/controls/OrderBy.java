package br.com.evvedex.generic.modelo.util.controls;

/**
 * One ordering of GenericDAO.getLista: a property path, such as "nome" or "cliente.nome", and its
 * direction.
 */
public class OrderBy {
    private final String propriedade;
    private final boolean ascendente;

    public OrderBy(String propriedade, boolean ascendente) {
        this.propriedade = propriedade;
        this.ascendente = ascendente;
    }

    public String getPropriedade() {
        return propriedade;
    }

    public boolean isAscendente() {
        return ascendente;
    }
}
