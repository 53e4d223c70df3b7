/*
 * Shows the clients of the current company and seller (Empresa.codigo, Vendedor.codigo) from the
 * local SQLite database in a ListView, sorted by upper-cased trade name, and lets the user narrow
 * the list with a text search. The cursor field clientesLista feeds the adapter and also holds the
 * selection: each tap or long press moves it to the pressed row, and the detail, context menu and
 * selection handlers then read columns from that row. If the screen was started with extras, a tap
 * returns the client to the caller; otherwise it opens the client's details. The cursor and helper
 * are closed in onDestroy.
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
import android.widget.ListView;
import android.widget.TextView;

public class ClienteListaActivity extends Activity {

    ListView simpleList;
    ClientesListaAdapter customAdapter;

    TextView edtPesquisa;
    Button btnBuscar;
    /**
     * Current result set, replaced by each search. Its row position is the selection that
     * onContextItemSelected and retornaCliente read, so it must be moved before any of them runs.
     */
    Cursor clientesLista = null;

    /**
     * Kept open while the activity lives, because each search runs a new query on it and the
     * adapter reads its cursor row by row as the list draws.
     */
    SQLiteDatabase conexao;
    DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clientelista);

        // Any failure while building the screen is shown as a message starting "CliListCreat"; the
        // activity stays open, and fields assigned after the failure stay null.
        try {

            edtPesquisa = (TextView) findViewById(R.id.edtPesquisa);
            simpleList = (ListView) findViewById(R.id.completeList);

            dbHelper = new DatabaseHelper(getApplicationContext());
            conexao = dbHelper.getWritableDatabase();

            // The inner join leaves out clients whose CD_CIDADE has no matching CIDADE row, so
            // those clients never appear in the list.
            clientesLista = conexao.rawQuery("select CLIENTE.*, CIDADE.NM_CIDADE from CLIENTE inner join CIDADE on (CIDADE.CD_CIDADE = CLIENTE.CD_CIDADE) " +
                    "where CLIENTE.CD_EMPRESA = ? and CLIENTE.CD_VENDEDOR = ? order by Upper(CLIENTE.NM_FANTASIA) asc",
                    new String[]{String.valueOf(Empresa.codigo), String.valueOf(Vendedor.codigo)});

            btnBuscar = (Button) findViewById(R.id.btnPesquisa);
            btnBuscar.setOnClickListener(
                    new Button.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                String vsPesquisa = edtPesquisa.getText().toString();
                                // The old cursor is closed before the new query, and the adapter
                                // on it is replaced a few steps later, before the list redraws.
                                clientesLista.close();
                                // The same text, wrapped in %, is matched as a substring against
                                // client name, document number, trade name, city and district. For
                                // example, "ana" matches a trade name "Mercado Santana". An empty
                                // field gives "%%", which matches any non-null value and so brings
                                // back the full list.
                                clientesLista = conexao.rawQuery("select CLIENTE.*, CIDADE.NM_CIDADE from CLIENTE inner join CIDADE on (CIDADE.CD_CIDADE = CLIENTE.CD_CIDADE) " +
                                        "where (CLIENTE.NM_CLIENTE like ? or CLIENTE.NR_CGCCPF like ? or CLIENTE.NM_FANTASIA like ? or CIDADE.NM_CIDADE like ? or CLIENTE.DS_BAIRRO like ?) " +
                                        "and CLIENTE.CD_EMPRESA = ? and CLIENTE.CD_VENDEDOR = ? order by Upper(CLIENTE.NM_FANTASIA) asc",
                                        new String[]{"%" + vsPesquisa + "%", "%" + vsPesquisa + "%", "%" + vsPesquisa + "%",
                                                "%" + vsPesquisa + "%", "%" + vsPesquisa + "%", String.valueOf(Empresa.codigo),
                                                String.valueOf(Vendedor.codigo)});
                                // Each search builds a new adapter on the new cursor, and
                                // clientesLista now points to that cursor; the old one is closed.
                                customAdapter = new ClientesListaAdapter(Funcoes.context, clientesLista);
                                simpleList.setAdapter(customAdapter);
                            } catch (Exception e) {
                                // Search errors are shown as a message starting "CliList btnBus",
                                // and the list stays as it was.
                                Funcoes.showMessage("CliList btnBus: " + e.getMessage());
                            }
                        }
                    }
            );

            customAdapter = new ClientesListaAdapter(Funcoes.context, clientesLista);
            simpleList.setAdapter(customAdapter);

            simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // List position equals cursor row, because the adapter maps item i to row i.
                    clientesLista.moveToPosition(position);
                    Bundle extras = getIntent().getExtras();

                    // Opened for selection: return the client; otherwise show its details
                    if (extras != null) {
                        retornaCliente();
                    } else {
                        // The client is identified to Funcoes.DetalheCliente by the CD_CLIENTEMV
                        // column of the pressed row.
                        Funcoes.DetalheCliente(ClienteListaActivity.this, clientesLista.getInt(clientesLista.getColumnIndex("CD_CLIENTEMV")), 1);
                    }

                }
            });

            simpleList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only positions the cursor. Returning false leaves the event unconsumed, so
                    // the registered context menu opens for this same row.
                    clientesLista.moveToPosition(position);
                    return false;
                }
            });

            registerForContextMenu(simpleList);

        } catch (Exception e) {
            Funcoes.showMessage("CliListCreat: " + e.getMessage());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Opções");
        // All items share group 0, the list's id and order 0, so onContextItemSelected can tell
        // them apart only by their titles.
        menu.add(0, v.getId(), 0, "Lista Contas a Receber");
        menu.add(0, v.getId(), 0, "Mais informações");
        menu.add(0, v.getId(), 0, "Lista de compras");

        Bundle extras = getIntent().getExtras();
        // The select item appears only when the caller passed selecionaCliente as true, while the
        // tap handler only checks that some extras exist.
        if (extras != null && extras.getBoolean("selecionaCliente")){
            menu.add(0, v.getId(), 0, "Selecionar cliente");
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getTitle() == "Lista Contas a Receber") {
            Intent tela = new Intent(ClienteListaActivity.this, ContasReceberListaActivity.class);
            // The receivables screen reads the document number from a static field, so it is set
            // before the activity starts. Request code 1 makes onActivityResult rerun the search
            // when it returns.
            ContasReceberListaActivity.clienteCGCCPF = clientesLista.getString(clientesLista.getColumnIndex("NR_CGCCPF"));
            startActivityForResult(tela, 1);
        } else if (item.getTitle() == "Mais informações") {
            Funcoes.DetalheCliente(ClienteListaActivity.this, clientesLista.getInt(clientesLista.getColumnIndex("CD_CLIENTEMV")), 1);
        } else if (item.getTitle() == "Selecionar cliente") {
            retornaCliente();
        } else if (item.getTitle() == "Lista de compras") {
            Intent tela = new Intent(Funcoes.context, NotasListaActivity.class);
            // The screen is started from the shared Funcoes.context, not this activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK for that. No result comes back here.
            tela.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NotasListaActivity.clienteCGCCPF = clientesLista.getString(clientesLista.getColumnIndex("NR_CGCCPF"));
            Funcoes.context.startActivity(tela);

        } else {
            // Unrecognized items are left unhandled so other handlers may process them.
            return false;
        }
        return true;
    }

    /**
     * Packs the cursor's current row into the result and finishes. The cursor must already be on a
     * valid row.
     */
    public void retornaCliente(){
        Intent intent = new Intent();
        intent.putExtra("clienteSelecionado", clientesLista.getString(clientesLista.getColumnIndex("CD_CLIENTEMV")));
        // The trade name is returned unless it is null, empty or the text "null", in which case
        // NM_CLIENTE is used. This "null" check is case-sensitive, unlike the one in the adapter.
        if (clientesLista.getString(clientesLista.getColumnIndex("NM_FANTASIA")) != null &&
                !clientesLista.getString(clientesLista.getColumnIndex("NM_FANTASIA")).equals("null") &&
                !clientesLista.getString(clientesLista.getColumnIndex("NM_FANTASIA")).equals("")) {
            intent.putExtra("clienteSelecionadoNome", clientesLista.getString(clientesLista.getColumnIndex("NM_FANTASIA")));
        } else {
            intent.putExtra("clienteSelecionadoNome", clientesLista.getString(clientesLista.getColumnIndex("NM_CLIENTE")));
        }
        intent.putExtra("clienteCGCCPF", clientesLista.getString(clientesLista.getColumnIndex("NR_CGCCPF")));

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refresh the list when returning from the receivables screen
        if (requestCode == 1) {
            // Reruns the search with the text still in the field, so the refreshed list keeps the
            // user's current filter.
            btnBuscar.callOnClick();
        }
    }

    @Override
    protected void onDestroy() {
        // The list's cursor and connection stay open while the screen lives.
        if (clientesLista != null) clientesLista.close();
        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }
}
