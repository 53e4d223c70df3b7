/*
 * Opens the configuration screen and the order-total report from the main menu and checks what
 * they show and store. Configuration shows database timestamps in day-first form and saves typed
 * values back in database form, and the report counts and sums the orders in a date range.
 */
package br.com.obvevik.forcavendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;

import br.com.obvevik.forcavendas.relatorios.RelTotalOrcamentosActivity;

public class TelasTest extends BaseApp {

    @Test
    public void configuracoesMostraESalvaDatasENome() {
        ConfiguracoesActivity tela = menu(R.id.btnConfiguracoes, ConfiguracoesActivity.class);
        // Stored timestamps come back in day-first form with the time.
        assertEquals("01/12/2026 08:00:00", texto(tela, R.id.edtDtAtualizacao));
        assertEquals("01/12/2026 08:30:00", texto(tela, R.id.edtDtAtualizacaoUp));
        assertEquals("T", texto(tela, R.id.edtVarejoAtacado));
        assertEquals("10", texto(tela, R.id.edtPcDesconto));
        assertEquals("Ana", texto(tela, R.id.edtNmImpressao));

        digita(tela, R.id.edtDtAtualizacao, "15/12/2026 09:10:00");
        digita(tela, R.id.edtNmImpressao, "Ana Conceição");
        clica(tela, R.id.btnSalvar);
        assertEquals("Configuração salva.", ultimaMensagem());
        // Only the edited update timestamp changes; the upload timestamp keeps its stored value,
        // and both are in database layout.
        Cursor linha = primeira("select DH_ATUALIZACAO, DH_ATUALIZACAOUP from VENDEDOREMPRESAS");
        assertEquals("2026-12-15 09:10:00", linha.getString(0));
        assertEquals("2026-12-01 08:30:00", linha.getString(1));
        linha = primeira("select NM_IMPRESSAO from VENDEDOR");
        // The database copy of the print name loses its accents, while the static in Vendedor
        // keeps them.
        assertEquals("Ana Conceicao", linha.getString(0));
        assertEquals("Ana Conceição", Vendedor.nomeImpressao);
        // Empresa.dtAtualizacao equals the typed day at midnight, so the time part is not kept
        // there.
        assertEquals(Funcoes.StrToDate("15/12/2026", "dd/MM/yyyy"), Empresa.dtAtualizacao);
    }

    /**
     * Inserts an order whose gross and net both equal total, with no discount.
     */
    private void insereOrcamento(String situacao, String emissao, double total) {
        banco.execSQL("insert into ORCA (DH_EMISSAO, VR_TOTBRUTO, VR_TOTDESCONTOS, VR_TOTLIQUIDO, FG_SITUACAO, CD_CONDFAT, TXT_OBSERVACAO, CD_EMPRESA, CD_VENDEDOR, VR_LATITUDE, VR_LONGITUDE, VR_PRECISAO) values (?, ?, 0, ?, ?, 1, '', 1, 7, '0', '0', 0)",
                new Object[]{emissao, total, total, situacao});
    }

    @Test
    public void totalDeOrcamentosNoPeriodo() {
        // The range counts the two closed orders and the transferred one, 100 + 50.25 + 10 =
        // 160.25 across 3 orders, including the evening one on the last day; the open order and
        // the closed one after the range are left out.
        insereOrcamento("F", "2026-11-01 00:00:00", 100);
        insereOrcamento("T", "2026-11-15 12:00:00", 50.25);
        insereOrcamento("F", "2026-11-30 18:45:00", 10);
        insereOrcamento("A", "2026-11-20 10:00:00", 999);
        insereOrcamento("F", "2026-12-01 08:00:00", 999);
        RelTotalOrcamentosActivity tela = menu(R.id.btnRelTotalOrcamentos, RelTotalOrcamentosActivity.class);
        // The start date defaults to the first of the current month.
        assertTrue(texto(tela, R.id.edtDtInicial).startsWith("01/"));

        // Eight typed digits get their slashes inserted.
        digita(tela, R.id.edtDtInicial, "01112026");
        digita(tela, R.id.edtDtFinal, "30/11/2026");
        assertEquals("01/11/2026", texto(tela, R.id.edtDtInicial));
        clica(tela, R.id.btnBuscar);
        assertEquals("3", texto(tela, R.id.txtQtdVendas));
        assertEquals("R$ 160.25", texto(tela, R.id.txtTotalLiquidoVendas));
    }
}
