/*
 * Drives the client screens the way a seller would, on top of the data and company BaseApp sets
 * up. It covers listing and searching clients, creating a client, and each way a save is refused.
 * It also covers the company flags that forbid creating or editing, and the notes, receivables and
 * purchases reached from the list. Each test inserts its own rows through insereCliente or SQL,
 * then checks both the screens and the stored data.
 */
package br.com.obvevik.forcavendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

public class ClienteTest extends BaseApp {

    private Cursor cliente(String documento) {
        return primeira("select * from CLIENTE where NR_CGCCPF = ?", documento);
    }

    /** The city spinner loads the state's cities when touched, as a seller does first. */
    private static void tocaCidades(ClienteActivity tela) {
        Spinner cidades = tela.findViewById(R.id.spnCidade);
        // Robolectric delivers no real touch, so the registered listener is called directly with
        // an ACTION_UP event.
        shadowOf(cidades).getOnTouchListener().onTouch(cidades, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Ana's client, opened from the clients list. */
    private ClienteActivity abreCliente() {
        // The name has 9 characters, so insereCliente gives CD_CLIENTE 500 + 9 = 509, the code the
        // notes and receivables rows below refer to.
        insereCliente("ANA PAULA", "LOJA DA ANA", "52998224725", "L", 500);
        ClienteListaActivity lista = menu(R.id.btnClientes, ClienteListaActivity.class);
        // Only one client exists, so row 0 is this one.
        tocaItem(lista, R.id.completeList, 0);
        return abre(lista, ClienteActivity.class);
    }

    private ClienteActivity novoCliente(String documento) {
        ClienteActivity tela = menu(R.id.btnNovoCliente, ClienteActivity.class);
        digita(tela, R.id.edtNome, "José da Conceição");
        digita(tela, R.id.edtDocumento, documento);
        digita(tela, R.id.edtLogradouro, "Rua das Flores");
        digita(tela, R.id.edtBairro, "Jardim América");
        digita(tela, R.id.edtCEP, "74200000");
        tocaCidades(tela);
        return tela;
    }

    @Test
    public void listaPesquisaEAbreOCliente() {
        insereCliente("MERCADO BOM PRECO LTDA", "BOM PRECO", "11222333000181", "L", 1000);
        insereCliente("ANA PAULA", "", "52998224725", "L", 500);
        ClienteListaActivity tela = menu(R.id.btnClientes, ClienteListaActivity.class);
        ListView lista = lista(tela, R.id.completeList);
        assertEquals(2, lista.getCount());
        // No trade name: the row shows the name.
        assertEquals("ANA PAULA", texto(linha(lista, 0), R.id.txtNomeLista));
        // This line pairs the city name with the district, both of which insereCliente fills.
        assertEquals("Goiânia SETOR OESTE", texto(linha(lista, 0), R.id.txtEndereco));

        // BOM and the CNPJ fragment match one client each. The city prefix and the district match
        // both, since insereCliente gives every client the same city and district.
        for (String pesquisa : new String[]{"BOM", "1122233", "Goi", "OESTE"}) {
            pesquisa(tela, pesquisa);
            assertEquals(pesquisa, pesquisa.equals("Goi") || pesquisa.equals("OESTE") ? 2 : 1, lista(tela, R.id.completeList).getCount());
        }
        // Narrowed to a single match, so row 0 is the company client.
        pesquisa(tela, "BOM");
        tocaItem(tela, R.id.completeList, 0);
        ClienteActivity detalhe = abre(tela, ClienteActivity.class);
        assertEquals("MERCADO BOM PRECO LTDA", texto(detalhe, R.id.edtNome));
    }

    @Test
    public void novoClienteSalvoSemAcentosEIsento() {
        ClienteActivity tela = novoCliente("52998224725");
        Spinner regioes = tela.findViewById(R.id.spnRegiaoVenda);
        // The region spinner is touched before position 1 is picked, like the city spinner; that
        // position is saved as CD_REGIAOVENDA 1.
        shadowOf(regioes).getOnTouchListener().onTouch(regioes, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        regioes.setSelection(1);
        clica(tela, R.id.btnSalvar);
        assertEquals("Registro salvo com sucesso!", ultimaMensagem());
        // A successful save closes the screen.
        assertTrue(tela.isFinishing());
        Cursor salvo = cliente("52998224725");
        // The name was typed with accents and is stored without them. No state registration was
        // typed, yet ISENTO is stored.
        assertEquals("Jose da Conceicao", salvo.getString(salvo.getColumnIndex("NM_CLIENTE")));
        assertEquals("ISENTO", salvo.getString(salvo.getColumnIndex("NR_INSCRICAO")));
        assertEquals("Goiânia", ((Spinner) tela.findViewById(R.id.spnCidade)).getSelectedItem());
        assertEquals(5208707, salvo.getInt(salvo.getColumnIndex("CD_CIDADE")));
        assertEquals("L", salvo.getString(salvo.getColumnIndex("FG_BLOQUEIO")));
        assertEquals(1, salvo.getInt(salvo.getColumnIndex("CD_REGIAOVENDA")));
    }

    @Test
    public void estadoTrocadoSalvaUmaCidadeDoNovoEstado() {
        ClienteActivity tela = novoCliente("52998224725");
        Spinner estados = tela.findViewById(R.id.spnEstado);
        estados.setSelection(((ArrayAdapter<String>) estados.getAdapter()).getPosition("SP"));
        // Idling the main looper lets the state spinner's selection handling run before the save.
        shadowOf(Looper.getMainLooper()).idle();
        clica(tela, R.id.btnSalvar);
        Cursor salvo = cliente("52998224725");
        assertEquals("SP", salvo.getString(salvo.getColumnIndex("CD_ESTADO")));
        // The stored city is one from the newly chosen state, not from the state first loaded.
        assertEquals(3550308, salvo.getInt(salvo.getColumnIndex("CD_CIDADE")));
    }

    @Test
    public void novoClienteRecusado() {
        // Ten digits instead of eleven.
        ClienteActivity tela = novoCliente("5299822472");
        clica(tela, R.id.btnSalvar);
        assertEquals("CPF Inválido.", ultimaMensagem());

        // The length is right but the last digit is wrong. Under Funcoes.validarCpf's rule, the
        // first ten digits weighted 11 down to 2 sum to 347, 347 % 11 = 6, so the last digit must
        // be 11 − 6 = 5. The two messages differ only in the case of the i, so each assertion
        // picks out its own refusal.
        digita(tela, R.id.edtDocumento, "52998224724");
        clica(tela, R.id.btnSalvar);
        assertTrue(mostrou("CPF inválido."));

        ((Spinner) tela.findViewById(R.id.spnPessoa)).setSelection(1);
        // With the person type switched on the spinner above, a valid CNPJ passes the document
        // check, so the empty CEP is what gets refused.
        digita(tela, R.id.edtDocumento, "11222333000181");
        digita(tela, R.id.edtCEP, "");
        clica(tela, R.id.btnSalvar);
        assertTrue(mostrou("Informe o CEP do cliente."));

        // Four digits are too few for a CEP.
        digita(tela, R.id.edtCEP, "7420");
        clica(tela, R.id.btnSalvar);
        assertTrue(mostrou("CEP Inválido."));

        // Another client with the same CNPJ is written straight into the table, and the refusal
        // names it.
        insereCliente("OUTRO", "OUTRO", "11222333000181", "L", 0);
        digita(tela, R.id.edtCEP, "74200000");
        clica(tela, R.id.btnSalvar);
        assertTrue(mostrou("Já existe um cilente cadastrado com este CPF/CNPJ: OUTRO"));
        // After every refusal the screen stays open for correction.
        assertFalse(tela.isFinishing());
    }

    @Test
    public void empresaNaoPermiteNovoCliente() {
        // trocaEmpresa changes the row and picks the company again, so Empresa's flags are
        // reloaded through PrincipalActivity.onActivityResult.
        trocaEmpresa("update EMPRESA set FG_VENDEDORCADASTRACLIENTE = 'N'");
        ClienteActivity tela = menu(R.id.btnNovoCliente, ClienteActivity.class);
        assertTrue(ultimaMensagem().startsWith("A empresa não permite o cadastro de um novo cliente. Entre em contato 6232221111"));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void alteraClienteSoNosCamposLiberados() {
        // A semicolon-separated list of CLIENTE column names; only the matching fields stay
        // editable.
        trocaEmpresa("update EMPRESA set DS_VENDEDORALTERACAMPOSCLIENTE = 'NM_FANTASIA;NR_TELEFONE'");
        ClienteActivity tela = abreCliente();

        assertEquals("LOJA DA ANA", texto(tela, R.id.edtFantasia));
        assertEquals("Goiânia", ((Spinner) tela.findViewById(R.id.spnCidade)).getSelectedItem());
        assertFalse(tela.findViewById(R.id.edtDocumento).isEnabled());
        assertFalse(tela.findViewById(R.id.edtNome).isEnabled());
        assertTrue(tela.findViewById(R.id.edtFantasia).isEnabled());
        assertTrue(tela.findViewById(R.id.edtTelefone).isEnabled());

        digita(tela, R.id.edtFantasia, "ANA MODAS");
        clica(tela, R.id.btnSalvar);
        assertEquals("Registro salvo com sucesso!", ultimaMensagem());
        // The one allowed field changed, and the change reached the database.
        assertEquals("ANA MODAS", cliente("52998224725").getString(cliente("52998224725").getColumnIndex("NM_FANTASIA")));
    }

    @Test
    public void empresaNaoPermiteAlterarCliente() {
        trocaEmpresa("update EMPRESA set FG_VENDEDORALTERACLIENTE = 'N'");
        ClienteActivity tela = abreCliente();
        digita(tela, R.id.edtFantasia, "ANA MODAS");
        clica(tela, R.id.btnSalvar);
        // The save is refused and the stored trade name is left as it was.
        assertTrue(ultimaMensagem().startsWith("A empresa não permite alterações de cliente."));
        assertEquals("LOJA DA ANA", cliente("52998224725").getString(cliente("52998224725").getColumnIndex("NM_FANTASIA")));
    }

    @Test
    public void observacoesDoCliente() {
        // CD_CLIENTE 509 and the CPF tie this note to the client abreCliente creates; NR_SEQUENCIA
        // 2 appears in the note's header.
        banco.execSQL("insert into OBSCLI (CD_EMPRESA, NR_CGCCPF, CD_CLIENTE, NR_SEQUENCIA, DH_ATUALIZACAO, TX_OBS) values (?, ?, ?, ?, ?, ?)",
                new Object[]{1, "52998224725", 509, 2, "2026-11-01", "Só recebe às terças"});
        ClienteActivity cliente = abreCliente();
        clica(cliente, R.id.btnObservacoes);
        ClienteObservacoesActivity tela = abre(cliente, ClienteObservacoesActivity.class);
        String observacoes = texto(tela, R.id.edtObservacoes);
        assertTrue(observacoes, observacoes.startsWith("Entregar pela manhã"));
        // The client's own TX_OBSERVACAO comes first, then the OBSCLI note under its numbered
        // header; the Java literal holds two backslash characters.
        assertTrue(observacoes, observacoes.endsWith("Observação 2 \\\\--------\nSó recebe às terças"));
        // With no key listener the field cannot be typed into.
        assertEquals(null, ((TextView) tela.findViewById(R.id.edtObservacoes)).getKeyListener());
    }

    private void insereTitulo(int titulo, String tipo, String vencimento, double pago) {
        // Every title belongs to client 509 and is worth 150.5; only the number, document type,
        // due date and amount paid vary.
        banco.execSQL("insert into CTARECEBER (CD_CTARECEBERFV, CD_CLIENTE, NR_CLIENTECGCCPF, VR_PAGO, VR_TITULO, FG_SITUACAO, DT_VENCIMENTO, DT_EMISSAO, NR_DESDOBRAMENTO, NR_PARCELA, NR_TITULO, CD_EMPRESA, CD_TIPODOCTO) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{titulo, 509, "52998224725", pago, 150.5, "A", vencimento, "2026-01-02 00:00:00", 1, 1, titulo, 1, tipo});
    }

    @Test
    public void contasVencidasDoCliente() {
        insereCliente("ANA PAULA", "LOJA DA ANA", "52998224725", "L", 500);
        // Title 40 is paid in full and title 50 falls due far ahead, so the list is expected to
        // hold only 20 and 30.
        insereTitulo(30, "DUP", "2026-03-10 00:00:00", 0);
        insereTitulo(20, "BOL", "2026-02-10 00:00:00", 0);
        insereTitulo(40, "DUP", "2026-02-01 00:00:00", 150.5);
        insereTitulo(50, "DUP", "2099-01-01 00:00:00", 0);
        ClienteListaActivity clientes = menu(R.id.btnClientes, ClienteListaActivity.class);
        // Reached by a long press on the client row and its context menu, not by a tap.
        assertTrue(opcao(clientes, R.id.completeList, 0, "Lista Contas a Receber"));
        ContasReceberListaActivity tela = abre(clientes, ContasReceberListaActivity.class);

        ListView lista = lista(tela, R.id.completeList);
        assertEquals(2, lista.getCount());
        assertEquals("Título: 20", texto(linha(lista, 0), R.id.txtNrNota));
        assertEquals("Doc: BOL", texto(linha(lista, 0), R.id.txtTipoDocto));
        assertEquals("Emissão: 02/01/2026", texto(linha(lista, 0), R.id.txtDtEmissao));
        TextView vencimento = linha(lista, 0).findViewById(R.id.txtDtVencimento);
        assertEquals("Vencimento: 10/02/2026", vencimento.getText().toString());
        // The due date on this row is drawn in red.
        assertEquals(Color.RED, vencimento.getCurrentTextColor());
        assertEquals("Valor: 150.50", texto(linha(lista, 0), R.id.txtValor));

        pesquisa(tela, "DUP");
        // Of the two titles listed, only 30 is a DUP.
        assertEquals(1, lista(tela, R.id.completeList).getCount());
    }

    @Test
    public void comprasDoCliente() {
        insereCliente("ANA PAULA", "LOJA DA ANA", "52998224725", "L", 500);
        for (int nota : new int[]{1001, 1002}) {
            // The day of issue is the note number minus 1000, so note 1002 falls on day 2, at the
            // time NotaActivity shows.
            banco.execSQL("insert into NOTA (NR_NOTA, CD_EMPRESA, DT_EMISSAO, VR_TOTBRUTO, VR_TOTDESCONTOS, NR_CLIENTECGCCPF, CD_VENDEDOR, NR_DESDOBRAMENTO, VR_TOTLIQUIDO) values (?, 1, ?, 100, 10, '52998224725', 7, 1, 90)",
                    new Object[]{nota, "2026-11-0" + (nota - 1000) + " 09:30:00"});
        }
        // Only note 1002 has an item; the search below narrows to that note before the tap opens
        // it.
        banco.execSQL("insert into NOTAITEM (NR_NOTA, CD_EMPRESA, NR_DESDOBRAMENTO, CD_PRODUTO, DS_PRODUTO, VR_ORIGINALPRODUTO, VR_UNITARIO, QT_VENDIDA, VR_TOTALBRUTO, VR_DESCTONORMAL, VR_TOTALLIQUIDO) values (1002, 1, 1, '100', 'ARROZ TIPO 1 5KG', 20, 18, 5, 100, 10, 90)");
        ClienteListaActivity clientes = menu(R.id.btnClientes, ClienteListaActivity.class);
        assertTrue(opcao(clientes, R.id.completeList, 0, "Lista de compras"));
        NotasListaActivity notas = abre(clientes, NotasListaActivity.class);
        assertEquals(2, lista(notas, R.id.completeList).getCount());
        pesquisa(notas, "1002");
        assertEquals(1, lista(notas, R.id.completeList).getCount());

        tocaItem(notas, R.id.completeList, 0);
        NotaActivity nota = abre(notas, NotaActivity.class);
        assertEquals("1002", texto(nota, R.id.txtNrNota));
        assertEquals("02/11/2026 09:30:00", texto(nota, R.id.txtDtEmissao));
        assertEquals("Liquido: 90.00", texto(nota, R.id.txtValorLiquido));
        ListView itens = lista(nota, R.id.listViewNotaItens);
        assertEquals("100 - ARROZ TIPO 1 5KG", texto(linha(itens, 0), R.id.txtProduto));
        // The quantity of 5 is shown with two decimals.
        assertEquals("Qtd: 5.00", texto(linha(itens, 0), R.id.txtQuantidade));
    }
}
