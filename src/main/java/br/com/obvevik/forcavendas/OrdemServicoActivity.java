/*
 * Shows one service order and its product items, and lets the user edit, close, reopen and add to
 * it. When the static cursorOs is non-null, onCreate reads its current row into the screen and
 * into the ordemServico model and then loads the items; otherwise a new order in situation "A" is
 * edited. The item list's clicks move the shared cursorOrdemItens to the touched row, and
 * detalheProduto, the delete menu entry and result code 4 all read from that row. Child screens
 * return through onActivityResult: code 1 picks a client, 3 adds a product and 4 changes an item's
 * quantity. Situation "T" blocks every change, and "F" blocks item changes until the order is
 * reopened.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrdemServicoActivity extends Activity {

    /**
     * Static, so it is shared by every instance of this screen. When non-null it supplies the
     * order that onCreate shows and marks the order as existing when the close button saves it.
     */
    public static Cursor cursorOs;
    /**
     * In-memory model of the order. The close button and the result handlers read and save this
     * object, and its FG_SITUACAO decides which actions are allowed.
     */
    private OrdemServico ordemServico;
    /**
     * Built when the screen object is created, using the shared Funcoes.context. It is closed in
     * onDestroy.
     */
    private DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
    private FloatingActionButton btnFecharOS, btnAdicionarProduto;
    private TextView txtCodigo, txtNrOs, txtVrTotBruto, txtTecnico, txtSituacao, txtDtPrevEntregaValor,
            txtDtEntradaLabValor, txtDtDiagnosticoValor, txtDtAutorizadoValor, txtDtSaidaLabValor,
            txtDtEntregaValor, txtDtVencGarantiaValor, txtDtCancelamentoValor, txtDtCadastroValor;
    private EditText edtDsDefeito, edtDsEquipamento, edtDsDiagnostico, edtCliente;
    private OrdemServicoItem ordemItem;
    /**
     * Opened once at construction and used by carregaItens and the delete menu entry for as long
     * as the screen lives.
     */
    private SQLiteDatabase conexao = dbHelper.getWritableDatabase();
    private OrdemServicoItemListaAdapter ordemItemListaAdapter;
    /**
     * Its current position marks the selected item. The click handlers set it, and detalheProduto,
     * the delete entry and result code 4 read the CD_OSITEMMV or QT_PRODUTOS of that row.
     */
    private Cursor cursorOrdemItens;
    private ListView listviewProdutos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordemservico);

        // Any exception in setup, such as a date that fails to parse, shows a message and skips
        // the remaining steps, including the listeners registered further down.
        try
        {
            txtCodigo = (TextView)findViewById(R.id.txtCodigo);
            txtNrOs = (TextView)findViewById(R.id.txtNrOs);
            txtVrTotBruto = (TextView)findViewById(R.id.txtVrTotBruto);
            txtTecnico = (TextView)findViewById(R.id.txtTecnico);
            txtSituacao = (TextView)findViewById(R.id.txtSituacao);
            edtDsDefeito = (EditText)findViewById(R.id.edtDsDefeito);
            edtDsEquipamento = (EditText)findViewById(R.id.edtDsEquipamento);
            edtDsDiagnostico = (EditText)findViewById(R.id.edtDsDiagnostico);
            edtCliente = (EditText)findViewById(R.id.edtCliente);
            btnFecharOS = (FloatingActionButton)findViewById(R.id.btnFecharOS);
            txtDtPrevEntregaValor = (TextView)findViewById(R.id.txtDtPrevEntregaValor);
            txtDtEntradaLabValor = (TextView)findViewById(R.id.txtDtEntradaLabValor);
            txtDtDiagnosticoValor = (TextView)findViewById(R.id.txtDtDiagnosticoValor);
            txtDtAutorizadoValor = (TextView)findViewById(R.id.txtDtAutorizadoValor);
            txtDtSaidaLabValor = (TextView)findViewById(R.id.txtDtSaidaLabValor);
            txtDtEntregaValor = (TextView)findViewById(R.id.txtDtEntregaValor);
            txtDtVencGarantiaValor = (TextView)findViewById(R.id.txtDtVencGarantiaValor);
            txtDtCancelamentoValor = (TextView)findViewById(R.id.txtDtCancelamentoValor);
            txtDtCadastroValor = (TextView)findViewById(R.id.txtDtCadastroValor);
            listviewProdutos = (ListView)findViewById(R.id.listaProdutos);
            btnAdicionarProduto = (FloatingActionButton)findViewById(R.id.btnAdicionarProduto);

            // The values read from cursorOs below overwrite this default situation.
            if (ordemServico == null)
            {
                ordemServico = new OrdemServico();
                ordemServico.FG_SITUACAO = "A"; //Define aberto por padrão
            }

            if (cursorOs != null)
            {
                // A cursor that has not been moved reports position -1, so it is moved to its
                // first row. A cursor the caller has already positioned keeps its row.
                if (cursorOs.getPosition() < 0)
                    cursorOs.moveToFirst();

                ordemServico.CD_OSMV = cursorOs.getInt(cursorOs.getColumnIndex("CD_OSMV"));
                txtCodigo.setText("Código: " + cursorOs.getString(cursorOs.getColumnIndex("CD_OSMV")));
                // An NR_OS that is null or empty is shown as "Não obtido".
                if (cursorOs.getString(cursorOs.getColumnIndex("NR_OS")) != null && !cursorOs.getString(cursorOs.getColumnIndex("NR_OS")).equals(""))
                    txtNrOs.setText(cursorOs.getString(cursorOs.getColumnIndex("NR_OS")));
                else
                    txtNrOs.setText("Não obtido");
                edtDsDefeito.setText(cursorOs.getString(cursorOs.getColumnIndex("DS_DEFEITO")));
                edtDsEquipamento.setText(cursorOs.getString(cursorOs.getColumnIndex("DS_EQUIPAMENTO")));
                edtDsDiagnostico.setText(cursorOs.getString(cursorOs.getColumnIndex("DS_DIAGNOSTICO")));

                // The literal text "null" in CD_TECNICO is handled like a database NULL.
                if (cursorOs.getString(cursorOs.getColumnIndex("CD_TECNICO")) != null && !cursorOs.getString(cursorOs.getColumnIndex("CD_TECNICO")).equals("null"))
                    txtTecnico.setText("Técnico: " + cursorOs.getString(cursorOs.getColumnIndex("CD_TECNICO")));
                else
                    txtTecnico.setText("Técnico: Não obtido");
                txtVrTotBruto.setText("Tot. Bruto: " + Funcoes.formataMoedaString(cursorOs.getString(cursorOs.getColumnIndex("VR_TOTALBRUTO"))));
                txtSituacao.setText("Situação: " + cursorOs.getString(cursorOs.getColumnIndex("FG_SITUACAO")));

                // Each date column is parsed in year-month-day form and shown as day/month/year. A
                // NULL column clears the text. A non-null value that does not parse throws
                // ParseException, which the outer catch reports.
                SimpleDateFormat formatoDB = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatoView = new SimpleDateFormat("dd/MM/yyyy");
                Date dtBanco;

                if (cursorOs.getString(cursorOs.getColumnIndex("DT_PREVISAOENTREGA")) != null)
                {
                    dtBanco = formatoDB.parse(cursorOs.getString(cursorOs.getColumnIndex("DT_PREVISAOENTREGA")));
                    txtDtPrevEntregaValor.setText(formatoView.format(dtBanco));
                } else
                    txtDtPrevEntregaValor.setText("");

                if (cursorOs.getString(cursorOs.getColumnIndex("DT_ENTLABORATORIO")) != null)
                {
                    dtBanco = formatoDB.parse(cursorOs.getString(cursorOs.getColumnIndex("DT_ENTLABORATORIO")));
                    txtDtEntradaLabValor.setText(formatoView.format(dtBanco));
                } else
                    txtDtEntradaLabValor.setText("");

                if (cursorOs.getString(cursorOs.getColumnIndex("DT_DIAGNOSTICO")) != null)
                {
                    dtBanco = formatoDB.parse(cursorOs.getString(cursorOs.getColumnIndex("DT_DIAGNOSTICO")));
                    txtDtDiagnosticoValor.setText(formatoView.format(dtBanco));
                } else
                    txtDtDiagnosticoValor.setText("");

                if (cursorOs.getString(cursorOs.getColumnIndex("DT_AUTORIZADO")) != null)
                {
                    dtBanco = formatoDB.parse(cursorOs.getString(cursorOs.getColumnIndex("DT_AUTORIZADO")));
                    txtDtAutorizadoValor.setText(formatoView.format(dtBanco));
                } else
                    txtDtAutorizadoValor.setText("");

                if (cursorOs.getString(cursorOs.getColumnIndex("DT_SAILABORATORIO")) != null)
                {
                    dtBanco = formatoDB.parse(cursorOs.getString(cursorOs.getColumnIndex("DT_SAILABORATORIO")));
                    txtDtSaidaLabValor.setText(formatoView.format(dtBanco));
                } else
                    txtDtSaidaLabValor.setText("");

                if (cursorOs.getString(cursorOs.getColumnIndex("DT_ENTREGA")) != null)
                {
                    dtBanco = formatoDB.parse(cursorOs.getString(cursorOs.getColumnIndex("DT_ENTREGA")));
                    txtDtEntregaValor.setText(formatoView.format(dtBanco));
                } else
                    txtDtEntregaValor.setText("");

                if (cursorOs.getString(cursorOs.getColumnIndex("DT_VENCTOGARANTIA")) != null)
                {
                    dtBanco = formatoDB.parse(cursorOs.getString(cursorOs.getColumnIndex("DT_VENCTOGARANTIA")));
                    txtDtVencGarantiaValor.setText(formatoView.format(dtBanco));
                } else
                    txtDtVencGarantiaValor.setText("");

                if (cursorOs.getString(cursorOs.getColumnIndex("DT_CANCELAMENTO")) != null)
                {
                    dtBanco = formatoDB.parse(cursorOs.getString(cursorOs.getColumnIndex("DT_CANCELAMENTO")));
                    txtDtCancelamentoValor.setText(formatoView.format(dtBanco));
                } else
                    txtDtCancelamentoValor.setText("");

                // SimpleDateFormat.parse reads from the start of the text and ignores what
                // follows, so any time part of DH_CADASTRO is not shown.
                if (cursorOs.getString(cursorOs.getColumnIndex("DH_CADASTRO")) != null)
                {
                    dtBanco = formatoDB.parse(cursorOs.getString(cursorOs.getColumnIndex("DH_CADASTRO")));
                    txtDtCadastroValor.setText(formatoView.format(dtBanco));
                } else
                    txtDtCadastroValor.setText("");

                // Only the client, situation and registration date are copied into the model here.
                // The three description fields are read from the edit boxes when the close button
                // is pressed.
                ordemServico.NR_CLIENTECGCCPF = cursorOs.getString(cursorOs.getColumnIndex("NR_CLIENTECGCCPF"));
                ordemServico.FG_SITUACAO = cursorOs.getString(cursorOs.getColumnIndex("FG_SITUACAO"));
                ordemServico.DH_CADASTRO = Funcoes.StrToDate(cursorOs.getString(cursorOs.getColumnIndex("DH_CADASTRO")), "");

                // These locals shadow the fields of the same names. Closing them below affects
                // only this helper and connection, and the field connection stays open for
                // carregaItens.
                DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
                SQLiteDatabase conexao = dbHelper.getWritableDatabase();

                // Shows the client's trade name. When no CLIENTE row matches, the client box keeps
                // whatever text it had.
                Cursor cursorCliente = conexao.rawQuery("Select NM_FANTASIA from CLIENTE where NR_CGCCPF = ?", new String[] { ordemServico.NR_CLIENTECGCCPF });

                if (cursorCliente.getCount() > 0)
                {
                    cursorCliente.moveToFirst();

                    edtCliente.setText(cursorCliente.getString(cursorCliente.getColumnIndex("NM_FANTASIA")));
                }
                cursorCliente.close();
                conexao.close();
                dbHelper.close();

                // Button tint follows situation: "F" green, "A" black, "T" yellow. Any other value
                // leaves the tint unchanged.
                if (ordemServico.FG_SITUACAO.equals("F"))
                    btnFecharOS.setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
                else if (ordemServico.FG_SITUACAO.equals("A"))
                    btnFecharOS.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
                else if (ordemServico.FG_SITUACAO.equals("T"))
                    btnFecharOS.setBackgroundTintList(ColorStateList.valueOf(Color.YELLOW));

                // Items are queried only for an order that came from cursorOs. A new order shows
                // an empty list.
                carregaItens();
            }

            // The list position equals the cursor row because the adapter wraps this same cursor,
            // so moving to position selects the tapped item before detalheProduto reads it.
            listviewProdutos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    cursorOrdemItens.moveToPosition(position);
                    detalheProduto();
                }
            });

            // Returning false leaves the long press unconsumed, so the context menu registered
            // below still opens with the cursor already on the pressed row.
            listviewProdutos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    cursorOrdemItens.moveToPosition(position);
                    return false;
                }
            });

            registerForContextMenu(listviewProdutos);

            // Opens the client list in selection mode with request code 1. Only situation "T" is
            // refused here; a closed order can still change its client.
            edtCliente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ordemServico.FG_SITUACAO.equals("T"))
                        Funcoes.showMessage("Uma OS publicada não pode mais ser alterada.");
                    else {
                        Intent intent = new Intent(Funcoes.context, ClienteListaActivity.class);
                        intent.putExtra("selecionaCliente", true);
                        startActivityForResult(intent, 1);
                    }
                }
            });

            // Opens the product list with request code 3. Both "T" and "F" are refused, so items
            // are added only while the order is open.
            btnAdicionarProduto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ordemServico.FG_SITUACAO.equals("T"))
                        Funcoes.showMessage("Um orçamento publicado não pode mais ser alterado.");
                    else if (ordemServico.FG_SITUACAO.equals("F"))
                        Funcoes.showMessage("Reabra o orçamento para alterar um item.");
                    else {
                        Intent intent = new Intent(Funcoes.context, ProdutosListaActivity.class);
                        startActivityForResult(intent, 3);
                    }
                }
            });

            // Checks run in order: a client must be set, the situation must not be "T", and the
            // defect text needs at least 3 characters. Only then is the situation toggled and
            // saved. For example, a defect of "ab" (length 2) is rejected and nothing changes.
            btnFecharOS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        if (ordemServico.NR_CLIENTECGCCPF == null)
                            ordemServico.NR_CLIENTECGCCPF = "";

                        if (ordemServico.DS_DEFEITO == null)
                            ordemServico.DS_DEFEITO = "";

                        if (ordemServico.DS_EQUIPAMENTO == null)
                            ordemServico.DS_EQUIPAMENTO = "";

                        if (ordemServico.DS_DIAGNOSTICO == null)
                            ordemServico.DS_DIAGNOSTICO = "";

                        // The typed texts replace the model values before validation, so the
                        // defect check and the save both use what is on screen.
                        ordemServico.DS_DEFEITO = edtDsDefeito.getText().toString();
                        ordemServico.DS_EQUIPAMENTO = edtDsEquipamento.getText().toString();
                        ordemServico.DS_DIAGNOSTICO = edtDsDiagnostico.getText().toString();

                        if (ordemServico.NR_CLIENTECGCCPF.equals(""))
                            Toast.makeText(getApplicationContext(), "Informe um cliente para salvar!", Toast.LENGTH_SHORT).show();
                        else
                        {
                            if (cursorOs == null)
                                ordemServico.FG_SITUACAO = "A"; //Novo registro

                            if (ordemServico.FG_SITUACAO.equals("T"))
                                Toast.makeText(getApplicationContext(), "Não é possível atualizar um registro já transferido para a empresa! Número móvel da OS: " + ordemServico.CD_OSMV, Toast.LENGTH_SHORT).show();
                            else
                            {
                                if (ordemServico.DS_DEFEITO.length() < 3)
                                    Toast.makeText(getApplicationContext(), "Informe um defeito válido antes de salvar.", Toast.LENGTH_SHORT).show();
                                else
                                {
                                    if (ordemServico.FG_SITUACAO.equals("F"))
                                        ordemServico.FG_SITUACAO = "A"; //Reabre a  ordem
                                    else
                                        ordemServico.FG_SITUACAO = "F"; //Fecha a ordem para futuro envio

                                    // FG_SITUACAO is already toggled in memory before this call.
                                    // If salvar returns false, it is toggled back, so the next
                                    // press asks for the same change again.
                                    if (ordemServico.salvar(getApplicationContext()))
                                    {
                                        // After a successful save, "A" means the order was just
                                        // reopened, and "F" means it was just closed.
                                        if(ordemServico.FG_SITUACAO.equals("A"))
                                        {
                                            btnFecharOS.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
                                            Funcoes.showMessage("A ordem foi reaberta, não será enviada.");
                                        }
                                        else
                                        {
                                            btnFecharOS.setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
                                            Funcoes.showMessage("A ordem de serviço será enviada na próxima sincronização.");
                                            finish();
                                        }

                                        // Runs after both branches, so any successful save ends
                                        // with the toast and the screen closing.
                                        Toast.makeText(getApplicationContext(), "Registro salvo com sucesso!", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                    else
                                    {
                                        // Undoes the toggle: "F" goes back to "A" and "A" goes
                                        // back to "F".
                                        ordemServico.FG_SITUACAO = ordemServico.FG_SITUACAO.equals("F") ? "A" : "F";
                                        Toast.makeText(getApplicationContext(), "Não foi possível alterar o registro.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    } catch (Exception e)
                    {
                        // Errors raised while saving are reported here and the screen stays open.
                        Funcoes.showMessage("CliAct btnSalvar: " + e.getMessage());
                    }
                }
            });

        } catch (Exception e)
        {
            Funcoes.showMessage("ClienteAct: " + e.getMessage());
        }
    }

    /**
     * Adds a single "Excluir produto" entry, using the list view's id as the item id.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Opções");
        menu.add(0, v.getId(), 0, "Excluir produto");
    }

    /**
     * Returns true when the chosen entry is handled here and false otherwise, so the framework can
     * pass the selection on.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean selected = true;

        if (item.getTitle() == "Excluir produto")
        {
            if (ordemServico.FG_SITUACAO.equals("T"))
                Funcoes.showMessage("Um orçamento publicado não pode mais ser alterado.");
            else if (ordemServico.FG_SITUACAO.equals("F"))
                Funcoes.showMessage("Reabra a ordem de serviço para continuar.");
            else {
                // Deletes the item on the row where the long press left cursorOrdemItens, then
                // reloads the list so the adapter and cursor match the table again.
                conexao.execSQL("delete from ORDEMSERVICOITEM where CD_OSITEMMV = ?",
                        new String[]{cursorOrdemItens.getString(cursorOrdemItens.getColumnIndex("CD_OSITEMMV"))});

                carregaItens();
            }
        }
        else if (item.getTitle() == "Alterar venda")
        {
            detalheProduto();
        }
        else
            selected = false;

        return selected;
    }

    /**
     * Rebuilds the item list for ordemServico.CD_OSMV, replacing both the cursor and the adapter.
     * Errors are shown as a message and leave the previous list state in place.
     */
    private void carregaItens()
    {
        try
        {
            // With the inner join, an item whose CD_PRODUTOMV has no row in PRODUTO is not listed.
            // The cursor it replaces is closed.
            if (cursorOrdemItens != null) cursorOrdemItens.close();
            // The order code is bound as text. Each row carries the item columns plus the
            // product's description and codes for the adapter.
            cursorOrdemItens = conexao.rawQuery("select ORDEMSERVICOITEM.*, PRODUTO.DS_PRODUTO, PRODUTO.CD_PRODUTOFV, PRODUTO.CD_PRODUTO " +
                            "from ORDEMSERVICOITEM " +
                            "inner join PRODUTO on (PRODUTO.CD_PRODUTOMV = ORDEMSERVICOITEM.CD_PRODUTOMV) " +
                            "where ORDEMSERVICOITEM.CD_OSMV = ?",
                    new String[] { String.valueOf(ordemServico.CD_OSMV) });

            // The adapter reads rows straight from cursorOrdemItens, which is why list positions
            // match cursor positions.
            ordemItemListaAdapter = new OrdemServicoItemListaAdapter(Funcoes.context, cursorOrdemItens);

            listviewProdutos.setAdapter(ordemItemListaAdapter);

            // Sets a fixed pixel height of 125 per row plus 20. For example, 3 items give 3 × 125
            // + 20 = 395, and an empty list gets 20.
            Integer viTamanho = (cursorOrdemItens.getCount() * 125);
            listviewProdutos.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viTamanho+20));
        }
        catch (Exception ex)
        {
            Funcoes.showMessage("Não foi possível carregar os itens. " + ex.getMessage());
        }
    }

    /**
     * Sends the selected row's QT_PRODUTOS as the "Quantidade" extra with request code 4. The
     * result is applied to the row the cursor still points at.
     */
    private void detalheProduto()
    {
        Intent intent = new Intent(Funcoes.context, OrdemServicoItemDetalheActivity.class);
        intent.putExtra("Quantidade", cursorOrdemItens.getString(cursorOrdemItens.getColumnIndex("QT_PRODUTOS")));

        startActivityForResult(intent, 4);
    }

    /**
     * Only RESULT_OK results are handled, and each request code reads the extras its child screen
     * returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK)
        {
            if(requestCode == 1)
            {
                // The chosen client is saved at once, without the close button's checks and
                // without changing the situation.
                String clienteCGCCPF = data.getStringExtra("clienteCGCCPF");
                ordemServico.NR_CLIENTECGCCPF = String.valueOf(clienteCGCCPF);
                edtCliente.setText(data.getStringExtra("clienteSelecionadoNome"));
                ordemServico.salvar(getApplicationContext());
            }
            else if(requestCode == 3)
            {
                // Each product pick builds a fresh item with quantity 1, linked to this order by
                // CD_OSMV.
                ordemItem = null;
                ordemItem = new OrdemServicoItem();

                String cdProdutoMV = data.getStringExtra("cdProdutoMV");
                String cdProduto = data.getStringExtra("cdProduto");
                BigDecimal vbdVrProduto = Funcoes.StrToBigDecimal(data.getStringExtra("vrProduto"));

                // A price equal to zero stops here and no item is saved. The price is only checked
                // and is not stored on the item.
                if (vbdVrProduto.compareTo(BigDecimal.valueOf(0)) == 0)
                {
                    Funcoes.showMessage("Valor do produto não pode ser menor ou igual a zero.");
                    return;
                }

                ordemItem.CD_PRODUTO = cdProduto;
                ordemItem.CD_PRODUTOMV = Integer.valueOf(cdProdutoMV);
                ordemItem.CD_OSMV = ordemServico.CD_OSMV;
                ordemItem.QT_PRODUTOS = new BigDecimal(1);

                // The item is saved before the list reloads, so the new row appears through the
                // join in carregaItens.
                ordemItem.salvar();

                carregaItens();
            }

            // Uses the same situation rules as the delete entry. It reloads the item by the
            // CD_OSITEMMV of the current cursor row, takes the first match, replaces only its
            // quantity and saves it.
            if(requestCode == 4)
            {
                if (ordemServico.FG_SITUACAO.equals("T"))
                    Funcoes.showMessage("Uma ordem de serviço publicada não pode mais ser alterada.");
                else if (ordemServico.FG_SITUACAO.equals("F"))
                    Funcoes.showMessage("Reabra a ordem de serviço para alterar um item.");
                else
                {
                    List<OrdemServicoItem> listaOrdemItem = OrdemServicoItem.consultar("select * from ORDEMSERVICOITEM where CD_OSITEMMV = ?",
                            new String[] { cursorOrdemItens.getString(cursorOrdemItens.getColumnIndex("CD_OSITEMMV"))});

                    ordemItem = listaOrdemItem.get(0);
                    ordemItem.QT_PRODUTOS = Funcoes.StrToBigDecimal(data.getStringExtra("Quantidade"));

                    ordemItem.salvar();
                    carregaItens();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The items cursor and the screen's connection stay open while the screen lives.
        if (cursorOrdemItens != null) cursorOrdemItens.close();
        // Closing the helper also closes the database it opened for the conexao field.
        dbHelper.close();
        super.onDestroy();
    }
}
