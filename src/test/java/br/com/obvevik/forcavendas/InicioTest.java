package br.com.obvevik.forcavendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class InicioTest extends BaseApp {

    @Test
    public void inicioCarregaVendedorEEmpresa() {
        assertNotNull(Funcoes.context);
        assertEquals(Integer.valueOf(7), Vendedor.codigo);
        assertEquals("Ana Souza", Vendedor.nome);
        assertEquals(Integer.valueOf(1), Empresa.codigo);
        assertEquals("Distribuidora Central", Empresa.nome);
        assertEquals("T", Vendedor.fgVarejoAtacado);
        assertEquals(0, Vendedor.pcDesconto.compareTo(java.math.BigDecimal.TEN));
    }
}
