/*
 * Drives the budget (ORCA) screens end to end through the main menu and the list, item, discount
 * and notes activities, then checks both the widgets and the rows written to ORCA and ORCAITEM.
 * The private helpers chain the steps a seller takes: open a budget, pick a client, condition and
 * product, save an item, set a price or discount. Each screen opened from the budget is handed
 * back with devolve before the next step reads the budget. orca() and itens() query again on every
 * call, so each assertion sees what the screens last saved. The rice's table price is 20.00, and
 * most worked totals start from it.
 */
package br.com.obvevik.forcavendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.FloatingActionButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class OrcaTest extends BaseApp {

    /**
     * Starts a budget from the main menu button; novoOrcamentoReaproveitaOAbertoVazio shows that a
     * second call reuses the open, empty budget instead of adding a row.
     */
    private OrcaActivity novoOrcamento() {
        return menu(R.id.btnNovoOrcamento, OrcaActivity.class);
    }

    /**
     * Always takes row 0 of the client list, so each test that calls it first inserts the one
     * client it expects.
     */
    private void escolheCliente(OrcaActivity orca) {
        clica(orca, R.id.edtCliente);
        ClienteListaActivity clientes = abre(orca, ClienteListaActivity.class);
        tocaItem(clientes, R.id.completeList, 0);
        devolve(orca, clientes);
    }

    /**
     * Filters the condition list by the given text and takes the first match; "30" selects the
     * 30-day condition, which the ORCA asserts show as code 2.
     */
    private void escolheCondicao(OrcaActivity orca, String pesquisa) {
        clica(orca, R.id.edtCondFat);
        CondFatListaActivity condicoes = abre(orca, CondFatListaActivity.class);
        pesquisa(condicoes, pesquisa);
        tocaItem(condicoes, R.id.listviewCondFat, 0);
        devolve(orca, condicoes);
    }

    /**
     * Returns the item screen the budget opens after a product is picked; nothing is written to
     * ORCAITEM until that screen's save button is pressed.
     */
    private OrcaItemDetalheActivity escolheProduto(OrcaActivity orca, String pesquisa) {
        clica(orca, R.id.btnAdicionarProduto);
        ProdutosListaActivity produtos = abre(orca, ProdutosListaActivity.class);
        pesquisa(produtos, pesquisa);
        tocaItem(produtos, R.id.listviewProdutos, 0);
        devolve(orca, produtos);
        return abre(orca, OrcaItemDetalheActivity.class);
    }

    /**
     * The quantity is typed as text, so values such as "0.5" or "1.5" reach the item screen's own
     * fraction and total checks.
     */
    private void salvaItem(OrcaActivity orca, OrcaItemDetalheActivity item, String quantidade) {
        digita(item, R.id.edtQuantidade, quantidade);
        clica(item, R.id.btnSalvar);
        devolve(orca, item);
    }

    /** The seller opens the budget's first item and gives it this unit value. */
    private void alteraPreco(OrcaActivity orca, String valor) {
        // Row 0 of the budget's list, so with several items this edits the first one.
        tocaItem(orca, R.id.listaProdutos, 0);
        OrcaItemDetalheActivity item = abre(orca, OrcaItemDetalheActivity.class);
        digita(item, R.id.edtValorUnitario, valor);
        clica(item, R.id.btnSalvar);
        devolve(orca, item);
    }

    /** A budget with the client and two units of the rice, at table price 20.00. */
    private OrcaActivity orcamentoComArroz() {
        return orcamentoCom("ARROZ", "2");
    }

    /**
     * Inserts the client that escolheCliente will pick, then opens a budget and saves one item of
     * the searched product in the given quantity.
     */
    private OrcaActivity orcamentoCom(String produto, String quantidade) {
        insereCliente("ANA PAULA", "LOJA DA ANA", "52998224725", "L", 1000);
        OrcaActivity orca = novoOrcamento();
        escolheCliente(orca);
        salvaItem(orca, escolheProduto(orca, produto), quantidade);
        return orca;
    }

    /** The seller gives the budget a discount of this value, spread over its items. */
    private void daDesconto(OrcaActivity orca, String valor) {
        clica(orca, R.id.btnDesconto);
        OrcaDescontoActivity desconto = abre(orca, OrcaDescontoActivity.class);
        // The field with focus drives the other: a value typed here fills the percentage, and
        // descontoNoCabecalhoQuandoOVendedorNaoAlteraPreco shows the reverse.
        desconto.findViewById(R.id.edtPcDesconto).requestFocus();
        digita(desconto, R.id.edtPcDesconto, valor);
        clica(desconto, R.id.btnSalvar);
        devolve(orca, desconto);
    }

    private Cursor orca() {
        // Newest budget first, so after a copy or a second budget the reads see the highest
        // number.
        return primeira("select * from ORCA order by NR_ORCAMENTOMV desc");
    }

    private Cursor itens() {
        // Items ordered by CD_ORCAITEMMV; descontoEmQuantidadeFracionada relies on the cheese,
        // saved first, being row 0.
        return primeira("select * from ORCAITEM order by CD_ORCAITEMMV");
    }

    private static double valor(Cursor cursor, String coluna) {
        return cursor.getDouble(cursor.getColumnIndex(coluna));
    }

    @Test
    public void novoOrcamentoReaproveitaOAbertoVazio() {
        insereCliente("ANA PAULA", "LOJA DA ANA", "52998224725", "L", 1000);
        OrcaActivity orca = novoOrcamento();
        assertEquals("A VISTA", texto(orca, R.id.edtCondFat));
        // A new budget starts on condition 1, shown as A VISTA.
        assertEquals(1, orca().getInt(orca().getColumnIndex("CD_CONDFAT")));

        escolheCliente(orca);
        assertEquals("LOJA DA ANA", texto(orca, R.id.edtCliente));
        escolheCondicao(orca, "30");
        assertEquals("30 DIAS", texto(orca, R.id.edtCondFat));

        // Opening a new budget while this one is still open brings it back: one ORCA row, now
        // holding client 1 and condition 2.
        OrcaActivity denovo = novoOrcamento();
        assertEquals("LOJA DA ANA", texto(denovo, R.id.edtCliente));
        assertEquals("30 DIAS", texto(denovo, R.id.edtCondFat));
        assertEquals(1, orca().getCount());
        assertEquals(1, orca().getInt(orca().getColumnIndex("CD_CLIENTEMV")));
        assertEquals(2, orca().getInt(orca().getColumnIndex("CD_CONDFAT")));
    }

    @Test
    public void adicionaAlteraEExcluiItens() {
        insereCliente("ANA PAULA", "LOJA DA ANA", "52998224725", "L", 1000);
        // Region 1 on the client is what adds the 10% to the product price below.
        banco.execSQL("update CLIENTE set CD_REGIAOVENDA = 1");
        OrcaActivity orca = novoOrcamento();
        escolheCliente(orca);
        escolheCondicao(orca, "30");

        clica(orca, R.id.btnAdicionarProduto);
        ProdutosListaActivity produtos = abre(orca, ProdutosListaActivity.class);
        pesquisa(produtos, "ARROZ");
        // Region +10% and condition +5%.
        assertEquals("R$ 23.10", texto(linha(lista(produtos, R.id.listviewProdutos), 0), R.id.txtValor));
        tocaItem(produtos, R.id.listviewProdutos, 0);
        devolve(orca, produtos);
        OrcaItemDetalheActivity item = abre(orca, OrcaItemDetalheActivity.class);
        // 20.00 × 1.10 = 22.00, then × 1.05 = 23.10, carried from the list row into the unit value
        // field.
        assertEquals("23.10", texto(item, R.id.edtValorUnitario));
        assertEquals("Valor Unitário (Varejo)", texto(item, R.id.txtValorUnitario));
        salvaItem(orca, item, "2");
        // Two units at 23.10 give 46.20 gross; with no discount the net is the same, in the header
        // and in the ORCA row.
        assertEquals("Bruto: 46.20", texto(orca, R.id.txtTotalBruto));
        assertEquals("Líq: 46.20", texto(orca, R.id.txtTotalLiquido));
        assertEquals(46.2, valor(orca(), "VR_TOTLIQUIDO"), 0.001);

        // The rice is already in the budget: green in the product list. The beans, coded 00 by
        // the server, are not.
        banco.execSQL("update PRODUTO set CD_PRODUTO = '00' where CD_PRODUTO = '200'");
        clica(orca, R.id.btnAdicionarProduto);
        produtos = abre(orca, ProdutosListaActivity.class);
        pesquisa(produtos, "");
        ListView lista = lista(produtos, R.id.listviewProdutos);
        // The code column is tinted #00b200 for a product already in the budget and left black
        // otherwise; the empty filter lists both products, rice first.
        assertEquals(Color.parseColor("#00b200"), ((TextView) linha(lista, 0).findViewById(R.id.txtCodigo)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) linha(lista, 1).findViewById(R.id.txtCodigo)).getCurrentTextColor());

        tocaItem(orca, R.id.listaProdutos, 0);
        item = abre(orca, OrcaItemDetalheActivity.class);
        assertEquals("2.000", texto(item, R.id.edtQuantidade));
        // btnQtdMais adds one unit, 2 to 3; saving updates the same item row instead of adding a
        // second one.
        clica(item, R.id.btnQtdMais);
        clica(item, R.id.btnSalvar);
        devolve(orca, item);
        assertEquals(1, itens().getCount());
        assertEquals(3, valor(itens(), "QT_VENDA"), 0.001);
        assertEquals("Unidades: 3.000", texto(orca, R.id.txtQtdTotalUnit));

        // The context-menu entry deletes the only item, and the item count and gross total drop to
        // zero.
        assertTrue(opcao(orca, R.id.listaProdutos, 0, "Excluir produto"));
        assertEquals(0, itens().getCount());
        assertEquals("Produtos: 0", texto(orca, R.id.txtTotalQtdItens));
        assertEquals(0, valor(orca(), "VR_TOTBRUTO"), 0.001);
    }

    @Test
    public void detalheDoItemLimitaDescontoEFracao() {
        OrcaActivity orca = orcamentoComArroz();
        tocaItem(orca, R.id.listaProdutos, 0);
        OrcaItemDetalheActivity item = abre(orca, OrcaItemDetalheActivity.class);

        // Seller's limit: 10%.
        digita(item, R.id.edtValorUnitario, "17.90");
        // 17.90 is 2.10 off 20.00, 10.5%, over the seller's limit; the item screen stays open so
        // the value can be corrected.
        clica(item, R.id.btnSalvar);
        assertTrue(mostrou("O valor de desconto supera ao permitido pela empresa: 10.00%"));
        assertFalse(item.isFinishing());

        // 18.00 is exactly 10% off and passes the discount check, so the next refusal comes from
        // the fractional quantity.
        digita(item, R.id.edtValorUnitario, "18.00");
        digita(item, R.id.edtQuantidade, "1.5");
        clica(item, R.id.btnSalvar);
        assertTrue(mostrou("Este produto não pode ser vendido fracionadamente."));

        // A zero quantity makes the item total zero, which is refused.
        digita(item, R.id.edtQuantidade, "0");
        clica(item, R.id.btnSalvar);
        assertTrue(mostrou("O valor total não pode ser menor ou igual a 0."));

        // The discount in % fills the unit value.
        item.findViewById(R.id.edtPcDesconto).requestFocus();
        digita(item, R.id.edtPcDesconto, "5");
        // 5% of 20.00 is 1.00, so the unit value becomes 19.00.
        assertEquals("19.00", texto(item, R.id.edtValorUnitario));
        digita(item, R.id.edtQuantidade, "2");
        digita(item, R.id.edtBonificacao, "1");
        clica(item, R.id.btnSalvar);
        devolve(orca, item);
        // Two units at 1.00 off each give 2.00 of discount; the bonus unit is stored apart in
        // QT_BONIFICACAO and leaves the discount unchanged.
        assertEquals(19, valor(itens(), "VR_UNITARIO"), 0.001);
        assertEquals(2, valor(itens(), "VR_TOTDESCONTOS"), 0.001);
        assertEquals(1, valor(itens(), "QT_BONIFICACAO"), 0.001);
        assertEquals("Desc: 2.00", texto(orca, R.id.txtTotalDescontos));

        // Per product: the rice allows 10%, the beans 5%.
        trocaEmpresa("update VENDEDOREMPRESAS set FG_DESCTOPRODUTO = 'S'");
        // Once per-product limits are on, the beans' 5% applies; their price is 8.00 (see
        // limiteDoProdutoComparaODescontoDoItem), so 7.50 is 6.25% off and refused.
        item = escolheProduto(orca, "FEIJAO");
        digita(item, R.id.edtValorUnitario, "7.50");
        clica(item, R.id.btnSalvar);
        assertTrue(mostrou("O valor de desconto supera ao permitido pela empresa ao produto: 5.00%"));

        // The server zeroes the rice's price: there is no discount to check.
        banco.execSQL("update PRODUTO set VR_VENDA = 0 where CD_PRODUTO = '100'");
        // With no table price to compare against, the typed 19.50 is stored as it is.
        alteraPreco(orca, "19.50");
        assertEquals(19.5, valor(itens(), "VR_UNITARIO"), 0.001);
    }

    @Test
    public void trocaVarejoAtacadoRedefineOsPrecos() {
        OrcaActivity orca = orcamentoComArroz();
        ((RadioButton) orca.findViewById(R.id.rbAtacado)).setChecked(true);
        // Switching to wholesale reprices the items: the rice costs 18.00 wholesale, two units
        // make 36.00, and ORCA records A.
        assertTrue(mostrou("O valor dos itens foram redefinidos."));
        assertEquals(18, valor(itens(), "VR_UNITARIO"), 0.001);
        assertEquals(36, valor(itens(), "VR_TOTLIQUIDO"), 0.001);
        assertEquals("A", orca().getString(orca().getColumnIndex("FG_VAREJOATACADO")));
        assertEquals(36, valor(orca(), "VR_TOTLIQUIDO"), 0.001);

        ((RadioButton) orca.findViewById(R.id.rbVarejo)).setChecked(true);
        // Going back to retail restores the 20.00 table price and the 40.00 total.
        assertEquals(20, valor(itens(), "VR_UNITARIO"), 0.001);
        assertEquals(40, valor(orca(), "VR_TOTLIQUIDO"), 0.001);
    }

    @Test
    public void trocaCondicaoRedefineOsItens() {
        OrcaActivity orca = orcamentoComArroz();
        // A manual 10% discount: 18.00 × 2 = 36.00.
        alteraPreco(orca, "18.00");
        assertEquals(36, valor(orca(), "VR_TOTLIQUIDO"), 0.001);

        // Changing the condition drops the typed price: the item goes back to 20.00 with no
        // discount, and the total back to 40.00.
        escolheCondicao(orca, "30");
        assertEquals(2, orca().getInt(orca().getColumnIndex("CD_CONDFAT")));
        assertEquals(20, valor(itens(), "VR_UNITARIO"), 0.001);
        assertEquals(0, valor(itens(), "VR_TOTDESCONTOS"), 0.001);
        assertEquals(40, valor(orca(), "VR_TOTLIQUIDO"), 0.001);
        assertEquals("Líq: 40.00", texto(orca, R.id.txtTotalLiquido));
    }

    @Test
    public void trocaCondicaoComPrecoAlteradoSemDivisaoExata() {
        // At 7.50, the 7.00 typed later is 0.50 off, 6.67%, a ratio that does not come out even.
        banco.execSQL("update PRODUTO set VR_VENDA = 7.5 where CD_PRODUTO = '200'");
        OrcaActivity orca = orcamentoCom("FEIJAO", "4");
        alteraPreco(orca, "7.00");
        assertEquals(28, valor(orca(), "VR_TOTLIQUIDO"), 0.001);

        // After the condition change the unit returns to 7.50, and four units give 30.00, so none
        // of the earlier 2.00 discount remains.
        escolheCondicao(orca, "30");
        assertEquals(2, orca().getInt(orca().getColumnIndex("CD_CONDFAT")));
        assertEquals(7.5, valor(itens(), "VR_UNITARIO"), 0.001);
        assertEquals(30, valor(orca(), "VR_TOTLIQUIDO"), 0.001);
    }

    @Test
    public void descontoDistribuidoNosItens() {
        OrcaActivity orca = orcamentoComArroz();
        clica(orca, R.id.btnDesconto);
        OrcaDescontoActivity desconto = abre(orca, OrcaDescontoActivity.class);
        assertEquals("Total venda: 40.00", texto(desconto, R.id.txtTotalVenda));
        desconto.findViewById(R.id.edtPcDesconto).requestFocus();
        digita(desconto, R.id.edtPcDesconto, "5");
        // 5.00 on 40.00 is 12.5%, shown with four decimals and refused above the 10% limit.
        assertEquals("12.5000", texto(desconto, R.id.edtDescontoPC));
        clica(desconto, R.id.btnSalvar);
        assertTrue(mostrou("O valor de desconto supera ao permitido pela empresa: 10.00%"));

        // 4.00 on 40.00 is exactly 10% and is accepted; spread over the two units it takes the
        // rice from 20.00 to 18.00.
        digita(desconto, R.id.edtPcDesconto, "4");
        clica(desconto, R.id.btnSalvar);
        devolve(orca, desconto);
        assertEquals(18, valor(itens(), "VR_UNITARIO"), 0.001);
        assertEquals(4, valor(itens(), "VR_TOTDESCONTOS"), 0.001);
        assertEquals(36, valor(itens(), "VR_TOTLIQUIDO"), 0.001);
        assertEquals(4, valor(orca(), "VR_TOTDESCONTOS"), 0.001);
        assertEquals(36, valor(orca(), "VR_TOTLIQUIDO"), 0.001);
    }

    @Test
    public void descontoEmQuantidadeFracionada() {
        // The server sends no wholesale promotion dates for the cheese, as SQL NULL.
        banco.execSQL("update PRODUTO set DT_PROMOCAOATA = null, DT_PROMOCAOATAFINAL = null where CD_PRODUTO = '300'");
        // Half a cheese plus two rice: the cheese grosses 17.50 (0.5 × 34.40 + 0.30) and the rice
        // 40.00, 57.50 in all.
        OrcaActivity orca = orcamentoCom("QUEIJO", "0.5");
        salvaItem(orca, escolheProduto(orca, "ARROZ"), "2");
        daDesconto(orca, "1");
        Cursor itens = itens();
        // The 1.00 is split by item weight: 17.50 / 57.50 ≈ 0.30 to the cheese, 0.60 off its unit
        // (0.30 / 0.5), and 0.70 to the rice; the net is 57.50 − 1.00 = 56.50.
        assertEquals(0.30, valor(itens, "VR_TOTDESCONTOS"), 0.001);
        assertEquals(34.40, valor(itens, "VR_UNITARIO"), 0.001);
        itens.moveToNext();
        assertEquals(0.70, valor(itens, "VR_TOTDESCONTOS"), 0.001);
        assertEquals(1, valor(orca(), "VR_TOTDESCONTOS"), 0.001);
        assertEquals(56.50, valor(orca(), "VR_TOTLIQUIDO"), 0.001);
    }

    @Test
    public void limiteDoProdutoComparaODescontoDoItem() {
        // With per-product limits on, the beans allow 5% against the seller's 10%.
        trocaEmpresa("update VENDEDOREMPRESAS set FG_DESCTOPRODUTO = 'S'");
        OrcaActivity orca = orcamentoComArroz();
        salvaItem(orca, escolheProduto(orca, "FEIJAO"), "5");
        // 2.00 on an 80.00 budget (rice 40.00, five beans at 8.00) is 2.5%; split by weight the
        // beans take 1.00 of their 40.00, under 5%, so no warning appears.
        daDesconto(orca, "2");
        assertFalse(mostrou("O valor de desconto supera ao permitido pela empresa ao produto 200 : 5.00%"));
        assertEquals(2, valor(orca(), "VR_TOTDESCONTOS"), 0.001);
        assertEquals(78, valor(orca(), "VR_TOTLIQUIDO"), 0.001);
    }

    @Test
    public void descontoNoCabecalhoQuandoOVendedorNaoAlteraPreco() {
        // A seller who may not change unit prices has the discount kept on the budget header only.
        trocaEmpresa("update VENDEDOREMPRESAS set FG_ALTERAVRUNITARIO = 'N'");
        OrcaActivity orca = orcamentoComArroz();
        clica(orca, R.id.btnDesconto);
        OrcaDescontoActivity desconto = abre(orca, OrcaDescontoActivity.class);
        desconto.findViewById(R.id.edtDescontoPC).requestFocus();
        // 10% of 40.00 fills 4.0000 into the value field.
        digita(desconto, R.id.edtDescontoPC, "10");
        assertEquals("4.0000", texto(desconto, R.id.edtPcDesconto));
        clica(desconto, R.id.btnSalvar);
        devolve(orca, desconto);
        // The items keep 20.00 and 40.00; only the ORCA row carries the 4.00 discount and the
        // 36.00 net.
        assertEquals(20, valor(itens(), "VR_UNITARIO"), 0.001);
        assertEquals(40, valor(itens(), "VR_TOTLIQUIDO"), 0.001);
        assertEquals(4, valor(orca(), "VR_TOTDESCONTOS"), 0.001);
        assertEquals(36, valor(orca(), "VR_TOTLIQUIDO"), 0.001);
        assertEquals("Líq: 36.00", texto(orca, R.id.txtTotalLiquido));
    }

    @Test
    public void observacoesFreteValidadeEEmail() {
        OrcaActivity orca = orcamentoComArroz();
        banco.execSQL("update CLIENTE set DS_EMAIL = 'compras@loja.com.br'");
        clica(orca, R.id.btnObservacoes);
        Observacoes observacoes = abre(orca, Observacoes.class);
        // The validity field starts at 1 day.
        assertEquals("1", texto(observacoes, R.id.edtQtDiasValidade));
        digita(observacoes, R.id.txtObservacoes, "Entrega após as 14h");
        digita(observacoes, R.id.edtQtDiasValidade, "10");
        ((Spinner) observacoes.findViewById(R.id.spnFrete)).setSelection(3);
        // The notes, validity and freight typed here are found in ORCA afterwards, and the email
        // button starts an ACTION_SEND intent.
        clica(observacoes, R.id.btnEmail);
        devolve(orca, observacoes);

        // The accent in "após" is stored without it.
        assertEquals("Entrega apos as 14h", orca().getString(orca().getColumnIndex("TXT_OBSERVACAO")));
        assertEquals(3, orca().getInt(orca().getColumnIndex("FG_FRETE")));
        Calendar validade = Calendar.getInstance();
        validade.add(Calendar.DATE, 10);
        // The stored validity begins with today plus 10 days in yyyy-MM-dd form.
        assertTrue(orca().getString(orca().getColumnIndex("DT_VALIDADE")).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(validade.getTime())));

        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("compras@loja.com.br", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Orçamento " + orca().getInt(0), email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body lists the item as code - description, then the quantity with three decimals and
        // the value and total with two.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("100 - ARROZ TIPO 1 5KG\nQtd: 2.000  Vr: 20.00  Total: 40.00"));
    }

    @Test
    public void fechaComGpsEReabre() {
        // Location permission and a last known GPS fix are set before closing, so the close can
        // read -16.68, -49.25.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(-16.68);
        local.setLongitude(-49.25);
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, local);

        OrcaActivity orca = orcamentoComArroz();
        clica(orca, R.id.btnFecharOrca);
        assertTrue(mostrou("O orçamento será enviado na próxima sincronização."));
        // Closing finishes the screen, marks the budget F and records the latitude; vbGuardaGPS is
        // false afterwards.
        assertTrue(orca.isFinishing());
        assertEquals("F", orca().getString(orca().getColumnIndex("FG_SITUACAO")));
        assertEquals(-16.68, Funcoes.latitude, 0.0001);
        assertFalse(Funcoes.vbGuardaGPS);

        OrcaListaActivity lista = menu(R.id.btnOrcamentos, OrcaListaActivity.class);
        tocaItem(lista, R.id.listviewOrca, 0);
        OrcaActivity fechado = abre(lista, OrcaActivity.class);
        FloatingActionButton fechar = fechado.findViewById(R.id.btnFecharOrca);
        // Opened again from the list, a closed budget shows a green close button and locks the
        // retail/wholesale choice; pressing the button reopens the budget (A) and turns it black.
        assertEquals(Color.GREEN, fechar.getBackgroundTintList().getDefaultColor());
        assertFalse(fechado.findViewById(R.id.rbAtacado).isEnabled());
        fechar.performClick();
        assertTrue(mostrou("O orçamento foi reaberto, não será enviado."));
        assertEquals(Color.BLACK, fechar.getBackgroundTintList().getDefaultColor());
        assertEquals("A", orca().getString(orca().getColumnIndex("FG_SITUACAO")));
    }

    @Test
    public void fechamentoRecusado() {
        OrcaActivity vazio = novoOrcamento();
        clica(vazio, R.id.btnFecharOrca);
        // A budget with no items is refused because its value is zero.
        assertTrue(mostrou("O valor não pode ser menor ou igual a 0."));

        OrcaActivity orca = orcamentoComArroz();
        banco.execSQL("update CLIENTE set FG_BLOQUEIO = 'P'");
        clica(orca, R.id.btnFecharOrca);
        assertTrue(mostrou("Cliente protestado, impossível vender."));

        // A limit of 40 against the 40.00 budget still refuses the close.
        banco.execSQL("update CLIENTE set FG_BLOQUEIO = 'R', VR_LIMITECREDITO = 40");
        clica(orca, R.id.btnFecharOrca);
        assertTrue(mostrou("Valor supera o limite de crédito liberado para o cliente, que é de: 40.0"));

        // Blocked only for credit: a cash condition still closes.
        banco.execSQL("update CLIENTE set FG_BLOQUEIO = 'B'");
        clica(orca, R.id.btnFecharOrca);
        assertEquals("F", orca().getString(orca().getColumnIndex("FG_SITUACAO")));
    }

    @Test
    public void clienteBloqueadoAPrazoEDescontoAcimaDoLimite() {
        OrcaActivity orca = orcamentoComArroz();
        escolheCondicao(orca, "30");
        // A blocked client on the 30-day condition is refused a term sale.
        banco.execSQL("update CLIENTE set FG_BLOQUEIO = 'B'");
        clica(orca, R.id.btnFecharOrca);
        assertTrue(mostrou("Cliente bloqueado para vendas a prazo."));
        // The server withdraws the condition: the checks cannot run, so the budget stays open.
        banco.execSQL("delete from CONDFAT where CD_CONDFAT = 2");
        clica(orca, R.id.btnFecharOrca);
        assertEquals("A", orca().getString(orca().getColumnIndex("FG_SITUACAO")));

        // 18.00 is a 10% discount; lowering the seller's limit to 5% makes the close refuse it and
        // keep the budget open.
        alteraPreco(orca, "18.00");
        trocaEmpresa("update VENDEDOREMPRESAS set PC_DESCONTO = 5");
        clica(orca, R.id.btnFecharOrca);
        assertTrue(mostrou("O valor de desconto supera ao permitido pela empresa."));
        assertEquals("A", orca().getString(orca().getColumnIndex("FG_SITUACAO")));
    }

    /**
     * Inserts a budget with the given number and situation and that many items, each one unit of
     * rice 100 at 20.00, so the header totals are 20 × itens.
     */
    private void insereOrcamento(int numero, String situacao, int itens) {
        banco.execSQL("insert into ORCA (NR_ORCAMENTOMV, DH_EMISSAO, VR_TOTBRUTO, VR_TOTDESCONTOS, VR_TOTLIQUIDO, FG_SITUACAO, NR_CLIENTECGCCPF, CD_CLIENTEMV, CD_CONDFAT, TXT_OBSERVACAO, CD_EMPRESA, CD_VENDEDOR, VR_LATITUDE, VR_LONGITUDE, VR_PRECISAO, FG_VAREJOATACADO, FG_FRETE, DT_VALIDADE) values (?, ?, ?, 0, ?, ?, '52998224725', 1, 1, '', 1, 7, '0', '0', 0, 'V', 0, '2026-12-31')",
                new Object[]{numero, "2026-12-0" + numero + " 10:00:00", 20 * itens, 20 * itens, situacao});
        for (int i = 0; i < itens; i++) {
            banco.execSQL("insert into ORCAITEM (VR_UNITARIO, VR_TOTBRUTO, VR_TOTDESCONTOS, VR_TOTLIQUIDO, QT_VENDA, NR_ORCAMENTOMV, CD_PRODUTO, CD_PRODUTOMV, VR_ORIGINALPRODUTO, QT_BONIFICACAO) values (20, 20, 0, 20, 1, ?, '100', 1, 20, 0)",
                    new Object[]{numero});
        }
    }

    @Test
    public void listaReabreExcluiECopiaOrcamentos() {
        insereCliente("ANA PAULA", "LOJA DA ANA", "52998224725", "L", 1000);
        // Budget 1 is open, 2 closed and 3 transferred with two items.
        insereOrcamento(1, "A", 1);
        insereOrcamento(2, "F", 1);
        insereOrcamento(3, "T", 2);
        // The server sends the client with a city the device does not list.
        banco.execSQL("update CLIENTE set CD_CIDADE = 9999999");
        OrcaListaActivity tela = menu(R.id.btnOrcamentos, OrcaListaActivity.class);
        ListView lista = lista(tela, R.id.listviewOrca);
        // The default list leaves out the transferred budget 3.
        assertEquals(2, lista.getCount());
        assertEquals("Aberto", texto(linha(lista, 0), R.id.txtSituacao));
        assertEquals("LOJA DA ANA", texto(linha(lista, 0), R.id.txtClienteNome));

        pesquisa(tela, "ANA");
        lista = lista(tela, R.id.listviewOrca);
        assertEquals("Fechado", texto(linha(lista, 0), R.id.txtSituacao));
        // Reopening the closed row leaves no budget in F.
        assertTrue(opcao(tela, R.id.listviewOrca, 0, "Reabrir"));
        assertEquals(0, banco.rawQuery("select * from ORCA where FG_SITUACAO = 'F'", null).getCount());

        // Deleting row 1 removes budget 1 together with its items.
        assertTrue(opcao(tela, R.id.listviewOrca, 1, "Excluir"));
        assertTrue(mostrou("Orçamento excluído com sucesso!"));
        assertEquals(0, banco.rawQuery("select * from ORCAITEM where NR_ORCAMENTOMV = 1", null).getCount());
        assertEquals(1, lista(tela, R.id.listviewOrca).getCount());

        // The sent filter lists only the transferred budget.
        clica(tela, R.id.chkEnviados);
        lista = lista(tela, R.id.listviewOrca);
        assertEquals(1, lista.getCount());
        assertEquals("Transferido", texto(linha(lista, 0), R.id.txtSituacao));
        // Copying it creates budget 4, open, with both items.
        assertTrue(opcao(tela, R.id.listviewOrca, 0, "Reaproveitar Orçamento"));
        assertTrue(mostrou("Orçamento replicado com sucesso!"));
        assertEquals("A", primeira("select FG_SITUACAO from ORCA where NR_ORCAMENTOMV = 4").getString(0));
        assertEquals(2, banco.rawQuery("select * from ORCAITEM where NR_ORCAMENTOMV = 4", null).getCount());

        tocaItem(tela, R.id.listviewOrca, 0);
        OrcaActivity orca = abre(tela, OrcaActivity.class);
        assertEquals("LOJA DA ANA", texto(orca, R.id.edtCliente));
        // The copy opens with its client filled in and a yellow close button.
        assertEquals(Color.YELLOW, ((FloatingActionButton) orca.findViewById(R.id.btnFecharOrca)).getBackgroundTintList().getDefaultColor());
    }
}
