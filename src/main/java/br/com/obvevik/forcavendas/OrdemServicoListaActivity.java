/*
 * Lists the service orders of the current salesperson and company, filtered by situation and
 * search text, and lets the user open, reopen or delete one. One connection and one cursor are
 * opened in onCreate and kept for the screen's lifetime. The cursor is shared with the list
 * adapter and, when an order is opened, with OrdemServicoActivity through its static cursorOs
 * field, so the selected order is passed on by moving the cursor to its row.
 * atualizaListaOrdemServico replaces both cursor and adapter after a search, a checkbox toggle, a
 * reopen, a delete, or a return from an opened order. The context-menu actions act on whichever
 * row the cursor was last moved to.
 */
package br.com.obvevik.forcavendas;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

public class OrdemServicoListaActivity extends Activity {
    Button btnNovo;
    Button btnPesquisa;
    SQLiteDatabase conexao;
    OrdemServicoListaAdapter customAdapter;
    DatabaseHelper dbHelper;
    TextView edtPesquisa;
    ListView listviewOrdem;
    /**
     * Starts null and is replaced on every search, with the previous cursor closed first.
     */
    Cursor ordemLista = null;
    CheckBox chkEnviados;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ordemservicolista);

        edtPesquisa = (TextView) findViewById(R.id.edtPesquisa);
        listviewOrdem = (ListView) findViewById(R.id.listviewOrca);
        chkEnviados = (CheckBox) findViewById(R.id.chkEnviados);

        dbHelper = new DatabaseHelper(getApplicationContext());

        conexao = dbHelper.getWritableDatabase();

        // The first load excludes orders in situation 'T' and has no text filter or ordering. A
        // later empty search returns the same rows, because '%%' matches any non-null text and
        // ifnull keeps the concatenation non-null, but sorted newest first by DH_CADASTRO.
        ordemLista = conexao.rawQuery("select    ORDEMSERVICO.*,    CLIENTE.NM_CLIENTE, CLIENTE.NM_FANTASIA, CLIENTE.NR_CEP, CLIENTE.CD_ESTADO, CLIENTE.DS_BAIRRO from ORDEMSERVICO    left join CLIENTE on (CLIENTE.NR_CGCCPF = ORDEMSERVICO.NR_CLIENTECGCCPF) where ORDEMSERVICO.FG_SITUACAO <> ? and ORDEMSERVICO.CD_VENDEDOR = ? and ORDEMSERVICO.CD_EMPRESA = ?", new String[]{"T", String.valueOf(Vendedor.codigo), String.valueOf(Empresa.codigo)});

        btnPesquisa = (Button) findViewById(R.id.btnPesquisa);
        btnPesquisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                atualizaListaOrdemServico();
            }
        });

        btnNovo = (Button) findViewById(R.id.btnNovo);
        btnNovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), OrdemServicoActivity.class);
                // The static cursor is cleared so a cursor left over from an earlier detalheOrdem
                // call is not handed to the new screen. This screen is started without a result,
                // so the list is not refreshed when it returns.
                OrdemServicoActivity.cursorOs = null;
                startActivity(intent);
            }
        });

        customAdapter = new OrdemServicoListaAdapter(Funcoes.context, ordemLista);
        listviewOrdem.setAdapter(customAdapter);

        listviewOrdem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Posiciona o cursor na OS selecionada
                ordemLista.moveToPosition(i);

                detalheOrdem();

            }
        });

        listviewOrdem.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
                // Posiciona o cursor na OS selecionada
                ordemLista.moveToPosition(i);

                // Returning false leaves the long click unconsumed, so the context menu registered
                // below opens and reads the row just selected.
                return false;
            }
        });

        chkEnviados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling the checkbox reruns the search, so the list switches at once between
                // orders in situation 'T' and all the others.
                btnPesquisa.callOnClick();
            }
        });

        registerForContextMenu(listviewOrdem);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Opções");

        menu.add(0, v.getId(), 0, "Mais informações");
        // The options depend on the situation of the row under the cursor: 'F' adds Reabrir and
        // 'T' adds Reaproveitar Orçamento, so an order in situation 'A' gets only Mais informações
        // and Excluir.
        if (ordemLista.getString(ordemLista.getColumnIndex("FG_SITUACAO")).equals("F")) {
            menu.add(0, v.getId(), 0, "Reabrir");
        }
        if (ordemLista.getString(ordemLista.getColumnIndex("FG_SITUACAO")).equals("T")) {
            menu.add(0, v.getId(), 0, "Reaproveitar Orçamento");
        }

        menu.add(0, v.getId(), 0, "Excluir");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (item.getTitle() == "Reabrir") {
            // The key is read from the cursor before the search reruns, because the rerun closes
            // this cursor. Reopening sets the situation back to 'A'.
            conexao.execSQL("update ORDEMSERVICO set FG_SITUACAO = 'A' where CD_OSMV = ?", new String[]{ordemLista.getString(ordemLista.getColumnIndex("CD_OSMV"))});
            btnPesquisa.callOnClick();

            Funcoes.showMessage("OS reaberta!");
        } else if (item.getTitle() == "Mais informações") {
            detalheOrdem();
        } else if (item.getTitle() == "Excluir") {
            // Verifica se a OS foi transferida ou está fechada.
            if (ordemLista.getString(ordemLista.getColumnIndex("FG_SITUACAO")).equals("T")) {
                Funcoes.showMessage("Uma ordem de serviço publicada não pode mais ser alterada.");
            } else if (ordemLista.getString(ordemLista.getColumnIndex("FG_SITUACAO")).equals("F")) {
                Funcoes.showMessage("Reabra a OS para continuar.");
            } else {

                // This branch is reached only for situations other than 'T' and 'F', and it
                // deletes just the ORDEMSERVICO row whose CD_OSMV is under the cursor.
                conexao.execSQL("delete from ORDEMSERVICO where ORDEMSERVICO.CD_OSMV = ?", new String[]{ordemLista.getString(ordemLista.getColumnIndex("CD_OSMV"))});
                btnPesquisa.callOnClick();

                Funcoes.showMessage("OS excluída com sucesso!");
            }
        } else {
            return false;
        }

        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from detalheOrdem, so coming back from an opened order reloads the
        // list whatever the result code is.
        switch (requestCode) {
            case (1):
                atualizaListaOrdemServico();
                break;
            case (0):
                // No action
                break;
        }
    }

    private void detalheOrdem() {
        Intent intent = new Intent(this, OrdemServicoActivity.class);
        // The activity receives the live list cursor already positioned on the chosen row. The
        // reload that runs on return closes this same object.
        OrdemServicoActivity.cursorOs = ordemLista;
        startActivityForResult(intent, 1);
    }

    private void atualizaListaOrdemServico() {

        // Unchecked shows orders other than 'T', checked shows only 'T'. The operator comes from
        // these two literals, and the search text is bound as a parameter wrapped in % for a
        // substring match. Each client column counts as '' when NULL, so an order whose client
        // lacks one of them, or is missing, still matches.
        String Operador = "<>";
        if (chkEnviados.isChecked()) {
            Operador = "=";
        }

        // The old adapter still refers to the closed cursor until the next lines replace it, so
        // nothing may redraw the list in between.
        ordemLista.close();
        // The search text is trimmed before being bound, and the results are ordered newest first
        // by DH_CADASTRO.
        ordemLista = conexao.rawQuery("select    ORDEMSERVICO.*, CLIENTE.NM_CLIENTE, CLIENTE.NM_FANTASIA, CLIENTE.NR_CEP, CLIENTE.CD_ESTADO, CLIENTE.DS_BAIRRO from ORDEMSERVICO     left join CLIENTE on (CLIENTE.NR_CGCCPF = ORDEMSERVICO.NR_CLIENTECGCCPF) where ifnull(CLIENTE.NM_FANTASIA,'')||ifnull(CLIENTE.NM_CLIENTE,'')||ifnull(CLIENTE.DS_BAIRRO,'') like ? and ORDEMSERVICO.FG_SITUACAO " + Operador + " ? and ORDEMSERVICO.CD_VENDEDOR = ? and ORDEMSERVICO.CD_EMPRESA = ? ORDER BY ORDEMSERVICO.DH_CADASTRO DESC", new String[]{"%" + edtPesquisa.getText().toString().trim() + "%", "T", String.valueOf(Vendedor.codigo), String.valueOf(Empresa.codigo)});
        customAdapter = new OrdemServicoListaAdapter(Funcoes.context, ordemLista);
        listviewOrdem.setAdapter(customAdapter);

    }

    @Override
    protected void onDestroy() {
        // The list's cursor and connection stay open while the screen lives.
        if (ordemLista != null) ordemLista.close();
        // Closing the helper also closes conexao, which is not closed separately.
        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }
}
