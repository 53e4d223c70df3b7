/*
 * Drives the service-order screens through BaseApp's helpers and checks both what they show and
 * what they write to ORDEMSERVICO and ORDEMSERVICOITEM. One test builds an order from scratch: it
 * picks a client, adds, edits and removes items, then closes the order after one refused attempt.
 * The other seeds three orders by SQL and works the list: the sent-orders filter, search, refusing
 * to delete a closed order, reopening, deleting and closing again. Each database check re-queries
 * through os() or itens() rather than keeping an older cursor.
 */
package br.com.obvevik.forcavendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrdemServicoTest extends BaseApp {

    /**
     * Newest order first, since rows sort by CD_OSMV descending; a new query runs on every call,
     * so values read after a screen action reflect it.
     */
    private Cursor os() {
        return primeira("select * from ORDEMSERVICO order by CD_OSMV desc");
    }

    private Cursor itens() {
        return primeira("select * from ORDEMSERVICOITEM");
    }

    /**
     * Opens the product list from the order, searches, checks the price text of the first hit,
     * picks it and hands the result back to the order screen.
     */
    private void adicionaProduto(OrdemServicoActivity os, String pesquisa, String preco) {
        clica(os, R.id.btnAdicionarProduto);
        ProdutosListaActivity produtos = abre(os, ProdutosListaActivity.class);
        pesquisa(produtos, pesquisa);
        assertEquals(preco, texto(linha(lista(produtos, R.id.listviewProdutos), 0), R.id.txtValor));
        tocaItem(produtos, R.id.listviewProdutos, 0);
        devolve(os, produtos);
    }

    @Test
    public void novaOrdemComClienteItensEFechamento() {
        insereCliente("ANA PAULA", "LOJA DA ANA", "52998224725", "L", 1000);
        OrdemServicoListaActivity lista = menu(R.id.btnOrdensServico, OrdemServicoListaActivity.class);
        clica(lista, R.id.btnNovo);
        OrdemServicoActivity os = abre(lista, OrdemServicoActivity.class);

        clica(os, R.id.edtCliente);
        ClienteListaActivity clientes = abre(os, ClienteListaActivity.class);
        tocaItem(clientes, R.id.completeList, 0);
        devolve(os, clientes);
        assertEquals("LOJA DA ANA", texto(os, R.id.edtCliente));
        // The column index comes from a second query of the same table, which works because both
        // cursors share its column layout. Picking the client has already stored the order row
        // with the client's document.
        assertEquals("52998224725", os().getString(os().getColumnIndex("NR_CLIENTECGCCPF")));
        String hoje = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(os().getString(os().getColumnIndex("DH_CADASTRO")).startsWith(hoje));

        adicionaProduto(os, "ARROZ", "R$ 20.00");
        adicionaProduto(os, "FEIJAO", "R$ 8.00");
        assertEquals(2, lista(os, R.id.listaProdutos).getCount());

        // Raising the quantity from 1 by one step and saving gives 2, stored as a number and shown
        // with three decimals.
        tocaItem(os, R.id.listaProdutos, 0);
        OrdemServicoItemDetalheActivity item = abre(os, OrdemServicoItemDetalheActivity.class);
        assertEquals("1", texto(item, R.id.edtQuantidade));
        clica(item, R.id.btnQtdMais);
        clica(item, R.id.btnSalvar);
        devolve(os, item);
        assertEquals(2, itens().getDouble(itens().getColumnIndex("QT_PRODUTOS")), 0.001);
        assertEquals("Qtd: 2.000", texto(linha(lista(os, R.id.listaProdutos), 0), R.id.txtQuantidade));

        // Removing the second line leaves only the first, the one just edited.
        assertTrue(opcao(os, R.id.listaProdutos, 1, "Excluir produto"));
        assertEquals(1, itens().getCount());

        // With no equipment and the two-letter defect "ok", closing is refused with the defect
        // message and the order stays open.
        digita(os, R.id.edtDsDefeito, "ok");
        clica(os, R.id.btnFecharOS);
        assertTrue(mostrou("Informe um defeito válido antes de salvar."));
        digita(os, R.id.edtDsEquipamento, "Balança");
        digita(os, R.id.edtDsDefeito, "Não liga");
        clica(os, R.id.btnFecharOS);
        assertTrue(mostrou("A ordem de serviço será enviada na próxima sincronização."));
        assertEquals("F", os().getString(os().getColumnIndex("FG_SITUACAO")));
        // The stored defect has its accent removed, and the earlier steps never created a second
        // order.
        assertEquals("Nao liga", os().getString(os().getColumnIndex("DS_DEFEITO")));
        assertEquals(1, os().getCount());
    }

    /**
     * Seeds an order for the test client with a fixed registration timestamp and delivery
     * forecast; defect and situation are bound as parameters, so accented text goes in unchanged.
     */
    private void insereOrdem(String situacao, String defeito) {
        banco.execSQL("insert into ORDEMSERVICO (CD_EMPRESA, NR_OS, DH_CADASTRO, DS_DEFEITO, DS_EQUIPAMENTO, DS_DIAGNOSTICO, NR_CLIENTECGCCPF, CD_VENDEDOR, VR_TOTALBRUTO, FG_SITUACAO, DT_PREVISAOENTREGA) values (1, '', '2026-11-01 10:00:00', ?, 'Balança', '', '52998224725', 7, 0, ?, '2026-12-20')",
                new Object[]{defeito, situacao});
    }

    @Test
    public void listaReabreExcluiEAbreOrdens() {
        insereCliente("ANA PAULA", "LOJA DA ANA", "52998224725", "L", 1000);
        insereOrdem("A", "Não liga");
        insereOrdem("F", "Display apagado");
        insereOrdem("T", "Enviada");
        // The sent order's client is not among the seller's clients.
        banco.execSQL("update ORDEMSERVICO set NR_CLIENTECGCCPF = '11222333000181' where FG_SITUACAO = 'T'");
        OrdemServicoListaActivity tela = menu(R.id.btnOrdensServico, OrdemServicoListaActivity.class);
        // By default the list shows only the open and the closed order; the sent one is left out.
        assertEquals(2, lista(tela, R.id.listviewOrca).getCount());

        // Checking the box shows only the sent order, even though its client is not the seller's;
        // checking it again restores the default list.
        clica(tela, R.id.chkEnviados);
        ListView lista = lista(tela, R.id.listviewOrca);
        assertEquals(1, lista.getCount());
        assertEquals("Transferido", texto(linha(lista, 0), R.id.txtSituacao));
        clica(tela, R.id.chkEnviados);

        pesquisa(tela, "ANA");
        lista = lista(tela, R.id.listviewOrca);
        assertEquals(2, lista.getCount());
        // The row order of the two hits is not fixed, so the closed one is located by its
        // situation label.
        int fechada = "Fechado".equals(texto(linha(lista, 0), R.id.txtSituacao)) ? 0 : 1;
        assertTrue(opcao(tela, R.id.listviewOrca, fechada, "Excluir"));
        assertTrue(mostrou("Reabra a OS para continuar."));
        assertTrue(opcao(tela, R.id.listviewOrca, fechada, "Reabrir"));
        assertTrue(mostrou("OS reaberta!"));
        assertEquals(0, banco.rawQuery("select * from ORDEMSERVICO where FG_SITUACAO = 'F'", null).getCount());
        // After reopening, both remaining orders are open, so deleting the first row is allowed
        // and leaves one.
        assertTrue(opcao(tela, R.id.listviewOrca, 0, "Excluir"));
        assertEquals(1, lista(tela, R.id.listviewOrca).getCount());

        tocaItem(tela, R.id.listviewOrca, 0);
        OrdemServicoActivity os = abre(tela, OrdemServicoActivity.class);
        assertEquals("LOJA DA ANA", texto(os, R.id.edtCliente));
        assertEquals("20/12/2026", texto(os, R.id.txtDtPrevEntregaValor));
        assertEquals("Situação: A", texto(os, R.id.txtSituacao));
        // Closing from the order screen, then searching again to refresh the list, shows the order
        // as closed.
        clica(os, R.id.btnFecharOS);
        clica(tela, R.id.btnPesquisa);
        assertEquals("Fechado", texto(linha(lista(tela, R.id.listviewOrca), 0), R.id.txtSituacao));

        tocaItem(tela, R.id.listviewOrca, 0);
        os = abre(tela, OrdemServicoActivity.class);
        // Pressing close on an order that is already closed reopens it instead, with a warning
        // that it will not be sent.
        clica(os, R.id.btnFecharOS);
        assertTrue(mostrou("A ordem foi reaberta, não será enviada."));
        assertEquals(0, banco.rawQuery("select * from ORDEMSERVICO where FG_SITUACAO = 'F'", null).getCount());
        // Neither closing nor reopening rewrote the registration timestamp that insereOrdem put
        // in.
        assertEquals(0, banco.rawQuery("select * from ORDEMSERVICO where DH_CADASTRO <> '2026-11-01 10:00:00'", null).getCount());
    }
}
