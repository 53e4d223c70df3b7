/*
 * Lists the current seller's quotes for the current company and lets the user open, reopen, delete
 * or copy one. One cursor, orcaLista, holds the ORCA rows joined with their client, billing
 * condition and city. The adapter, the click handlers, the context menu and OrcaActivity all read
 * this same cursor, so each handler first moves it to the tapped row and the later steps read that
 * row. The search button and the checkbox both run atualizaListaOrca, which replaces the cursor
 * and the adapter. Each successful change made from the menu ends by running that search again, so
 * the list matches the database.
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

public class OrcaListaActivity extends Activity {

    /**
     * The current row of this cursor is the quote that the menu actions and the detail screen act
     * on. atualizaListaOrca replaces the cursor rather than requerying it.
     */
    Cursor orcaLista = null;
    ListView listviewOrca;
    Button btnPesquisa;
    TextView edtPesquisa;
    CheckBox chkEnviados;
    OrcaListaAdapter customAdapter;
    /**
     * This connection serves the list queries and the reopen and delete actions. The copy action
     * opens a separate connection of its own.
     */
    SQLiteDatabase conexao;
    DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orcalista);

        edtPesquisa = (TextView) findViewById(R.id.edtPesquisa);
        listviewOrca = (ListView) findViewById(R.id.listviewOrca);
        chkEnviados = (CheckBox) findViewById(R.id.chkEnviados);

        dbHelper = new DatabaseHelper(getApplicationContext());
        conexao = dbHelper.getWritableDatabase();
        // The first load lists quotes whose FG_SITUACAO is not 'T' for this seller and company. It
        // has neither the search-text filter nor the newest-first ordering that atualizaListaOrca
        // applies.
        orcaLista = conexao.rawQuery("select ORCA.*, CLIENTE.NM_CLIENTE, CLIENTE.NM_FANTASIA, CLIENTE.NR_CEP, CLIENTE.CD_ESTADO, " +
                "CLIENTE.DS_BAIRRO, CONDFAT.DS_CONDFAT, CIDADE.NM_CIDADE " +
                "from ORCA " +
                "left join CLIENTE on (CLIENTE.CD_CLIENTEMV = ORCA.CD_CLIENTEMV) " +
                "left join CONDFAT on (CONDFAT.CD_CONDFAT = ORCA.CD_CONDFAT and CONDFAT.CD_EMPRESA = ORCA.CD_EMPRESA) " +
                "left join CIDADE on (CIDADE.CD_CIDADE = CLIENTE.CD_CIDADE)" +
                "where ORCA.FG_SITUACAO <> ? and ORCA.CD_VENDEDOR = ? and ORCA.CD_EMPRESA = ?",
                new String[]{"T", String.valueOf(Vendedor.codigo), String.valueOf(Empresa.codigo)});

        btnPesquisa = (Button) findViewById(R.id.btnPesquisa);
        btnPesquisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                atualizaListaOrca();
            }
        });

        // The adapter receives the same cursor object, so it reads and moves the very rows the
        // handlers below use.
        customAdapter = new OrcaListaAdapter(Funcoes.context, orcaLista);
        listviewOrca.setAdapter(customAdapter);
        listviewOrca.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter moves this shared cursor while it draws rows, so the cursor is set
                // back to the tapped row before the detail screen reads it.
                orcaLista.moveToPosition(position);
                detalheOrca();
            }
        });
        listviewOrca.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Returning false lets the long press go on to open the context menu registered
                // below. Moving the cursor first makes that menu read the pressed quote.
                orcaLista.moveToPosition(position);
                return false;
            }
        });
        chkEnviados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the checkbox runs the search again, so the status filter takes effect
                // at once.
                btnPesquisa.callOnClick();
            }
        });

        registerForContextMenu(listviewOrca);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Opções");
        menu.add(0, v.getId(), 0, "Mais informações");
        // The extra items depend on status: 'F' adds Reabrir and 'T' adds Reaproveitar Orçamento.
        // Any other status, such as 'A', gets only Mais informações and Excluir.
        if (orcaLista.getString(orcaLista.getColumnIndex("FG_SITUACAO")).equals("F"))
            menu.add(0, v.getId(), 0, "Reabrir");
        if (orcaLista.getString(orcaLista.getColumnIndex("FG_SITUACAO")).equals("T"))
            menu.add(0, v.getId(), 0, "Reaproveitar Orçamento");
        menu.add(0, v.getId(), 0, "Excluir");
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are told apart only by their titles, so these strings must match the ones added in
        // onCreateContextMenu.
        if (item.getTitle() == "Reabrir") {
            // Reopening sets the quote back to 'A'. After that, Excluir is no longer refused for
            // it.
            conexao.execSQL("update ORCA set FG_SITUACAO = 'A' where ORCA.NR_ORCAMENTOMV = ?", new String[]{orcaLista.getString(orcaLista.getColumnIndex("NR_ORCAMENTOMV"))});
            btnPesquisa.callOnClick();
            Funcoes.showMessage("Orçamento reaberto!");
        } else if (item.getTitle() == "Mais informações") {
            detalheOrca();
        } else if (item.getTitle() == "Excluir") {
            // Deletion is refused for 'T' and 'F' quotes. Only other statuses reach the delete
            // statements below.
            if (orcaLista.getString(orcaLista.getColumnIndex("FG_SITUACAO")).equals("T")){
                Funcoes.showMessage("Um orçamento publicado não pode mais ser alterado.");
                return true;
            }

            if (orcaLista.getString(orcaLista.getColumnIndex("FG_SITUACAO")).equals("F")){
                Funcoes.showMessage("Reabra o orçamento para continuar.");
                return true;
            }

            // Both the header and its items are matched by the quote number read from the current
            // cursor row.
            conexao.execSQL("delete from ORCA where ORCA.NR_ORCAMENTOMV = ?", new String[]{orcaLista.getString(orcaLista.getColumnIndex("NR_ORCAMENTOMV"))});
            conexao.execSQL("delete from ORCAITEM where ORCAITEM.NR_ORCAMENTOMV = ?", new String[]{orcaLista.getString(orcaLista.getColumnIndex("NR_ORCAMENTOMV"))});
            btnPesquisa.callOnClick();
            Funcoes.showMessage("Orçamento excluído com sucesso!");
        } else if (item.getTitle() == "Reaproveitar Orçamento") {

            // The copy uses a separate connection that is closed on both the success path and the
            // failure path. These local names hide the fields of the same name.
            DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
            SQLiteDatabase conexao = dbHelper.getWritableDatabase();
            try {
                Cursor cursorOrcamento = conexao.rawQuery("select * from ORCA where NR_ORCAMENTOMV = ?", new String[]{orcaLista.getString(orcaLista.getColumnIndex("NR_ORCAMENTOMV"))});
                cursorOrcamento.moveToFirst();

                // This stays 0 unless ORCA has an NR_ORCAMENTOMV column. The copied items use it
                // as their parent number.
                Integer nrOrcamentoMV = 0;
                String vsCampos = "";
                String[] vsValores = new String[cursorOrcamento.getColumnCount()];
                String vsValoresParametros = "";

                // Builds one insert that covers every ORCA column. NR_ORCAMENTOMV gets a new
                // number from Funcoes.novoNrOrcamentoMV, FG_SITUACAO becomes 'A', and all other
                // values are copied as text. For example, the columns NR_ORCAMENTOMV, FG_SITUACAO
                // and CD_CLIENTEMV give "insert into
                // ORCA(NR_ORCAMENTOMV,FG_SITUACAO,CD_CLIENTEMV)values(?,?,?)".
                for (int i = 0; i <= cursorOrcamento.getColumnCount() - 1; i++) {
                    if (!vsCampos.equals("")) {
                        vsCampos = vsCampos + ",";
                    }
                    if (!vsValoresParametros.equals("")) {
                        vsValoresParametros = vsValoresParametros + ",";
                    }

                    vsCampos = vsCampos + cursorOrcamento.getColumnName(i);
                    vsValoresParametros = vsValoresParametros + "?";

                    if (cursorOrcamento.getColumnName(i).equals("NR_ORCAMENTOMV")){
                        nrOrcamentoMV = Funcoes.novoNrOrcamentoMV();
                        vsValores[i] = String.valueOf(nrOrcamentoMV);
                    } else if (cursorOrcamento.getColumnName(i).equals("FG_SITUACAO")){
                        vsValores[i] = "A";
                    }  else {
                        vsValores[i] = cursorOrcamento.getString(cursorOrcamento.getColumnIndex(cursorOrcamento.getColumnName(i)));
                    }
                }
                String sqlInsert = "insert into ORCA(" + vsCampos + ")" + "values(" + vsValoresParametros + ")";
                conexao.execSQL(sqlInsert, vsValores);
                cursorOrcamento.close();

                Cursor cursorItens = conexao.rawQuery("select * from ORCAITEM where NR_ORCAMENTOMV = ?", new String[]{orcaLista.getString(orcaLista.getColumnIndex("NR_ORCAMENTOMV"))});
                cursorItens.moveToFirst();
                // The array has one slot fewer than there are columns, because CD_ORCAITEMMV is
                // skipped below. Each kept column j is stored in slot j - 1.
                vsValores = new String[cursorItens.getColumnCount() - 1];
                // Each item row of the source quote becomes one insert that carries the new quote
                // number. The field and placeholder lists are rebuilt for every row.
                for (int i = 0; i <= cursorItens.getCount() - 1; i++) {
                    vsValoresParametros = "";
                    vsCampos = "";

                    for (int j = 0; j <= cursorItens.getColumnCount() - 1; j++) {
                        if (!cursorItens.getColumnName(j).equals("CD_ORCAITEMMV")) {
                            if (!vsCampos.equals("")) {
                                vsCampos = vsCampos + ",";
                            }
                            if (!vsValoresParametros.equals("")) {
                                vsValoresParametros = vsValoresParametros + ",";
                            }

                            vsCampos = vsCampos + cursorItens.getColumnName(j);
                            vsValoresParametros = vsValoresParametros + "?";

                            if (cursorItens.getColumnName(j).equals("NR_ORCAMENTOMV")){
                                vsValores[j - 1] = String.valueOf(nrOrcamentoMV);
                            } else {
                                vsValores[j - 1] = cursorItens.getString(cursorItens.getColumnIndex(cursorItens.getColumnName(j)));
                            }
                        }
                    }

                    sqlInsert = "insert into ORCAITEM(" + vsCampos + ")" + "values(" + vsValoresParametros + ")";
                    conexao.execSQL(sqlInsert, vsValores);
                    cursorItens.moveToNext();
                }
                cursorItens.close();

            } catch (Exception e) {
                // On failure, the copy's connection is closed, the error text is shown and true is
                // returned, without reloading the list.
                try {
                    conexao.close();
                    dbHelper.close();
                } catch (Exception e1) {
                    Funcoes.showMessage(e1.getMessage());
                    return true;
                }
                Funcoes.showMessage(e.getMessage());
                return true;
            }
            try {
                conexao.close();
                dbHelper.close();
            } catch (Exception e) {
                Funcoes.showMessage(e.getMessage());
                return true;
            }
            btnPesquisa.callOnClick();
            Funcoes.showMessage("Orçamento replicado com sucesso!");

        } else {
            // Titles not handled here are reported as not consumed, so other handlers can still
            // take the item.
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the detail screen started by detalheOrca. The list is reloaded
        // whatever result that screen returns.
        if (requestCode == 1) {
            atualizaListaOrca();
        }
    }

    private void detalheOrca() {
        Intent intent = new Intent(this, OrcaActivity.class);
        // OrcaActivity reads the quote through this static field rather than through the intent,
        // with the cursor positioned at the chosen row. This is the live list cursor, so the
        // reload after the screen returns closes it.
        OrcaActivity.cursorOrca = orcaLista;
        startActivityForResult(intent, 1);
    }

    private void atualizaListaOrca() {
        // When the box is checked, only quotes with FG_SITUACAO = 'T' are listed; otherwise every
        // other status is listed. The search text is trimmed and wrapped in %, so 'ana' becomes
        // '%ana%' and matches as a substring. Rows are ordered newest DH_EMISSAO first.
        String Operador = "<>";
        if (chkEnviados.isChecked()) {
            Operador = "=";
        }
        // SQLite's || yields null if any part is null, so each part counts as '' when null; a
        // quote whose client lacks a fantasy name, city or district still matches. Empty text
        // becomes "%%". The cursor it replaces is closed.
        orcaLista.close();
        orcaLista = conexao.rawQuery("select ORCA.*, CLIENTE.NM_CLIENTE, CLIENTE.NM_FANTASIA, CLIENTE.NR_CEP, CLIENTE.CD_ESTADO, " +
                "CLIENTE.DS_BAIRRO, CONDFAT.DS_CONDFAT, CIDADE.NM_CIDADE " +
                "from ORCA " +
                "left join CLIENTE on (CLIENTE.CD_CLIENTEMV = ORCA.CD_CLIENTEMV) " +
                "left join CONDFAT on (CONDFAT.CD_CONDFAT = ORCA.CD_CONDFAT and CONDFAT.CD_EMPRESA = ORCA.CD_EMPRESA) " +
                "left join CIDADE on (CIDADE.CD_CIDADE = CLIENTE.CD_CIDADE)" +
                "where ifnull(CLIENTE.NM_FANTASIA,'')||ifnull(CLIENTE.NM_CLIENTE,'')||ifnull(CIDADE.NM_CIDADE,'')||ifnull(CLIENTE.DS_BAIRRO,'') like ? and ORCA.FG_SITUACAO " + Operador + " ? and ORCA.CD_VENDEDOR = ? and ORCA.CD_EMPRESA = ? ORDER BY ORCA.DH_EMISSAO DESC",
                new String[]{"%" + edtPesquisa.getText().toString().trim() + "%", "T", String.valueOf(Vendedor.codigo), String.valueOf(Empresa.codigo)});

        // A new adapter is needed because the old one still holds the cursor closed above.
        customAdapter = new OrcaListaAdapter(Funcoes.context, orcaLista);
        listviewOrca.setAdapter(customAdapter);
    }

    @Override
    protected void onDestroy() {
        // The list's cursor and connection stay open while the screen lives.
        if (orcaLista != null) orcaLista.close();
        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }
}
