/*
 * Lists the current company's billing conditions from CONDFAT sorted by description, lets the user
 * filter by description or code, and returns the chosen condition's code and description through
 * setResult. The cursor field condfatLista feeds the adapter and also holds the selection: taps
 * and long presses move it to the pressed row, and both the tap handler and the "Selecionar
 * condição" context item read CD_CONDFAT and DS_CONDFAT from it. The activity finishes at once
 * when the company has no conditions.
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
import android.widget.EditText;
import android.widget.ListView;

public class CondFatListaActivity extends Activity {

    ListView listView;
    CondFatListaAdapter customAdapter;
    Button btnPesquisa;
    EditText edtPesquisa;
    /**
     * Current result set. Searches replace it, and its row position is the selection read by the
     * tap and context menu handlers.
     */
    Cursor condfatLista = null;
    SQLiteDatabase conexao;
    DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // All setup runs inside the try, so any failure is shown as a message starting
            // "CndFatLisAc".
            setContentView(R.layout.condfatlista);

            listView = (ListView) findViewById(R.id.listviewCondFat);
            btnPesquisa = (Button) findViewById(R.id.btnPesquisa);
            edtPesquisa = (EditText) findViewById(R.id.edtPesquisa);

            dbHelper = new DatabaseHelper(getApplicationContext());
            conexao = dbHelper.getWritableDatabase();

            try {

                condfatLista = conexao.rawQuery("select * from CONDFAT where CD_EMPRESA = ? Order By DS_CONDFAT Asc", new String[]{String.valueOf(Empresa.codigo)});

                // With no rows the user is told, finish is requested, and return skips wiring the
                // adapter and listeners. The finally below still runs first.
                if (condfatLista.getCount() <= 0){
                    Funcoes.showMessage("Nenhuma condição de faturamento foi encontrada.");
                    finish();
                    return;
                }

            } finally {
                // The connection and helper are closed right after the query, while the cursor
                // stays open for the adapter. Each search opens its own new pair.
                conexao.close();
                dbHelper.close();
            }

            customAdapter = new CondFatListaAdapter(Funcoes.context, condfatLista);
            listView.setAdapter(customAdapter);

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only positions the cursor. Returning false lets the context menu open for
                    // this same row.
                    condfatLista.moveToPosition(position);
                    return false;
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    condfatLista.moveToPosition(position);

                    Intent retorno = new Intent();
                    // Code and description go back as strings read from the pressed row, so the
                    // caller receives the code as text.
                    retorno.putExtra("cdCondFat", condfatLista.getString(condfatLista.getColumnIndex("CD_CONDFAT")));
                    retorno.putExtra("dsCondFat", condfatLista.getString(condfatLista.getColumnIndex("DS_CONDFAT")));

                    setResult(RESULT_OK, retorno);
                    finish();
                }
            });

            btnPesquisa.setOnClickListener(
                    new Button.OnClickListener() {
                        public void onClick(View v) {

                            // A new helper and connection replace the fields for each search and
                            // are closed in the finally after the new adapter is set.
                            dbHelper = new DatabaseHelper(getApplicationContext());
                            conexao = dbHelper.getWritableDatabase();

                            try {

                                final String vsPesquisa = edtPesquisa.getText().toString();
                                // The text is used both as a substring of the description and as
                                // an exact code. For example, "3" finds code 3 plus any
                                // description containing "3". The cursor it replaces is closed.
                                condfatLista.close();
                                condfatLista = conexao.rawQuery("select * from CONDFAT where CD_EMPRESA = ? and (DS_CONDFAT like ? or CD_CONDFAT = ?) order by DS_CONDFAT asc",
                                        new String[]{String.valueOf(Empresa.codigo), "%"+vsPesquisa+"%", vsPesquisa});

                                customAdapter = new CondFatListaAdapter(Funcoes.context, condfatLista);
                                listView.setAdapter(customAdapter);

                            } finally{
                                conexao.close();
                                dbHelper.close();
                            }

                        }
                    }
            );

            registerForContextMenu(listView);

        } catch (Exception erro){
            Funcoes.showMessage("CndFatLisAc: " + erro.getMessage());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Opções");
        // The only item. onContextItemSelected recognizes it by its title.
        menu.add(0, v.getId(), 0, "Selecionar condição");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns the same two extras as a tap, from the row the long press moved the cursor to.
        if (item.getTitle() == "Selecionar condição") {
            Intent retornaIntent = new Intent();
            retornaIntent.putExtra("cdCondFat", condfatLista.getString(condfatLista.getColumnIndex("CD_CONDFAT")));
            retornaIntent.putExtra("dsCondFat", condfatLista.getString(condfatLista.getColumnIndex("DS_CONDFAT")));

            setResult(RESULT_OK, retornaIntent);
            finish();
        } else {
            // Other items are left unhandled so other handlers may process them.
            return false;
        }
        return true;
    }

}
