/*
 * Checks Bean as entities use it: text converted by field type on setAttribute, dotted paths
 * through to-one and collection fields, key and field metadata, copying with clonarPara, and texts
 * from two message bundles.
 */
package br.com.evvedex.exemplo;

import br.com.evvedex.generic.annotation.Formato;
import br.com.evvedex.util.properties.UIMessageBundle;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import org.junit.Test;

import static org.junit.Assert.*;

public class BeanTest {

    @Test
    public void setAttributeConverteTexto() {
        Cliente cliente = new Cliente();
        // Each text is converted by the field's type: "PF" gives 'P', "1.234,56" in Brazilian form
        // gives 1234.56, "25/12/2020" gives a date, and an empty text gives null.
        cliente.setAttribute("id", "7");
        cliente.setAttribute("tipo", "PF");
        cliente.setAttribute("saldo", "1.234,56");
        cliente.setAttribute("nascimento", "25/12/2020");
        cliente.setAttribute("codigo", "99");
        cliente.setAttribute("peso", "70,5");
        cliente.setAttribute("ativo", "true");
        cliente.setAttribute("nome", "");
        assertEquals(Integer.valueOf(7), cliente.getId());
        assertEquals(Character.valueOf('P'), cliente.getTipo());
        assertEquals(1234.56, cliente.getSaldo(), 0);
        assertEquals(new GregorianCalendar(2020, 11, 25).getTime(), cliente.getNascimento());
        assertEquals(Long.valueOf(99), cliente.getCodigo());
        assertEquals(70.5f, cliente.getPeso(), 0);
        assertTrue(cliente.getAtivo());
        assertNull(cliente.getNome());
        Nota nota = new Nota();
        // Nota's prioridade compares as the int 2.
        nota.setAttribute("prioridade", "2");
        assertEquals(2, nota.getPrioridade());
        // Bad text throws: an impossible 31 February is rejected rather than rolled over, and
        // "abc" is no number.
        assertThrows(IllegalArgumentException.class, () -> cliente.setAttribute("nascimento", "31/02/2020"));
        assertThrows(NumberFormatException.class, () -> cliente.setAttribute("saldo", "abc"));
    }

    @Test
    public void caminhosChaveECampos() {
        Cliente cliente = new Cliente();
        cliente.setId(3);
        cliente.setNome("Ana");
        Historico historico = new Historico(cliente, "INSERT Ana");
        cliente.setHistoricos(new HashSet<Historico>(Arrays.asList(historico)));
        // A path through the one-element historicos set reads that element's texto; a null cliente
        // yields null; setting through cliente.nome writes into the same Cliente.
        assertEquals("Ana", historico.getAttribute("cliente.nome"));
        assertEquals("INSERT Ana", cliente.getAttribute("historicos.texto"));
        assertNull(new Historico().getAttribute("cliente.nome"));
        historico.setAttribute("cliente.nome", "Bia");
        assertEquals("Bia", cliente.getNome());

        // The key is id, valued 3; getField follows paths and exposes the default pattern of
        // @Formato.
        assertEquals(3, cliente.getKey());
        assertEquals("id", cliente.getKeyName());
        assertEquals(String.class, historico.getField("cliente.nome").getType());
        assertEquals("dd/MM/yyyy", cliente.getField("nascimento").getAnnotation(Formato.class).value());

        Cliente copia = new Cliente();
        // The copy gets an equal historicos collection.
        cliente.clonarPara(copia);
        assertEquals("Bia", copia.getNome());
        assertEquals(cliente.getHistoricos(), copia.getHistoricos());
    }

    @Test
    public void bundlesDeMensagens() {
        assertEquals(" Inserindo", ((UIMessageBundle) UIMessageBundle.getBundle("br.com.evvedex.generic.controle.properties.UIMessageBundleCON")).getResString("02529"));
        assertEquals(" Item excluído", ((UIMessageBundle) UIMessageBundle.getBundle("br.com.evvedex.generic.modelo.properties.UIMessageBundleMOD")).getResString("02531"));
    }
}
