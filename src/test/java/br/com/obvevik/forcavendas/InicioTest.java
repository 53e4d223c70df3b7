/*
 * Checks how the start screen loads the seller and the company from the database into the static
 * fields of Vendedor and Empresa. Three cases are covered: the seeded seller with one company, a
 * switch through the company list once a second company is linked, and a database with no seller.
 */
package br.com.obvevik.forcavendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;

public class InicioTest extends BaseApp {

    @Test
    public void inicioCarregaVendedorEEmpresa() {
        assertEquals(Integer.valueOf(7), Vendedor.codigo);
        assertEquals("Ana Souza", Vendedor.nome);
        assertEquals("Ana", Vendedor.nomeImpressao);
        assertEquals(Integer.valueOf(1), Empresa.codigo);
        assertEquals("Distribuidora Central", Empresa.nome);
        assertEquals(Integer.valueOf(5208707), Empresa.cidade);
        assertEquals(Funcoes.StrToDate("2026-12-01 08:00:00", ""), Empresa.dtAtualizacao);
        assertEquals("T", Vendedor.fgVarejoAtacado);
        // compareTo ignores scale, so a stored 10 and 10.00 both match where BigDecimal.equals
        // would fail.
        assertEquals(0, Vendedor.pcDesconto.compareTo(BigDecimal.TEN));
    }

    @Test
    public void variasEmpresasSaoListadasParaEscolher() {
        banco.execSQL("insert into EMPRESA (CD_EMPRESA, NM_EMPRESA, NR_CGCCPF) values (2, 'Filial Norte', '1234567000195')");
        // Linking seller 7 to company 2 gives the company list its second row, with its own
        // wholesale and discount flags.
        banco.execSQL("insert into VENDEDOREMPRESAS (CD_VENDEDOR, CD_EMPRESA, PC_DESCONTO, FG_ALTERAVRUNITARIO, FG_DESCTOPRODUTO, FG_BONIFICACAO, FG_VAREJOATACADO) values (7, 2, 3, 'N', 'S', 'N', 'A')");
        clica(principal, R.id.btnTrocarEmpresa);
        EmpresaListaActivity empresas = abre(principal, EmpresaListaActivity.class);
        assertEquals(2, lista(empresas, R.id.listviewEmpresa).getCount());
        assertEquals("Filial Norte", texto(linha(lista(empresas, R.id.listviewEmpresa), 1), R.id.txtNome));
        tocaItem(empresas, R.id.listviewEmpresa, 1);
        // Once the choice is handed back, Empresa.codigo moves to 2 and the seller's wholesale
        // flag is reloaded from the new link, T becoming A.
        devolve(principal, empresas);
        assertEquals(Integer.valueOf(2), Empresa.codigo);
        assertEquals("A", Vendedor.fgVarejoAtacado);
        assertEquals("S", Empresa.fgVendedorCadastraCliente);
    }

    @Test
    public void semVendedorAvisaENaoPedeEmpresa() {
        banco.execSQL("delete from VENDEDOR");
        // A fresh start screen over the emptied VENDEDOR table shows the warning and starts no
        // other activity, so no company chooser opens.
        PrincipalActivity semVendedor = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        assertEquals("Nenhum vendedor encontrado. Sincronize os dados com a empresa.", ultimaMensagem());
        assertNull(shadowOf(semVendedor).getNextStartedActivity());
    }
}
